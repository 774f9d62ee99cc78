/*
 * Rewrites a test class's declaration for JExample. It renames the class, rewrites the extends
 * clause when a superclass is linked, and adds RunWith(JExample.class) and
 * Injection(InjectionPolicy.DEEPCOPY). Each step builds a transformation object and applies it to
 * the class tree only if hasDoneTransformation does not already report it. It then records the
 * transformation on the class, so a repeated translate skips steps already applied. The simple
 * names JExample and InjectionPolicy resolve through the imports that TransformationModel adds.
 */
package ch.cydarel.junit2jexample.transformation.translation;

import ch.cydarel.junit2jexample.transformation.model.ClassUnderTransformation;
import ch.cydarel.junit2jexample.transformation.type.classes.ClassAnnotationAddition;
import ch.cydarel.junit2jexample.transformation.type.classes.ClassNameTranslation;
import ch.cydarel.junit2jexample.transformation.type.classes.ExtensionTranslation;
import ch.cydarel.junit2jexample.util.Util;

import com.sun.tools.javac.tree.JCTree;
import com.sun.tools.javac.tree.TreeMaker;
import com.sun.tools.javac.util.List;
import com.sun.tools.javac.util.ListBuffer;
import com.sun.tools.javac.util.Name;

public class ClassDeclarationTranslation extends Translation {

	public ClassDeclarationTranslation(TreeMaker treeMaker, Name.Table nameTable) {
		super(treeMaker, nameTable);
	}

	@Override
	public void translate(ClassUnderTransformation clazz) {
		translateName(clazz);
		// Only a superclass linked by setSuperClasses is rewritten. An extends clause naming a
		// class outside the model stays as written.
		if (clazz.getSuperclass() != null) translateExtension(clazz);
		addAnnotation("RunWith", makeRunWithArguments(), clazz);
		addAnnotation("Injection", makeInjectionArguments(), clazz);
		
	}
	
	/**
	 * The argument list is rebuilt on each call, so whether the annotation is skipped depends on
	 * how hasDoneTransformation matches recorded transformations.
	 */
	private void addAnnotation(String name, List<JCTree.JCExpression> arguments, ClassUnderTransformation clazz) {
		ClassAnnotationAddition classAnnotationAddition = new ClassAnnotationAddition(name, arguments);
		
		if (!clazz.hasDoneTransformation(classAnnotationAddition)) {
			classAnnotationAddition.doTransformation(clazz.getTree(), treeMaker, nameTable);
			clazz.addTransformation(classAnnotationAddition);
		}
	}

	private void translateExtension(ClassUnderTransformation clazz) {
		ExtensionTranslation extensionTranslation = new ExtensionTranslation();
		
		if (!clazz.hasDoneTransformation(extensionTranslation)) {
			extensionTranslation.doTransformation(clazz.getTree(), treeMaker, nameTable);
			clazz.addTransformation(extensionTranslation);
		}
	}

	private void translateName(ClassUnderTransformation clazz) {
		ClassNameTranslation classNameTranslation = new ClassNameTranslation();
		
		if (!clazz.hasDoneTransformation(classNameTranslation)) {
			classNameTranslation.doTransformation(clazz.getTree(), treeMaker, nameTable);
			clazz.addTransformation(classNameTranslation);
		}
	}
	
	private List<JCTree.JCExpression> makeRunWithArguments() {
		JCTree.JCIdent classIdent = treeMaker.Ident(nameTable.fromString("JExample"));
		// names._class is the name "class", so this builds the expression JExample.class.
		JCTree.JCFieldAccess jexampleClass = treeMaker.Select(classIdent, nameTable.names._class);
		ListBuffer<JCTree.JCExpression> expressions = new ListBuffer<JCTree.JCExpression>();
		expressions.append(jexampleClass);
		return expressions.toList();
	}
	
	private List<JCTree.JCExpression> makeInjectionArguments() {
		// Builds the expression InjectionPolicy.DEEPCOPY as the single annotation argument.
		JCTree.JCFieldAccess arg = Util.getFieldAccess(treeMaker, nameTable, "InjectionPolicy", "DEEPCOPY");
		ListBuffer<JCTree.JCExpression> expressions = new ListBuffer<JCTree.JCExpression>();
		expressions.append(arg);
		return expressions.toList();
	}
	
}
