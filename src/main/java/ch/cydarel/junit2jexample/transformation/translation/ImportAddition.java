package ch.cydarel.junit2jexample.transformation.translation;

import ch.cydarel.junit2jexample.util.Util;

import com.sun.tools.javac.tree.JCTree;
import com.sun.tools.javac.tree.TreeMaker;
import com.sun.tools.javac.util.List;
import com.sun.tools.javac.util.ListBuffer;
import com.sun.tools.javac.util.Name;

/**
 * Adds an import statement to a compilation unit
 */
public class ImportAddition {
	private final TreeMaker treeMaker;
	private final Name.Table nameTable;

	public ImportAddition(TreeMaker treeMaker, Name.Table nameTable) {
		this.treeMaker = treeMaker;
		this.nameTable = nameTable;
	}

	/**
	 * importParts are the dotted name segments, e.g. {"org", "junit", "Test"}. The import is put
	 * ahead of all existing defs but the package declaration. An identical import already present
	 * is not checked for, so calling twice adds it twice.
	 */
	public void add(String[] importParts, boolean staticImport, JCTree.JCCompilationUnit compilationUnit) {
		JCTree.JCImport importStatement = treeMaker.Import(Util.getFieldAccess(treeMaker, nameTable, importParts), staticImport);
		final ListBuffer<JCTree> defs = new ListBuffer<JCTree>();
		List<JCTree> rest = compilationUnit.defs;
		//the package declaration stays first
		if (rest.nonEmpty() && rest.head instanceof JCTree.JCPackageDecl) {
			defs.append(rest.head);
			rest = rest.tail;
		}
		//add import statement
		defs.append(importStatement);
		//add rest of the current compilation unit
		defs.appendList(rest);
		//change the stored definitions
		compilationUnit.defs = defs.toList();
	}

}
