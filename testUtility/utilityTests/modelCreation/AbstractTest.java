/*
 * An abstract test class with one test, which a subclass inherits.
 */
package utilityTests.modelCreation;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import utilityClasses.Queue;

public abstract class AbstractTest {

	@Test
	public void aTestMethod() {
		assertTrue(new Queue().isEmpty());
	}
}
