/*
 * Tests on a SubQueue fixture that a before method sets before each test.
 */
package utilityTests.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Before;
import org.junit.Test;

import utilityClasses.subDir.SubQueue;

public class SubQueueTest {

	private SubQueue queue;

	@Before
	public void setUp() {
		queue = new SubQueue();
	}

	@Test
	public void testAddFirst() {
		queue.addFirst("Anna");
		assertFalse(queue.isEmpty());
	}

	@Test
	public void testServeFirst() {
		queue.addFirst("Anna");
		assertFalse(queue.isEmpty());
		queue.add("Ben");
		// Anna, put at the front, is served before Ben, who was added at the back.
		assertEquals("Anna", queue.serveCustomer());
	}
}
