package ch.cydarel.junit2jexample;

/**
 * Constants shared by the analysis and its markers.
 */
public class JUnit2JExampleConstants {

	/**
	 * Folder of the saved result (junit2jexample.txt) and of the .finished marker: the working
	 * directory, which exists wherever the tool is started.
	 */
	public static final String SAVE_FILE_PATH = ".";
}
