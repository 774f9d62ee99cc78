/*
 * Reads the saved test methods back from a file written with Java serialization. read takes the
 * single first object, casts it unchecked to a list of TestMethod and closes the stream.
 */
package ch.cydarel.junit2jexample.serialization;

import ch.cydarel.junit2jexample.data.TestMethod;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

/**
 * Reads back the list of test methods that OutputWriter saved.
 */
public class InputReader {

	private File saveFile;

	public InputReader(File saveFile) {
		this.saveFile = saveFile;
	}

	@SuppressWarnings("unchecked")
	public List<TestMethod> read() throws IOException, ClassNotFoundException {
		ObjectInputStream dec = new ObjectInputStream(new BufferedInputStream(new FileInputStream(saveFile)));
		List<TestMethod> testMethods = (List<TestMethod>) dec.readObject();
		dec.close();
		return testMethods;
	}
}
