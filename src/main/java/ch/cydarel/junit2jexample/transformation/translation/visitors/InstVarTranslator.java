/*
 * Turns the single mutable instance field of a class into a value passed between test methods.
 * visitClassDef picks and removes the field, and the walk then visits each method. In @Test
 * methods marked @Given the field becomes the only parameter, the first assignment to it becomes a
 * local declaration, and a method that declares or receives it returns it. The translate override
 * rewrites this.field and this.field.member to plain names before each expression node is visited.
 * The per-method flags are reset after each method, and argument and return additions are also
 * recorded on the matching MethodUnderTransformation.
 */
package ch.cydarel.junit2jexample.transformation.translation.visitors;

import ch.cydarel.junit2jexample.transformation.model.ClassUnderTransformation;
import ch.cydarel.junit2jexample.transformation.model.MethodUnderTransformation;
import ch.cydarel.junit2jexample.transformation.type.method.ArgumentAddition;
import ch.cydarel.junit2jexample.transformation.type.method.ReturnAddition;

import com.sun.tools.javac.code.Flags;
import com.sun.tools.javac.tree.JCTree;
import com.sun.tools.javac.tree.TreeMaker;
import com.sun.tools.javac.tree.TreeTranslator;
import com.sun.tools.javac.util.List;
import com.sun.tools.javac.util.ListBuffer;
import com.sun.tools.javac.util.Name;

/**
 * Translator that removes the single non-static, non-final instance variable of the class.
 * Test methods with dependencies get the instanceVar as method argument; test methods that
 * assign, declare or receive it return it, with the method type changed accordingly.
 */
public class InstVarTranslator extends TreeTranslator{
    /**
     * Set once the named class is visited; when the class has no single candidate field it is
     * null, which turns off every other rewrite.
     */
    private JCTree.JCVariableDecl instVar;
    private final Name.Table nameTable;
    private final TreeMaker treeMaker;
    private JCTree.JCMethodDecl currentMethod;
    /**
     * Set when the current test method declares the variable, either by its own local declaration
     * or by an assignment turned into one.
     */
    private boolean instVarDeclaratedInCurrentMethod;
    private boolean currentMethodHasArgumentInstVar;
    private final String className;
    private final ClassUnderTransformation classUnderTransformation;

    public InstVarTranslator(TreeMaker treeMaker, Name.Table nameTable, ClassUnderTransformation classUnderTransformation) {
        this.treeMaker = treeMaker;
        this.nameTable = nameTable;
        className = classUnderTransformation.getClassName();
        this.classUnderTransformation = classUnderTransformation;
    }

    @Override
    public <T extends JCTree> T translate(T tree) {
        if (tree == null) {
            return null;
        } else {
            // Rewriting happens before accept, so the visitor methods see the replacement node,
            // never the original this.x access.
            if (tree instanceof JCTree.JCExpression)
                tree = (T) replaceAccessToInstVar((JCTree.JCExpression) tree);
            tree.accept(this);
            JCTree result = this.result;
            // Cleared so that a stale result cannot leak into the next translate call.
            this.result = null;
            return (T) result;
        }
    }

    @Override
    public void visitClassDef(JCTree.JCClassDecl tree) {
        // Only the class whose attributed type prints as the target class name is processed;
        // nested classes with other names keep the field found for the outer class.
        if (className.equals(tree.type.toString())) {
            instVar = getInstanceVariable(tree);
            if (instVar != null)
                removeVarDec(instVar, tree);
        }
        super.visitClassDef(tree);
    }

    @Override
    public void visitMethodDef(JCTree.JCMethodDecl tree) {
        // Abstract methods are skipped because they have no body to extend with a return
        // statement.
        if (instVar != null && !methodIsAbstract(tree.mods)) {
            MethodUnderTransformation methodUnderTransformation = classUnderTransformation.getMethodWithTree(tree);
            if (isTestMethod(tree)) {
                if (methodHasDependencies(tree)) {
                    // The argument is added before the body is walked, so the flag already stops
                    // assignments from being turned into declarations.
                    tree = addArgument(tree);
                    methodUnderTransformation.addTransformation(new ArgumentAddition(instVar));
                    currentMethodHasArgumentInstVar = true;
                }
                currentMethod = tree;
                super.visitMethodDef(tree);
                // Example: a body containing this.account = new Account(); ends up declaring
                // Account account = new Account();, then return account; is appended and the
                // return type becomes Account.
                if (instVarDeclaratedInCurrentMethod || currentMethodHasArgumentInstVar) {
                    addReturn(tree);
                    methodUnderTransformation.addTransformation(new ReturnAddition(instVar));
                }
            } else {
                // Non-test methods are walked with currentMethod null, so their assignments stay
                // assignments while this.x accesses are still rewritten.
                super.visitMethodDef(tree);
            }
            instVarDeclaratedInCurrentMethod = false;
            currentMethodHasArgumentInstVar = false;
            currentMethod = null;
        }
        result = tree;
    }

    @Override
    public void visitExec(JCTree.JCExpressionStatement tree) {
        JCTree replacement;
        if (instVar != null && currentMethod != null) {
            // Only the first qualifying assignment is converted, because the declared flag then
            // keeps later ones as plain assignments. The right-hand side is placed into the
            // declaration without being translated.
            if (tree.expr instanceof JCTree.JCAssign && assignToBeTranslated((JCTree.JCAssign) tree.expr)) {
                JCTree.JCAssign assign = (JCTree.JCAssign) tree.expr;
                replacement = getVarDef(assign.rhs);
                instVarDeclaratedInCurrentMethod = true;
            } else {
                tree.expr = translate(tree.expr);
                replacement = tree;
            }
        } else {
            tree.expr = translate(tree.expr);
            replacement = tree;
        }
        result = replacement;
    }

    @Override
    public void visitVarDef(JCTree.JCVariableDecl tree) {
        if (currentMethod != null && instVar != null) {
            if (instVar.name.equals(tree.name)) {
                // A parameter of the same name also counts, because parameters are visited as
                // variable declarations.
                instVarDeclaratedInCurrentMethod = true;
            }
        }
        super.visitVarDef(tree);
    }

    private JCTree.JCVariableDecl getInstanceVariable(JCTree.JCClassDecl tree) {
        instVar = getInstanceVariable(tree.defs);
        return instVar;
    }

    /**
     * Returns the single field that is neither static nor final, or null when there is none or
     * more than one; for example, static int C; Foo f; yields f, while int a; String b; yields
     * null.
     */
    private JCTree.JCVariableDecl getInstanceVariable(List<JCTree> defs) {
        boolean oneFound = false;
        JCTree.JCVariableDecl varDec = null;
        for (JCTree tree : defs) {
            if (tree instanceof JCTree.JCVariableDecl) {
                if (instVarNotConstant((JCTree.JCVariableDecl) tree)) {
                    if (!oneFound) {
                        varDec = (JCTree.JCVariableDecl) tree;
                        oneFound = true;
                    } else {
                        return null;
                    }
                }
            }
        }
        return varDec;
    }

    private boolean assignToBeTranslated(JCTree.JCAssign tree) {
        if (!instVarDeclaratedInCurrentMethod && !currentMethodHasArgumentInstVar) {
            // Matches both the bare name and this.name on the left side.
            if ((tree.lhs instanceof JCTree.JCIdent && ((JCTree.JCIdent) tree.lhs).name.equals(instVar.name)) ||
               (tree.lhs instanceof JCTree.JCFieldAccess && accessToInstVar((JCTree.JCFieldAccess) tree.lhs)))
                return true;
        }
        return false;
    }

    private boolean instVarNotConstant(JCTree.JCVariableDecl tree) {
        long flags = tree.mods.flags;
        if (((flags&Flags.STATIC) == 0) && ((flags&Flags.FINAL) == 0))
            return true;
        return false;
    }

    private boolean methodIsAbstract(JCTree.JCModifiers mods) {
        if((mods.flags&Flags.ABSTRACT)>0)
            return true;
        return false;
    }

    private void addReturn(JCTree.JCMethodDecl tree) {
        // The return type reuses the field's type node, and the return statement is appended after
        // all existing statements.
        changeMethodReturnType(instVar.vartype, tree);
        addReturnStatement(instVar.name, tree);
    }

    private void addReturnStatement(Name varName, JCTree.JCMethodDecl tree) {
        JCTree.JCReturn returnStmt = treeMaker.Return(treeMaker.Ident(varName));
        ListBuffer<JCTree.JCStatement> stmts = new ListBuffer<JCTree.JCStatement>();
        stmts.appendList(tree.body.stats);
        stmts.append(returnStmt);
        tree.body.stats = stmts.toList();
    }

    private void changeMethodReturnType(JCTree.JCExpression vartype, JCTree.JCMethodDecl tree) {
        tree.restype = vartype;
    }

    private boolean methodHasDependencies(JCTree.JCMethodDecl tree) {
        for (JCTree.JCAnnotation annotation : tree.mods.annotations) {
            if ("Given".equals(annotation.annotationType.toString()))
                return true;
        }
        return false;
    }

    private boolean isTestMethod(JCTree.JCMethodDecl tree) {
        for (JCTree.JCAnnotation annotation : tree.mods.annotations) {
            if (annotation.annotationType.toString().equals("Test")) {
                return true;
            }
        }
        return false;
    }

    private JCTree.JCMethodDecl addArgument(JCTree.JCMethodDecl tree) {
        // The parameter list is replaced by a one-element list, so any parameters the method had
        // are dropped.
        ListBuffer<JCTree.JCVariableDecl> params = new ListBuffer<JCTree.JCVariableDecl>();
        JCTree.JCVariableDecl param = treeMaker.VarDef(treeMaker.Modifiers(0), instVar.name, instVar.vartype, null);
        params.append(param);
        tree.params = params.toList();
        return tree;
    }

    private JCTree getVarDef(JCTree.JCExpression expression) {
        // The declaration keeps the field's name and type node and carries no modifiers.
        return treeMaker.VarDef(treeMaker.Modifiers(0), instVar.name, instVar.vartype, expression);
    }

    private JCTree.JCExpression replaceAccessToInstVar(JCTree.JCExpression expression) {
        // Without an instance variable to translate, nothing is rewritten.
        if (instVar != null && expression instanceof JCTree.JCFieldAccess) {
            JCTree.JCFieldAccess fieldAccess = (JCTree.JCFieldAccess) expression;
            // Example: this.x becomes x and this.x.y becomes x.y; any other field access is
            // returned unchanged.
            if (accessToInstVar(fieldAccess))
                return treeMaker.Ident(instVar.name);
            else if (fieldAccess.selected instanceof JCTree.JCFieldAccess) {
                JCTree.JCFieldAccess innerFieldAccess = (JCTree.JCFieldAccess) fieldAccess.selected;
                if (accessToInstVar(innerFieldAccess))
                    return treeMaker.Select(treeMaker.Ident(instVar.name), fieldAccess.name);
            }
        }
        return expression;
    }

    private boolean accessToInstVar(JCTree.JCFieldAccess fieldAccess) {
        if (isThisAccess(fieldAccess.selected)) {
            if (fieldAccess.name.equals(instVar.name))
                return true;
        }
        return false;
    }

    private boolean isThisAccess(JCTree.JCExpression expression) {
        if (expression instanceof JCTree.JCIdent) {
            JCTree.JCIdent ident = (JCTree.JCIdent) expression;
            // Compares with the predefined this name from the javac name table.
            return ident.name.equals(nameTable.names._this);
        }
        return false;
    }

    private void removeVarDec(JCTree.JCVariableDecl instVar, JCTree.JCClassDecl tree) {
        ListBuffer<JCTree> newDefs = new ListBuffer<JCTree>();
        for (JCTree defTree : tree.defs) {
            // Rebuilds the member list without the chosen field, comparing each member by equals.
            if (!defTree.equals(instVar))
                newDefs.append(defTree);
        }
        tree.defs = newDefs.toList();
    }

    /**
     * Null until the target class is visited, or when that class had no single candidate field.
     */
    public JCTree.JCVariableDecl getInstVar() {
        return instVar;
    }
}
