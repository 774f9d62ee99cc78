/*
 * Uses the inherited field only through a helper method that the test calls.
 */
package utilityTests.modelCreation;

import org.junit.Test;

public class AlsoTestWithFields extends TestWithFields {

	@Test
	public void testMethod2() {
		someMethod();
	}

	public void someMethod() {
		aField.add("Ben");
	}
}
