package ch.cydarel.junit2jexample.transformation.type.method;

import com.sun.tools.javac.tree.JCTree;
import com.sun.tools.javac.tree.TreeMaker;
import com.sun.tools.javac.tree.TreeTranslator;

/**
 * Rewrites this.f to f, and turns statements assigning f or this.f into local declarations of f
 * typed like the field.
 */
public class FieldAccessTranslationVisitor extends TreeTranslator {

	private final JCTree.JCVariableDecl fieldToTranslate;
	private final TreeMaker treeMaker;
	/**
	 * Set once a declaration named like the field is visited or made, and never reset.
	 */
	private boolean methodHasVarDefWithNameOfField;

	public FieldAccessTranslationVisitor(JCTree.JCVariableDecl fieldToTranslate, TreeMaker treeMaker) {
		this.fieldToTranslate = fieldToTranslate;
		this.treeMaker = treeMaker;
	}

	
	@Override
	public void visitVarDef(JCTree.JCVariableDecl tree) {
		// Order matters: assignments visited before such a declaration have already been turned
		// into declarations.
		if (fieldToTranslate.name.equals(tree.name))
			methodHasVarDefWithNameOfField = true;		
		super.visitVarDef(tree);
	}

	// Replaces an assignment to the field by a local variable declaration named like the field.
	@Override
	public void visitExec(JCTree.JCExpressionStatement tree) {
		if ((tree.expr instanceof JCTree.JCAssign) && assignToBeTranslated((JCTree.JCAssign)tree.expr)) {
			final JCTree.JCAssign assign = (JCTree.JCAssign)tree.expr;			
			// For example, this.count = 0; becomes int count = 0; for a field int count. Later
			// assignments stay assignments to that local, and the right side is translated too.
			this.result = getVariableDeclaration(translate(assign.rhs));
			methodHasVarDefWithNameOfField = true;
		} else {
			super.visitExec(tree);
		}
	}

	@Override
	public void visitSelect(JCTree.JCFieldAccess tree) {
		if (isAccessToField(tree)) {
			this.result = treeMaker.Ident(fieldToTranslate.name);
		} else {
			super.visitSelect(tree);
		}
	}
	
	
	private JCTree getVariableDeclaration(JCTree.JCExpression rhsExpression) {
		return treeMaker.VarDef(treeMaker.Modifiers(0), fieldToTranslate.name, fieldToTranslate.vartype, rhsExpression);
	}
	
	private boolean assignToBeTranslated(JCTree.JCAssign tree) {
		if (!methodHasVarDefWithNameOfField &&
			(tree.lhs instanceof JCTree.JCIdent && ((JCTree.JCIdent)tree.lhs).name.equals(fieldToTranslate.name)
			|| (tree.lhs instanceof JCTree.JCFieldAccess && isAccessToField((JCTree.JCFieldAccess)tree.lhs)))) {			
				return true;
		}
		
		return false;
	}
	
	private boolean isAccessToField(JCTree.JCFieldAccess tree) {
		if (isThisAccess(tree.selected) && tree.name.equals(fieldToTranslate.name)) {
			return true;
		}
		return false;
	}
	
	private boolean isThisAccess(JCTree.JCExpression expression) {
		if (expression instanceof JCTree.JCIdent) {
			final JCTree.JCIdent ident = (JCTree.JCIdent)expression;
			// Only a bare this matches, so Outer.this.f is left as it is.
			return ident.name.toString().equals("this");
		}
		
		return false;
	}
	
}
