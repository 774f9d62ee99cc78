package errorTests;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import utilityClasses.Queue;

/**
 * Fails on purpose: the tool refuses to convert a class with failing tests.
 */
public class FailingTest {

	@Test
	public void testFails() {
		assertTrue(!new Queue().isEmpty());
	}
}
