/*
 * Builds an annotation from a simple name and ready-made argument expressions and appends it after
 * the existing annotations of the class passed to doTransformation. The annotation is added as
 * given and is not translated. Two additions are equal when their names match, whatever their
 * arguments.
 */
package ch.cydarel.junit2jexample.transformation.type.classes;

import com.sun.tools.javac.tree.JCTree.JCAnnotation;
import com.sun.tools.javac.tree.JCTree.JCClassDecl;
import com.sun.tools.javac.tree.JCTree.JCExpression;
import com.sun.tools.javac.tree.JCTree.JCIdent;
import com.sun.tools.javac.tree.TreeMaker;
import com.sun.tools.javac.util.List;
import com.sun.tools.javac.util.ListBuffer;
import com.sun.tools.javac.util.Name.Table;

/**
 * This transformation adds an arbitrary annotation to a class definition in JUnit, that is not translated in any way. 
 */
public class ClassAnnotationAddition extends ClassTransformation {
  
  private final String name;
  private final List<JCExpression> arguments;

  public ClassAnnotationAddition(String name, List<JCExpression> arguments) {
    this.name = name;
    this.arguments = arguments;
  }
  
  @Override
  public void doTransformation(JCClassDecl classDecl, TreeMaker treeMaker, Table nameTable) {
    // The whole name string becomes one identifier node, so the annotation's name is written out
    // as given.
    JCIdent annotationIdent = treeMaker.Ident(nameTable.fromString(name));
    JCAnnotation annotation = treeMaker.Annotation(annotationIdent, arguments);
    addAnnotation(annotation, classDecl);
  }
  
  private void addAnnotation(JCAnnotation annotationToAdd, JCClassDecl classDecl) {
    // Builds a new list with the new annotation last and assigns it back, because javac's List
    // cannot be appended to in place.
    ListBuffer<JCAnnotation> newAnnotations = new ListBuffer<JCAnnotation>();
    newAnnotations.appendList(classDecl.mods.annotations);
    newAnnotations.append(annotationToAdd);
    classDecl.mods.annotations = newAnnotations.toList();
  }
  
  @Override
  public boolean equals(Object obj) {
    ClassAnnotationAddition otherTransformation;
    try {
      otherTransformation = (ClassAnnotationAddition) obj;
    } catch(ClassCastException ex) {
      return false;
    }
    // Arguments are left out of the comparison.
    return (otherTransformation.name.equals(this.name));
  }
}
