/*
 * Strips from each method the leading statements it shares with the methods named in its @Given
 * annotation, as written by JExampleTranslator. On each class it first maps every method name to
 * its body statements, then visits the methods. For each method it counts how many opening
 * statements match, by printed text, each dependency's opening statements. It then takes the
 * smallest count over all dependencies and removes that many statements from the start of the
 * method.
 */
package ch.cydarel.junit2jexample.transformation.translation.visitors;

import com.sun.tools.javac.code.Flags;
import com.sun.tools.javac.tree.JCTree;
import com.sun.tools.javac.tree.JCTree.JCAnnotation;
import com.sun.tools.javac.tree.JCTree.JCClassDecl;
import com.sun.tools.javac.tree.JCTree.JCLiteral;
import com.sun.tools.javac.tree.JCTree.JCMethodDecl;
import com.sun.tools.javac.tree.JCTree.JCStatement;
import com.sun.tools.javac.tree.JCTree.JCVariableDecl;
import com.sun.tools.javac.tree.TreeTranslator;
import com.sun.tools.javac.util.List;
import com.sun.tools.javac.util.ListBuffer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * This AST visitor deletes all redundant statements which duplicate the
 * statements of the setUp method.
 * 
 */
public class MethodBodyTranslator extends TreeTranslator {

	/**
	 * Holds each method name and its body statements for the class being visited; visitMethodDef
	 * reads it, so methods can only be visited inside visitClassDef.
	 */
	private Map<String, List<JCStatement>> methodDeclarations;

	@Override
	public void visitClassDef(JCClassDecl tree) {
		// This must be built before the super call so that visitMethodDef can look up dependency
		// bodies; a member class's map stands only while its own methods are visited.
		Map<String, List<JCStatement>> enclosingDeclarations = methodDeclarations;
		methodDeclarations = getMethodDeclarations(tree);
		super.visitClassDef(tree);
		methodDeclarations = enclosingDeclarations;
	}

	@Override
	public void visitMethodDef(JCMethodDecl tree) {
		deleteRedundantStatements(tree);
		result = tree;
	}

	private void deleteRedundantStatements(JCMethodDecl tree) {
		// For each dependency get the first statements and compare them with
		// the statements of the method
		java.util.List<List<JCStatement>> dependencies = getDependencies(tree);
		// -1 stands for no dependency found, which leaves the body alone; otherwise the minimum is
		// kept, so only statements shared with every dependency go. Example: body [a; b; c]
		// against dependencies [a; b] and [a; x] gives counts 2 and 1, so only a is removed.
		int sameStmts = -1;
		for (List<JCStatement> dependencyStmts : dependencies) {
			int number = getNofIdenticalFirstStmts(tree.body.stats,
					dependencyStmts);
			if ((sameStmts == -1) || (number < sameStmts)) {
				sameStmts = number;
			}
		}
		if (sameStmts > -1) {
			deleteFirstNofStmts(sameStmts, tree);
		}
	}

	private void deleteFirstNofStmts(int sameStmts, JCMethodDecl tree) {
		List<JCStatement> oldStatements = tree.body.stats;
		ListBuffer<JCStatement> statements = new ListBuffer<JCStatement>();
		for (int i = sameStmts; i < oldStatements.length(); i++) {
			statements.append(oldStatements.get(i));
		}
		tree.body.stats = statements.toList();
	}

	private int getNofIdenticalFirstStmts(List<JCStatement> treeStmts,
			List<JCStatement> dependencyStmts) {
		int count = 0;
		// Only the shorter length is compared, so a dependency shorter than the method caps the
		// count at its own length.
		int nofStmts = treeStmts.length() < dependencyStmts.length() ? treeStmts
				.length() : dependencyStmts.length();
		for (int i = 0; i < nofStmts; i++) {
			JCStatement statementDep = dependencyStmts.get(i);
			JCStatement statement = treeStmts.get(i);
			// The prefix ends at the first mismatch or at a typed local declaration, even an
			// identical one, so declarations and everything after them stay in the method.
			if (statementsEqual(statementDep, statement)
					&& !isLocalInit(statement)) {
				count++;
			} else {
				return count;
			}
		}
		return count;
	}

	private boolean isLocalInit(JCStatement statement) {
		if (statement instanceof JCVariableDecl) {
			JCVariableDecl varDec = (JCVariableDecl) statement;
			if (varDec.vartype != null) {
				return true;
			}
		}
		return false;
	}

	private boolean statementsEqual(JCStatement statementDep,
			JCStatement statement) {
		// Equality is by printed text, not by tree identity or symbols.
		if (statementDep.toString().equals(statement.toString())) {
			return true;
		} else {
			return false;
		}
	}

	private java.util.List<List<JCStatement>> getDependencies(JCMethodDecl tree) {
		java.util.List<List<JCStatement>> methodStmts = new ArrayList<List<JCStatement>>();
		java.util.List<String> dependencyNames = getDependencyNames(tree.mods.annotations);
		for (String depName : dependencyNames) {
			// A name with no method in the class adds nothing, and since map keys are unique each
			// name adds at most one body.
			for (String methodName : methodDeclarations.keySet()) {
				if (depName.equals(methodName)) {
					methodStmts.add(methodDeclarations.get(methodName));
				}
			}
		}
		return methodStmts;
	}

	private java.util.List<String> getDependencyNames(List<JCAnnotation> annotations) {
		java.util.List<String> dependencyNames = new ArrayList<String>();
		for (JCAnnotation annotation : annotations) {
			// Only the simple type name "Given" matches, and its first argument must be a string
			// literal; "#setUp;#testA" yields setUp and testA once each entry's leading character
			// is dropped.
			if (annotation.getAnnotationType().toString().equals("Given")) {
				JCLiteral lit = (JCLiteral) annotation.args.get(0);
				String depString = (String) lit.getValue();
				String[] depParts = depString.split("\\;");
				for (String dependency : depParts) {
					dependencyNames.add(dependency.substring(1, dependency
							.length()));
				}
			}
		}
		return dependencyNames;
	}

	private Map<String, List<JCStatement>> getMethodDeclarations(
			JCClassDecl tree) {
		Map<String, List<JCStatement>> methods = new HashMap<String, List<JCStatement>>();
		for (JCTree def : tree.defs) {
			if (def instanceof JCMethodDecl) {
				List<JCStatement> stats;
				JCMethodDecl methodDecl = (JCMethodDecl) def;
				// Abstract methods have no body, so they map to an empty list, which gives a
				// shared count of 0 and keeps a dependant's body intact.
				if (methodIsAbstract(methodDecl.mods.flags)) {
					stats = List.nil();
				} else {
					stats = methodDecl.body.stats;
				}
				// Keys are simple names, so among overloads the one declared last wins.
				methods.put(methodDecl.name.toString(), stats);
			}
		}
		return methods;
	}

	private boolean methodIsAbstract(long flags) {
		if ((flags & Flags.ABSTRACT) > 0) {
			return true;
		} else {
			return false;
		}
	}

}
