/*
 * A Javassist Translator that the Loader calls for each class before defining it. It skips
 * interfaces, asks FileFinder whether a class matches the test classes and packages, and hands
 * matching classes to ClassInstrumenter. Failures are printed and reported through
 * ThreadUtil.threadFinished.
 */
package ch.cydarel.junit2jexample.instrument;

import ch.cydarel.junit2jexample.agent.ClassInstrumenter;
import ch.cydarel.junit2jexample.agent.InstrumentationException;
import ch.cydarel.junit2jexample.util.FileFinder;
import ch.cydarel.junit2jexample.util.ThreadUtil;

import java.io.IOException;
import java.util.List;

import javassist.CannotCompileException;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.NotFoundException;
import javassist.Translator;

/**
 * This class defines a simple Javassist translator.
 */
public class ClassTranslator implements Translator {
    private final List<String> packages;
    private ClassInstrumenter classInstrumenter;
	private final List<String> testClasses;

	public ClassTranslator(List<String> packages, List<String> testClasses) {
		this.packages = packages;
		this.testClasses = testClasses;
		this.classInstrumenter = new ClassInstrumenter();
	}

	@Override
	public void start(ClassPool pool) throws NotFoundException,
			CannotCompileException {
		//nothing to do
	}

    @Override
    public void onLoad(ClassPool pool, String classname) throws NotFoundException {
        // pool.get throws NotFoundException if the class is not on the pool's class path, and that
        // exception ends onLoad.
        CtClass ctClass = pool.get(classname);

        if (!ctClass.isInterface()) {
        	try {
				// An InstrumentationException thrown by this check is caught by the outer handler
				// below.
				if (FileFinder.classToBeInstrumented(ctClass, testClasses, packages)) {
					try {
						System.out.println("\nInstrumenting Class: " + classname);
						// Every exception from instrument, InstrumentationException included, goes
						// to the inner handler, which prints the class name with the message.
						classInstrumenter.instrument(ctClass);
					} catch (Exception e) {
						System.out.println("\nInstrumentation of Class " + classname + " failed!: " + e.getMessage());
						ThreadUtil.threadFinished("\nInstrumentation of Class " + classname + " failed!");
					}

				}
			} catch (InstrumentationException e) {
				System.out.println(e.getMessage());
				ThreadUtil.threadFinished(e.getMessage());
			}
        }
        try {
        	// Where the setting junit2jexample.classDir names a folder, every loaded class is written
        	// there, interfaces and skipped classes included; write errors are only printed and
        	// loading goes on.
        	String classDir = System.getProperty("junit2jexample.classDir");
        	if (classDir != null) {
        		ctClass.writeFile(classDir);
        	}
		} catch (CannotCompileException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }

}
