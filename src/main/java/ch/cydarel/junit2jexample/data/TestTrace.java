/*
 * Records which method names one test run reaches. The constructor seeds both the name set and the
 * call stack with the test name. Each addMethodCall pushes an Event whose parent is the current
 * top of the stack and adds the name to the set. addReturn pops that event again. The set keeps
 * each distinct name once, while the stack holds the current chain of open calls.
 */
package ch.cydarel.junit2jexample.data;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

public class TestTrace implements Serializable {
	private static final long serialVersionUID = 1L;
	private String testName;
	private Set<String> trace;
	private Stack<Event> stack;
	private final String className;
	private final String runningClassName;
	
	public String getTestName() {
		return testName;
	}

	public void setTestName(String testName) {
		this.testName = testName;
	}

	public Set<String> getTrace() {
		return trace;
	}

	public void setTrace(Set<String> trace) {
		this.trace = trace;
	}

	public Stack<Event> getStack() {
		return stack;
	}

	public void setStack(Stack<Event> stack) {
		this.stack = stack;
	}

	public TestTrace(String name, String className, String runningClassName) {
		this.testName = name;
		this.className = className;
		this.runningClassName = runningClassName;
		this.trace = new HashSet<>();
		this.stack = new Stack<>();

		// The root event has a null parent, and it stays at the bottom of the stack as long as
		// every call is matched by a return.
		Event e = new Event(name, null);
		stack.push(e);
		trace.add(name);
	}

	/**
	 * Add method name to list of performed function calls
	 */
	public void addMethodCall(String name) {
		// If every event has been popped, including the root, peek throws EmptyStackException.
		Event e = new Event(name, stack.peek());
		stack.push(e);
		trace.add(name);
	}
	
	/**
	 * Pop method name from stack,  since there are no more method calls to be added
	 */
	public void addReturn(String name) {
		// The name check runs only when JVM assertions are enabled with -ea; without them the top
		// event is popped whatever its name.
		assert stack.peek().name.equals(name) :
			stack.peek().name+" not equals "+ name;
		stack.pop();
	}
	public static class Event implements Serializable {

		private static final long serialVersionUID = 1L;
		private String name;
		private Event parent;

		@Override
		public String toString() {
			return name;
		}
		
		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public Event getParent() {
			return parent;
		}

		public void setParent(Event parent) {
			this.parent = parent;
		}

		public Event(String name, Event parent) {
			this.name = name;
			this.parent = parent;
		}
		
		@Override
		public boolean equals(Object otherEvent) {
			Event other = (Event) otherEvent;
			// Only names are compared, so two events with different parents are equal.
			return this.getName().equals(other.getName());
		}
	}
	
	/**
	 * Returns the set size boxed as an Integer, which is why the tests compare it with
	 * Integer.valueOf.
	 */
	public Object size() {
		return trace.size();
	}

	public boolean containsMethodNamed(String string) {
		for (String each : trace) {
			if(each.equals(string)){
				return true;
			}
		}
		return false;
	}
	
	@Override
	public boolean equals(Object obj) {
		TestTrace otherTrace = (TestTrace) obj;
		
		// The declaring class and the recorded calls are ignored, so two traces for the same test
		// name and running class are equal.
		if(testName.equals(otherTrace.testName) && runningClassName.equals(otherTrace.runningClassName) ){
			return true;
		}
		
		return false;
	}
	
	@Override
	public int hashCode() {
		// Built from the same two fields that equals compares, which keeps equal traces in the
		// same hash bucket.
		return (testName+runningClassName).hashCode();
	}
	
	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return testName;
	}

	public String getRunningClassName() {
		return runningClassName;
	}

	public String getDeclaringClassName() {
		return className;
	}
}
