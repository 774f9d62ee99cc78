package ch.cydarel.junit2jexample.transformation.type.classes;

import com.sun.tools.javac.code.Type;
import com.sun.tools.javac.tree.JCTree.JCClassDecl;
import com.sun.tools.javac.tree.JCTree.JCExpression;
import com.sun.tools.javac.tree.JCTree.JCIdent;
import com.sun.tools.javac.tree.JCTree.JCTypeApply;
import com.sun.tools.javac.tree.TreeInfo;
import com.sun.tools.javac.tree.TreeMaker;
import com.sun.tools.javac.util.Name;
import com.sun.tools.javac.util.Name.Table;

/**
 * Translates the name of the extended class from XXX to XXXJExample. Also fixes static accesses to the extended class.
 */
public class ExtensionTranslation extends ClassTransformation {

  @Override
  public void doTransformation(JCClassDecl classDecl, TreeMaker treeMaker, Table nameTable) {
    JCExpression extending = classDecl.extending;
    // The type is read from the old tree before it is replaced, since the new Ident built below
    // has no type set.
    Type extensionType = extending.type;
    Name extensionName = null;
    if (extending instanceof JCIdent) {
      extensionName = ((JCIdent) extending).name;
      extensionName = translateExtensionName(extensionName, nameTable);
      extending = treeMaker.Ident(extensionName);
    } else if (extending instanceof JCTypeApply) {
      JCTypeApply typeApply = (JCTypeApply) extending;
      // For a generic superclass only the raw name is renamed and the type arguments are reused,
      // e.g. Base<T> or pkg.Base<T> becomes BaseJExample<T>.
      extensionName = TreeInfo.name(typeApply.clazz);
      extensionName = translateExtensionName(extensionName, nameTable);
      extending = treeMaker.TypeApply(treeMaker.Ident(extensionName),
                                      typeApply.arguments);
    }
    // Any other superclass form is written back unchanged.
    classDecl.extending = extending;
    // Static accesses are matched by the original superclass type captured above.
    classDecl.accept(new StaticAccessTranslation(extensionType, nameTable));
  }

  private Name translateExtensionName(Name extensionName, Table nameTable) {
    Name jexample = nameTable.fromString("JExample");
    return extensionName.append(jexample);
  }

  @Override
  public boolean equals(Object obj) {
    try {
      ExtensionTranslation otherTransformation = (ExtensionTranslation) obj;
    } catch(ClassCastException ex) {
      return false;
    }
    return true;
  }
  
}
