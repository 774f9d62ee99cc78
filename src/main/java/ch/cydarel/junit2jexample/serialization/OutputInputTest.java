/*
 * Round-trips lists of TestMethod through OutputWriter and InputReader, which share one temporary
 * file per test. Each test first writes a list and then reads it back, comparing the result by
 * equality. The last test also checks that subset and superset links between methods survive the
 * round trip.
 */
package ch.cydarel.junit2jexample.serialization;

import ch.cydarel.junit2jexample.data.TestMethod;
import ch.cydarel.junit2jexample.data.TestTrace;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class OutputInputTest {
	
	private File saveFile;
	private String methodName1;
	private String methodName2;
	private String methodName3;
	private TestMethod testMethod;
	private OutputWriter writer;
	private InputReader reader;
	private List<TestMethod> sorted;
	private ArrayList<TestMethod> sorted2;
	
	@Before
	public void setUp() throws Exception {
		// The suffix has no dot, so the name just ends in "xml". tearDown deletes the file after
		// each test.
		saveFile = File.createTempFile("dependencies", "xml");
		
		methodName1 = "testMethod";
		methodName2 = "testMethod2";
		methodName3 = "testMethod3";
		
		// trace1 records calls to methodName2 and methodName3, and trace2 calls only methodName3.
		TestTrace trace1 = new TestTrace(methodName1, "", "");
		trace1.addMethodCall(methodName2);
		trace1.addMethodCall(methodName3);
		testMethod = new TestMethod(trace1);
		
		sorted = new ArrayList<TestMethod>();
		sorted.add(testMethod);
		
		TestTrace trace2 = new TestTrace(methodName2, "", "");
		trace2.addMethodCall(methodName3);
		TestMethod testMethod2 = new TestMethod(trace2);
		
		sorted2 = new ArrayList<TestMethod>();
		// sorted2 holds the same testMethod object as sorted, followed by testMethod2.
		sorted2.addAll(sorted);
		sorted2.add(testMethod2);
		
		// Both objects point at saveFile, so whatever the writer stores is what the reader later
		// reads.
		writer = new OutputWriter(saveFile);
		reader = new InputReader(saveFile);
	}

	@After
	public void tearDown() throws Exception {
		saveFile.delete();
	}
	
	@Test
	public void testWriteEmptySet() throws IOException, ClassNotFoundException {
		List<TestMethod> empty = new ArrayList<TestMethod>();
		
		writer.write(empty);
		List<TestMethod> read = reader.read();
		Assert.assertEquals(empty, read);
	}
	
	@Test
	public void testWriteSetWithOneMethod() throws IOException, ClassNotFoundException {		
		writer.write(sorted);
		List<TestMethod> read = reader.read();
		Assert.assertEquals(sorted, read);
	}
	
	@Test
	public void testWriteReadSet() throws IOException, ClassNotFoundException {		
		writer.write(sorted2);
		List<TestMethod> read = reader.read();
		Assert.assertEquals(2, read.size());
		Assert.assertEquals(sorted2, read);
	}

	@Test
	public void testWriteReadSetWithDependencies() throws IOException, ClassNotFoundException {
		// Each of the two refers to the other, as in a saved run.
		sorted2.get(0).setDependency(sorted2.get(1));
		writer.write(sorted2);
		List<TestMethod> read = reader.read();
		Assert.assertEquals(sorted2, read);
		// The link is checked in both directions on the objects that were read, not on the ones
		// that were written.
		Assert.assertTrue(read.get(0).getSubsets().contains(read.get(1)));
		Assert.assertTrue(read.get(1).getSupersets().contains(read.get(0)));
	}
}
