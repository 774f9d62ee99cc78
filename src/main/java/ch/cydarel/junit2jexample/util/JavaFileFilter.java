package ch.cydarel.junit2jexample.util;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the Java source files of a folder.
 */
public class JavaFileFilter implements FileFilter {

	@Override
	public boolean accept(File file) {
		return file.isFile() && file.getName().endsWith(".java");
	}
}
