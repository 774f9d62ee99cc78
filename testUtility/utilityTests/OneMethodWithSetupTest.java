/*
 * A single test whose queue is an instance field that the before method sets before the test runs.
 */
package utilityTests;

import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import utilityClasses.Queue;

public class OneMethodWithSetupTest {

	private Queue queue;

	@Before
	public void setUp() {
		queue = new Queue();
	}

	@Test
	public void testIsEmpty() {
		assertTrue(queue.isEmpty());
	}
}
