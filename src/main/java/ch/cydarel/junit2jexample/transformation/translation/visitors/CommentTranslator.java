/*
 * Carries doc comments from an earlier tree onto a rebuilt one. Each visited compilation unit,
 * class, method and field is matched against the old comment map by node class and, for methods
 * and fields, also by name, and the matches are gathered in a new map. Once the whole unit has
 * been walked, the gathered entries are written into the unit's own doc comment table.
 */
package ch.cydarel.junit2jexample.transformation.translation.visitors;

import com.sun.tools.javac.parser.Tokens.Comment;
import com.sun.tools.javac.tree.JCTree;
import com.sun.tools.javac.tree.JCTree.JCClassDecl;
import com.sun.tools.javac.tree.JCTree.JCCompilationUnit;
import com.sun.tools.javac.tree.JCTree.JCMethodDecl;
import com.sun.tools.javac.tree.JCTree.JCVariableDecl;
import com.sun.tools.javac.tree.TreeTranslator;

import java.util.HashMap;
import java.util.Map;

public class CommentTranslator extends TreeTranslator {

    private final Map<JCTree, Comment> oldDocComments;
    private final Map<JCTree, Comment> newDocComments;

    public CommentTranslator(Map<JCTree, Comment> docComments) {
        oldDocComments = docComments;
        newDocComments = new HashMap<JCTree, Comment>();
    }

    @Override
    public void visitTopLevel(JCCompilationUnit tree) {
        // Children are visited first, so their entries are in the new map before they go into the
        // unit's table.
        super.visitTopLevel(tree);
        checkComments(tree);
        for (Map.Entry<JCTree, Comment> entry : newDocComments.entrySet()) {
            tree.docComments.putComment(entry.getKey(), entry.getValue());
        }
        result = tree;
    }

    @Override
    public void visitClassDef(JCClassDecl tree) {
        super.visitClassDef(tree);
        checkComments(tree);
        result = tree;
    }

    @Override
    public void visitMethodDef(JCMethodDecl tree) {
        super.visitMethodDef(tree);
        checkComments(tree);
        result = tree;
    }

    @Override
    public void visitVarDef(JCVariableDecl tree) {
        // Field initializers are not traversed, because super is not called here.
        checkComments(tree);
        result = tree;
    }

    private void checkComments(JCTree tree) {
        // Returns after the first match. Class declarations and units match any old key of the
        // same node class regardless of name, and overloaded methods share a name, so which
        // comment is taken depends on the map's key order.
        for (JCTree documentedTree : oldDocComments.keySet()) {
            if (documentedTree.getClass().equals(tree.getClass()) &&
                    (!(documentedTree instanceof JCMethodDecl) || ((JCMethodDecl) documentedTree).name.equals(((JCMethodDecl) tree).name)) &&
                    (!(documentedTree instanceof JCVariableDecl) || ((JCVariableDecl) documentedTree).name.equals(((JCVariableDecl) tree).name))) {
                newDocComments.put(tree, oldDocComments.get(documentedTree));
                return;
            }
        }
    }
}
