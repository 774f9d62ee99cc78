/*
 * Runs the inherited tests on a SubQueue and adds a test that serves a front customer before a
 * back one.
 */
package utilityTests.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import utilityClasses.Queue;
import utilityClasses.subDir.SubQueue;

public class ListTest extends AbstractCollectionTest {

	@Override
	protected Queue createCollection() {
		return new SubQueue();
	}

	@Test
	public void testServeFirst() {
		collection.add("Anna");
		assertEquals("Anna", collection.getLast());
		((SubQueue) collection).addFirst("Ben");
		assertEquals("Ben", collection.serveCustomer());
		assertEquals("Anna", collection.serveCustomer());
		assertTrue(collection.isEmpty());
	}
}
