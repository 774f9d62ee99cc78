// Stand-in for the JExample library, written for this project from its callers; not the library itself.
package ch.cydarel.jexample;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.Description;
import org.junit.runner.Runner;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.TestClass;

/**
 * Runs the @Test methods of a class after the methods named in their @Given,
 * passing the return values of the dependencies as arguments.
 */
public class JExample extends Runner {

	/** A test method together with the class it is run on. */
	private record Node(Class<?> cls, Method method) {}

	/** Memoised result of a node: passed (with its return value), or not (failed or skipped). */
	private record Outcome(boolean passed, Object value) {}

	private final Class<?> cls;
	private final boolean deepCopy;
	private final Description suite;
	private final Map<Method, Description> children = new LinkedHashMap<>();
	private final Map<Class<?>, TestClass> testClasses = new HashMap<>();
	private final Map<Node, Outcome> outcomes = new HashMap<>();
	private RunNotifier notifier;

	public JExample(Class<?> testClass) throws InitializationError {
		cls = testClass;
		Injection injection = testClass.getAnnotation(Injection.class);
		deepCopy = injection != null && injection.value() == InjectionPolicy.DEEPCOPY;
		suite = Description.createSuiteDescription(testClass);
		for (FrameworkMethod m : testClass(testClass).getAnnotatedMethods(Test.class)) {
			Description d = Description.createTestDescription(testClass, m.getName());
			children.put(m.getMethod(), d);
			suite.addChild(d);
		}
	}

	@Override
	public Description getDescription() {
		return suite;
	}

	@Override
	public void run(RunNotifier notifier) {
		this.notifier = notifier;
		for (Method m : children.keySet())
			run(new Node(cls, m));
	}

	private Outcome run(Node node) {
		Outcome outcome = outcomes.get(node);
		if (outcome == null) {
			outcome = execute(node, node.cls == cls ? children.get(node.method) : null);
			outcomes.put(node, outcome);
		}
		return outcome;
	}

	/** Runs a node after its dependencies; reports it if it has a description (is a child). */
	private Outcome execute(Node node, Description d) {
		List<Node> deps;
		try {
			deps = dependencies(node);
		} catch (Exception e) {
			if (d != null)
				notifier.fireTestStarted(d);
			return finish(d, null, e);
		}
		for (Node dep : deps) {
			if (!run(dep).passed) {
				if (d != null)
					notifier.fireTestIgnored(d);
				return new Outcome(false, null);
			}
		}
		if (d != null)
			notifier.fireTestStarted(d);
		try {
			Object[] args = new Object[node.method.getParameterCount()];
			for (int i = 0; i < args.length; i++)
				args[i] = deepCopy ? produce(deps.get(i)) : outcomes.get(deps.get(i)).value;
			return finish(d, invoke(node, args), null);
		} catch (Throwable t) {
			return finish(d, null, t instanceof InvocationTargetException ? t.getCause() : t);
		}
	}

	/** Reports the end of a started child (a failure if failure is not null) and yields its outcome. */
	private Outcome finish(Description d, Object value, Throwable failure) {
		if (d != null) {
			if (failure != null)
				notifier.fireTestFailure(new Failure(d, failure));
			notifier.fireTestFinished(d);
		}
		return new Outcome(failure == null, value);
	}

	/** Produces a node's value again on fresh instances, re-running its chain without reporting. */
	private Object produce(Node node) throws Throwable {
		List<Node> deps = dependencies(node);
		Object[] args = new Object[node.method.getParameterCount()];
		for (int i = 0; i < args.length; i++)
			args[i] = produce(deps.get(i));
		return invoke(node, args);
	}

	/** Invokes a node's method on a fresh instance, honouring @Test(expected). */
	private static Object invoke(Node node, Object[] args) throws Throwable {
		Object target = node.cls.getConstructor().newInstance();
		Class<? extends Throwable> expected = node.method.getAnnotation(Test.class).expected();
		Object result;
		try {
			result = node.method.invoke(target, args);
		} catch (InvocationTargetException e) {
			if (expected.isInstance(e.getCause()))
				return null;
			throw e.getCause();
		}
		if (expected != Test.None.class)
			throw new AssertionError("Expected exception: " + expected.getName());
		return result;
	}

	/** Resolves the @Given of a node, relative to the class it runs on. */
	private List<Node> dependencies(Node node) throws Exception {
		List<Node> deps = new ArrayList<>();
		Given given = node.method.getAnnotation(Given.class);
		if (given != null)
			for (String dep : given.value().split(";"))
				if (!dep.trim().isEmpty())
					deps.add(resolve(node.cls, dep.trim()));
		int params = node.method.getParameterCount();
		if (deps.size() < params)
			throw new Exception(node.method.getName() + " has " + params + " parameter" + (params == 1 ? "" : "s")
					+ " but only " + deps.size() + " dependenc" + (deps.size() == 1 ? "y" : "ies"));
		return deps;
	}

	private Node resolve(Class<?> base, String dep) throws Exception {
		int hash = dep.indexOf('#');
		String className = hash < 0 ? "" : dep.substring(0, hash).trim();
		String rest = dep.substring(hash + 1).trim();
		Class<?> target = base;
		if (!className.isEmpty()) {
			try {
				target = Class.forName(className, false, base.getClassLoader());
			} catch (ClassNotFoundException e) {
				throw new Exception("unknown class " + className + " in dependency " + dep);
			}
			if (target.isAssignableFrom(base))
				target = base;
		}
		int paren = rest.indexOf('(');
		String name = (paren < 0 ? rest : rest.substring(0, paren)).trim();
		List<String> types = null;
		if (paren >= 0) {
			String inner = rest.substring(paren + 1, rest.lastIndexOf(')')).trim();
			types = new ArrayList<>();
			if (!inner.isEmpty())
				for (String t : inner.split(","))
					types.add(t.trim());
		}
		for (FrameworkMethod m : testClass(target).getAnnotatedMethods(Test.class))
			if (m.getName().equals(name) && (types == null || matches(m.getMethod().getParameterTypes(), types)))
				return new Node(target, m.getMethod());
		throw new Exception("unknown dependency " + dep);
	}

	private static boolean matches(Class<?>[] params, List<String> types) {
		if (params.length != types.size())
			return false;
		for (int i = 0; i < params.length; i++)
			if (!types.get(i).equals(params[i].getName()) && !types.get(i).equals(params[i].getSimpleName()))
				return false;
		return true;
	}

	private TestClass testClass(Class<?> c) {
		return testClasses.computeIfAbsent(c, TestClass::new);
	}
}
