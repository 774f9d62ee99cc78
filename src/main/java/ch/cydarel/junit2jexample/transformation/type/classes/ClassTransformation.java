package ch.cydarel.junit2jexample.transformation.type.classes;

import com.sun.tools.javac.tree.JCTree.JCClassDecl;
import com.sun.tools.javac.tree.TreeMaker;
import com.sun.tools.javac.util.Name.Table;

/**
 * Base class of all class specific transformations. 
 * Subclasses of this class describe a certain transformation. 
 */
abstract public class ClassTransformation {
  /**
   * Applies this transformation to the given class definition.
   * @param outerClass the class definition to transform.  
   * @param treeMaker from the current transformation process.
   * @param nameTable from the current transformation process.
   */
  public abstract void doTransformation(JCClassDecl outerClass, TreeMaker treeMaker, Table nameTable);
}
