/*
 * Walks the class under transformation and rewrites calls to helper methods that expect the field
 * as an extra first parameter. visitApply prepends the field's name to each matching call and sets
 * invocationFound. visitMethodDef reads that flag after its body is visited: if the method has no
 * parameter with the field's type text and name, it is recorded in methodsToTranslate. The flag is
 * then reset. A call matches when its method name equals a helper's name, it has one argument
 * fewer than the helper has parameters, the helper's first parameter looks like the field, and
 * every remaining argument type fits its parameter. Class definitions whose type does not print as
 * the original name are left unvisited.
 */
package ch.cydarel.junit2jexample.transformation.type.classes;

import ch.cydarel.junit2jexample.transformation.model.ClassUnderTransformation;

import com.sun.tools.javac.code.Type;
import com.sun.tools.javac.tree.JCTree;
import com.sun.tools.javac.tree.JCTree.JCClassDecl;
import com.sun.tools.javac.tree.JCTree.JCExpression;
import com.sun.tools.javac.tree.JCTree.JCFieldAccess;
import com.sun.tools.javac.tree.JCTree.JCIdent;
import com.sun.tools.javac.tree.JCTree.JCMethodDecl;
import com.sun.tools.javac.tree.JCTree.JCMethodInvocation;
import com.sun.tools.javac.tree.JCTree.JCVariableDecl;
import com.sun.tools.javac.tree.TreeMaker;
import com.sun.tools.javac.tree.TreeTranslator;
import com.sun.tools.javac.util.ListBuffer;
import com.sun.tools.javac.util.Name;

import java.util.ArrayList;
import java.util.List;

import javax.lang.model.util.Types;

public class HelperMethodInvocationTranslationVisitor extends TreeTranslator {

  /**
   * This list is filled during traversal and handed out directly by getMethodsToTranslate.
   */
  private ArrayList<JCMethodDecl> methodsToTranslate;
  private final List<JCMethodDecl> helperMethodsUsingField;
  private final JCVariableDecl field;
  private final TreeMaker treeMaker;
  /**
   * visitApply sets this flag, and the enclosing visitMethodDef reads it and clears it.
   */
  private boolean invocationFound;
  private final ClassUnderTransformation classUnderTransformation;
  private final Types types;
  
  public HelperMethodInvocationTranslationVisitor(List<JCMethodDecl> helperMethodsUsingField, JCVariableDecl field, 
      TreeMaker treeMaker, ClassUnderTransformation classUnderTransformation, Types types) {
    this.helperMethodsUsingField = helperMethodsUsingField;
    this.field = field;
    this.treeMaker = treeMaker;
    this.classUnderTransformation = classUnderTransformation;
    this.types = types;
    this.methodsToTranslate = new ArrayList<JCMethodDecl>();
  }

  @Override
  public void visitClassDef(JCClassDecl tree) {
    // The type prints as the class name, so any class definition whose type differs from the
    // original name is returned unchanged. Its members are not searched.
    if (classUnderTransformation.getOriginalName().equals(tree.type.toString())) {
      super.visitClassDef(tree);
    } else {
      this.result = tree;
    }
  }
  
  @Override
  public void visitMethodDef(JCMethodDecl tree) {
    // The body is visited first, so that calls inside it can set invocationFound before the flag
    // is checked.
    super.visitMethodDef(tree);
    if (invocationFound) {
      if (!methodHasParamLikeField(tree)) {
        methodsToTranslate.add(tree);
      }
      // Reset here so that one method's calls are not recorded against the next method.
      invocationFound = false;
    }
  }
  
  @Override
  public void visitApply(JCMethodInvocation tree) {
    if (invokesHelperMethodUsingField(tree)) {
      invocationFound = true;
      // The call is returned without being visited further, so calls nested in its arguments are
      // not rewritten.
      this.result = addArgumentToInvocation(tree);
    } else {
      super.visitApply(tree);
    }
  }
  
  private boolean methodHasParamLikeField(JCMethodDecl tree) {
    for (JCVariableDecl param : tree.params) {
      // Types are compared by their source text, so the parameter must be written exactly like the
      // field's declaration.
      if (field.vartype.toString().equals(param.vartype.toString()) && field.name.equals(param.name)) {
        return true;
      }
    } 
    return false;
  }

  private JCTree addArgumentToInvocation(JCMethodInvocation tree) {
    ListBuffer<JCExpression> newArguments = new ListBuffer<JCExpression>(); 
    // Only the bare field name is passed. It refers to the field, or to a parameter of the same
    // name once the enclosing method has one.
    JCIdent arg = treeMaker.Ident(this.field.name);
    newArguments.append(arg);
    newArguments.appendList(tree.args);
    tree.args = newArguments.toList();
    return tree;
  }

  private boolean invokesHelperMethodUsingField(JCMethodInvocation invocation) {
    Name methodName = getInvokedMethodName(invocation.meth);
    if (methodName != null) {
      for (JCMethodDecl methodDecl : this.helperMethodsUsingField) {
        if (methodName.equals(methodDecl.name) && argsMatchParams(invocation.args, methodDecl.params)) {
          return true;
        }
      }
    }
    return false;
  }

  private boolean argsMatchParams(List<JCExpression> args, List<JCVariableDecl> params) {
    // Example: helper check(Stack stack, int n) with field Stack stack. A call check(5) has 1
    // argument for 2 parameters, so it can match. The rewritten check(stack, 5) has 2 arguments,
    // so it is not rewritten again.
    if (params.size() == args.size()+1) {
      JCVariableDecl firstParam = params.get(0);
      if (firstParam.name.equals(field.name) && firstParam.vartype.toString().equals(field.vartype.toString())) {
        if (params.size() > 1) {
          for (int i=1;i<params.size();i++) {
            JCVariableDecl param = params.get(i);
            JCExpression arg = args.get(i-1);
            // Argument i-1 lines up with parameter i, because parameter 0 is the field's slot.
            if (!typesAreAssignable(param.type, arg.type)) {
              return false;
            }
          }
          return true;
        } else {
          return true;
        }
      } else {
        return false;
      }
    }
    return false;
  }

  private boolean typesAreAssignable(Type paramType, Type argType) {
    // Identical printed types are accepted first; otherwise an argument type that is a subtype of
    // the parameter type is also accepted.
    if (paramType.toString().equals(argType.toString())) {
      return true;
    } 
    if (this.types.isSubtype(argType, paramType)) {
      return true;
    }
    return false;
  }

  /**
   * Handles plain calls foo() and qualified calls x.foo(). Any other form gives null and never
   * matches a helper.
   */
  private Name getInvokedMethodName(JCExpression meth) {
    Name methodName = null;
    if (meth instanceof JCIdent) {
      methodName = ((JCIdent) meth).name;
    }
    else if (meth instanceof JCFieldAccess) {
      methodName = ((JCFieldAccess) meth).name;
    }
    return methodName;
  }

  public ArrayList<JCMethodDecl> getMethodsToTranslate() {
    return methodsToTranslate;
  }
}
