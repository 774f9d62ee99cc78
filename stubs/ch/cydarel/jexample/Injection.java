// Stand-in for the JExample library, written for this project from its callers; not the library itself.
package ch.cydarel.jexample;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** How the return values of dependencies are handed to the tests that receive them. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Inherited
public @interface Injection {
	InjectionPolicy value();
}
