/*
 * Runs the conversion over the "testUtility" source tree and then compiles each generated file
 * with javac, failing the test if javac prints anything to its error stream. Subclasses assign
 * testClass, javaFiles and classFiles and then call super.setUp, which deletes any earlier
 * generated sources so that runConversion must regenerate them.
 */
package ch.cydarel.junit2jexample.problems;

import ch.cydarel.junit2jexample.main.JUnit2JExampleRunnable;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public abstract class FileGenerateTest {
	
	/**
	 * Either a class name or a package name, since it is passed straight to test(...).
	 */
	protected String testClass;
	/**
	 * Paths relative to "testUtility" that are deleted before the run and compiled after it.
	 */
	protected String[] javaFiles;
	protected String[] classFiles;

	@Before
	public void setUp() throws Exception {
		for( String javaFile : javaFiles ) {
			File file = new File( "testUtility" + File.separator + javaFile );
			if( file.exists() ) file.delete();
		}
	}
	
	protected void compileClasses(String... javaFiles) {
		for( String javaFile : javaFiles ) {
			Process p;
			try {
				// Reuses this JVM's class path so that the generated sources see the same
				// libraries, and writes the classes to testUtilityBin/.
				String command = "javac -cp " + System.getProperty("java.class.path") + " -d " + "testUtilityBin/" + " "
						+ "testUtility" + File.separator + javaFile;
				p = Runtime.getRuntime().exec(command);

				// Any output on the error stream means the compilation failed
				BufferedReader err = new BufferedReader(new InputStreamReader(p.getErrorStream()));
				String line = err.readLine();
				// The streams are closed and javac is waited for before the next file.
				err.close();
				p.getInputStream().close();
				p.getOutputStream().close();
				p.waitFor();
				// Only the first error line is read, and null means javac closed its error stream
				// without printing anything.
				Assert.assertNull(line);
			} catch( IOException e ) {
				// A failure to start javac or an interruption while waiting for it is turned into
				// a test failure.
				Assert.assertFalse(true);
			} catch( InterruptedException e ) {
				Assert.assertFalse(true);
			}
		}
	}

	@Test
	public void runConversion() throws ClassNotFoundException {
		// The conversion must run before compiling, because setUp removed the files that
		// compileClasses expects.
		new JUnit2JExampleRunnable().sources("testUtility").test(testClass).run();
		compileClasses(javaFiles);
	}

	@After
	public void tearDown() { }

}
