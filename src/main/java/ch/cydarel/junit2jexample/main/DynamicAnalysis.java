package ch.cydarel.junit2jexample.main;

import ch.cydarel.junit2jexample.JUnit2JExampleConstants;
import ch.cydarel.junit2jexample.data.CoverageData;
import ch.cydarel.junit2jexample.data.TestMethod;
import ch.cydarel.junit2jexample.serialization.OutputWriter;
import ch.cydarel.junit2jexample.sort.MethodSorter;
import ch.cydarel.junit2jexample.util.ThreadUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/**
 * Runs the given test classes with JUnit and then builds the list of test methods from the
 * coverage data gathered while they ran. run must come before getResult or saveResult; until then
 * the result is an empty list. The test classes are loaded through the instrumenting loader, so
 * running them fills the CoverageData singleton, which MethodSorter then orders and scans for
 * dependencies.
 */
public class DynamicAnalysis {
	private Collection<Class<?>> testClasses;
	private List<TestMethod> result;

	public DynamicAnalysis() {
		this.testClasses = new ArrayList<>();
		this.result = new ArrayList<>();
	}

	public void add(Class<?> testClass) {
		testClasses.add(testClass);
	}

	private Class<?>[] filterRunnableTestClasses() {
		Collection<Class<?>> runnableTestClasses = new ArrayList<>();
		if(testClasses.size() == 1){
			// Only one single test class was given as program argument
			for (Class<?> testClass : testClasses) {
				if (!Modifier.isAbstract(testClass.getModifiers()))
					if (this.classIsTestSuite(testClass)
							|| this.classHasTestMethods(testClass))
						runnableTestClasses.add(testClass);

			}	
		}
		else{
			//iterate over all test classes
			for (Class<?> clazz : testClasses) {
				if (!Modifier.isAbstract(clazz.getModifiers()))
					if (this.classHasTestMethods(clazz))
						runnableTestClasses.add(clazz);
			}	
		}
		
		return runnableTestClasses.toArray(new Class[0]);
	}

	private boolean classIsTestSuite(Class<?> testClass) {
		Suite.SuiteClasses suiteClasses = testClass.getAnnotation(Suite.SuiteClasses.class);
		RunWith runWith = testClass.getAnnotation(RunWith.class);
		if (suiteClasses != null && runWith != null) {
			// A class counts as a suite only if it has @SuiteClasses and also
			// @RunWith(Suite.class).
			if (runWith.value().equals(Suite.class))
				return true;
		}
		return false;
	}

	private boolean classHasTestMethods(Class<?> clazz) {
		// getMethods lists only public methods, inherited ones included, so a class whose @Test
		// methods are all non-public is not run.
		for (Method method : clazz.getMethods()) {
			Test t = method.getAnnotation(Test.class);
			if (t != null)
				return true;
		}

		return false;
	}

	public void run() {
		runJUnitTestsAndCollectCoverageData();
		gatherCoverageDataOfTestMethods();
	}

	private void gatherCoverageDataOfTestMethods() {
		System.out.println("\nSorting test methods\n");
		MethodSorter sorter = new MethodSorter();
		// Reads the coverage sets that the instrumented classes recorded during the JUnit run.
		result = sorter.sortPartiallyAndDetectDependencies(CoverageData
				.getInstance().getCoverageSets());
		
		sorter.cleanUpDependencies(result);
	}

	private void runJUnitTestsAndCollectCoverageData() {
		Result result = JUnitCore.runClasses(filterRunnableTestClasses());
		// Any failing test is printed, and migration is reported as aborted through ThreadUtil.
		if (result.getFailureCount() > 0) {
			System.err.println(result.getFailures());
			System.out
					.println("\nThere are failing test methods. Migration aborted.");
			ThreadUtil.threadFinished("\nThere are failing test methods. Migration aborted.");
		}
	}

	public List<TestMethod> getResult(){
		return result;
	}
	
	public void saveResult() throws IOException {
		OutputWriter writer = new OutputWriter(createFile());
		writer.write(result);
	}

	private File createFile() throws IOException {
		File savedFile = new File(JUnit2JExampleConstants.SAVE_FILE_PATH+File.separator+"junit2jexample.txt");
		// Any earlier file is deleted and a new empty one created, so the writer always starts on
		// a fresh file.
		if(savedFile.exists()){
			savedFile.delete();
		}
		savedFile.createNewFile();
		return savedFile;
	}
}
