package ch.cydarel.junit2jexample.transformation.type.classes;

import com.sun.tools.javac.code.Type;
import com.sun.tools.javac.tree.JCTree.JCFieldAccess;
import com.sun.tools.javac.tree.JCTree.JCIdent;
import com.sun.tools.javac.tree.TreeTranslator;
import com.sun.tools.javac.util.Name;
import com.sun.tools.javac.util.Name.Table;

/**
 * Replaces all member accesses to the given type with their translated counterpart. 
 */
public class StaticAccessTranslation extends TreeTranslator {
  
  private final Type typeToTranslate;
  private final Table nameTable;
  
  public StaticAccessTranslation(Type type, Table nameTable) {
    this.typeToTranslate = type;
    this.nameTable = nameTable;
  }
  
  @Override
  public void visitSelect(JCFieldAccess tree) {
    if (tree.selected instanceof JCIdent) {
      JCIdent firstPart = (JCIdent) tree.selected;
      // Handles only selects qualified by a plain identifier attributed to the target type;
      // identifiers without a type are descended into as usual.
      if (firstPart.type != null && firstPart.type.equals(typeToTranslate)) {
        // Renames only when the identifier spells the type's simple name, so a variable of
        // that type under another name is kept; e.g. Foo.X becomes FooJExample.X.
        if (firstPart.type.tsym.name.equals(firstPart.name)) {
          firstPart.name = translateName(firstPart.name);
          tree.selected = firstPart;
        }
        // A matching select is not descended into further.
        this.result = tree;
      } else {
        super.visitSelect(tree);
      }
    }  else {
      super.visitSelect(tree);
    }
  }
  
  private Name translateName(Name name) {
    Name jexample = nameTable.fromString("JExample");
    return name.append(jexample);
  }
}
