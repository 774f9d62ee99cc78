// Stand-in for the JExample library, written for this project from its callers; not the library itself.
package ch.cydarel.jexample;

/** Injection policies; DEEPCOPY gives each receiver a value of its own. */
public enum InjectionPolicy {
	DEEPCOPY
}
