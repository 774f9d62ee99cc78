package ch.cydarel.junit2jexample.transformation.translation;

import com.sun.tools.javac.tree.JCTree;
import com.sun.tools.javac.util.ListBuffer;

/**
* Removes an import statement from a compilation unit
*/
public class ImportRemoval {

	/**
	 * Drops every import whose printed qualified name equals importName exactly. Other defs
	 * keep their order, and with no match defs are rebuilt unchanged.
	 */
	public void remove(String importName, JCTree.JCCompilationUnit compilationUnit) {

		final ListBuffer<JCTree> newDefs = new ListBuffer<JCTree>();

		for (JCTree def: compilationUnit.defs) {
			if (def instanceof JCTree.JCImport) {
				JCTree.JCImport importStmt = (JCTree.JCImport) def; 
				if (!importName.equals(importStmt.qualid.toString())) {
					newDefs.append(def);
				}
			} else {
				newDefs.append(def);
			}
		}
		compilationUnit.defs= newDefs.toList();

	}
}
