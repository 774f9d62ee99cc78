package ch.cydarel.junit2jexample.transformation.model;

import com.sun.tools.javac.tree.JCTree;

/**
 * An instance field of a class under transformation, e.g. the fixture that becomes a parameter and
 * return value of the tests.
 */
public class FieldUnderTransformation {

	private final JCTree.JCVariableDecl tree;
	private boolean translated;

	public FieldUnderTransformation(JCTree.JCVariableDecl tree) {
		this.tree = tree;
	}

	public JCTree.JCVariableDecl getTree() {
		return tree;
	}

	public boolean isTranslated() {
		return translated;
	}

	public void setTranslated(boolean translated) {
		this.translated = translated;
	}
}
