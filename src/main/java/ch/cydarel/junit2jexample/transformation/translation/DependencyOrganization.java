package ch.cydarel.junit2jexample.transformation.translation;

import ch.cydarel.junit2jexample.transformation.model.ClassUnderTransformation;
import ch.cydarel.junit2jexample.transformation.model.MethodUnderTransformation;
import ch.cydarel.junit2jexample.transformation.type.method.AnnotationAddition;
import ch.cydarel.junit2jexample.transformation.type.method.AnnotationRemoval;

import com.sun.tools.javac.tree.JCTree;
import com.sun.tools.javac.tree.TreeMaker;
import com.sun.tools.javac.util.List;
import com.sun.tools.javac.util.ListBuffer;
import com.sun.tools.javac.util.Name;

import java.util.ArrayList;
import java.util.Map;

public class DependencyOrganization extends Translation {

	private final Map<String, ClassUnderTransformation> classes;
	
	public DependencyOrganization(TreeMaker treeMaker, Name.Table nameTable, Map<String, ClassUnderTransformation> classes) {
		super(treeMaker, nameTable);
		this.classes = classes;
	}

	@Override
	public void translate(ClassUnderTransformation clazz) {
		for (MethodUnderTransformation method : clazz.methods()) {
			// Methods without parameters keep their dependency order unchanged.
			if (method.hasGivenAnnotation() && method.hasParameter()) {
				String organizedDependencies = organizeDependencies(method, clazz);
				exchangeGivenAnnotation(method, organizedDependencies);
			}
		}

	}

	private void exchangeGivenAnnotation(MethodUnderTransformation method, String organizedDependencies) {
		// The old @Given is removed first so the method ends up with a single @Given carrying the
		// reordered string.
		new AnnotationRemoval("Given").doTransformation(method.getTree(), treeMaker, nameTable);
		JCTree.JCLiteral dependencies = treeMaker.Literal(organizedDependencies);
		ListBuffer<JCTree.JCExpression> args = new ListBuffer<JCTree.JCExpression>();
		args.append(dependencies);
		AnnotationAddition annotationAddition = new AnnotationAddition("Given", args.toList());
		// Dropping any earlier recorded Given addition keeps only the newest one in the method's
		// transformations.
		method.transformations().remove(annotationAddition);
		method.addTransformation(annotationAddition);
		
		annotationAddition.doTransformation(method.getTree(), treeMaker, nameTable);
	}

	private String organizeDependencies(MethodUnderTransformation method, ClassUnderTransformation clazz) {
		List<JCTree.JCVariableDecl> parameters = method.getParameters();
		java.util.List<String> dependencies = method.getDependencies();
		java.util.List<String> dependenciesCopy = new ArrayList<String>(dependencies);
		
		StringBuffer newDependencyString = new StringBuffer();
		// Each parameter takes the first dependency whose method returns the parameter's type,
		// then moves to the next parameter. With parameters (Stack s, int n) and dependencies
		// "#size()" returning int and "#push()" returning Stack, the result is "#push();#size()".
		paramLoop: for (JCTree.JCVariableDecl param : parameters) {
			// Only dependencies that no earlier parameter took are searched.
			for (String dependency : dependenciesCopy) {
				// Dependencies have the form "Class#method()". The assert only runs when
				// assertions are enabled.
				String[] depParts = dependency.split("#");
				assert depParts.length == 2;
				
				String dependencyName = depParts[1];
				
				// value of dependency can be the empty string, in which case the corresponding method is
				// located in the current class
				ClassUnderTransformation declaringClass;
				if (depParts[0].length() == 0) {
					declaringClass = clazz;
				} else {
					// another class is named as translated, "<DeclaringClass>JExample"
					declaringClass = classes.get(depParts[0].substring(0, depParts[0].length() - "JExample".length()));
				}

				// Methods are looked up by bare name, so "push()" is searched as "push", in the
				// declaring class and then among the methods it inherits.
				MethodUnderTransformation dependencyMethod = declaringClass.getMethod(stripBrackets(dependencyName));
				if (dependencyMethod == null) {
					dependencyMethod = declaringClass.getInheritedMethod(stripBrackets(dependencyName));
				}
				if (dependencyMethod != null && dependencyReturnsParamType(param, dependencyMethod)) {
					if (newDependencyString.length() > 0) {
						newDependencyString.append(";");
					}
					newDependencyString.append(dependency);
					// The matched dependency is removed from the copy so that neither a later
					// parameter nor the trailing loop takes it again.
					dependenciesCopy.remove(dependency);
					continue paramLoop;
				}
			}
		}
		
		for (String dependency : dependenciesCopy) {
			if (newDependencyString.length() > 0) {
				newDependencyString.append(";");
			}
			newDependencyString.append(dependency);
		}
		
		return newDependencyString.toString();
	}

	private boolean dependencyReturnsParamType(JCTree.JCVariableDecl param, MethodUnderTransformation dependency) {
		try {
			// Types are compared by their source text, e.g. "Stack".
			return param.vartype.toString().equals(dependency.getTree().restype.toString());
		} catch (Exception e) {
			// any failure while comparing counts as a mismatch
			return false;
		}
	}

	/**
	 * Cuts at the first '(', so "push()" becomes "push". A name without '(' is returned unchanged.
	 */
	private String stripBrackets(String testMethodName) {
		int indexOf = testMethodName.indexOf("(");
		if (indexOf >= 0) return testMethodName.substring(0, indexOf);
		return testMethodName;
	}

}
