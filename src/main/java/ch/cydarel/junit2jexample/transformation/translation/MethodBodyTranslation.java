/*
 * For each method with a Given annotation, counts how many leading statements of its original body
 * repeat the original body of its single non-before dependency in this class. It then drops that
 * many statements from the current tree. If nothing can be dropped and the method was not an after
 * method, it rewrites the Given string instead so that the before methods lead it. translate
 * stores every count in a map before deleteStatements edits anything. The two counters grow across
 * every class passed to the same instance.
 */
package ch.cydarel.junit2jexample.transformation.translation;

import ch.cydarel.junit2jexample.transformation.model.ClassUnderTransformation;
import ch.cydarel.junit2jexample.transformation.model.MethodUnderTransformation;
import ch.cydarel.junit2jexample.transformation.type.method.AnnotationAddition;
import ch.cydarel.junit2jexample.transformation.type.method.AnnotationRemoval;
import ch.cydarel.junit2jexample.util.Util;

import com.sun.tools.javac.tree.JCTree;
import com.sun.tools.javac.tree.TreeMaker;
import com.sun.tools.javac.util.List;
import com.sun.tools.javac.util.ListBuffer;
import com.sun.tools.javac.util.Name;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Removes the statements of a test method body that repeat the body of its single dependency;
 * otherwise adds the before methods to the dependencies of the test method.
 */
public class MethodBodyTranslation extends Translation {

	/**
	 * Methods whose bodies were trimmed; never reset, so it sums over all classes translated by
	 * this instance.
	 */
	private int nofMethodBodiesTranslated = 0;
	/**
	 * Every method carrying Given when translate ran, whether trimmed or not.
	 */
	private int totalNofMethodsWithDependencies = 0;

	public MethodBodyTranslation(TreeMaker treeMaker, Name.Table nameTable) {
		super(treeMaker, nameTable);
	}

	@Override
	public void translate(ClassUnderTransformation clazz) {
		Map<MethodUnderTransformation, Integer> nofStatementsToDeletePerMethod = new HashMap<MethodUnderTransformation, Integer>();
		for (MethodUnderTransformation method : clazz.methods()) {
			if (method.hasGivenAnnotation()) {
				nofStatementsToDeletePerMethod.put(method, getNofStatementsToDeleteInMethod(method, clazz));
				this.totalNofMethodsWithDependencies++;
			}
		}
		deleteStatements(nofStatementsToDeletePerMethod, clazz);
	}

	/*
	 * these methods return statistics
	 */
	
	public int getNofMethodBodiesTranslated() {
		return this.nofMethodBodiesTranslated;
	}

	public int getTotalNofMethodsWithDependencies() {
		return this.totalNofMethodsWithDependencies;
	}

	private void deleteStatements(Map<MethodUnderTransformation, Integer> nofStatementsToDeletePerMethod, ClassUnderTransformation clazz) {

		// HashMap keys come out in no fixed order, so methods are edited in arbitrary order.
		for (MethodUnderTransformation method : nofStatementsToDeletePerMethod.keySet()) {

			int statementsToDelete = nofStatementsToDeletePerMethod.get(method);
			if (statementsToDelete > 0) {
				deleteFirstNofStmts(statementsToDelete, method.getTree());
				this.nofMethodBodiesTranslated++;
			} else if (!method.wasAfterMethod()) {
				// no statements could be removed, so we need to
				// add the before methods to the dependencies
				addBeforesToDependencies(method, clazz);
			}

		}
	}

	/**
	 * The old Given string is read before AnnotationRemoval strips it, since the new string is
	 * built from it; the stale AnnotationAddition record is dropped before the new one is recorded
	 * and applied.
	 */
	private void addBeforesToDependencies(MethodUnderTransformation method, ClassUnderTransformation clazz) {
		String newDependencyString = getNewDependencyString(method, clazz);
		(new AnnotationRemoval("Given")).doTransformation(method.getTree(), this.treeMaker, this.nameTable);
		JCTree.JCLiteral dependencies = treeMaker.Literal(newDependencyString);
		ListBuffer<JCTree.JCExpression> args = new ListBuffer<JCTree.JCExpression>();
		args.append(dependencies);
		AnnotationAddition annotationAddition = new AnnotationAddition("Given", args.toList());
		method.transformations().remove(annotationAddition);
		method.addTransformation(annotationAddition);
		annotationAddition.doTransformation(method.getTree(), this.treeMaker, this.nameTable);
	}

	/**
	 * Example: before methods {setUp} and old "#testA" give "#setUp;#testA". Old "#setUp;#testA"
	 * already starts with "#setUp" and is returned unchanged. With no before methods the prefix is
	 * empty, every string starts with it, and the old string comes back as is.
	 */
	private String getNewDependencyString(MethodUnderTransformation method, ClassUnderTransformation clazz) {
		String dependencies = getOldDependencies(method.getTree());
		Set<String> beforeMethods = Util.getBeforeMethods(clazz);
		StringBuffer depString = new StringBuffer();
		for (String beforeMethod : beforeMethods) {
			if (depString.length() > 0)
				depString.append(";");
			depString.append("#");
			depString.append(beforeMethod);
		}
		if (dependencies.startsWith(depString.toString())) {
			return dependencies;
		} else {
			if (depString.length() > 0)
				depString.append(";");
			depString.append(dependencies);
			return depString.toString();
		}
	}

	/**
	 * Returns the first argument of the first Given annotation, or "" when there is no Given or it
	 * has no arguments; the asserts only run with assertions enabled.
	 */
	private String getOldDependencies(JCTree.JCMethodDecl methodDecl) {
		for (JCTree.JCAnnotation annotation : methodDecl.mods.annotations) {
			if ("Given".equals(annotation.annotationType.toString())) {
				Iterator<JCTree.JCExpression> iterator = annotation.args.iterator();
				if (iterator.hasNext()) {
					JCTree.JCExpression expr = iterator.next();
					assert (expr instanceof JCTree.JCLiteral);
					JCTree.JCLiteral depStringLiteral = (JCTree.JCLiteral) expr;
					assert (depStringLiteral.value instanceof String);
					return (String) depStringLiteral.value;
				}
			}
		}
		return "";
	}

	/**
	 * Example: the dependency's original body has 2 statements and the method's original body
	 * opens with those same 2, so this returns 2. An empty dependency body returns 0.
	 */
	private int getNofStatementsToDeleteInMethod(MethodUnderTransformation method, ClassUnderTransformation clazz) {
		List<JCTree.JCStatement> dependencyStatements = getDependencyStatements(method, clazz);
		//check that the original test method completely covers the dependency statements.
		if (dependencyStatements.size() > 0 
				&& methodCoversDependencyStatements(method.getOriginalTree().body.stats, dependencyStatements)) {
			return dependencyStatements.size();
		} else {
			return 0;
		}
	}

	/**
	 * Only when exactly one dependency is left after dropping before methods, and a method of that
	 * name exists in this class, are its original statements used; otherwise the list is empty.
	 */
	private List<JCTree.JCStatement> getDependencyStatements(MethodUnderTransformation method, ClassUnderTransformation clazz) {

		java.util.List<String> dependencyNames = getDependencyNamesWithoutBefores(method.getTree().mods.annotations, Util.getBeforeMethods(clazz));
		if (dependencyNames.size() == 1) {
			String depName = dependencyNames.get(0);
			MethodUnderTransformation depMethod = clazz.getMethod(depName);
			if (depMethod != null) {
				return depMethod.getOriginalTree().getBody().stats;
			}
		} 
		return List.nil();
	}

	/*
	 * returns a list of Strings corresponding to a set of dependencies
	 */
	private java.util.List<String> getDependencyNamesWithoutBefores(List<JCTree.JCAnnotation> annotations, Set<String> befores) {
		java.util.List<String> dependencyNames = new ArrayList<String>();
		for (JCTree.JCAnnotation annotation : annotations) {
			if (annotation.annotationType.toString().equals("Given")) {
				// Assumes the first argument is a string literal, as built by AnnotationAddition.
				JCTree.JCLiteral lit = (JCTree.JCLiteral) annotation.args.get(0);
				String depString = (String) lit.value;
				for (String dependency : depString.split("\\;")) {
					// Keeps the text after the first '#': "#setUp" gives "setUp" and
					// "OtherJExample#testB" gives "testB", so any class prefix is lost; with no
					// '#' the index is 0 and the whole string is kept.
					String methodName = dependency.substring(dependency.indexOf("#") + 1);
					if (!befores.contains(methodName)) {
						dependencyNames.add(methodName);
					}
				}
			}
		}
		return dependencyNames;
	}

	private boolean methodCoversDependencyStatements(List<JCTree.JCStatement> treeStmts, List<JCTree.JCStatement> dependencyStmts) {
		//first check if the number of statements in the dependency method are the same or fewer than in the main method!
		if (dependencyStmts.length() > treeStmts.length()) {
			return false;
		}

		// Positional match: statement i of the dependency is compared with statement i of the
		// method.
		for (int i = 0; i < dependencyStmts.length(); i++) {
			JCTree.JCStatement statementDep = dependencyStmts.get(i);
			JCTree.JCStatement statement = treeStmts.get(i);
			// A typed declaration among the matched statements blocks trimming, because later
			// statements may still read that variable.
			if (!statementsEqual(statementDep, statement) || isLocalInit(statement)) {
				return false;
			}
		}
		return true;

	}

	/*
	 * returns true if the statement is a local variable declaration.
	 */
	private boolean isLocalInit(JCTree.JCStatement statement) {
		//a statement declaring a variable cannot be removed since the variable is still needed
		if (statement instanceof JCTree.JCVariableDecl) {
			JCTree.JCVariableDecl varDec = (JCTree.JCVariableDecl) statement;
			// A declaration with no type expression does not count as a local init here.
			if (varDec.vartype != null) {
				return true;
			}
		} 
		return false;
	}

	private boolean statementsEqual(JCTree.JCStatement statementDep, JCTree.JCStatement statement) {
		// Compares printed source text, so layout differences vanish but renamed variables make
		// statements unequal.
		return statementDep.toString().equals(statement.toString());
	}

	/**
	 * Rebuilds the body from index sameStmts on. For example, 5 statements with sameStmts 2 keep
	 * indices 2 to 4.
	 */
	private void deleteFirstNofStmts(int sameStmts, JCTree.JCMethodDecl tree) {
		List<JCTree.JCStatement> oldStatements = tree.body.stats;

		ListBuffer<JCTree.JCStatement> statements = new ListBuffer<JCTree.JCStatement>();

		// copy statements
		for (int i = sameStmts; i < oldStatements.length(); i++) {
			statements.append(oldStatements.get(i));
		}

		// change stored statements
		tree.body.stats = statements.toList();

	}

}
