/*
 * Checks single translation steps in isolation. parse compiles a snippet with the system compiler
 * and stores that compilation's TreeMaker, name table and Types in fields. It returns the class
 * tree, which each test hands to one translator before inspecting the changed tree by its position
 * in defs. parse must run before these fields are used, and its flag decides whether an added
 * constructor sits at index 0.
 */
package ch.cydarel.junit2jexample.transformation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.cydarel.junit2jexample.transformation.model.ClassUnderTransformation;
import ch.cydarel.junit2jexample.transformation.translation.DependencyOrganization;
import ch.cydarel.junit2jexample.transformation.translation.visitors.InstVarTranslator;
import ch.cydarel.junit2jexample.transformation.translation.visitors.MethodBodyTranslator;
import ch.cydarel.junit2jexample.transformation.type.classes.HelperMethodInvocationTranslation;
import ch.cydarel.junit2jexample.transformation.type.method.FieldAccessTranslation;

import com.sun.source.util.JavacTask;
import com.sun.tools.javac.api.JavacTaskImpl;
import com.sun.tools.javac.tree.JCTree;
import com.sun.tools.javac.tree.TreeMaker;
import com.sun.tools.javac.util.Names;

import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.lang.model.util.Types;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.ToolProvider;

import org.junit.Test;

/**
 * Runs single translations on a class of package p that is parsed and attributed from a string.
 */
public class TreeTranslationsTest {

	/**
	 * Prefixed to every snippet so that Test, Given and Stack resolve when the source is
	 * attributed.
	 */
	private static final String IMPORTS = "package p; import org.junit.Test; import ch.cydarel.jexample.Given; import java.util.Stack; ";

	private TreeMaker treeMaker;
	private Names names;
	private Types types;

	@Test
	public void testDependenciesAreOrderedToFitTheParameters() throws Exception {
		// Left unattributed, like every test here whose snippet uses @Given.
		JCTree.JCClassDecl tree = parse(false, "class C { "
				+ "@Test public int size() { return 0; } "
				+ "@Test public Stack push() { return new Stack(); } "
				+ "@Test public Stack pop() { return new Stack(); } "
				+ "@Test @Given(\"#size;#push\") public void fit(Stack s, int n) { } "
				+ "@Test @Given(\"#size;#push;#pop\") public void both(Stack a, Stack b) { } }");
		ClassUnderTransformation clazz = new ClassUnderTransformation(tree, "p.C", treeMaker);
		new DependencyOrganization(treeMaker, names.table, new HashMap<String, ClassUnderTransformation>()).translate(clazz);
		// a parameter takes the first dependency returning its type; a second one of that type
		// takes the next
		assertEquals(List.of("#push", "#size"), clazz.getMethod("fit").getDependencies());
		// A dependency that matches no parameter, like #size in both, ends up after the ones that
		// fill parameters.
		assertEquals(List.of("#push", "#pop", "#size"), clazz.getMethod("both").getDependencies());
	}

	@Test
	public void testStatementsRepeatingTheDependencyAreRemovedInAnAbstractClass() throws Exception {
		JCTree.JCClassDecl tree = parse(false, "abstract class D { int n; "
				+ "public void setUp() { n = 1; } "
				+ "@Test @Given(\"#setUp\") public void testA() { n = 1; n++; } "
				+ "public abstract void check(); }");
		tree.accept(new MethodBodyTranslator());
		// Unattributed, the defs are field n, setUp, testA and check, so index 2 is testA. Its n =
		// 1, which repeats setUp's body, is expected to be gone.
		assertEquals("n++;", ((JCTree.JCMethodDecl) tree.defs.get(2)).body.stats.toString());
	}

	@Test
	public void testHelperTakingTheFieldGetsItAsArgument() throws Exception {
		JCTree.JCClassDecl tree = parse(true, "class E { Stack stack; "
				+ "void help() { } "
				+ "void help(Stack stack) { stack.clear(); } "
				+ "@Test public void testA() { help(); } }");
		// Attributed, the defs start with the added constructor: 1 is the field, 2 is help(), 3 is
		// help(Stack) and 4 is testA.
		JCTree.JCVariableDecl field = (JCTree.JCVariableDecl) tree.defs.get(1);
		JCTree.JCMethodDecl helper = (JCTree.JCMethodDecl) tree.defs.get(3);
		HelperMethodInvocationTranslation translation = new HelperMethodInvocationTranslation(List.of(helper), field,
				new ClassUnderTransformation(tree, "p.E", treeMaker), types);
		translation.doTransformation(tree, treeMaker, names.table);
		// White space and semicolons are stripped so the printed call compares as plain text. The
		// no-argument call is expected to have become the overload taking the field.
		assertEquals("help(stack)", ((JCTree.JCMethodDecl) tree.defs.get(4)).body.stats.head.toString().replaceAll("\\s|;", ""));
		assertEquals(1, translation.methodsToTranslate().size());
	}

	@Test
	public void testFieldsAreKeptWithoutASingleInstanceVariable() throws Exception {
		JCTree.JCClassDecl tree = parse(true, "class F { int a; int b = this.a; }");
		InstVarTranslator translator = new InstVarTranslator(treeMaker, names.table, new ClassUnderTransformation(tree, "p.F", treeMaker));
		tree.accept(translator);
		// Attributed, index 2 is field b, whose initializer is expected to still read this.a.
		assertEquals("int b = this.a", tree.defs.get(2).toString());
	}

	@Test
	public void testFieldAssignedTwiceIsDeclaredOnce() throws Exception {
		JCTree.JCClassDecl tree = parse(false, "class G { Stack stack; "
				+ "public void setUp() { stack = new Stack(); this.stack = new Stack(); } }");
		// Unattributed, so index 0 is the field and index 1 is setUp.
		JCTree.JCMethodDecl setUp = (JCTree.JCMethodDecl) tree.defs.get(1);
		new FieldAccessTranslation((JCTree.JCVariableDecl) tree.defs.get(0)).doTransformation(setUp, treeMaker, names.table);
		String body = setUp.body.toString().replaceAll("\\s+", " ");
		// Passing body as the message shows the actual text when the check fails. The first
		// assignment is expected to become the declaration, and the second a plain assignment to
		// that local.
		assertTrue(body, body.contains("{ Stack stack = new Stack(); stack = new Stack(); }"));
	}

	/**
	 * The single class of the source after IMPORTS. Attribution adds the constructor as defs.get(0)
	 * and turns @Given("x") into @Given(value = "x"), which the translations never see.
	 */
	private JCTree.JCClassDecl parse(boolean attributed, final String classSource) throws Exception {
		JavaFileObject file = new SimpleJavaFileObject(URI.create("string:///p/Source.java"), JavaFileObject.Kind.SOURCE) {
			@Override
			public CharSequence getCharContent(boolean ignoreEncodingErrors) {
				return IMPORTS + classSource;
			}
		};
		// The running JVM's class path lets the imports resolve, and -proc:none skips annotation
		// processing.
		JavacTask task = (JavacTask) ToolProvider.getSystemJavaCompiler().getTask(null, null, null,
				Arrays.asList("-proc:none", "-classpath", System.getProperty("java.class.path")), null, Arrays.asList(file));
		JCTree.JCCompilationUnit unit = (JCTree.JCCompilationUnit) task.parse().iterator().next();
		if (attributed) {
			task.analyze();
		}
		// These are taken from this task's context, so trees and names the tests make belong to
		// the same compilation as the parsed tree. Each call replaces them.
		treeMaker = TreeMaker.instance(((JavacTaskImpl) task).getContext());
		names = Names.instance(((JavacTaskImpl) task).getContext());
		types = task.getTypes();
		// After the package and import declarations, the class is the unit's last definition.
		return (JCTree.JCClassDecl) unit.defs.last();
	}
}
