/*
 * Checks ArgumentParser against the testUtility fixture tree, which must exist relative to the
 * working directory. setUp builds a parser for one named test class. Other tests build their own
 * parsers for a package name, with and without -r, and compare the resolved names and directories.
 */
package ch.cydarel.junit2jexample.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

public class ArgumentParserTest {

	private String packages;
	private String test;
	private String[] args;
	private ArgumentParser parser;
	private String sources;

	@Before
	public void setUp() {
		packages = "queue";
		sources = "testUtility/";
		test = "utilityTests.queue.QueueTest";
		// sources already ends with "/", so on platforms whose separator is "/" the parser keeps
		// it unchanged and getSourceDir returns exactly this string.
		args = new String[] { "--testClass", test,  "--sources", sources };
		parser = new ArgumentParser(args);
	}

	@Test
	public void testGetClassPath() {
		String property = System.getProperty("java.class.path");
		String[] split = property.split(File.pathSeparator);
		assertEquals(split, parser.getClassPath().toArray(
				new String[parser.getClassPath().size()]));
	}

	@Test
	public void testGetTestClass(){
		assertTrue(parser.getTestClasses().contains(test));
		assertEquals(1, parser.getTestClasses().size());
	}

	@Test
	public void testGetTestClasses() {
		String[] args = { "--testClass", "utilityTests",  "--sources", sources};
		ArgumentParser parser = new ArgumentParser(args);
		// A package name resolves to a directory; without -r only the .java files directly inside
		// it count, here exactly five.
		assertEquals(5, parser.getTestClasses().size());
		assertTrue(parser.getTestClasses().contains("utilityTests.OneMethodTest"));
		assertTrue(parser.getTestClasses().contains("utilityTests.OneMethodWithSetupTest"));
		assertTrue(parser.getTestClasses().contains("utilityTests.OneMethodWithTearDownTest"));
		assertTrue(parser.getTestClasses().contains("utilityTests.QueueTestJExample"));
		assertTrue(parser.getTestClasses().contains("utilityTests.AdditionalMethods"));
	}
	
	@Test
	public void testGetTestClassesRecursivly(){
		String[] args = { "--testClass", "utilityTests",  "--sources", sources, "-r"};
		ArgumentParser parser = new ArgumentParser(args);
		// With -r, files in subdirectories are added too, so the count rises above the five found
		// without it.
		assertEquals(14, parser.getTestClasses().size());
	}
	
	@Test
	public void getSourceDirMultipleClasses(){
		String[] args = { "--testClass", "utilityTests",  "--sources", sources };
		ArgumentParser parser = new ArgumentParser(args);
		assertEquals(sources, parser.getSourceDir());
	}
	
	@Test
	public void testGetSourceDir(){
		assertEquals(sources, parser.getSourceDir());
	}
	
	@Test
	public void testGetOutputWhenNotSpecified(){
		assertEquals(sources, parser.getOutputDir());
	}
	
	@Test
	public void testGetOutputWhenSpecified(){
		String outDir = "testUtility/utilityTests/migrated/";
		// "--classes" is not a recognised flag, so it and "queue" both fall through the parser's
		// checks and are ignored.
		String[] args = { "--classes", packages, "--testClass", test,  "--sources", sources, "--outputDir",outDir};
		parser = new ArgumentParser(args);
		// outDir already ends with "/", so it is kept as given, which is the sources prefix plus
		// two directories.
		assertEquals(sources + "utilityTests/" + "migrated/" , parser.getOutputDir());				
	}
}
