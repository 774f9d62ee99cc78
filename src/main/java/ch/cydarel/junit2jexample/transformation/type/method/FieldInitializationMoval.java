/*
 * Inserts a local variable declaration as the first statement of a method body. It has the field's
 * name, type and initializer, so the method sets up the field's starting value itself.
 */
package ch.cydarel.junit2jexample.transformation.type.method;

import com.sun.tools.javac.tree.JCTree;
import com.sun.tools.javac.tree.TreeMaker;
import com.sun.tools.javac.util.ListBuffer;
import com.sun.tools.javac.util.Name;

public class FieldInitializationMoval extends MethodTransformation {
	
	private final JCTree.JCVariableDecl fieldDecl;
	
	public FieldInitializationMoval(JCTree.JCVariableDecl fieldDecl) {
		this.fieldDecl = fieldDecl;
	}

	@Override
	public void doTransformation(JCTree.JCMethodDecl methodDecl, TreeMaker treeMaker, Name.Table nameTable) {
		// A field without an initializer has a null init and gives a declaration with no value.
		// The method must have a body, since body.stats is read.
		final JCTree.JCVariableDecl varDef = treeMaker.VarDef(treeMaker.Modifiers(0), fieldDecl.name, fieldDecl.vartype, fieldDecl.init);
		final ListBuffer<JCTree.JCStatement> statements = new ListBuffer<JCTree.JCStatement>();
		statements.append(varDef);
		statements.appendList(methodDecl.body.stats);
		methodDecl.body.stats = statements.toList();		
	}
}
