/*
 * Tests shared by subclasses: the before method fills the protected field from the abstract
 * factory. Each test thus runs on the queue the subclass creates.
 */
package utilityTests.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import utilityClasses.Queue;

/**
 * Tests every queue; a subclass says which one.
 */
public abstract class AbstractCollectionTest {

	protected Queue collection;

	/**
	 * Called from setUp before each test; a subclass picks the queue type.
	 */
	protected abstract Queue createCollection();

	@Before
	public void setUp() {
		collection = createCollection();
	}

	@Test
	public void testIsEmpty() {
		assertTrue(collection.isEmpty());
	}

	@Test
	public void testAdd() {
		collection.add("Anna");
		assertEquals("Anna", collection.getLast());
	}
}
