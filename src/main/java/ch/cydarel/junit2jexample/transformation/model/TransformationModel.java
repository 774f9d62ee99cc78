/*
 * Holds the classes being turned from JUnit tests into JExample tests, keyed by name, together
 * with their parsed compilation units, and drives their translation and analysis. Callers fill
 * classes() and trees(), call setSuperClasses to link each class to a known superclass, and then
 * call translateClasses. translateClasses creates one instance of each translation, shares it
 * across all classes, and applies the translations class by class, always handling a superclass
 * before its subclasses. analyzeClasses must run after translateClasses, because it reads counts
 * from the method body translation created there.
 */
package ch.cydarel.junit2jexample.transformation.model;

import ch.cydarel.junit2jexample.data.TestMethod;
import ch.cydarel.junit2jexample.serialization.OutputWriter;
import ch.cydarel.junit2jexample.transformation.translation.BeforeAfterTranslation;
import ch.cydarel.junit2jexample.transformation.translation.ClassDeclarationTranslation;
import ch.cydarel.junit2jexample.transformation.translation.DependencyOrganization;
import ch.cydarel.junit2jexample.transformation.translation.DependencyTranslation;
import ch.cydarel.junit2jexample.transformation.translation.ImportAddition;
import ch.cydarel.junit2jexample.transformation.translation.ImportRemoval;
import ch.cydarel.junit2jexample.transformation.translation.InstanceVariableTranslation;
import ch.cydarel.junit2jexample.transformation.translation.MethodBodyTranslation;
import ch.cydarel.junit2jexample.util.Out;

import com.sun.tools.javac.tree.JCTree;
import com.sun.tools.javac.tree.TreeMaker;
import com.sun.tools.javac.util.Name;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.lang.model.util.Types;

public class TransformationModel {
	
	/**
	 * Keyed by qualified class name, which is how setSuperClasses looks superclasses up. The same
	 * map object is handed to the dependency translations, so they see every class registered
	 * here.
	 */
	private Map<String, ClassUnderTransformation> classes = new HashMap<String, ClassUnderTransformation>();
	
	/**
	 * Keyed by each class's original name, as read through getOriginalName. A class without an
	 * entry here gets no import changes.
	 */
	private Map<String, JCTree.JCCompilationUnit> trees = new HashMap<String, JCTree.JCCompilationUnit>();
	
	// Translations shared by all classes
	private BeforeAfterTranslation beforeAfterTranslation;
	/**
	 * These fields stay null until initializeTranslations runs, so translating or analysing before
	 * translateClasses fails with a NullPointerException.
	 */
	private ImportRemoval importRemoval;
	private ImportAddition importAddition;
	private ClassDeclarationTranslation classDeclarationTranslation;
	private DependencyTranslation dependencyTranslation;
	private MethodBodyTranslation methodBodyTranslation;
	private InstanceVariableTranslation instanceVariableTranslation;
	private DependencyOrganization dependencyOrganisation;
	
	
	/**
	 * Returns the live map rather than a copy, so callers register classes directly through it.
	 */
	public Map<String, ClassUnderTransformation> classes() {
		return classes;
	}
	
	public Map<String, JCTree.JCCompilationUnit> trees() {
		return trees;
	}

	/**
	 * Links each class that has no superclass yet to the class named in its extends clause, if
	 * its qualified name is a key in classes. Unknown superclasses stay null, and such a class is
	 * translated without superclass handling.
	 */
	public void setSuperClasses() {
		for (ClassUnderTransformation clazz : classes.values()) {
			// Classes that already have a superclass are skipped, so a repeated call only links
			// classes that are still unlinked.
			if (clazz.getSuperclass() == null) {
				JCTree.JCClassDecl classDecl = clazz.getTree();
				JCTree extending = classDecl.extending;
				// A null type, as on a tree that was never attributed, leaves the class without a
				// superclass.
				if (extending != null && extending.type != null) {
					// classes is keyed by qualified name, so the attributed type names the key; for a
					// generic superclass such as Base<T>, that is the name of Base.
					ClassUnderTransformation superClass = classes.get(extending.type.tsym.getQualifiedName().toString());
					if (superClass != null) {
						clazz.setSuperclass(superClass);
					}
				}
			}
		}
	}
	
	
	/**
	 * The translations are rebuilt on each call. HashMap order is arbitrary, but translateClass
	 * recurses into the superclass first, and its translated flag stops any class from being done
	 * twice.
	 */
	public void translateClasses(List<TestMethod> sortedMethods, TreeMaker treeMaker, Name.Table nameTable, Types types) {
		initializeTranslations(sortedMethods, treeMaker, nameTable, types);
		
		for (ClassUnderTransformation clazz : classes().values()) {
			translateClass(clazz, treeMaker, nameTable);
		}
	}

	/**
	 * Writes LOCPerMethod.txt, DependenciesPerMethod.dot and NofMethodBodiesTranslated.txt to the
	 * working directory. If writing a file fails, its content is printed to standard output
	 * instead.
	 */
	public void analyzeClasses() {
		writeLOCPerMethod();
		writeDependenciesPerMethod();
		writeNofMethodBodyTranslations();
	}
	
	private void writeNofMethodBodyTranslations() {
		int nofMethodBodiesTranslated = methodBodyTranslation.getNofMethodBodiesTranslated();
		int totalNofMethodsWithDependencies = methodBodyTranslation.getTotalNofMethodsWithDependencies();
		try {
			// For example, 3 bodies translated out of 5 methods with dependencies gives "3 out of
			// 5".
			writeAnalysisToFile(nofMethodBodiesTranslated + " out of " + totalNofMethodsWithDependencies, "NofMethodBodiesTranslated.txt");
		} catch (IOException e) {
			System.err.println("Writing dependencies per method to file failed. Find result below:");
			System.out.println(nofMethodBodiesTranslated + " out of " + totalNofMethodsWithDependencies);
		}
	}
	
	/**
	 * Builds a Graphviz digraph with one node for each test method that has no dependencies and
	 * one edge for each dependency. A node id is the class name with dots turned into underscores,
	 * then an underscore, then the method name without "()".
	 */
	private void writeDependenciesPerMethod() {
		StringBuffer buffer = new StringBuffer("digraph G {\n");
		// The blank label draws every node as an empty box. rankdir=BT draws edges from bottom to
		// top.
		buffer.append("node[label=\" \";shape=box];\n");
		buffer.append("graph[rankdir=BT;size=\"10,10\"];\n");
		for (ClassUnderTransformation clazz : classes.values()) {
			for (MethodUnderTransformation method : clazz.methods()) {
				// Only test methods appear in the graph. Setup methods and other helpers are left
				// out.
				if (method.hasTestAnnotation()) {
					List<String> dependencies = method.getDependencies();
					if (dependencies.isEmpty()) {
						buffer.append(clazz.getClassName().replace('.', '_'));
						buffer.append('_');
						buffer.append(method.getName().replace("()", ""));
						buffer.append(";");
						buffer.append('\n');
					} else {
						for (String dependency : dependencies) {
							buffer.append(clazz.getClassName().replace('.', '_'));
							buffer.append('_');
							buffer.append(method.getName().replace("()", ""));
							buffer.append(" -> ");
							
							// A dependency has the form Class#method, with an empty Class part for
							// the same class. For example, in class a.b.StackTest, testPush
							// depending on "#testEmpty()" becomes "_testEmpty()". Because that
							// starts with "_", it is prefixed with the class name, giving the edge
							// a_b_StackTest_testPush -> a_b_StackTest_testEmpty.
							dependency = dependency.replace('#', '_');
							if (dependency.startsWith("_")) {
								buffer.append(clazz.getClassName().replace('.', '_'));
							}
							
							buffer.append(dependency.replace("()", ""));
							buffer.append(';');
							buffer.append('\n');
						}
					}
				}
			}
		}
		buffer.append("}");
		
		try {
			writeAnalysisToFile(buffer.toString(), "DependenciesPerMethod.dot");
		} catch (IOException e) {
			System.err.println("Writing dependencies per method to file failed. Find result below:");
			System.out.println(buffer.toString());
		}
	}

	private void writeLOCPerMethod() {
		StringBuffer buffer = new StringBuffer();
		for (ClassUnderTransformation clazz : classes.values()) {	
			// Each class gets its own counter visitor, and the per-class results are concatenated
			// in map order.
			LOCCounter counter = new LOCCounter(clazz.getClassName());
			clazz.getTree().accept(counter);
			buffer.append(counter.getResultAsString());
		}
		try {
			writeAnalysisToFile(buffer.toString(), "LOCPerMethod.txt");
		} catch (IOException e) {
			System.err.println("Writing LOC per method to file failed. Find result below:");
			System.out.println(buffer.toString());
		}
	}

	
	private void writeAnalysisToFile(String resultAsString, String filename) throws IOException {
		// A relative path, so the file lands in the working directory.
		File saveFile = new File(filename);
		OutputWriter writer = new OutputWriter(saveFile);
		writer.write(resultAsString);
	}
	
	private void translateClass(ClassUnderTransformation clazz, TreeMaker treeMaker, Name.Table nameTable) {
		// A superclass reached both through recursion and through the outer loop is translated
		// only once.
		if (clazz.isTranslated()) return;
		
		ClassUnderTransformation superclass = clazz.getSuperclass();
		if (superclass != null) {
			// The superclass is fully translated before doTransformationsOfSuperclass runs on this
			// class.
			translateClass(superclass, treeMaker, nameTable);
			clazz.doTransformationsOfSuperclass(treeMaker, nameTable);
		}
		
		// Imports are organized first because both steps depend on the superclass link as it
		// stands here.
		organizeImports(clazz);
		
		beforeAfterTranslation.translate(clazz);
		classDeclarationTranslation.translate(clazz);
		
		dependencyTranslation.translate(clazz);
		
		// If the class is still abstract, but has a setup method that was implemented by a subclass,
		// add an instance variable for the subclass's class under test
		if (!clazz.isAbstract() || clazz.hasImplementedSetupMethod()) {
			instanceVariableTranslation.translate(clazz);
		}
		
		methodBodyTranslation.translate(clazz);
		// This step reorders each Given dependency list to follow the method's parameter types, so
		// it runs after all other translations.
		dependencyOrganisation.translate(clazz);

		// The flag is set only after every step has finished, so a class left half done would be
		// retried.
		clazz.setTranslated(true);
		
		Out.put(trees().get(clazz.getOriginalName()));
	}

	private void organizeImports(ClassUnderTransformation clazz) {
		JCTree.JCCompilationUnit compilationUnit = trees.get(clazz.getOriginalName());
		// A class with no compilation unit keeps its imports untouched.
		if (compilationUnit != null) {
			removeUnusedImports(compilationUnit, clazz.getSuperclass());
			addNewImports(compilationUnit, clazz.getSuperclass());
		}
	}
	
	/**
	 * All translations share the same TreeMaker and name table. The two dependency translations
	 * also receive the live classes map so they can resolve other classes.
	 */
	private void initializeTranslations(List<TestMethod> sortedMethods, TreeMaker treeMaker, Name.Table nameTable, Types types) {
		importRemoval = new ImportRemoval();
		importAddition = new ImportAddition(treeMaker, nameTable);
		beforeAfterTranslation = new BeforeAfterTranslation(treeMaker, nameTable);
		classDeclarationTranslation = new ClassDeclarationTranslation(treeMaker, nameTable);
		dependencyTranslation = new DependencyTranslation(treeMaker, nameTable, sortedMethods, classes);
		methodBodyTranslation = new MethodBodyTranslation(treeMaker, nameTable);
		instanceVariableTranslation = new InstanceVariableTranslation(treeMaker, nameTable, types);
		dependencyOrganisation = new DependencyOrganization(treeMaker, nameTable, classes);
	}
	
	private void addNewImports(JCTree.JCCompilationUnit compilationUnit, ClassUnderTransformation superclass) {
		// These imports back the annotations that the class declaration and Before/After
		// translations add, such as RunWith(JExample.class) and
		// Injection(InjectionPolicy.DEEPCOPY).
		importAddition.add(new String[] {"ch", "cydarel", "jexample", "JExample"}, false, compilationUnit);
		importAddition.add(new String[] {"ch", "cydarel", "jexample", "Injection"}, false, compilationUnit);
		importAddition.add(new String[] {"ch", "cydarel", "jexample", "InjectionPolicy"}, false, compilationUnit);
		importAddition.add(new String[] {"ch", "cydarel", "jexample", "Given"}, false, compilationUnit);
		importAddition.add(new String[] {"org", "junit", "runner", "RunWith"}, false, compilationUnit);
		// If there is a superclass, we need to import it
		if (superclass != null) {
			// split takes a regex, hence the escaped dot. For example, "a.b.Base" becomes {"a",
			// "b", "Base"}.
			importAddition.add(superclass.getClassName().split("\\."), false, compilationUnit);
		}
	}

	private void removeUnusedImports(JCTree.JCCompilationUnit compilationUnit, ClassUnderTransformation superclass) {
		// Before and After imports become unused once BeforeAfterTranslation replaces those
		// annotations with Test.
		importRemoval.remove("org.junit.Before", compilationUnit);
		importRemoval.remove("org.junit.After", compilationUnit);
		// The superclass import is removed here and added again in addNewImports under its translated name.
		if (superclass != null) {
			importRemoval.remove(superclass.getOriginalName(), compilationUnit);
		}
	}
	
}
