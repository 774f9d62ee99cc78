/*
 * Finds methods other than @Test methods that use an identifier with the name of a given instance
 * variable, and adds a parameter with that variable's name and type to each. visitMethodDef sets
 * the current method and clears the shadowing flag. visitVarDef and visitIdent then record whether
 * the name is declared locally or used, and the method gets the parameter once its body has been
 * walked. When any method was recorded, the class is walked again by the inner invocation visitor.
 */
package ch.cydarel.junit2jexample.transformation.translation.visitors;

import ch.cydarel.junit2jexample.transformation.model.ClassUnderTransformation;

import com.sun.tools.javac.tree.JCTree;
import com.sun.tools.javac.tree.TreeMaker;
import com.sun.tools.javac.tree.TreeTranslator;
import com.sun.tools.javac.util.ListBuffer;
import com.sun.tools.javac.util.Name;

import java.util.HashSet;
import java.util.Set;

public class InstVarAccessTranslator extends TreeTranslator {

    private final TreeMaker treeMaker;
    private final Name.Table nameTable;
    private final JCTree.JCVariableDecl instVar;
    private Set<JCTree.JCMethodDecl> methodsAccessingVar;
    private JCTree.JCMethodDecl currentMethod;
    private boolean hasVarDecWithSameName;
    private final ClassUnderTransformation classUnderTransformation;

    public InstVarAccessTranslator(TreeMaker treeMaker, Name.Table nameTable, JCTree.JCVariableDecl instVar, ClassUnderTransformation classUnderTransformation) {
        this.treeMaker = treeMaker;
        this.nameTable = nameTable;
        this.instVar = instVar;
        this.classUnderTransformation = classUnderTransformation;
        methodsAccessingVar = new HashSet<JCTree.JCMethodDecl>();
    }

    @Override
    public void visitClassDef(JCTree.JCClassDecl tree) {
        super.visitClassDef(tree);
        if (!methodsAccessingVar.isEmpty()) {
            // Runs after all methods have been translated, so the recorded set is complete by
            // then.
            tree.accept(new MethodInvokeTranslator());
        }
    }

    @Override
    public void visitMethodDef(JCTree.JCMethodDecl tree) {
        // Methods that already take a parameter with the variable's name are left untouched.
        if (!isTestMethod(tree) && !methodHasArgumentLikeInstVar(tree)) {
            currentMethod = tree;
            hasVarDecWithSameName = false;
            // Declarations and identifiers are handled in walk order, so a use that comes before a
            // local declaration of the same name is still recorded.
            super.visitMethodDef(tree);
            if (methodsAccessingVar.contains(tree)) {
                tree = addParameterToMethod(tree);
            }
        }
        result = tree;
    }

    @Override
    public void visitVarDef(JCTree.JCVariableDecl tree) {
        // Initializers are not traversed because super is not called, so identifiers inside them
        // are never recorded.
        if (currentMethod != null && instVar.name.equals(tree.name)) {
            hasVarDecWithSameName = true;
        }
        result = tree;
    }

    @Override
    public void visitIdent(JCTree.JCIdent tree) {
        if (currentMethod != null && !hasVarDecWithSameName && instVar.name.equals(tree.name)) {
            methodsAccessingVar.add(currentMethod);
        }
        result = tree;
    }

    private boolean methodHasArgumentLikeInstVar(JCTree.JCMethodDecl tree) {
        for (JCTree.JCVariableDecl varDec : tree.params) {
            if (instVar.name.equals(varDec.name))
                return true;
        }
        return false;
    }

    private boolean isTestMethod(JCTree.JCMethodDecl tree) {
        for (JCTree.JCAnnotation annotation : tree.mods.annotations) {
            if ("Test".equals(annotation.annotationType.toString()))
                return true;
        }
        return false;
    }

    private JCTree.JCMethodDecl addParameterToMethod(JCTree.JCMethodDecl tree) {
        ListBuffer<JCTree.JCVariableDecl> parameters = new ListBuffer<JCTree.JCVariableDecl>();
        parameters.appendList(tree.params);
        // The new parameter goes after the existing ones, carries no modifiers and reuses the
        // instance variable's type node.
        parameters.append(treeMaker.VarDef(treeMaker.Modifiers(0), instVar.name, instVar.vartype, null));
        tree.params = parameters.toList();
        return tree;
    }

    /**
     * While walking the class, tracks the invocation being visited and the last identifier seen
     * once an invocation has been entered.
     */
    private class MethodInvokeTranslator extends TreeTranslator {

        private JCTree.JCMethodInvocation currentInv;
        private JCTree.JCIdent currentInvocationName;

        @Override
        public void visitApply(JCTree.JCMethodInvocation tree) {
            currentInv = tree;
            super.visitApply(tree);
            isCallToMethodAccessingInstVar(tree);
            result = tree;
        }

        @Override
        public void visitIdent(JCTree.JCIdent tree) {
            if (currentInv != null) {
                currentInvocationName = tree;
            }
            result = tree;
        }

        private boolean isCallToMethodAccessingInstVar(JCTree.JCMethodInvocation tree) {
            for (JCTree.JCMethodDecl decl : methodsAccessingVar) {
            }
            return false;
        }
    }
}
