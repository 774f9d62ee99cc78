/*
 * Checks that converting the "utilityTests.AdditionalMethods" test class produces a generated
 * source that javac compiles without errors, using the conversion and compile steps from
 * FileGenerateTest.
 */
package ch.cydarel.junit2jexample.problems;

import org.junit.Before;

public class FieldAccessInNotTestMethodsTest extends FileGenerateTest {

	@Override
	@Before
	public void setUp() throws Exception {
		testClass = "utilityTests.AdditionalMethods";
		javaFiles = new String[] { "utilityTests/AdditionalMethodsJExample.java" };
		classFiles = new String[] {"utilityTests/AdditionalMethodsJExample.class"};
		super.setUp();
	}

}
