package ch.cydarel.junit2jexample.transformation.translation;

import ch.cydarel.junit2jexample.transformation.model.ClassUnderTransformation;

import com.sun.tools.javac.tree.TreeMaker;
import com.sun.tools.javac.util.Name;

/**
* This class is the base class for all translation classes carrying out transformation of entire classes.
*/
public abstract class Translation {
	
	/**
	 * Used by subclasses to build new tree nodes and names.
	 */
	protected final TreeMaker treeMaker;
	protected final Name.Table nameTable;
	
	public Translation(TreeMaker treeMaker, Name.Table nameTable) {
		this.treeMaker = treeMaker;
		this.nameTable = nameTable;
	}
	
	/**
	 * Changes the class's trees in place; nothing is returned.
	 */
	public abstract void translate(ClassUnderTransformation clazz);

}
