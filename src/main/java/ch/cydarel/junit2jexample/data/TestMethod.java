package ch.cydarel.junit2jexample.data;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A test method (or before method) with the methods it covered, as recorded in its TestTrace, and
 * the test methods it depends on (its subsets) or that depend on it (its supersets).
 */
public class TestMethod implements Serializable, Comparable<TestMethod> {

	private static final long serialVersionUID = 1L;

	private final String testMethodName;
	private final String declaringClassName;
	private final String runningClassName;
	private final List<String> coveredMethods;
	private final boolean setup;
	/** Written and read as lists, see writeObject: their elements refer back to this one. */
	private transient Set<TestMethod> subsets = new LinkedHashSet<>();
	private transient Set<TestMethod> supersets = new LinkedHashSet<>();

	/**
	 * The covered methods are the trace's names less the test's own name, each once.
	 */
	public TestMethod(TestTrace trace) {
		this.testMethodName = trace.getTestName();
		this.declaringClassName = trace.getDeclaringClassName();
		this.runningClassName = trace.getRunningClassName();
		this.coveredMethods = new ArrayList<>(trace.getTrace());
		this.coveredMethods.remove(testMethodName);
		Collections.sort(coveredMethods);
		int bracket = testMethodName.indexOf('(');
		this.setup = bracket >= 0 && CoverageData.getInstance().getDeclaringBefores(declaringClassName)
				.contains(testMethodName.substring(0, bracket));
	}

	public String getTestMethodName() {
		return testMethodName;
	}

	/**
	 * The declaring class, a dot and the test method name, e.g. "pkg.FooTest.testBar()".
	 */
	public String getFullyQualifiedTestMethodName() {
		return declaringClassName + "." + testMethodName;
	}

	public String getDeclaringClassName() {
		return declaringClassName;
	}

	public String getRunningClassName() {
		return runningClassName;
	}

	public List<String> getCoveredMethods() {
		return coveredMethods;
	}

	/**
	 * True for the TestMethod of a before method.
	 */
	public boolean isSetup() {
		return setup;
	}

	/**
	 * Records other as a subset of this one when it covers a proper subset of this one's methods.
	 */
	public void setDependency(TestMethod other) {
		if (coversMoreThan(other)) {
			addSubset(other);
		}
	}

	public void addSubset(TestMethod other) {
		assert coversMoreThan(other) : other.testMethodName + " does not cover a proper subset of " + testMethodName;
		subsets.add(other);
		other.supersets.add(this);
	}

	private boolean coversMoreThan(TestMethod other) {
		return coveredMethods.size() > other.coveredMethods.size() && coveredMethods.containsAll(other.coveredMethods);
	}

	/**
	 * The nearest dependencies, those covering the most methods, come first.
	 */
	public Set<TestMethod> getSubsets() {
		return subsets;
	}

	public void setSubsets(Set<TestMethod> subsets) {
		List<TestMethod> nearestFirst = new ArrayList<>(subsets);
		Collections.sort(nearestFirst, Collections.reverseOrder());
		this.subsets = new LinkedHashSet<>(nearestFirst);
	}

	public Set<TestMethod> getSupersets() {
		return supersets;
	}

	/**
	 * The one covering fewer methods comes first.
	 */
	@Override
	public int compareTo(TestMethod other) {
		return Integer.compare(coveredMethods.size(), other.coveredMethods.size());
	}

	/**
	 * Two TestMethods are equal when they cover the same methods.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof TestMethod && coveredMethods.equals(((TestMethod) obj).coveredMethods);
	}

	@Override
	public int hashCode() {
		return coveredMethods.hashCode();
	}

	/**
	 * The name, the covered methods and the dependencies, each further line indented by tabs.
	 */
	public String prettyPrint(StringBuffer tabs) {
		StringBuffer buffer = new StringBuffer(getFullyQualifiedTestMethodName());
		buffer.append(" (running in ").append(runningClassName).append(")\n");
		buffer.append(tabs).append("   covers: ").append(coveredMethods).append('\n');
		buffer.append(tabs).append("   depends on:");
		for (TestMethod subset : subsets) {
			buffer.append(' ').append(subset.getTestMethodName());
		}
		return buffer.toString();
	}

	@Override
	public String toString() {
		return getFullyQualifiedTestMethodName();
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeObject(new ArrayList<>(subsets));
		out.writeObject(new ArrayList<>(supersets));
	}

	/**
	 * The sets are filled only after this one's own fields are read, since they hash their
	 * elements, and an element may be this one.
	 */
	@SuppressWarnings("unchecked")
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		subsets = new LinkedHashSet<>((List<TestMethod>) in.readObject());
		supersets = new LinkedHashSet<>((List<TestMethod>) in.readObject());
	}
}
