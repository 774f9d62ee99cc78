/*
 * Appends a parameter named and typed like the given variable declaration to the end of a method's
 * parameter list. ArgumentAddition puts it at the front instead. Two instances are equal when
 * their variable declarations are equal.
 */
package ch.cydarel.junit2jexample.transformation.type.method;

import com.sun.tools.javac.tree.JCTree;
import com.sun.tools.javac.tree.TreeMaker;
import com.sun.tools.javac.util.ListBuffer;
import com.sun.tools.javac.util.Name;

public class ParameterAddition extends MethodTransformation {

	private final JCTree.JCVariableDecl instVar;

	public ParameterAddition(JCTree.JCVariableDecl instVar) {
		this.instVar = instVar;
	}

	@Override
	public void doTransformation(JCTree.JCMethodDecl methodDecl, TreeMaker treeMaker, Name.Table nameTable) {
		final ListBuffer<JCTree.JCVariableDecl> parameters = new ListBuffer<JCTree.JCVariableDecl>();
		parameters.appendList(methodDecl.params);
		// No flags and no initializer; for m(int b) and variable String a, this yields m(int b,
		// String a).
		parameters.append(treeMaker.VarDef(treeMaker.Modifiers(0), instVar.name, instVar.vartype, null));
		methodDecl.params = parameters.toList();
	}

	@Override
	public boolean equals(Object obj) {
		final ParameterAddition otherTransformation;
		
		try {
			otherTransformation = (ParameterAddition)obj;
		} catch (ClassCastException ex) {
			return false;
		}
		
		return instVar.equals(otherTransformation.instVar);
	}
	
	

}
