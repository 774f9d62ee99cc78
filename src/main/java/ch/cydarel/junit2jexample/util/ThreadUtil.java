/*
 * Signals the end of a run by writing a ".finished" marker file into SAVE_FILE_PATH, empty on
 * success and holding the message on failure. Any IOException while writing is printed, not
 * propagated.
 */
package ch.cydarel.junit2jexample.util;

import ch.cydarel.junit2jexample.JUnit2JExampleConstants;
import ch.cydarel.junit2jexample.serialization.OutputWriter;

import java.io.File;
import java.io.IOException;

public class ThreadUtil {
	
	public static void threadFinished() throws IOException {
		writeFile("");
	}

	public static void threadFinished(String failureMsg) {
		// The marker is written before the current thread is stopped, so it exists even though
		// this call does not return normally.
		writeFile(failureMsg);
		Thread.currentThread().stop();
	}
	
	private static void writeFile(String failureMsg){
		File file = new File(JUnit2JExampleConstants.SAVE_FILE_PATH + File.separator + ".finished");
		try {
			file.createNewFile();
			OutputWriter writer = new OutputWriter(file) ;
			writer.write(failureMsg);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	

}
