/*
 * Tests MethodSorter through a chain of JExample tests. Each test returns its fixture and the next
 * one receives it through @Given. The set of traces grows from none to three, and each step sorts
 * it again from scratch. The last step feeds the sorted list into cleanUpDependencies.
 */
package ch.cydarel.junit2jexample.sort;

import ch.cydarel.jexample.Given;
import ch.cydarel.jexample.JExample;
import ch.cydarel.junit2jexample.data.TestMethod;
import ch.cydarel.junit2jexample.data.TestTrace;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(JExample.class)
public class MethodSorterTest {
	
	/**
	 * Names of the test methods that were traced and of the Queue methods they call.
	 */
	public static final String SETUP = "utilityTests.QueueTest.setUp()";
	public static final String TEST_IS_EMPTY = "utilityTests.QueueTest.testIsEmpty()";
	public static final String TEST_ADD = "utilityTests.QueueTest.testAdd()";
	public static final String TEST_SERVE_CUSTOMER = "utilityTests.QueueTest.testServeCustomer()";
	public static final String IS_EMPTY = "utilityClasses.Queue.isEmpty()";
	public static final String ADD = "utilityClasses.Queue.add()";
	public static final String GET_LAST = "utilityClasses.Queue.getLast()";
	public static final String SERVE_CUSTOMER = "utilityClasses.Queue.serveCustomer()";
	
	@Test
	public Set<TestTrace> setUp() {
		Set<TestTrace> traces = new HashSet<TestTrace>();
		// An empty set of traces gives an empty list, and the same set is passed on to the next
		// test.
		List<TestMethod> sortPartially = new MethodSorter().sortPartiallyAndDetectDependencies(traces);
		
		Assert.assertTrue(sortPartially.isEmpty());
		
		return traces;
	}
	
	
	/**
	 * This test ensures that sorting a single method
	 * yields exactly that method.
	 */
	@Test @Given("#setUp")
	public Set<TestTrace> testSortOneMethod(Set<TestTrace> traces) {
		// Every trace here uses the same two class strings, so detectDependencies treats all of
		// them as one group.
		TestTrace testTrace = new TestTrace(TEST_SERVE_CUSTOMER, "QueueTest", "QueueTest");
    	testTrace.addMethodCall(IS_EMPTY);
    	testTrace.addMethodCall(ADD);
    	testTrace.addMethodCall(GET_LAST);
    	testTrace.addMethodCall(SERVE_CUSTOMER);
		traces.add(testTrace);
		List<TestMethod> sortPartially = new MethodSorter().sortPartiallyAndDetectDependencies(traces);
		
		// The sorter builds new TestMethod objects, so this only passes if TestMethod compares by
		// value.
		Assert.assertEquals(new TestMethod(testTrace), sortPartially.get(0));
		Assert.assertEquals(1, sortPartially.size());
		
		
		return traces;
	}
	
	
	/**
	 * This test ensures that sorting two methods puts the
	 * method with fewer calls first and records it as a
	 * subset of the other one.
	 */
	@Test @Given("#testSortOneMethod")
	public Set<TestTrace> testSortTwoMethods(Set<TestTrace> traces) {
		TestTrace testTrace = new TestTrace(TEST_ADD, "QueueTest", "QueueTest");
    	testTrace.addMethodCall(IS_EMPTY);
    	testTrace.addMethodCall(ADD);
    	testTrace.addMethodCall(GET_LAST);
		traces.add(testTrace);
		// testAdd makes three calls, which are a subset of testServeCustomer's four.
		List<TestMethod> sortPartially = new MethodSorter().sortPartiallyAndDetectDependencies(traces);
		
		// The trace with fewer calls comes first, and it is recorded as a subset of the other one.
		Assert.assertEquals(new TestMethod(testTrace), sortPartially.get(0));
		Assert.assertTrue(sortPartially.get(1).getSubsets().contains(sortPartially.get(0)));
		
		return traces; // Should contain the other method as well
	}

	/**
	 * This test ensures that sorting methods with the following
	 * dependencies works:
	 * 
	 * A -> b
	 * b -> C
	 * A -> C
	 * 
	 * @param traces
	 */
	@Test @Given("#testSortTwoMethods")
	public List<TestMethod> testSubsets(Set<TestTrace> traces) {
		TestTrace testTrace = new TestTrace(TEST_IS_EMPTY, "QueueTest", "QueueTest");
    	testTrace.addMethodCall(IS_EMPTY);
    	testTrace.addMethodCall(ADD);
		traces.add(testTrace);
		// The call counts are 2, 3 and 4, and each call set contains the previous one, so the
		// sorted order is isEmpty, add, serveCustomer.
		List<TestMethod> sortPartially = new MethodSorter().sortPartiallyAndDetectDependencies(traces);
		
		TestMethod testIsEmpty = sortPartially.get(0);
		TestMethod testAdd = sortPartially.get(1);
		TestMethod testServeCustomer = sortPartially.get(2);

		Assert.assertTrue(testAdd.getSubsets().contains(testIsEmpty));
		Assert.assertEquals(1, testAdd.getSubsets().size());
		Assert.assertTrue(testServeCustomer.getSubsets().contains(testIsEmpty));
		Assert.assertTrue(testServeCustomer.getSubsets().contains(testAdd));
		// Before cleanup, testServeCustomer lists both smaller tests, including testIsEmpty, which
		// it only reaches through testAdd.
		Assert.assertEquals(2, testServeCustomer.getSubsets().size());
			
		
		return sortPartially;
	}
	
	/**
	 * This tests that {@link MethodSorter#cleanUpDependencies(List)} works as expected.
	 */
	@Test @Given("#testSubsets")
	public void testCleanDependencies(List<TestMethod> sortPartially) {
		TestMethod testIsEmpty = sortPartially.get(0);
		TestMethod testAdd = sortPartially.get(1);
		TestMethod testServeCustomer = sortPartially.get(2);
		
		// cleanUpDependencies changes the TestMethod objects in place through setSubsets, so the
		// references taken above show the result. testIsEmpty is dropped from testServeCustomer
		// because testAdd's subsets already contain it.
		new MethodSorter().cleanUpDependencies(sortPartially);
		
		Assert.assertTrue(testAdd.getSubsets().contains(testIsEmpty));
		Assert.assertEquals(1, testAdd.getSubsets().size());
		// testAdd keeps testIsEmpty because no other subset of testAdd covers it.
		Assert.assertFalse(testServeCustomer.getSubsets().contains(testIsEmpty));
		Assert.assertTrue(testServeCustomer.getSubsets().contains(testAdd));
		Assert.assertEquals(1, testServeCustomer.getSubsets().size());
	}

}
