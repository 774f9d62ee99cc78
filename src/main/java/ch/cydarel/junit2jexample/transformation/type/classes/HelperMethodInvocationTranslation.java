/*
 * Runs a HelperMethodInvocationTranslationVisitor over the class with the field and the list of
 * helper methods. The visitor adds the field as the first argument to matching helper calls. It
 * also collects the methods that contain such calls but have no parameter like the field. Those
 * methods are stored after doTransformation so that the caller can read them through
 * methodsToTranslate.
 */
package ch.cydarel.junit2jexample.transformation.type.classes;

import ch.cydarel.junit2jexample.transformation.model.ClassUnderTransformation;

import com.sun.tools.javac.tree.JCTree.JCClassDecl;
import com.sun.tools.javac.tree.JCTree.JCMethodDecl;
import com.sun.tools.javac.tree.JCTree.JCVariableDecl;
import com.sun.tools.javac.tree.TreeMaker;
import com.sun.tools.javac.util.Name.Table;

import java.util.List;

import javax.lang.model.util.Types;

/**
 * Passes the given field as first argument to all invocations of helper methods using that field
 * and collects the methods containing such invocations that don't have a parameter like the field yet.
 */
public class HelperMethodInvocationTranslation extends ClassTransformation {
  
  /**
   * This stays null until doTransformation has run. Each run replaces it with a new list from a
   * new visitor.
   */
  private List<JCMethodDecl> methodsToTranslate;
  private List<JCMethodDecl> helperMethodsUsingField;
  private final JCVariableDecl field;
  private final ClassUnderTransformation clazz;
  private final Types types;

  public HelperMethodInvocationTranslation(List<JCMethodDecl> helperMethodsUsingField, JCVariableDecl field, ClassUnderTransformation clazz, Types types) {
    this.helperMethodsUsingField = helperMethodsUsingField;
    this.field = field;
    this.clazz = clazz;
    this.types = types;
  }

  @Override
  public void doTransformation(JCClassDecl classDecl, TreeMaker treeMaker, Table nameTable) {
    HelperMethodInvocationTranslationVisitor visitor = 
        new HelperMethodInvocationTranslationVisitor(helperMethodsUsingField, field, treeMaker, clazz, types);
    classDecl.accept(visitor);
    // This must be read after the traversal, because the visitor fills its list while visiting
    // method bodies.
    this.methodsToTranslate = visitor.getMethodsToTranslate();
  }
  
  @Override
  public boolean equals(Object obj) {
    HelperMethodInvocationTranslation otherTransformation;
    try {
      otherTransformation = (HelperMethodInvocationTranslation) obj;
    } catch (ClassCastException ex) {
      return false;
    }
    // Equality depends only on the field. The helper list, the class and the types are not
    // compared.
    return otherTransformation.field.equals(field);
  }
  
  /**
   * Returns null if doTransformation has not been called yet.
   */
  public List<JCMethodDecl> methodsToTranslate() {
    return methodsToTranslate;
  }
  
}
