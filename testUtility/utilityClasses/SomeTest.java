/*
 * A single passing test that asserts a new queue is empty.
 */
package utilityClasses;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SomeTest {

	@Test
	public void testNewQueueIsEmpty() {
		assertTrue(new Queue().isEmpty());
	}
}
