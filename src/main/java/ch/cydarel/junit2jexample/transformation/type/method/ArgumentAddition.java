/*
 * Adds a parameter to the front of a method's parameter list, taking its name and type from the
 * given variable declaration. Two instances are equal when their variable declarations are equal.
 */
package ch.cydarel.junit2jexample.transformation.type.method;

import com.sun.tools.javac.tree.JCTree;
import com.sun.tools.javac.tree.TreeMaker;
import com.sun.tools.javac.util.ListBuffer;
import com.sun.tools.javac.util.Name;

public class ArgumentAddition extends MethodTransformation {

	private final JCTree.JCVariableDecl instVar;

	public ArgumentAddition(JCTree.JCVariableDecl instVar) {
		this.instVar = instVar;
	}

	@Override
	public void doTransformation(JCTree.JCMethodDecl methodDecl, TreeMaker treeMaker, Name.Table nameTable) {
		final ListBuffer<JCTree.JCVariableDecl> params = new ListBuffer<JCTree.JCVariableDecl>();
		// Modifiers(0) sets no flags and the null initializer gives a plain parameter; the type
		// expression node is reused from the source declaration.
		final JCTree.JCVariableDecl param = treeMaker.VarDef(treeMaker.Modifiers(0), instVar.name, instVar.vartype, null);		
		
		// Prepended first, so for m(int b) and variable String a the result is m(String a, int b).
		params.append(param);
		params.appendList(methodDecl.params);
		methodDecl.params = params.toList();
	}

	@Override
	public boolean equals(Object obj) {
		final ArgumentAddition otherTransformation;
		
		try {
			otherTransformation = (ArgumentAddition)obj;
		} catch (ClassCastException ex) {
			return false;
		}
		
		return instVar.equals(otherTransformation.instVar);
	}
}
