/*
 * Turns recorded test methods into JExample source. writeTest collects the declaring and running
 * class of each method, then parses and attributes their sources with the system compiler. It
 * registers each file's top-level class and compilation unit in the TransformationModel, and lets
 * the model link superclasses, translate and analyze. Finally it pretty-prints every modified unit
 * under the output folder. The model stays reachable afterwards through getTransformationModel.
 */
package ch.cydarel.junit2jexample.transformation;

import ch.cydarel.junit2jexample.data.TestMethod;
import ch.cydarel.junit2jexample.transformation.model.ClassUnderTransformation;
import ch.cydarel.junit2jexample.transformation.model.TransformationModel;

import com.sun.source.tree.CompilationUnitTree;
import com.sun.source.util.JavacTask;
import com.sun.tools.javac.api.JavacTaskImpl;
import com.sun.tools.javac.tree.JCTree;
import com.sun.tools.javac.tree.Pretty;
import com.sun.tools.javac.tree.TreeMaker;
import com.sun.tools.javac.util.Context;
import com.sun.tools.javac.util.Names;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

/**
 * Reads the sources of the classes that the test methods name, translates them into JExample tests
 * and writes these as {@code <outputDir>/<package path>/<Name>JExample.java}.
 */
public class JExampleTestWriter {

	private final String srcDir;
	private final String outputDir;
	private final List<TestMethod> testMethods;
	private final TransformationModel transformationModel = new TransformationModel();

	/**
	 * @param srcDir the folder that the class names of the test methods are relative to
	 */
	public JExampleTestWriter(String srcDir, String outputDir, List<TestMethod> testMethods) {
		this.srcDir = srcDir;
		this.outputDir = outputDir;
		this.testMethods = testMethods;
	}

	public void writeTest() throws IOException {
		// A linked set keeps first-seen order and drops repeats. A test inherited from an abstract
		// class adds both its declaring class and the subclass it ran in.
		Set<String> classNames = new LinkedHashSet<String>();
		for (TestMethod testMethod : testMethods) {
			classNames.add(testMethod.getDeclaringClassName());
			classNames.add(testMethod.getRunningClassName());
		}
		List<File> sources = new ArrayList<File>();
		for (String className : classNames) {
			// For example, srcDir testUtility and utilityTests.queue.QueueTest give
			// testUtility/utilityTests/queue/QueueTest.java.
			sources.add(new File(srcDir, className.replace('.', File.separatorChar) + ".java"));
		}

		// The translations read the attributed trees, so the sources are parsed and attributed
		// against the class path the tool runs on.
		JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
		StandardJavaFileManager fileManager = compiler.getStandardFileManager(null, null, null);
		JavacTask task = (JavacTask) compiler.getTask(null, fileManager, null,
				Arrays.asList("-proc:none", "-classpath", System.getProperty("java.class.path")), null,
				fileManager.getJavaFileObjectsFromFiles(sources));
		Iterable<? extends CompilationUnitTree> units = task.parse();
		// analyze enters and attributes the trees, which sets the sym read below; after parse
		// alone it is still unset.
		task.analyze();

		Context context = ((JavacTaskImpl) task).getContext();
		TreeMaker treeMaker = TreeMaker.instance(context);
		for (CompilationUnitTree unit : units) {
			for (JCTree def : ((JCTree.JCCompilationUnit) unit).defs) {
				// Only a class whose name matches its file is taken, so other top-level classes in
				// the same file are not registered or translated.
				if (def instanceof JCTree.JCClassDecl
						&& unit.getSourceFile().isNameCompatible(((JCTree.JCClassDecl) def).name.toString(), JavaFileObject.Kind.SOURCE)) {
					String className = ((JCTree.JCClassDecl) def).sym.getQualifiedName().toString();
					transformationModel.classes().put(className, new ClassUnderTransformation((JCTree.JCClassDecl) def, className, treeMaker));
					transformationModel.trees().put(className, (JCTree.JCCompilationUnit) unit);
				}
			}
		}
		// The model steps run in a fixed order: superclasses are set on the registered classes,
		// then the test methods are translated, then the results are analyzed.
		transformationModel.setSuperClasses();
		transformationModel.translateClasses(testMethods, treeMaker, Names.instance(context).table, task.getTypes());
		transformationModel.analyzeClasses();

		for (ClassUnderTransformation clazz : transformationModel.classes().values()) {
			// The file name comes from the class's current name, e.g. QueueTestJExample. The tree,
			// however, is looked up under the original name it was registered with above.
			File file = new File(outputDir, clazz.getClassName().replace('.', File.separatorChar) + ".java");
			file.getParentFile().mkdirs();
			Writer writer = new FileWriter(file);
			transformationModel.trees().get(clazz.getOriginalName()).accept(new Pretty(writer, true));
			writer.close();
		}
		fileManager.close();
	}

	public TransformationModel getTransformationModel() {
		return transformationModel;
	}
}
