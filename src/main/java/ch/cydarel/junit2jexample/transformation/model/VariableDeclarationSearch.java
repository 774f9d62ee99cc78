/*
 * Scans a javac tree, through accept, for any variable declaration whose name equals that of a
 * given declaration; getSearchResult then reports the result. Only names are compared, not types
 * or scopes.
 */
package ch.cydarel.junit2jexample.transformation.model;

import com.sun.tools.javac.tree.JCTree;
import com.sun.tools.javac.tree.TreeScanner;

public class VariableDeclarationSearch extends TreeScanner {
	
	private final JCTree.JCVariableDecl varDecToSearch;
	private boolean variableDeclarationFound;
	
	public VariableDeclarationSearch(JCTree.JCVariableDecl varDecToSearch) {
		this.varDecToSearch = varDecToSearch;
	}
	
	@Override
	public void visitVarDef(JCTree.JCVariableDecl tree) {
		if (varDecToSearch.name.equals(tree.name)) variableDeclarationFound = true;
		super.visitVarDef(tree);
	}
	
	public boolean getSearchResult() {
		return variableDeclarationFound;
	}
}
