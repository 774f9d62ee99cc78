/*
 * Removes every annotation on a method whose type, printed as source text, equals the given name,
 * and keeps the others in their order.
 */
package ch.cydarel.junit2jexample.transformation.type.method;

import com.sun.tools.javac.tree.JCTree;
import com.sun.tools.javac.tree.TreeMaker;
import com.sun.tools.javac.util.ListBuffer;
import com.sun.tools.javac.util.Name;

public class AnnotationRemoval extends MethodTransformation {

	private final String annotationName;
	
	public AnnotationRemoval(String annotationName) {
		this.annotationName = annotationName;
	}

	@Override
	public void doTransformation(JCTree.JCMethodDecl methodDecl, TreeMaker treeMaker, Name.Table nameTable) {
		final ListBuffer<JCTree.JCAnnotation> annotationBuffer = new ListBuffer<JCTree.JCAnnotation>();
		
		for (JCTree.JCAnnotation annotation : methodDecl.mods.annotations) {
			// The match is textual, so a qualified use such as org.junit.Test does not match the
			// name Test. A method with no match gets an equal, newly built list.
			if (!annotation.annotationType.toString().equals(annotationName)) {
				annotationBuffer.append(annotation);
			}
		}
		methodDecl.mods.annotations = annotationBuffer.toList();	
	}

	@Override
	public boolean equals(Object obj) {
		final AnnotationRemoval otherTransformation;
		
		try {
			otherTransformation = (AnnotationRemoval)obj;
		} catch (ClassCastException ex) {
			return false;
		}
		
		return annotationName.equals(otherTransformation.annotationName);
	}
	
}
