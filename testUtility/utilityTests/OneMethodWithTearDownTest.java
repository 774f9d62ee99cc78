/*
 * A single test with both a before and an after method. The after method adds to the queue once
 * the test has served its only customer.
 */
package utilityTests;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import utilityClasses.Queue;

public class OneMethodWithTearDownTest {

	private Queue queue;

	@Before
	public void setUp() {
		queue = new Queue();
	}

	@Test
	public void testServeCustomer() {
		queue.add("Anna");
		assertEquals("Anna", queue.serveCustomer());
	}

	@After
	public void tearDown() {
		queue.add("closed");
	}
}
