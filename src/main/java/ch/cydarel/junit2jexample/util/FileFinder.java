/*
 * Decides which classes belong to the program being migrated. isSourceClass checks for a compiled
 * .class file under a directory. classToBeInstrumented selects the named test classes or classes
 * under given package prefixes, and rejects a listed test that already runs under JExample.
 */
package ch.cydarel.junit2jexample.util;

import ch.cydarel.junit2jexample.agent.InstrumentationException;

import java.io.File;
import java.util.List;

import javassist.CtClass;

import org.junit.runner.RunWith;

public class FileFinder {
	
	
	
	public static boolean isSourceClass(String className, String sourcePath){
		// For example, "a.b.C" becomes "a/b/C.class" under sourcePath.
		String classFilePath = className.replaceAll("\\.", "\\" + File.separator) + ".class";
		File clazz = new File(sourcePath + File.separator + classFilePath);
		if (clazz.exists()) {
			return true;
		}
		return false;
		
	}
	
	public static boolean classToBeInstrumented(CtClass ctClass, List<String> testClasses, List<String> packages) throws InstrumentationException{
		String classname = ctClass.getName();

		// The test-class check comes first, so a listed test is never matched by package prefix. A
		// listed test already annotated for JExample throws instead of returning.
		if(testClasses.contains(classname)){
			if(testClassIsJExample(ctClass)){
				throw new InstrumentationException("Testclass " + classname + " is already a JExample TestCase");
			}
			return true;
		}else{
			for (String pack : packages) {
				// This is a plain string prefix, so "queue" also matches a class in "queueing".
				if (classname.startsWith(pack)) {
					return true;
				}
			}
		}
		return false;
	}
	
	private static boolean testClassIsJExample(CtClass  ctClass){
		try {
			// Only the first RunWith annotation found decides, and its runner is compared by class
			// name. A ClassNotFoundException while reading annotations is printed and the method
			// falls through to false.
			Object[] annotations = ctClass.getAnnotations();
			for (Object annotation : annotations) {
				if (annotation instanceof org.junit.runner.RunWith) {
					RunWith runWith = (RunWith) annotation;
					System.out.println(runWith.value().getName());
					return runWith.value().getName().equals("ch.cydarel.jexample.JExample");
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

}
