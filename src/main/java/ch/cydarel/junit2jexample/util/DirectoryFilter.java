package ch.cydarel.junit2jexample.util;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the sub-folders of a folder.
 */
public class DirectoryFilter implements FileFilter {

	@Override
	public boolean accept(File file) {
		return file.isDirectory();
	}
}
