// Stand-in for the JExample library, written for this project from its callers; not the library itself.
package ch.cydarel.jexample;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Dependencies of a test method: "#m", "#m(pkg.Type)", "pkg.Class#m", separated by ";". */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Given {
	String value();
}
