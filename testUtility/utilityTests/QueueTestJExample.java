/*
 * Tests run by the JExample runner in dependency order. testIsEmpty returns its queue, and testAdd
 * receives that queue as its argument.
 */
package utilityTests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.cydarel.jexample.Given;
import ch.cydarel.jexample.JExample;

import org.junit.Test;
import org.junit.runner.RunWith;

import utilityClasses.Queue;

/**
 * Already a JExample test: the tool refuses to convert it.
 */
@RunWith(JExample.class)
public class QueueTestJExample {

	@Test
	public Queue testIsEmpty() {
		Queue queue = new Queue();
		assertTrue(queue.isEmpty());
		return queue;
	}

	/**
	 * "#testIsEmpty" names a method of this class; its return value fills the one parameter.
	 */
	@Test
	@Given("#testIsEmpty")
	public Queue testAdd(Queue queue) {
		queue.add("Anna");
		assertEquals("Anna", queue.getLast());
		return queue;
	}
}
