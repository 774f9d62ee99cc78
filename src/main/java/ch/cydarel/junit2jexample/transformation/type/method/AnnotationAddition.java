/*
 * Appends a new annotation to the end of a method's existing annotations. The annotation is built
 * from a simple name and an optional list of argument expressions. The name becomes a plain
 * identifier, so it is written unqualified.
 */
package ch.cydarel.junit2jexample.transformation.type.method;

import com.sun.tools.javac.tree.JCTree;
import com.sun.tools.javac.tree.TreeMaker;
import com.sun.tools.javac.util.List;
import com.sun.tools.javac.util.ListBuffer;
import com.sun.tools.javac.util.Name;

public class AnnotationAddition extends MethodTransformation {

	private final String annotationName;
	private final List<JCTree.JCExpression> values;

	public AnnotationAddition(String annotationName) {
		// Passes an empty argument list, so the annotation is written without values.
		this(annotationName, List.<JCTree.JCExpression> nil());		
	}
	
	public AnnotationAddition(String annotationName, List<JCTree.JCExpression> values) {
		this.annotationName = annotationName;
		this.values = values;
	}

	@Override
	public void doTransformation(JCTree.JCMethodDecl methodDecl, TreeMaker treeMaker, Name.Table nameTable) {
		final JCTree.JCIdent ident = treeMaker.Ident(nameTable.fromString(annotationName));
		final JCTree.JCAnnotation annotation = treeMaker.Annotation(ident, values);
		final ListBuffer<JCTree.JCAnnotation> annotations = new ListBuffer<JCTree.JCAnnotation>();
		annotations.appendList(methodDecl.mods.annotations);
		annotations.append(annotation);
		// The list is rebuilt because javac's List is immutable; existing annotations keep their
		// order and the new one comes last.
		methodDecl.mods.annotations = annotations.toList();
	}

	@Override
	public boolean equals(Object obj) {
		final AnnotationAddition otherTransformation;
		
		try {
			otherTransformation = (AnnotationAddition)obj;
		} catch (ClassCastException ex) {
			return false;
		}
		
		// Only the name is compared, so two additions with the same name but different values are
		// equal.
		return annotationName.equals(otherTransformation.annotationName);
	}
	
}
