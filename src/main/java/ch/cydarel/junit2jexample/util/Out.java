/*
 * Global switch for diagnostic printing: put writes to standard output only between a call to
 * verbose() and a later silent(), and is off at start.
 */
package ch.cydarel.junit2jexample.util;

public class Out {

	private static boolean VERBOSE = false;

	public static void verbose() {
		VERBOSE = true;
	}

	public static void silent() {
		VERBOSE = false;
	}

	public static void put(Object object) {
		if (VERBOSE) {
			System.out.println(object);
		}
	}

}
