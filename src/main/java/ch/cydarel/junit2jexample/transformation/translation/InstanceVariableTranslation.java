package ch.cydarel.junit2jexample.transformation.translation;

import ch.cydarel.junit2jexample.transformation.model.ClassUnderTransformation;
import ch.cydarel.junit2jexample.transformation.model.FieldUnderTransformation;
import ch.cydarel.junit2jexample.transformation.model.MethodUnderTransformation;
import ch.cydarel.junit2jexample.transformation.type.classes.FieldDeclarationRemoval;
import ch.cydarel.junit2jexample.transformation.type.classes.HelperMethodInvocationTranslation;
import ch.cydarel.junit2jexample.transformation.type.method.ArgumentAddition;
import ch.cydarel.junit2jexample.transformation.type.method.FieldAccessTranslation;
import ch.cydarel.junit2jexample.transformation.type.method.FieldInitializationMoval;
import ch.cydarel.junit2jexample.transformation.type.method.ReturnAddition;

import com.sun.tools.javac.tree.JCTree;
import com.sun.tools.javac.tree.TreeMaker;
import com.sun.tools.javac.util.Name;

import java.util.ArrayList;
import java.util.List;

import javax.lang.model.util.Types;

/**
* Carries out transformations on fields, their initializations, accesses and declarations.
*/
public class InstanceVariableTranslation extends Translation {

	/**
	 * Passed on to HelperMethodInvocationTranslation.
	 */
	private final Types types;

	public InstanceVariableTranslation(TreeMaker treeMaker, Name.Table nameTable, Types types) {
		super(treeMaker, nameTable);
		this.types = types;
	}

	@Override
	public void translate(ClassUnderTransformation clazz) {
		// At most one field is handled per call.
		FieldUnderTransformation field = clazz.getFieldToTranslate();
		if (field != null) {
			if (fieldInitNeedsToBeMoved(clazz, field)) { 
				// Nothing changes and the field stays untranslated if its initializer must move
				// but there is no before method.
				if (!clazz.hasBeforeMethod())
					return;
				//move init of field to before() method(s)
				moveFieldInitToBeforeMethods(clazz, field);
			}
			removeFieldDeclaration(clazz, field);
			translateMethods(clazz.methods(), field, clazz);	
			field.setTranslated(true);
		}
	}

	private void moveFieldInitToBeforeMethods(ClassUnderTransformation clazz, FieldUnderTransformation field) {
		FieldInitializationMoval fieldInitializationMoval = new FieldInitializationMoval(field.getTree());
		for (MethodUnderTransformation method : clazz.methods()) {
			if (method.wasBeforeMethod()) {
				fieldInitializationMoval.doTransformation(method.getTree(), treeMaker, nameTable);
				method.usedFields().add(field); //is not yet added since init was deleted!
			}
		}
	}

	/**
	 * True only when the field belongs to this class's fields and has an initializer.
	 */
	private boolean fieldInitNeedsToBeMoved(ClassUnderTransformation clazz, FieldUnderTransformation field) {
		if (!clazz.fields().containsValue(field) || field.getTree().init == null) {
			return false;
		} else {
			return true;
		}
	}

	/*
	 * adds the field as an argument and parameter to all methods that use it
	 * translates all field accesses
	 * adds a return-statement to test methods that declare the field or get it as a parameter
	 */
	private void translateMethods(List<MethodUnderTransformation> methods, FieldUnderTransformation field, ClassUnderTransformation clazz) {
		for (MethodUnderTransformation method : methods) {
			//need to consider non-test-methods to translate field accesses,
			//but we don't look at constructors as they should now be deleted as well
			if (!method.isAbstract() && !method.isConstructor() ) {
				// Every non-abstract test method gets the field, whether or not it uses it.
				if (method.uses(field) || method.hasTestAnnotation()) {
					// Before methods get no new parameter.
					if (!method.wasBeforeMethod())
						addArgumentToMethod(field, method);
					translateFieldAccesses(field, method);
					// The field is returned only by tests that take it as a parameter or declare
					// it locally and do not expect an exception.
					if (method.hasTestAnnotation() && (method.hasParameter(field) || method.hasVariableDeclaration(field)) && !method.expectsException()) {
						addReturnStatement(field, method);
					}
				}
			}
		}
		// Helper call sites are rewritten only after every method in this list has been
		// translated.
		translateInvocationsOfMethodsUsingField(field, methods, clazz);
	}

	/*
	 * translates the invocations of helper methods using the field
	 */
	private void translateInvocationsOfMethodsUsingField(FieldUnderTransformation field, List<MethodUnderTransformation> methods, ClassUnderTransformation clazz) {
		HelperMethodInvocationTranslation helperMethodInvocationTranslation = new HelperMethodInvocationTranslation(getHelperMethodsUsingField(field, methods), field.getTree(), clazz, types);
		helperMethodInvocationTranslation.doTransformation(clazz.getTree(), treeMaker, nameTable);
		// translateMethods and this method call each other. The recursion ends only when no
		// further methods are reported.
		if (!helperMethodInvocationTranslation.methodsToTranslate().isEmpty()) {
			redoTransformationForMethods(helperMethodInvocationTranslation.methodsToTranslate(), clazz, field);
		}
	}
	
	/*
	 * translates the given JCTree.JCMethodDecl trees a second time until no more translations need to be carried out.
	 */
	private void redoTransformationForMethods(List<JCTree.JCMethodDecl> methodsToTranslate, ClassUnderTransformation clazz, FieldUnderTransformation field) {
		List<MethodUnderTransformation> methodsUnderTransformation = new ArrayList<MethodUnderTransformation>();
		for (JCTree.JCMethodDecl methodTree : methodsToTranslate) {
			// Every returned tree must map to a method of clazz by name.
			MethodUnderTransformation methodUnderTransformation = clazz.getMethod(methodTree.name.toString());
			//mark the method as needing the field so that it can be replaced correctly
			methodUnderTransformation.usedFields().add(field);
			methodsUnderTransformation.add(methodUnderTransformation);
		}
		//call again
		translateMethods(methodsUnderTransformation, field, clazz);
	}
	
	/*
	 * finds all non-test helper methods using the field to translate.
	 * we use JCTree.JCMethodDecl instead of MethodUnderTransformation here in order for
	 * HelperMethodInvocationTranslation to work correctly 
	 */
	private List<JCTree.JCMethodDecl> getHelperMethodsUsingField(FieldUnderTransformation field, List<MethodUnderTransformation> methods) {
		List<JCTree.JCMethodDecl> methodsUsingField = new ArrayList<JCTree.JCMethodDecl>();
		for (MethodUnderTransformation method : methods) {
			if (!method.hasTestAnnotation() && !method.isConstructor() && method.uses(field)) {
				methodsUsingField.add(method.getTree());
			}
		}
		return methodsUsingField;
	}

	/**
	 * The guard lets repeated passes, e.g. through redoTransformationForMethods, add the return
	 * only once per method.
	 */
	private void addReturnStatement(FieldUnderTransformation field, MethodUnderTransformation method) {
		ReturnAddition returnAddition = new ReturnAddition(field.getTree());
		if (!method.hasDoneTransformation(returnAddition)) {
			returnAddition.doTransformation(method.getTree(), treeMaker, nameTable);
			method.addTransformation(returnAddition);
		}

	}

	/**
	 * Guarded like addReturnStatement so accesses are rewritten once per method.
	 */
	private void translateFieldAccesses(FieldUnderTransformation field, MethodUnderTransformation method) {
		FieldAccessTranslation fieldAccessTranslation = new FieldAccessTranslation(field.getTree());
		if (!method.hasDoneTransformation(fieldAccessTranslation)) {
			fieldAccessTranslation.doTransformation(method.getTree(), treeMaker, nameTable);
			method.addTransformation(fieldAccessTranslation);
		}
	}

	/**
	 * Guarded so a method gains the parameter only once across passes.
	 */
	private void addArgumentToMethod(FieldUnderTransformation field, MethodUnderTransformation method) {
		ArgumentAddition argumentAddition = new ArgumentAddition(field.getTree());
		if (!method.hasDoneTransformation(argumentAddition)) {
			argumentAddition.doTransformation(method.getTree(), treeMaker, nameTable);
			method.addTransformation(argumentAddition);
		}
	}

	private void removeFieldDeclaration(ClassUnderTransformation clazz, FieldUnderTransformation fieldToRemove) {
		FieldDeclarationRemoval fieldDeclarationRemoval = new FieldDeclarationRemoval(fieldToRemove.getTree());
		// The declaration is removed only once per class, even if the field is seen again.
		if (!clazz.hasDoneTransformation(fieldDeclarationRemoval)) {
			fieldDeclarationRemoval.doTransformation(clazz.getTree(), this.treeMaker, this.nameTable);
			clazz.addTransformation(fieldDeclarationRemoval);
		}
	}
}
