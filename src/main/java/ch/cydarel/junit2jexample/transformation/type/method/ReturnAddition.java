/*
 * Makes a method return the given variable. Its result type becomes the variable's type, and a
 * return of the variable's name is added after the last statement. Two instances are equal when
 * their variable declarations are equal.
 */
package ch.cydarel.junit2jexample.transformation.type.method;

import com.sun.tools.javac.tree.JCTree;
import com.sun.tools.javac.tree.TreeMaker;
import com.sun.tools.javac.util.ListBuffer;
import com.sun.tools.javac.util.Name;

public class ReturnAddition extends MethodTransformation {

	private final JCTree.JCVariableDecl instVar;

	public ReturnAddition(JCTree.JCVariableDecl instVar) {
		this.instVar = instVar;
	}

	@Override
	public void doTransformation(JCTree.JCMethodDecl methodDecl, TreeMaker treeMaker, Name.Table nameTable) {
		this.changeMethodReturnType(instVar.vartype, methodDecl);
		this.addReturnStatement(instVar.name, methodDecl, treeMaker);
	}

	private void changeMethodReturnType(JCTree.JCExpression vartype, JCTree.JCMethodDecl methodDecl) {
		// Replaces any previous result type, void included, with the variable's type expression
		// node.
		methodDecl.restype = vartype;
	}

	private void addReturnStatement(Name varName, JCTree.JCMethodDecl methodDecl, TreeMaker treeMaker) {
		// The name must resolve inside the method, for example as a parameter or a local. For a
		// variable int count, the body then ends with return count;.
		final JCTree.JCReturn returnStmt = treeMaker.Return(treeMaker.Ident(varName));
		final ListBuffer<JCTree.JCStatement> stmts = new ListBuffer<JCTree.JCStatement>();
		stmts.appendList(methodDecl.body.stats);
		stmts.append(returnStmt);
		methodDecl.body.stats = stmts.toList();
	}

	@Override
	public boolean equals(Object obj) {
		final ReturnAddition otherTransformation;
		
		try {
			otherTransformation = (ReturnAddition)obj;
		} catch (ClassCastException ex) {
			return false;
		}
		
		return instVar.equals(otherTransformation.instVar);
	}
}
