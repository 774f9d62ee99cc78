/*
 * Saves data to one fixed file, either as a Java-serialized object or as plain text.
 */
package ch.cydarel.junit2jexample.serialization;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Writer;

public class OutputWriter {

	private File saveFile;
	
	
	public OutputWriter(File saveFile) {
		this.saveFile = saveFile;
	}
	
	/**
	 * Each call replaces the file's earlier contents, and the data must be read back with Java
	 * deserialization.
	 */
	public void write(Object toWrite) throws IOException {		
		ObjectOutputStream enc = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(this.saveFile)));
		enc.writeObject(toWrite);
		enc.close();
	}
	
	/**
	 * Chosen over write(Object) whenever the argument's static type is String, and it writes the
	 * text with the platform's default charset.
	 */
	public void write(String toWrite) throws IOException {
		Writer writer = new BufferedWriter(new FileWriter(saveFile));
		writer.write(toWrite);
		writer.close();
	}
}
