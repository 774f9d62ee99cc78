/*
 * One test on a new queue, with no fields, superclass or before method.
 */
package utilityTests.modelCreation;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import utilityClasses.Queue;

public class SimpleTest {

	@Test
	public void testMethod() {
		assertTrue(new Queue().isEmpty());
	}
}
