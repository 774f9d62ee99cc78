/*
 * Checks TestTrace with JExample chaining. testAddMethodCall returns a trace of one call, and the
 * other three tests each receive that trace.
 */
package ch.cydarel.junit2jexample.data;

import ch.cydarel.jexample.Given;
import ch.cydarel.jexample.JExample;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(JExample.class)
public class TestTraceTest {
  private static final String TEST_METHOD = "testMethod";
  private static final String METHOD_1 = "method1";

	@Test
	public TestTrace testAddMethodCall() {
		TestTrace trace = new TestTrace(TEST_METHOD, "", "");

		// The size is already 1 before any call because the constructor adds the test name.
		Assert.assertEquals(Integer.valueOf(1), trace.size());

		trace.addMethodCall(METHOD_1);

		Assert.assertEquals(Integer.valueOf(2), trace.size());
		return trace;
	}

	@Test
	@Given("#testAddMethodCall")
	public void testAddReturn(TestTrace trace) {
		Assert.assertEquals(2, trace.getStack().size());
		Assert.assertEquals(METHOD_1, trace.getStack().peek().getName());

		trace.addReturn(METHOD_1);

		// Popping method1 leaves only the root event, which holds the test name.
		Assert.assertEquals(1, trace.getStack().size());
		Assert.assertEquals(TEST_METHOD, trace.getStack().peek().getName());
	}

	@Test
	@Given("#testAddMethodCall")
	public void testContainsMethodNamed(TestTrace testTrace) {
		Assert.assertTrue(testTrace.containsMethodNamed(METHOD_1));
	}

	@Test
	@Given("#testAddMethodCall")
	public void testContainsMethodNamedFail(TestTrace testTrace) {
		Assert.assertFalse(testTrace.containsMethodNamed("method2"));
	}

}
