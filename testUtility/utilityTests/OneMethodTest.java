/*
 * A single test with no field or before method; its queue is a local variable.
 */
package utilityTests;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

import utilityClasses.Queue;

public class OneMethodTest {

	@Test
	public void testAdd() {
		Queue queue = new Queue();
		queue.add("Anna");
		assertFalse(queue.isEmpty());
	}
}
