package ch.cydarel.junit2jexample.main;

import ch.cydarel.junit2jexample.instrument.ClassTranslator;
import ch.cydarel.junit2jexample.util.ArgumentParser;
import ch.cydarel.junit2jexample.util.Out;

import java.util.List;

import javassist.ClassPool;
import javassist.Loader;

/**
 * Main class for program transformation from jUnit to JExample.
 */
public class JUnit2JExample {
    private static final String J2E_CORE = "ch.cydarel.junit2jexample.main.JUnit2JExampleCore";
	public static void main(String[] args) throws Throwable {
        ArgumentParser argumentParser = new ArgumentParser(args);
        List<String> testClasses = argumentParser.getTestClasses();
        // Layout is [sourceDir, outputDir, testClass...], which is why two extra slots are needed;
        // JUnit2JExampleCore reads these positions.
        String[] otherArguments = new String[testClasses.size() + 2];

        otherArguments[0] = argumentParser.getSourceDir();
        otherArguments[1] = argumentParser.getOutputDir();

        for (int i = 0; i < testClasses.size(); i++) {
            otherArguments[i+2] = testClasses.get(i);
        }
        // The core runs in a javassist Loader, so that ClassTranslator instruments the test classes
        // as they are loaded.
        ClassPool pool = new ClassPool(true);
        for (String entry : argumentParser.getClassPath()) {
            pool.appendClassPath(entry);
        }
        Loader loader = new Loader(pool);
        // Out is shared with the caller, so that Out.verbose() reaches the core.
        loader.delegateLoadingOf(Out.class.getName());
        loader.addTranslator(pool, new ClassTranslator(argumentParser.getPackages(), testClasses));
        loader.run(J2E_CORE, otherArguments);
	}

}
