package ch.cydarel.junit2jexample.transformation.translation;

import ch.cydarel.junit2jexample.data.TestMethod;
import ch.cydarel.junit2jexample.transformation.model.ClassUnderTransformation;
import ch.cydarel.junit2jexample.transformation.model.MethodUnderTransformation;
import ch.cydarel.junit2jexample.transformation.type.method.AnnotationAddition;
import ch.cydarel.junit2jexample.transformation.type.method.AnnotationRemoval;
import ch.cydarel.junit2jexample.util.Util;

import com.sun.tools.javac.tree.JCTree;
import com.sun.tools.javac.tree.TreeMaker;
import com.sun.tools.javac.util.ListBuffer;
import com.sun.tools.javac.util.Name;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds the Given annotation value for each test from sortedMethods. Entries are joined by ";"
 * and each is "#name" for the same class or "<DeclaringClass>JExample#name" for another class.
 * Before methods never get one.
 */
public class DependencyTranslation extends Translation {
	
	private final List<TestMethod> sortedMethods;
	private final Map<String, ClassUnderTransformation> classes;

	public DependencyTranslation(TreeMaker treeMaker, Name.Table nameTable, List<TestMethod> sortedMethods, Map<String, ClassUnderTransformation> classes) {
		super(treeMaker, nameTable);
		this.sortedMethods = sortedMethods;
		this.classes = classes;
	}

	@Override
	public void translate(ClassUnderTransformation clazz) {
		for (MethodUnderTransformation method : clazz.methods()) {
			if (method.wasBeforeMethod()) 
				continue;
			// A former after method depends on every test of its class that has no supersets, e.g.
			// "#testA;#testB".
			if (method.wasAfterMethod()) {
				String afterDependencies = getAfterDependencies(clazz.getOriginalName());
				if (afterDependencies.length() > 0) {
					addDependencies(method, afterDependencies);
				}
			} else
			if (method.hasTestAnnotation()) {
				String dependencyString = getDependencyString(method.getOriginalFullyQualifiedName(), 
																Util.getBeforeMethods(clazz),
																clazz);
				if (dependencyString.length() > 0) {
					addDependencies(method, dependencyString);
				}
			}
		}

	}

	/**
	 * Replaces any Given annotation this translation added earlier. The old record is dropped and
	 * its annotation removed before the new one is added, so a method never carries two.
	 */
	private void addDependencies(MethodUnderTransformation method, String dependencies) {
		ListBuffer<JCTree.JCExpression> expressions = new ListBuffer<JCTree.JCExpression>();
		JCTree.JCLiteral literal = treeMaker.Literal(dependencies);
		expressions.append(literal);
		AnnotationAddition annotationAddition = new AnnotationAddition("Given", expressions.toList());
		//have we transformed this annotation already?
		if(method.hasDoneTransformation(annotationAddition)) {
			//remove old transformation
			method.transformations().remove(annotationAddition);
			//undo old transformation
			(new AnnotationRemoval("Given")).doTransformation(method.getTree(), this.treeMaker, this.nameTable);
		} 
		//do transformation
		annotationAddition.doTransformation(method.getTree(), this.treeMaker, this.nameTable);
		// Recorded after applying so a later call can find and undo it.
		method.addTransformation(annotationAddition);
	}

	private String getAfterDependencies(String className) {
		StringBuffer depString = new StringBuffer();
		//need to find all the methods with no supersets in the class as method dependencies
		for (TestMethod testMethod : sortedMethods) {
			if (testMethod.getRunningClassName().equals(className)) {
				if (testMethod.getSupersets().isEmpty()) {
					// The separator goes only between entries, never leading or trailing.
					if (depString.length() > 0)
						depString.append(";");
					depString.append("#");
					depString.append(stripBrackets(testMethod.getTestMethodName()));					
				}
			}
		}
		return depString.toString();
	}


	private String getDependencyString(String methodName, Set<String> beforeMethods, ClassUnderTransformation clazz) {
		List<String> listOfDependencies = getListOfDependencies(methodName, beforeMethods, clazz);
		StringBuffer depString = new StringBuffer();
		for (String dependency : listOfDependencies) {
			if (depString.length() > 0)
				depString.append(";");
			depString.append(dependency);
		}
		return depString.toString();
	}


	/*
	 * returns a list of Strings corresponding to either a method name (in the current class) 
	 * or a fully qualified method name containing some dependencies of the methodName parameter.
	 * 
	 * Also adds the beforeMethods to each dependency list
	 */
	private List<String> getListOfDependencies(String methodName, Set<String> beforeMethods, ClassUnderTransformation clazz) {
		List<String> deps = new ArrayList<String>();
		for (TestMethod testMethod : sortedMethods) {
			//find a match between the method to get dependencies for and the sorted test method name
			if ((methodName + "()").equals(testMethod.getFullyQualifiedTestMethodName())) {
				if (testMethod.getSubsets().isEmpty()) {
					//if it has no dependencies, "" can be added (see the above getDependencyString method)
					//add all before methods as dependencies!
					for (String beforeMethod : beforeMethods) {
						deps.add( "#" + beforeMethod );
					}
				} else {
					//method has dependencies
					//get the dependencies from testMethod.getSubsets()
					for (TestMethod depMethod : testMethod.getSubsets()) {
						// Dependencies on tests that expect an exception are left out.
						if (dependencyExpectsException(depMethod)) {
							continue;
						}
						String dependency = "";
						if (dependencyNeedsClassName(testMethod, depMethod)) {
							//add the current before methods if the dependency is in a different class!
							if (!beforeMethods.isEmpty()) {
								// The current class's before methods are added once for every
								// cross-class dependency, so they can appear more than once.
								for (String beforeMethod : beforeMethods) {
									deps.add( "#" + beforeMethod );
								}
							}
							// e.g. declaring class "pkg.FooTest" with method "bar()" gives
							// "pkg.FooTestJExample#bar".
							dependency += depMethod.getDeclaringClassName() + "JExample";
						}
						dependency += "#" + stripBrackets(depMethod.getTestMethodName());
						deps.add( dependency );
					}
				}
			}
		}
		//use the beforeMethods by default if no dependencies could be found.
		if (deps.isEmpty()) {
			for (String beforeMethod : beforeMethods) {
				deps.add( "#" + beforeMethod );
			}
		}
		return deps;
	}

	private boolean dependencyExpectsException(TestMethod depMethod) {
		// The dependency's declaring class must be a key of classes.
		ClassUnderTransformation clazz = classes.get(depMethod.getDeclaringClassName());
		MethodUnderTransformation method = clazz.getMethod(stripBrackets(depMethod.getTestMethodName()));
		if (method == null) {
			System.err.println();
		}
		return method.expectsException();	
	}

	/*
	 * returns true if the dependency is in another class
	 */
	private boolean dependencyNeedsClassName(TestMethod testMethod, TestMethod depMethod) {
		return !testMethod.getDeclaringClassName().equals(depMethod.getDeclaringClassName());
	}

	/**
	 * The name must contain "(". Everything from the first "(" is cut, e.g. "testAdd()" gives
	 * "testAdd".
	 */
	private String stripBrackets(String testMethodName) {
		return testMethodName.substring(0, testMethodName.indexOf("("));
	}

}
