package ch.cydarel.junit2jexample.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Collects, while the instrumented tests run, one TestTrace per test method and per before method
 * and running class, and the names of the before methods of each class. The code that
 * ClassInstrumenter inserts calls the methods below.
 */
public class CoverageData {

	private static CoverageData instance;

	private final Set<TestTrace> coverageSets = new HashSet<>();
	private final Map<String, Set<String>> declaringBefores = new HashMap<>();
	private final Map<String, Set<String>> runningBefores = new HashMap<>();
	/** Traces of the methods running now, innermost last. */
	private final List<TestTrace> openTraces = new ArrayList<>();
	/** Traces of the before methods that ran since the last test started. */
	private final List<TestTrace> beforesOfNextTest = new ArrayList<>();

	public static synchronized CoverageData getInstance() {
		if (instance == null) {
			instance = new CoverageData();
		}
		return instance;
	}

	/**
	 * Opens the trace of a test method; it also holds the names and calls of the before methods
	 * that ran for this test.
	 */
	public synchronized void startTest(String name, String declaringClass, String runningClass) {
		TestTrace trace = new TestTrace(name, declaringClass, runningClass);
		for (TestTrace before : beforesOfNextTest) {
			trace.getTrace().addAll(before.getTrace());
		}
		beforesOfNextTest.clear();
		open(trace);
	}

	/**
	 * Opens the trace of a before method and records it as a before of both classes. The name is
	 * given as "setUp()"; the befores are recorded bare, as "setUp".
	 */
	public synchronized void startBefore(String name, String declaringClass, String runningClass) {
		TestTrace trace = new TestTrace(name, declaringClass, runningClass);
		String bareName = name.substring(0, name.indexOf('('));
		Set<String> declared = declaringBefores.get(declaringClass);
		if (declared == null) {
			declared = new HashSet<>();
			declaringBefores.put(declaringClass, declared);
		}
		declared.add(bareName);
		Set<String> ran = runningBefores.get(runningClass);
		if (ran == null) {
			ran = new HashSet<>();
			runningBefores.put(runningClass, ran);
		}
		ran.add(bareName);
		beforesOfNextTest.add(trace);
		open(trace);
	}

	private void open(TestTrace trace) {
		coverageSets.add(trace);
		openTraces.add(trace);
	}

	/**
	 * Closes the innermost open trace.
	 */
	public synchronized void endTrace() {
		openTraces.remove(openTraces.size() - 1);
	}

	public synchronized void addMethodCall(String name) {
		for (TestTrace trace : openTraces) {
			trace.addMethodCall(name);
		}
	}

	public synchronized void addReturn(String name) {
		for (TestTrace trace : openTraces) {
			trace.addReturn(name);
		}
	}

	public synchronized Set<TestTrace> getCoverageSets() {
		return coverageSets;
	}

	/**
	 * The bare names of the before methods declared in the class; a new set on each call.
	 */
	public synchronized Set<String> getDeclaringBefores(String className) {
		Set<String> declared = declaringBefores.get(className);
		if (declared == null) {
			return new HashSet<>();
		}
		return new HashSet<>(declared);
	}

	/**
	 * The bare names of the before methods that ran for tests of the class; a new set on each call.
	 */
	public synchronized Set<String> getRunningBefores(String className) {
		Set<String> ran = runningBefores.get(className);
		if (ran == null) {
			return new HashSet<>();
		}
		return new HashSet<>(ran);
	}
}
