/*
 * Rewrites a method so that uses of one field become uses of a local variable with the same name.
 * It does this by running a FieldAccessTranslationVisitor over the whole declaration. A new
 * visitor is made on each call, so its state never carries over between methods.
 */
package ch.cydarel.junit2jexample.transformation.type.method;

import com.sun.tools.javac.tree.JCTree;
import com.sun.tools.javac.tree.TreeMaker;
import com.sun.tools.javac.util.Name;

public class FieldAccessTranslation extends MethodTransformation {

	private final JCTree.JCVariableDecl field;

	public FieldAccessTranslation(JCTree.JCVariableDecl field) {
		this.field = field;
	}

	@Override
	public void doTransformation(JCTree.JCMethodDecl methodDecl, TreeMaker treeMaker, Name.Table nameTable) {
		methodDecl.accept(new FieldAccessTranslationVisitor(field, treeMaker));
	}

	@Override
	public boolean equals(Object obj) {
		final FieldAccessTranslation otherTransformation;
		
		try {
			otherTransformation = (FieldAccessTranslation)obj;
		} catch (ClassCastException ex) {
			return false;
		}
		
		return field.equals(otherTransformation.field);
	}
}
