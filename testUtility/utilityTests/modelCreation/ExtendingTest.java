/*
 * Adds one test of its own to the test it inherits from the abstract class.
 */
package utilityTests.modelCreation;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

import utilityClasses.Queue;

public class ExtendingTest extends AbstractTest {

	@Test
	public void anotherTestMethod() {
		Queue queue = new Queue();
		queue.add("Anna");
		assertFalse(queue.isEmpty());
	}
}
