/*
 * Checks the printed form of a two-test chain in which the larger test depends on the smaller one.
 * The test covering one call is printed flush left with its covered calls. The dependent test
 * follows one tab deeper, with its covered calls and the name of the test it depends on.
 */
package ch.cydarel.junit2jexample.util;

import static org.junit.Assert.assertEquals;

import ch.cydarel.junit2jexample.data.TestMethod;
import ch.cydarel.junit2jexample.data.TestTrace;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;

public class OutPrinterTest {

	@Test
	public void testPrintsTheChainOneTabDeeperEachStep() {
		TestTrace smaller = new TestTrace("testSmall()", "pkg.FooTest", "pkg.FooTest");
		smaller.addMethodCall("pkg.Foo.a()");
		TestTrace larger = new TestTrace("testLarge()", "pkg.FooTest", "pkg.FooTest");
		larger.addMethodCall("pkg.Foo.a()");
		larger.addMethodCall("pkg.Foo.b()");
		TestMethod small = new TestMethod(smaller);
		TestMethod large = new TestMethod(larger);
		// Only the larger test gets a dependency, so the smaller one heads the printed chain.
		large.setDependency(small);

		// System.out is swapped for a buffer so the printed text can be compared. The finally
		// block puts it back even if printing throws.
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			OutPrinter.printDependenceis(Arrays.asList(small, large));
		} finally {
			System.setOut(stdout);
		}
		// Two tab-and-bar lines join the entries, and each detail line of the dependent test
		// carries one extra tab.
		assertEquals("pkg.FooTest.testSmall() (running in pkg.FooTest)\n"
				+ "   covers: [pkg.Foo.a()]\n"
				+ "   depends on:\n"
				+ "\t|\n\t|\n"
				+ "\t-- pkg.FooTest.testLarge() (running in pkg.FooTest)\n"
				+ "\t   covers: [pkg.Foo.a(), pkg.Foo.b()]\n"
				+ "\t   depends on: testSmall()\n\n", printed.toString());
	}
}
