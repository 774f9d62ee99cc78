/*
 * JExample chains these tests through @Given, so each test receives the values returned by the
 * tests it names. setUp builds a TestMethod from a trace of "testMethod" calling method2 and
 * method3. testCompareTo takes that object, builds a second one covering only method3, makes each
 * the other's dependency and returns the second. The remaining tests take both objects and check
 * subset links, equality and the removal of duplicate calls.
 */
package ch.cydarel.junit2jexample.data;

import ch.cydarel.jexample.Given;
import ch.cydarel.jexample.JExample;

import java.util.List;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(JExample.class)
public class TestMethodTest {
  String testMethod = "testMethod";
  String testMethod2 = "testMethod2";
  String methodName1 = "method";
  String methodName2 = "method2";
  String methodName3 = "method3";

  @Test
  public TestMethod setUp() {
    TestTrace trace1 = new TestTrace(testMethod, "", "");
    trace1.addMethodCall(methodName2);
    trace1.addMethodCall(methodName3);
    TestMethod testMethod1 = new TestMethod(trace1);

    Assert.assertEquals(testMethod, testMethod1.getTestMethodName());

    return testMethod1;
  }

  @Test
  @Given("#setUp")
  public TestMethod testCompareTo(TestMethod testMethod1) {
    TestTrace trace2 = new TestTrace(testMethod2, "", "");
    trace2.addMethodCall(methodName3);
    TestMethod testMethod2 = new TestMethod(trace2);

    // The links are set in both directions before comparing, so every dependent test receives a
    // linked pair.
    testMethod1.setDependency(testMethod2);
    testMethod2.setDependency(testMethod1);

    // testMethod2 calls less methods
    Assert.assertEquals(-1, testMethod2.compareTo(testMethod1));
    Assert.assertEquals(1, testMethod1.compareTo(testMethod2));

    return testMethod2;
  }

  @Test
  @Given("#setUp;#testCompareTo(ch.cydarel.junit2jexample.data.TestMethod)")
  public void testAddSubset(TestMethod testMethod1, TestMethod testMethod2) {
    testMethod1.addSubset(testMethod2);

    // Adding a subset is expected to record the link on both sides: a subset on the receiver and a
    // superset on the argument.
    Assert.assertTrue(testMethod1.getSubsets().contains(testMethod2));
    Assert.assertTrue(testMethod2.getSupersets().contains(testMethod1));
  }

  @Test(expected = AssertionError.class)
  @Given("#setUp;#testCompareTo(ch.cydarel.junit2jexample.data.TestMethod)")
  public void testAddSubsetFails(TestMethod testMethod1, TestMethod testMethod2) {
    // The larger method cannot be added as a subset of the one covering fewer methods, and that
    // call is expected to raise AssertionError.
    testMethod2.addSubset(testMethod1);
  }

  @Test
  @Given("#setUp;#testCompareTo(ch.cydarel.junit2jexample.data.TestMethod)")
  public void testEquals(TestMethod testMethod1, TestMethod testMethod2) {
    Assert.assertFalse(testMethod1.equals(testMethod2));

    TestTrace trace1 = new TestTrace(methodName1, "", "");
    trace1.addMethodCall(methodName2);
    trace1.addMethodCall(methodName3);
    TestMethod testMethod3 = new TestMethod(trace1);

    // The trace here is named "method" rather than "testMethod" but records the same calls, and
    // the test still expects it to equal setUp's object.
    Assert.assertEquals(testMethod3, testMethod1);
  }

  @Test
  public void testNoDuplicatedMethodsInCoverageSet() {
    TestTrace trace = new TestTrace(testMethod, "", "");
    trace.addMethodCall(methodName3);
    trace.addMethodCall(methodName2);
    // method3 is recorded twice, so the covered list below must contain each name only once.
    trace.addMethodCall(methodName3);

    TestMethod testMethod1 = new TestMethod(trace);

    List<String> subsets = testMethod1.getCoveredMethods();
    Assert.assertEquals(2, subsets.size());
    Assert.assertTrue(subsets.contains(methodName2));
    Assert.assertTrue(subsets.contains(methodName3));
    // The test's own name is placed in the trace's set by the TestTrace constructor, yet it must
    // not appear among the covered methods.
    Assert.assertFalse(subsets.contains(testMethod));
  }
}
