/*
 * Turns command-line options into the list of test class names, the source directory and the
 * output directory for a run, and records the JVM class path. The constructor first parses the
 * options. That fills srcDir, outputDir and testString and then resolves the tests from the file
 * system; only after that is the class path split. Test names are derived from file paths relative
 * to srcDir, so srcDir must already be set, with its trailing separator, when populateTests runs.
 */
package ch.cydarel.junit2jexample.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class ArgumentParser {
	private List<String> classPath;
	private List<String> tests;
	private List<String> packages;
	private String srcDir;
	private String outputDir;
	private String testString;
	
	public ArgumentParser(String... args){
		parseArgs(args);
		populateClassPath();
	}

	private void parseArgs(String[] args) {
		boolean recursive = false;		
		// A flag that takes a value reads the next element by pre-incrementing i, so the loop
		// never treats that value as a flag. Unrecognised entries are ignored. A value flag given
		// as the last element throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < args.length; i++) {
			String entry = args[i];
			if("--testClass".equals(entry) || "-t".equals(entry)){
				testString = args[++i];
			}else if("--sources".equals(entry) || "-s".equals(entry)){
				srcDir = appendFileSeparator(args[++i]);	
			}else if("--outputDir".equals(entry) || "-o".equals(entry)){
				outputDir = appendFileSeparator(args[++i]);
			}else if("-r".equals(entry)){
				recursive = true;
			}
		}
		// With no --outputDir, results go back into the source directory.
		if(outputDir == null){
			outputDir = srcDir;
		}
		populateTests(recursive);
	}

	private List<String> extractPackages(String packagesString){
		String[] packagesArray = packagesString.split(":");
		return Arrays.asList(packagesArray);
	}

	/**
	 * A trailing separator lets callers concatenate package paths directly and makes
	 * srcDir.length() a clean prefix offset; for example "src" becomes "src/", while "src/" is
	 * returned unchanged.
	 */
	private String appendFileSeparator(String string) {
		if(string.endsWith(File.separator)){
			return string;
		}
		return string + File.separator;
	}

	private void createEntireSourceDir() {
		StringBuffer srcDirBuffer = new StringBuffer(srcDir);
		String[] pathParts = tests.get(0).split("\\.");
		for(int i = 0; i < pathParts.length -1; i++){
			srcDirBuffer.append(pathParts[i]);
			srcDirBuffer.append(File.separator);
		}
		srcDir = srcDirBuffer.toString();
	}

	private void populateTests(boolean recursive) {
		tests = new ArrayList<String>();
		// The dotted name becomes a path under srcDir; for example "testUtility/" with "a.b.C"
		// gives "testUtility/a/b/C", which is tried first as a .java file and then as a directory.
		tests.addAll(getTestsInPackage(srcDir + testString.replace('.', File.separatorChar), recursive));
	}

	private Collection<? extends String> getTestsInPackage(String packagePath, boolean recursive) {
		List<String> tests = new ArrayList<String>();
		// A matching .java file wins and yields one test. Otherwise the directory's .java files
		// are added, plus those of subdirectories when recursive. A path that exists as neither
		// throws IllegalArgumentException.
		File javaFile = new File(packagePath + ".java"); 
		if(!javaFile.exists()){
			File dir = new File(packagePath);
			if(dir.exists()){
				for(File file : dir.listFiles(new JavaFileFilter())){
					tests.add(getQualifiedTestName(file.getPath()));
				}
				if(recursive){
					for(File subDir : dir.listFiles(new DirectoryFilter())){
						tests.addAll(getTestsInPackage(subDir.getPath() + File.separator, recursive));
					}
				}
			}else{
				throw new IllegalArgumentException("The specified test(s) in " + dir + " could not be found.");
			}
		}else{
			tests.add(getQualifiedTestName(packagePath));
		}
		return tests;
	}

	private String getQualifiedTestName(String javaFileName) {
		// The path must begin with srcDir. For srcDir "testUtility/" and
		// "testUtility/utilityTests/QueueTest.java", start is 12, the cut ends before ".java",
		// leaving "utilityTests/QueueTest", which becomes "utilityTests.QueueTest".
		int start = srcDir.length();
		int end = (javaFileName.indexOf(".java") >= 0) ? javaFileName.indexOf(".java") : javaFileName.length();
		javaFileName = javaFileName.substring(start, end);
		return javaFileName.replaceAll("\\" + File.separator, "\\.");
	}

	public List<String> getClassPath() {
		return classPath;
	}
	
	private void populateClassPath(){
		String classPath = System.getProperty("java.class.path");
		this.classPath = new ArrayList<String>();
		// Entries are split on the platform's path separator, keeping their order.
		for(String entry : classPath.split(System.getProperty("path.separator"))){
			this.classPath.add(entry);
		}
	}

	public List<String> getPackages() {
		if(packages == null){
			packages = new ArrayList<String>();
		}
		return packages;
	}

	public List<String> getTestClasses() {
		return tests;
	}

	public String getSourceDir() {
		return srcDir;
	}

	public String getOutputDir() {
		return outputDir;
	}
}
