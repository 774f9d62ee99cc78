/*
 * Removes one stored field declaration from a class. It rebuilds the class's member list with
 * every other member and then assigns the new list back to the class.
 */
package ch.cydarel.junit2jexample.transformation.type.classes;

import com.sun.tools.javac.tree.JCTree;
import com.sun.tools.javac.tree.JCTree.JCClassDecl;
import com.sun.tools.javac.tree.JCTree.JCVariableDecl;
import com.sun.tools.javac.tree.TreeMaker;
import com.sun.tools.javac.util.ListBuffer;
import com.sun.tools.javac.util.Name.Table;

public class FieldDeclarationRemoval extends ClassTransformation {
  
  private final JCVariableDecl fieldDeclaration; 
  
  public FieldDeclarationRemoval(JCVariableDecl fieldDeclaration) {
    this.fieldDeclaration = fieldDeclaration;
  }

  @Override
  public void doTransformation(JCClassDecl outerClass, TreeMaker treeMaker, Table nameTable) {
      ListBuffer<JCTree> newDefs = new ListBuffer<JCTree>();
      for (JCTree defTree : outerClass.defs) {
        // A member is dropped only when it equals the stored declaration. If no member matches,
        // the class keeps all of its members.
        if (!defTree.equals(fieldDeclaration)) {
          newDefs.append(defTree);
        }
      }
      outerClass.defs = newDefs.toList();
  }
  
  @Override
  public boolean equals(Object obj) {
    FieldDeclarationRemoval otherTransformation;
    try {
      otherTransformation = (FieldDeclarationRemoval) obj;
    } catch(ClassCastException ex) {
      return false;
    }
    // Two removals are equal when their stored declarations are equal.
    return otherTransformation.fieldDeclaration.equals(fieldDeclaration);
  }
}
