/*
 * Rewrites a JUnit test class's syntax tree into a JExample one. At the compilation unit it drops
 * the org.junit.Before and org.junit.After imports and prepends imports for JExample,
 * JExampleOptions, Given and RunWith. For the class whose type matches the class under
 * transformation, it appends JExample to the class name and to a named superclass, and adds
 * @RunWith(JExample.class) and @JExampleOptions(cloneTestCase = true). Each after method, and each
 * @Test method that is not a before method, gets a @Given annotation listing its dependencies as
 * #name entries joined by semicolons. These entries come from the partially sorted test methods
 * and the before methods, and before and after methods are matched by name alone.
 */
package ch.cydarel.junit2jexample.transformation.translation.visitors;

import ch.cydarel.junit2jexample.data.TestMethod;
import ch.cydarel.junit2jexample.transformation.model.ClassUnderTransformation;

import com.sun.tools.javac.code.TypeTag;
import com.sun.tools.javac.tree.JCTree;
import com.sun.tools.javac.tree.JCTree.JCAnnotation;
import com.sun.tools.javac.tree.JCTree.JCAssign;
import com.sun.tools.javac.tree.JCTree.JCClassDecl;
import com.sun.tools.javac.tree.JCTree.JCCompilationUnit;
import com.sun.tools.javac.tree.JCTree.JCExpression;
import com.sun.tools.javac.tree.JCTree.JCFieldAccess;
import com.sun.tools.javac.tree.JCTree.JCIdent;
import com.sun.tools.javac.tree.JCTree.JCImport;
import com.sun.tools.javac.tree.JCTree.JCLiteral;
import com.sun.tools.javac.tree.JCTree.JCMethodDecl;
import com.sun.tools.javac.tree.JCTree.JCTypeApply;
import com.sun.tools.javac.tree.TreeInfo;
import com.sun.tools.javac.tree.TreeMaker;
import com.sun.tools.javac.tree.TreeTranslator;
import com.sun.tools.javac.util.ListBuffer;
import com.sun.tools.javac.util.Name;

import java.util.List;
import java.util.Set;

/**
 * This AST visitor inserts JExample specific annoations based on the dependency
 * partition created for the {@link ClassUnderTransformation}.
 * 
 */
public class JExampleTranslator extends TreeTranslator {

	private static final String DEP_VALUE_PREFIX = "#";

	/**
	 * Test method names here carry their parentheses, e.g. "testA()", which is why lookups append
	 * "()" and the output strips it.
	 */
	private final List<TestMethod> partiallySorted;

	/**
	 * Only the names of these before and after methods are used, both to match visited methods and
	 * to write dependency entries.
	 */
	private final Set<JCMethodDecl> befores;
	private final Set<JCMethodDecl> afters;
	private String packageString;
	private final TreeMaker treeMaker;
	private final Name.Table nameTable;

	private String newClassName;
	private final String className;
	private final ClassUnderTransformation classUnderTransformation;

	public JExampleTranslator(TreeMaker treeMaker,
			List<TestMethod> partiallySorted, Set<JCMethodDecl> befores,
			Set<JCMethodDecl> afters, Name.Table nameTable,
			ClassUnderTransformation classUnderTransformation) {
		super();
		this.treeMaker = treeMaker;
		this.partiallySorted = partiallySorted;
		this.befores = befores;
		this.afters = afters;
		this.nameTable = nameTable;
		// visitClassDef compares this with the string form of each class's type, so it must be
		// given in that form.
		this.className = classUnderTransformation.getClassName();
		this.classUnderTransformation = classUnderTransformation;
	}

	@Override
	public void visitTopLevel(JCCompilationUnit tree) {
		// Imports are removed before the new ones are prepended, and both happen before
		// super.visitTopLevel, so the class and method visits run on the rewritten unit.
		tree = deleteUnusedImports(tree);
		tree = addNewImports(tree);
		// This reads the name of the unit's package declaration, so the unit needs one.
		packageString = tree.getPackageName().toString();
		super.visitTopLevel(tree);
	}

	@Override
	public void visitClassDef(JCClassDecl tree) {
		// tree.type must already be set, so the unit has to be attributed; any other class keeps
		// its name and annotations, though its methods are still visited.
		if (className.equals(tree.type.toString())) {
			Name newName = translateClassName(tree.name);
			tree.name = newName;
			newClassName = newName.toString();
			// The superclass is renamed only when the class under transformation reports a
			// superclass.
			tree.extending = translateExtension(tree.extending);
			// add annotation to run with JExample
			JCAnnotation runWithAnnotation = addRunWithAnnotation(tree);
			// Both class annotations are appended after any existing ones, RunWith first.
			tree.mods.annotations = addAnnotation(runWithAnnotation,
					tree.mods.annotations);
			// add annotation for JExampleOptions
			JCAnnotation jexampleOptionsAnnotation = addJExampleOptionsAnnotation(tree);
			tree.mods.annotations = addAnnotation(jexampleOptionsAnnotation,
					tree.mods.annotations);

			result = tree;
		}
		super.visitClassDef(tree);
	}

	@Override
	public void visitMethodDef(JCMethodDecl tree) {
		// The after check comes first, so a method in the after set gets the after dependencies
		// even if it is also annotated @Test; a @Test method in the before set gets no @Given.
		if (isAfterMethod(tree)) {
			tree = addDependencies(tree, getAfterDependencies());
		} else if (isTestMethod(tree) && !isBeforeMethod(tree)) {
			tree = addDependencies(tree, getDependencyString(tree
					.getName().toString()));
		}
		// super.visitMethodDef is not called, so nothing inside a method's body is visited.
		result = tree;
	}

	/**
	 * Matching is by name alone, so any overload of a before method also counts as one.
	 */
	private boolean isBeforeMethod(JCMethodDecl tree) {
		for (JCMethodDecl before : befores) {
			if (tree.name.equals(before.name)) {
				return true;
			}
		}
		return false;
	}

	private boolean isAfterMethod(JCMethodDecl tree) {
		for (JCMethodDecl after : afters) {
			if (tree.name.equals(after.name)) {
				return true;
			}
		}
		return false;
	}

	private JCCompilationUnit addNewImports(JCCompilationUnit tree) {
		// All four imports take the unit's position and go ahead of every existing definition, in
		// the order JExample, JExampleOptions, Given, RunWith.
		TreeMaker treeMakerAt = treeMaker.at(tree.pos);
		JCImport importJExample = treeMakerAt.Import(
				getFieldAccess("ch", "cydarel", "jexample", "JExample"), false);
		JCImport importJExampleOptions = treeMakerAt
				.Import(getFieldAccess("ch", "cydarel", "jexample",
						"JExampleOptions"), false);
		JCImport importDepends = treeMakerAt.Import(getFieldAccess("ch",
				"cydarel", "jexample", "Given"), false);
		JCImport importRunWith = treeMakerAt
				.Import(
						getFieldAccess("org", "junit", "runner", "RunWith"),
						false);

		ListBuffer<JCTree> defs = new ListBuffer<JCTree>();
		defs.append(importJExample);
		defs.append(importJExampleOptions);
		defs.append(importDepends);
		defs.append(importRunWith);
		defs.appendList(tree.defs);
		tree.defs = defs.toList();
		return tree;
	}

	/**
	 * Builds a dotted name from left to right, e.g. ("org","junit","runner","RunWith") becomes
	 * Select(Select(Select(Ident(org),junit),runner),RunWith). At least two parts are needed,
	 * since with one the result is a plain identifier and the cast fails.
	 */
	private JCFieldAccess getFieldAccess(String... parts) {
		assert parts.length >= 2;
		JCExpression expr = treeMaker.Ident(nameTable.fromString(parts[0]));
		for (int i = 1; i < parts.length; i++) {
			expr = treeMaker.Select(expr, nameTable.fromString(parts[i]));
		}
		return (JCFieldAccess) expr;
	}

	private JCCompilationUnit deleteUnusedImports(JCCompilationUnit tree) {
		ListBuffer<JCTree> newDefs = new ListBuffer<JCTree>();
		for (JCTree def : tree.defs) {
			if (def instanceof JCImport) {
				JCImport importStmt = (JCImport) def;
				// Only exact matches are dropped; a wildcard import org.junit.* is kept.
				if (!importStmt.qualid.toString().equals("org.junit.Before")
						&& !importStmt.qualid.toString().equals(
								"org.junit.After")) {
					newDefs.append(def);
				}
			} else {
				newDefs.append(def);
			}
		}
		tree.defs = newDefs.toList();
		return tree;
	}

	private JCMethodDecl addDependencies(JCMethodDecl tree,
			String dependencyString) {
		// An empty string means no dependencies, and then no @Given is added at all.
		if (dependencyString.length() > 0) {
			JCAnnotation dependsAnnotation = createAnnotation(tree, "Given",
					dependencyString);
			tree.mods.annotations = addAnnotation(dependsAnnotation,
					tree.mods.annotations);
		}
		return tree;
	}

	/**
	 * A fresh list is built with the new annotation at the end, leaving the given list as it is,
	 * so callers must assign the result back.
	 */
	private com.sun.tools.javac.util.List<JCAnnotation> addAnnotation(
			JCAnnotation annotationToAdd,
			com.sun.tools.javac.util.List<JCAnnotation> annotations) {
		ListBuffer<JCAnnotation> newAnnotations = new ListBuffer<JCAnnotation>();
		newAnnotations.appendList(annotations);
		newAnnotations.append(annotationToAdd);
		return newAnnotations.toList();
	}

	/**
	 * Every node takes the position of the method's modifiers; with a null value the annotation
	 * gets no arguments.
	 */
	private JCAnnotation createAnnotation(JCMethodDecl tree, String type,
			String value) {
		// @<type>("<value>")
		JCIdent dependsIdent = treeMaker.at(tree.mods.pos).Ident(
				nameTable.fromString(type));

		ListBuffer<JCExpression> expressions = new ListBuffer<JCExpression>();
		if (value != null) {
			JCLiteral literal = treeMaker.at(tree.mods.pos).Literal(value);
			expressions.append(literal);
		}
		return treeMaker.at(tree.mods.pos)
				.Annotation(dependsIdent, expressions.toList());
	}

	private JCAnnotation addJExampleOptionsAnnotation(JCClassDecl tree) {
		// @JExampleOptions(cloneTestCase = true)
		JCIdent jexampleOptionsIdent = treeMaker.at(tree.mods.pos).Ident(
				nameTable.fromString("JExampleOptions"));

		JCIdent cloneTestCaseIdent = treeMaker.at(tree.mods.pos).Ident(
				nameTable.fromString("cloneTestCase"));
		// javac's type tag for boolean, 1 stands for true
		JCLiteral trueLiteral = treeMaker.at(tree.mods.pos).Literal(
				TypeTag.BOOLEAN, Integer.valueOf(1));
		JCAssign assign = treeMaker.at(tree.mods.pos).Assign(cloneTestCaseIdent,
				trueLiteral);
		ListBuffer<JCExpression> expressions = new ListBuffer<JCExpression>();
		expressions.append(assign);
		return treeMaker.at(tree.mods.pos)
				.Annotation(jexampleOptionsIdent, expressions.toList());
	}

	/**
	 * Add the @RunWith(JExample.class)
	 */
	private JCAnnotation addRunWithAnnotation(JCClassDecl tree) {
		// @RunWith(JExample.class)
		JCIdent runWithIdent = treeMaker.at(tree.mods.pos).Ident(
				nameTable.fromString("RunWith"));
		JCIdent classIdent = treeMaker.at(tree.mods.pos).Ident(
				nameTable.fromString("JExample"));
		// Selecting the predefined name "class" yields the class literal JExample.class.
		JCFieldAccess jexampleClass = treeMaker.at(tree.mods.pos).Select(
				classIdent, nameTable.names._class);
		ListBuffer<JCExpression> expressions = new ListBuffer<JCExpression>();
		expressions.append(jexampleClass);
		return treeMaker.at(tree.mods.pos)
				.Annotation(runWithIdent, expressions.toList());
	}

	private String getDependencyString(String methodName) {

		StringBuffer depString = new StringBuffer();
		for (TestMethod testMethod : partiallySorted) {
			// Names in partiallySorted include "()", so the bare declaration name is extended
			// before comparing.
			if ((methodName + "()").equals(testMethod.getTestMethodName())) {
				if (testMethod.getSubsets().isEmpty()) {
					for (JCMethodDecl beforeMethod : befores) {
						if (depString.length() > 0) {
							depString.append(";");
						}
						depString.append(DEP_VALUE_PREFIX);
						depString.append(beforeMethod.name);
					}
				}
				for (TestMethod depMethod : testMethod.getSubsets()) {
					if (depString.length() > 0) {
						depString.append(";");
					}
					depString.append(DEP_VALUE_PREFIX);
					depString.append(stripBrackets(depMethod
							.getTestMethodName()));
				}
			}
		}
		// Still empty when no entry matched methodName, so the before methods are used as the
		// fallback; with no before methods the result stays "".
		if (depString.length() == 0) {
			for (JCMethodDecl beforeMethod : befores) {
				if (depString.length() > 0) {
					depString.append(";");
				}
				depString.append(DEP_VALUE_PREFIX);
				depString.append(beforeMethod.name);
			}
		}
		return depString.toString();
	}

	/**
	 * Lists every test method whose supersets are empty, so with such methods testB() and testC()
	 * the value is "#testB;#testC".
	 */
	private String getAfterDependencies() {
		StringBuffer depString = new StringBuffer();
		for (TestMethod testMethod : partiallySorted) {
			if (testMethod.getSupersets().isEmpty()) {
				if (depString.length() > 0) {
					depString.append(";");
				}
				depString.append(DEP_VALUE_PREFIX);
				depString.append(stripBrackets(testMethod.getTestMethodName()));
			}
		}
		return depString.toString();
	}

	/**
	 * Keeps the text before the first "(", so "testA()" becomes "testA"; a name without "(" makes
	 * substring throw.
	 */
	private String stripBrackets(String methodName) {
		return methodName.substring(0, methodName.indexOf("("));
	}

	private boolean isTestMethod(JCMethodDecl tree) {
		JCAnnotation annotation = getAnnotationFromMethod(tree, "@Test");
		if (annotation != null) {
			return true;
		} else {
			return false;
		}
	}

	private JCAnnotation getAnnotationFromMethod(JCMethodDecl tree,
			String annotationString) {
		for (JCAnnotation annotation : tree.mods.annotations) {
			if (annotation.toString().contains(annotationString)) {
				return annotation;
			}
		}
		return null;
	}

	/**
	 * Appends the suffix, so "CalcTest" becomes "CalcTestJExample".
	 */
	private Name translateClassName(Name name) {
		Name jexample = nameTable.fromString("JExample");
		return name.append(jexample);
	}

	private JCExpression translateExtension(JCExpression extending) {
		JCExpression newExtending = extending;
		
		if (classUnderTransformation.getSuperclass() != null) {
			Name extensionName = null;
			// A qualified superclass name, a field access, falls through both branches and is
			// returned unchanged.
			if (newExtending instanceof JCIdent) {
				extensionName = ((JCIdent) newExtending).name;
				extensionName = translateClassName(extensionName);
				newExtending = treeMaker
						.Ident(extensionName);
			} else if (newExtending instanceof JCTypeApply) {
				JCTypeApply typeApply = (JCTypeApply) newExtending;
				// The raw name, simple or qualified, e.g. Base of pkg.Base<T>.
				extensionName = TreeInfo.name(typeApply.clazz);
				extensionName = translateClassName(extensionName);
				// Type arguments are kept, and the new raw type is a simple identifier even when
				// the original was qualified.
				newExtending = treeMaker.TypeApply(treeMaker
						.Ident(extensionName), typeApply.arguments);
			}
		}
		return newExtending;
	}
}
