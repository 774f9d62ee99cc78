/*
 * Entry point that the launcher starts inside the Javassist Loader. The arguments are the source
 * directory, the output directory and then the test class names, which Class.forName resolves
 * through the loader of this class. run performs the dynamic analysis, rewrites the tests from its
 * result, saves the result and then signals completion through ThreadUtil.
 */
package ch.cydarel.junit2jexample.main;

import ch.cydarel.junit2jexample.data.TestMethod;
import ch.cydarel.junit2jexample.util.ThreadUtil;

import java.io.IOException;
import java.util.List;

/**
 * Main class for program transformation from jUnit to JExample.
 */
public class JUnit2JExampleCore {

    private ProgramTransformation transformation;
    private DynamicAnalysis dynamicAnalysis;

    public JUnit2JExampleCore(String[] args) throws ClassNotFoundException {
    	this.transformation = new ProgramTransformation(args[0], args[1]);
    	this.dynamicAnalysis = new DynamicAnalysis();
    	// Test class names start at index 2 because the first two arguments are directories.
    	for (int i = 2; i < args.length; i++) {
			dynamicAnalysis.add(Class.forName(args[i]));
		}
    }

    public static void main(String... args) throws IOException, ClassNotFoundException {
    	new JUnit2JExampleCore(args).run();
    }

    void run() throws IOException {
    	this.dynamicAnalysis.run();
        // The result is read only after dynamicAnalysis.run, because before that it is empty.
        final List<TestMethod> result = dynamicAnalysis.getResult();
		this.transformation.transformDynamicAnalysisResult(result);
		this.dynamicAnalysis.saveResult();
		ThreadUtil.threadFinished();
    }

}
