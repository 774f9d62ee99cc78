/*
 * Checks that converting the whole "utilityTests.ext" package produces two generated sources that
 * each compile without errors, using the steps from FileGenerateTest.
 */
package ch.cydarel.junit2jexample.problems;

public class FieldAccessInheritance extends FileGenerateTest {

	@Override
	public void setUp() throws Exception {
		testClass = "utilityTests.ext";
		javaFiles = new String[] { "utilityTests/ext/ListTestJExample.java", "utilityTests/ext/AbstractCollectionTestJExample.java" };
		classFiles = new String[] {"utilityTests/ext/ListTestJExample.class", "utilityTests/ext/AbstractCollectionTestJExample.class"};
		super.setUp();
	}

}
