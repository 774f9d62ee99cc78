/*
 * Exercises FileFinder.isSourceClass against compiled fixture classes in testUtilityBin, which
 * must exist relative to the working directory. A JDK class such as String has no file there and
 * is reported false.
 */
package ch.cydarel.junit2jexample.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class FileFinderTest {

	@Before
	public void setUp() throws Exception {
	}

	@Test
	public void testFindClass() {
		String className = "utilityClasses.Queue";
		String sourceDir = "testUtilityBin";
		assertTrue(FileFinder.isSourceClass(className, sourceDir));
	}
	
	@Test
	public void testFindTest() {
		String className = "utilityClasses.SomeTest";
		String sourceDir = "testUtilityBin";
		assertTrue(FileFinder.isSourceClass(className, sourceDir));
	}
	
	@Test
	public void testSubDirWithoutTest() {
		// A nested package maps to a subdirectory, giving "utilityClasses/subDir/SubQueue.class"
		// under testUtilityBin.
		String className = "utilityClasses.subDir.SubQueue";
		String sourceDir = "testUtilityBin";
		List<String> testClasses = new ArrayList<String>();
		testClasses.add("utilityTests.QueueTest");
		assertTrue(FileFinder.isSourceClass(className, sourceDir));
	}
	
	
	@Test
	public void testDontFindJavaClass() {
		String className = "java.lang.String";
		String sourceDir = "testUtilityBin";
		assertFalse(FileFinder.isSourceClass(className, sourceDir));
	}

}
