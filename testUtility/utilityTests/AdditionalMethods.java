/*
 * Tests whose fixture is set by a before method and also read and written by private helper
 * methods, not only by the tests themselves.
 */
package utilityTests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import utilityClasses.Queue;

/**
 * The fixture is also used by helper methods that are no tests.
 */
public class AdditionalMethods {

	private Queue queue;

	@Before
	public void setUp() {
		queue = new Queue();
	}

	@Test
	public void testAddCustomers() {
		// addCustomers(2) adds customer0 and then customer1, so the last one is customer1.
		addCustomers(2);
		assertEquals("customer1", queue.getLast());
	}

	@Test
	public void testServeAll() {
		// Adding only customer0 and serving it leaves the queue empty.
		addCustomers(1);
		assertEquals("customer0", queue.serveCustomer());
		assertTrue(isQueueEmpty());
	}

	private void addCustomers(int count) {
		for (int i = 0; i < count; i++) {
			queue.add("customer" + i);
		}
	}

	private boolean isQueueEmpty() {
		return queue.isEmpty();
	}
}
