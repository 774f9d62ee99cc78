package ch.cydarel.junit2jexample.agent;

/**
 * Thrown when a class must not or cannot be instrumented.
 */
public class InstrumentationException extends Exception {

	private static final long serialVersionUID = 1L;

	public InstrumentationException(String message) {
		super(message);
	}
}
