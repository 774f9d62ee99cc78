package ch.cydarel.junit2jexample.agent;

import javassist.CannotCompileException;
import javassist.CtBehavior;
import javassist.CtClass;
import javassist.CtMethod;
import javassist.Modifier;
import javassist.expr.ExprEditor;
import javassist.expr.MethodCall;
import javassist.expr.NewExpr;

/**
 * Inserts into a test class the calls that fill CoverageData while JUnit runs it: each test and
 * before method opens a trace while it runs, and each call from the class into the code under test
 * (not into the JDK nor JUnit) is recorded in the open traces.
 */
public class ClassInstrumenter {

	private static final String COVERAGE_DATA = "ch.cydarel.junit2jexample.data.CoverageData.getInstance()";
	private static final String[] NOT_UNDER_TEST = { "java.", "javax.", "jdk.", "sun.", "com.sun.", "org.junit.", "junit.", "org.hamcrest." };

	public void instrument(CtClass ctClass) throws CannotCompileException {
		// Calls are recorded first, so that the code inserted below is not taken for a call.
		for (CtBehavior behavior : ctClass.getDeclaredBehaviors()) {
			behavior.instrument(new CallRecorder());
		}
		for (CtMethod method : ctClass.getDeclaredMethods()) {
			if (Modifier.isStatic(method.getModifiers()) || Modifier.isAbstract(method.getModifiers())) {
				continue;
			}
			String start = null;
			if (method.hasAnnotation("org.junit.Test")) {
				start = ".startTest(";
			} else if (method.hasAnnotation("org.junit.Before")) {
				start = ".startBefore(";
			}
			if (start != null) {
				// A test inherited from an abstract class runs in an instance of its subclass.
				method.insertBefore(COVERAGE_DATA + start + quote(method.getName() + "()") + ", "
						+ quote(ctClass.getName()) + ", $0.getClass().getName());");
				method.insertAfter(COVERAGE_DATA + ".endTrace();", true);
			}
		}
	}

	private static String quote(String string) {
		return '"' + string + '"';
	}

	/**
	 * Wraps each call into the code under test, e.g. "utilityClasses.Queue.add()", between
	 * addMethodCall and addReturn; a call that throws returns too, so the traces stay balanced.
	 */
	private static class CallRecorder extends ExprEditor {

		@Override
		public void edit(MethodCall call) throws CannotCompileException {
			if (isUnderTest(call.getClassName())) {
				call.replace(recorded(call.getClassName() + "." + call.getMethodName() + "()"));
			}
		}

		@Override
		public void edit(NewExpr expr) throws CannotCompileException {
			if (isUnderTest(expr.getClassName())) {
				expr.replace(recorded(expr.getClassName() + ".<init>()"));
			}
		}

		private boolean isUnderTest(String className) {
			for (String prefix : NOT_UNDER_TEST) {
				if (className.startsWith(prefix)) {
					return false;
				}
			}
			return true;
		}

		private String recorded(String name) {
			String addReturn = COVERAGE_DATA + ".addReturn(" + quote(name) + ");";
			return "{ " + COVERAGE_DATA + ".addMethodCall(" + quote(name) + ");"
					+ " try { $_ = $proceed($$); } catch (Throwable t) { " + addReturn + " throw t; } "
					+ addReturn + " }";
		}
	}
}
