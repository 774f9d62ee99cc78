package utilityTests.modelCreation;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

import utilityClasses.Queue;

/**
 * Only testMethod and helperMethod use the field; andAnotherHelper has a local of the same name.
 */
public class TestWithFields {

	protected Queue aField = new Queue();

	@Test
	public void testMethod() {
		aField.add("Anna");
		helperMethod();
	}

	public void helperMethod() {
		assertFalse(aField.isEmpty());
	}

	public void anotherHelper() {
		andAnotherHelper();
	}

	public void andAnotherHelper() {
		Queue aField = new Queue();
		aField.add("Ben");
	}
}
