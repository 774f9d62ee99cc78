/*
 * Runs the command line entry on the example tests and checks what it leaves behind. A
 * @BeforeClass conversion of the queue example fills static fields with the marker text, the saved
 * test methods and three report files, and several tests only inspect those fields. Other tests
 * start their own conversions into separate folders. Where a conversion produces source,
 * compileAndRun compiles it with the system compiler and runs the result under JUnit.
 */
package ch.cydarel.junit2jexample.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import ch.cydarel.junit2jexample.data.TestMethod;
import ch.cydarel.junit2jexample.serialization.InputReader;
import ch.cydarel.junit2jexample.util.Out;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * Runs the tool as its users do, through JUnit2JExample.main on the examples in testUtility/. The
 * markers and reports land in the working directory, so they are read right after each run.
 */
public class JUnit2JExampleTest {

	/**
	 * Each conversion in this class gets its own subfolder (queue, ext, failing, refused, missing,
	 * verbose), so one run's output does not mix with another's.
	 */
	private static final String OUT = "target/converted/";
	private static String finished;
	private static List<TestMethod> saved;
	private static String locPerMethod;
	private static String dependenciesPerMethod;
	private static String nofMethodBodiesTranslated;
	/** Where every loaded class was once written, whatever the settings. */
	private static final File DUMPED_CLASS = new File("/Users/user/Desktop/classes/utilityTests/queue/QueueTest.class");
	/**
	 * File.lastModified gives 0 for a missing file, so if the file does not exist both readings
	 * are 0 and the check holds.
	 */
	private static long dumpedBefore;

	@BeforeClass
	public static void convertQueueTest() throws Throwable {
		// Read before the conversion, so the later test can tell whether this run touched the
		// file.
		dumpedBefore = DUMPED_CLASS.lastModified();
		convert("utilityTests.queue.QueueTest", "queue");
		// Read here, before any test runs another conversion, because those overwrite .finished
		// and the reports in the working directory.
		finished = read(".finished");
		saved = new InputReader(new File("junit2jexample.txt")).read();
		locPerMethod = read("LOCPerMethod.txt");
		dependenciesPerMethod = read("DependenciesPerMethod.dot");
		nofMethodBodiesTranslated = read("NofMethodBodiesTranslated.txt");
	}

	@Test
	public void testConvertedClassCompilesAndPasses() throws Exception {
		Result result = compileAndRun(OUT + "queue", "utilityTests.queue.QueueTestJExample");
		assertTrue(result.getFailures().toString(), result.wasSuccessful());
		// Five test methods are expected in the converted queue class.
		assertEquals(5, result.getRunCount());
	}

	@Test
	public void testLoadedClassesAreNotWrittenOutUnasked() {
		assertEquals(dumpedBefore, DUMPED_CLASS.lastModified());
	}

	@Test
	public void testSuperclassAndSubclassOfAPackageAreConvertedTogether() throws Throwable {
		// Unlike convert, this run passes -r and names a package with -t, so several classes are
		// converted into one output folder.
		JUnit2JExample.main(new String[] { "-s", "testUtility", "-t", "utilityTests.ext", "-r", "-o", OUT + "ext" });
		String subclass = read(OUT + "ext/utilityTests/ext/ListTestJExample.java");
		assertTrue(subclass.contains("public class ListTestJExample extends AbstractCollectionTestJExample {"));
		Result result = compileAndRun(OUT + "ext", "utilityTests.ext.ListTestJExample");
		assertTrue(result.getFailures().toString(), result.wasSuccessful());
		assertEquals(4, result.getRunCount());
	}

	@Test
	public void testFailingTestsAbortTheMigration() throws IOException {
		// The run is expected to end by throwing ThreadDeath out of main. Only the marker records
		// why, and no output folder is expected.
		assertThrows(ThreadDeath.class, () -> convert("errorTests.FailingTest", "failing"));
		assertEquals("\nThere are failing test methods. Migration aborted.", read(".finished"));
		assertFalse(new File(OUT + "failing").exists());
	}

	@Test
	public void testClassAlreadyRunWithJExampleIsRefused() throws IOException {
		assertThrows(ThreadDeath.class, () -> convert("utilityTests.QueueTestJExample", "refused"));
		assertEquals("Testclass utilityTests.QueueTestJExample is already a JExample TestCase", read(".finished"));
		assertFalse(new File(OUT + "refused").exists());
	}

	@Test
	public void testMissingTestPathIsRejected() {
		// For this input main throws instead. The message shows the path built from the source
		// folder and the test name with dots as slashes: testUtility plus utilityTests.Missing
		// gives testUtility/utilityTests/Missing.
		IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> convert("utilityTests.Missing", "missing"));
		assertEquals("The specified test(s) in testUtility/utilityTests/Missing could not be found.", e.getMessage());
	}

	@Test
	public void testNormalRunLeavesEmptyMarkerAndSortedResult() {
		assertEquals("", finished);
		TestMethod setUp = saved.get(0);
		assertEquals("setUp()", setUp.getTestMethodName());
		assertTrue(setUp.isSetup());
		// TestMethod.toString gives the fully qualified name, so the package prefix is stripped
		// before comparing. The list follows getSubsets, nearest dependency first.
		assertEquals("[setUp()]", saved.get(1).getSubsets().toString().replace("utilityTests.queue.QueueTest.", ""));
		TestMethod serveCustomer = saved.get(saved.size() - 1);
		assertEquals("testServeCustomer()", serveCustomer.getTestMethodName());
		assertEquals("[testAdd(), testServeNobody(), setUp()]",
				serveCustomer.getSubsets().toString().replace("utilityTests.queue.QueueTest.", ""));
	}

	@Test
	public void testAnalysisReportsAreWritten() {
		assertTrue(locPerMethod.contains("utilityTests.queue.QueueTestJExample.testServeCustomer: 9\n"));
		// Node names in the DOT report are the qualified names with dots replaced by underscores,
		// as the expected edge shows.
		assertTrue(dependenciesPerMethod.startsWith("digraph G {\n"));
		assertTrue(dependenciesPerMethod.contains(
				"utilityTests_queue_QueueTestJExample_testServeCustomer -> utilityTests_queue_QueueTestJExample_testAdd;\n"));
		assertEquals("1 out of 4", nofMethodBodiesTranslated);
	}

	@Test
	public void testVerbosePrintsEachTranslatedUnit() throws Throwable {
		// System.out is swapped for a buffer. The finally block restores it and switches the
		// output back to silent, so a failing conversion does not leave later tests printing into
		// the buffer.
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		Out.verbose();
		try {
			convert("utilityTests.OneMethodTest", "verbose");
		} finally {
			Out.silent();
			System.setOut(stdout);
		}
		assertTrue(printed.toString().contains("public class OneMethodTestJExample {"));
	}

	private static void convert(String test, String outputFolder) throws Throwable {
		JUnit2JExample.main(new String[] { "-s", "testUtility", "-t", test, "-o", OUT + outputFolder });
	}

	private static String read(String path) throws IOException {
		return new String(Files.readAllBytes(Paths.get(path)));
	}

	/**
	 * Compiles every source under the folder against the class path of the tests and runs one class.
	 */
	private static Result compileAndRun(String sourceFolder, String className) throws Exception {
		List<String> arguments = new ArrayList<String>();
		Path classes = Files.createTempDirectory("converted");
		// Compiling against this JVM's class path lets the converted sources resolve the same
		// libraries the tests run with. -d sends the classes to a fresh temporary directory on
		// each call.
		arguments.addAll(List.of("-cp", System.getProperty("java.class.path"), "-d", classes.toString()));
		try (Stream<Path> files = Files.walk(Paths.get(sourceFolder))) {
			arguments.addAll(files.filter(file -> file.toString().endsWith(".java")).map(Path::toString).collect(Collectors.toList()));
		}
		// The compiler returns 0 only on success; with null streams its diagnostics go to
		// System.err.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, arguments.toArray(new String[0])));
		// The loader asks the test's own class loader first, so JUnit is the same one JUnitCore
		// uses. Classes not found there come from the temporary directory.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { classes.toUri().toURL() }, JUnit2JExampleTest.class.getClassLoader())) {
			return new JUnitCore().run(loader.loadClass(className));
		}
	}
}
