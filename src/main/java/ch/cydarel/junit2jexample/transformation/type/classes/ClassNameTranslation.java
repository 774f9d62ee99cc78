/*
 * Appends "JExample" to the class's own name. It then runs StaticAccessTranslation over the class
 * so that qualified accesses through the class name use the new name.
 */
package ch.cydarel.junit2jexample.transformation.type.classes;

import com.sun.tools.javac.tree.JCTree.JCClassDecl;
import com.sun.tools.javac.tree.TreeMaker;
import com.sun.tools.javac.util.Name;
import com.sun.tools.javac.util.Name.Table;

/**
 * Translates a JUnit class name from XXX to XXXJExample. Also fixes static accesses to the class. 
 */
public class ClassNameTranslation extends ClassTransformation {
  
  @Override
  public void doTransformation(JCClassDecl classDecl, TreeMaker treeMaker, Table nameTable) {
    Name jexample = nameTable.fromString("JExample");
    // For example, CalculatorTest becomes CalculatorTestJExample.
    Name newName = classDecl.name.append(jexample);
    classDecl.name = newName;
    //translateStaticCalls
    classDecl.accept(new StaticAccessTranslation(classDecl.type, nameTable));
  }
  
  @Override
  public boolean equals(Object obj) {
    try {
      ClassNameTranslation otherTransformation = (ClassNameTranslation) obj;
    } catch(ClassCastException ex) {
      return false;
    }
    // The class has no state, so any instance counts as equal to any other.
    return true;
  }
}
