/*
 * Rewrites setup and teardown methods in a javac syntax tree. A method whose name followed by "()"
 * is in the before or after set loses its @Before() or @After() annotation, gains a @Test
 * annotation and is collected into a matching set. The annotation lists are changed in place on
 * the same method nodes, and visitMethodDef does not descend into method bodies. Callers read the
 * collected sets through the getters after translating.
 */
package ch.cydarel.junit2jexample.transformation.translation.visitors;

import com.sun.tools.javac.tree.JCTree;
import com.sun.tools.javac.tree.TreeMaker;
import com.sun.tools.javac.tree.TreeTranslator;
import com.sun.tools.javac.util.ListBuffer;
import com.sun.tools.javac.util.Name;

import java.util.HashSet;
import java.util.Set;

public class BeforeAfterTranslator extends TreeTranslator {
    private final Set<String> befores;
    private final Set<String> afters;
    /**
     * Filled only while the tree is translated, so both sets stay empty until translation has run.
     */
    private Set<JCTree.JCMethodDecl> beforeMethods;
    private Set<JCTree.JCMethodDecl> afterMethods;
    private final TreeMaker treeMaker;
    private final Name.Table nameTable;

    public BeforeAfterTranslator(Set<String> befores, Set<String> afters, TreeMaker treeMaker, Name.Table nameTable) {
        this.befores = befores;
        this.afters = afters;
        this.treeMaker = treeMaker;
        this.nameTable = nameTable;
        beforeMethods = new HashSet<JCTree.JCMethodDecl>();
        afterMethods = new HashSet<JCTree.JCMethodDecl>();
    }

    @Override
    public void visitMethodDef(JCTree.JCMethodDecl tree) {
        // Setup is checked first, so a name present in both sets is treated only as setup.
        if (isSetupMethod(tree))
            tree = translateSetupMethod(tree);
        else if (isTearDownMethod(tree))
            tree = translateTearDownMethod(tree);
        result = tree;
    }

    public Set<JCTree.JCMethodDecl> getBeforeMethods() {
        return beforeMethods;
    }

    public Set<JCTree.JCMethodDecl> getAfterMethods() {
        return afterMethods;
    }

    private boolean isSetupMethod(JCTree.JCMethodDecl tree) {
        // Keys are method names with "()" appended, so a method setUp matches the entry "setUp()"
        // whatever parameters it takes.
        return befores.contains(tree.name+"()");
    }

    private boolean isTearDownMethod(JCTree.JCMethodDecl tree) {
        return afters.contains(tree.name+"()");
    }

    private JCTree.JCMethodDecl translateSetupMethod(JCTree.JCMethodDecl tree) {
        // Removal runs before addition, so the new Test annotation ends up last in the list.
        removeAnnotationFromMethod(tree, "@Before()");
        addAnnotationToMethod("Test", tree);
        beforeMethods.add(tree);
        return tree;
    }

    private JCTree.JCMethodDecl translateTearDownMethod(JCTree.JCMethodDecl tree) {
        removeAnnotationFromMethod(tree, "@After()");
        addAnnotationToMethod("Test", tree);
        afterMethods.add(tree);
        return tree;
    }

    private void addAnnotationToMethod(String annotationName, JCTree.JCMethodDecl tree) {
        JCTree.JCIdent ident = treeMaker.Ident(nameTable.fromString(annotationName));
        // Builds an annotation with no arguments from a simple identifier and appends it after the
        // existing annotations.
        JCTree.JCAnnotation annotation = treeMaker.Annotation(ident, new ListBuffer<JCTree.JCExpression>().toList());
        ListBuffer<JCTree.JCAnnotation> annotations = new ListBuffer<JCTree.JCAnnotation>();
        annotations.appendList(tree.mods.annotations);
        annotations.append(annotation);
        tree.mods.annotations = annotations.toList();
    }

    private void removeAnnotationFromMethod(JCTree.JCMethodDecl tree, String annotationString) {
        ListBuffer<JCTree.JCAnnotation> annotationBuffer = new ListBuffer<JCTree.JCAnnotation>();
        for (JCTree.JCAnnotation annotation : tree.mods.annotations) {
            // Only annotations whose printed form equals the given string exactly are dropped; all
            // others are kept in their order.
            if (!annotation.toString().equals(annotationString))
                annotationBuffer.append(annotation);
        }
        tree.mods.annotations = annotationBuffer.toList();
    }
}
