/*
 * Base class for method rewrites; each subclass changes a given method declaration in place, using
 * the tree maker and name table.
 */
package ch.cydarel.junit2jexample.transformation.type.method;

import com.sun.tools.javac.tree.JCTree;
import com.sun.tools.javac.tree.TreeMaker;
import com.sun.tools.javac.util.Name;

public abstract class MethodTransformation {
	public abstract void doTransformation(JCTree.JCMethodDecl methodDecl, TreeMaker treeMaker, Name.Table nameTable);

	@Override
	public boolean equals(Object obj) {
		throw null;
	}
}
