/*
 * Prints a list of test methods as a staircase, each one indented one tab deeper than the one
 * before and joined to it by connector lines.
 */
package ch.cydarel.junit2jexample.util;

import ch.cydarel.junit2jexample.data.TestMethod;

import java.util.List;

public class OutPrinter {
	
	public static void printDependenceis(List<TestMethod> methods){
		StringBuffer buffer = new StringBuffer();
		if(methods.isEmpty()){
			return;
		}
		// The first method is printed with an empty indent and no connector.
		buffer.append(methods.get(0).prettyPrint(new StringBuffer()) + "\n");
		for (int i = 1; i < methods.size(); i++) {
			StringBuffer tabs = new StringBuffer();
			// Method i gets i tabs; for example, the second method (i = 1) gets one tab, two "|"
			// lines and a "-- " prefix.
			for (int j = 0; j < i; j++) {
				tabs.append("\t");
			}
			buffer.append(tabs);
			buffer.append('|');
			buffer.append("\n");
			buffer.append(tabs);
			buffer.append('|');
			buffer.append("\n");
			buffer.append(tabs);
			buffer.append("-- ");
			buffer.append(methods.get(i).prettyPrint(tabs));
			buffer.append("\n");
		}
		System.out.println(buffer);
	}

}
