/*
 * Tests on a queue fixture set by a before method. Each later test repeats the earlier calls and
 * adds more.
 */
package utilityTests.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.NoSuchElementException;

import org.junit.Before;
import org.junit.Test;

import utilityClasses.Queue;

/**
 * Each test calls what the one before it calls, and more.
 */
public class QueueTest {

	private Queue queue;

	@Before
	public void setUp() {
		queue = new Queue();
	}

	@Test
	public void testIsEmpty() {
		assertTrue(queue.isEmpty());
	}

	/**
	 * LinkedList.removeFirst throws NoSuchElementException on an empty list, so the test passes
	 * only if that exception escapes.
	 */
	@Test(expected = NoSuchElementException.class)
	public void testServeNobody() {
		queue.serveCustomer();
	}

	@Test
	public void testAdd() {
		queue.add("Anna");
		assertFalse(queue.isEmpty());
		assertEquals("Anna", queue.getLast());
	}

	@Test
	public void testServeCustomer() {
		queue.add("Anna");
		assertFalse(queue.isEmpty());
		assertEquals("Anna", queue.getLast());
		queue.add("Ben");
		assertEquals("Anna", queue.serveCustomer());
		assertEquals("Ben", queue.serveCustomer());
		// Anna and Ben are served in the order they were added, which empties the queue.
		assertTrue(queue.isEmpty());
	}
}
