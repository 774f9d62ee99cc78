/*
 * Turns JUnit setup and teardown methods into test methods. On each method with a Before
 * annotation, or otherwise an After annotation, it removes that annotation and adds Test. Each
 * change is recorded on the method and is skipped when hasDoneTransformation already reports it,
 * so translating the same class again does not add a second Test annotation.
 */
package ch.cydarel.junit2jexample.transformation.translation;

import ch.cydarel.junit2jexample.transformation.model.ClassUnderTransformation;
import ch.cydarel.junit2jexample.transformation.model.MethodUnderTransformation;
import ch.cydarel.junit2jexample.transformation.type.method.AnnotationAddition;
import ch.cydarel.junit2jexample.transformation.type.method.AnnotationRemoval;

import com.sun.tools.javac.tree.TreeMaker;
import com.sun.tools.javac.util.Name;

public class BeforeAfterTranslation extends Translation{
	
	public BeforeAfterTranslation(TreeMaker treeMaker, Name.Table nameTable) {
		super(treeMaker, nameTable);
	}

	@Override
	public void translate(ClassUnderTransformation clazz) {
		for (MethodUnderTransformation method : clazz.methods()) {
			// A method carrying both annotations is handled only as a Before method.
			if (method.hasBeforeAnnotation()) {
				translateBeforeMethod(method);
			} else if (method.hasAfterAnnotation()) {
				translateAfterMethod(method);
			}
		}
	}
	
	private void translateBeforeMethod(MethodUnderTransformation method) {
		removeAnnotation("Before", method);
		addTestAnnotation(method);
	}

	private void translateAfterMethod(MethodUnderTransformation method) {
		removeAnnotation("After", method);
		addTestAnnotation(method);
	}
	
	private void removeAnnotation(String annotationName, MethodUnderTransformation method) {
		AnnotationRemoval annotationRemoval = new AnnotationRemoval(annotationName);
		
		// A fresh transformation object is built on each call, so this check depends on how
		// hasDoneTransformation matches recorded transformations.
		if (!method.hasDoneTransformation(annotationRemoval)) {
			annotationRemoval.doTransformation(method.getTree(), treeMaker, nameTable);
			method.addTransformation(annotationRemoval);
		}
	}
	
	private void addTestAnnotation(MethodUnderTransformation method) {
		AnnotationAddition annotationAddition = new AnnotationAddition("Test");
		
		if (!method.hasDoneTransformation(annotationAddition)) {
			annotationAddition.doTransformation(method.getTree(), treeMaker, nameTable);
			method.addTransformation(annotationAddition);
		}
	}
}
