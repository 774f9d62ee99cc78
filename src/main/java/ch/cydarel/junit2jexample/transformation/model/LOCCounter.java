package ch.cydarel.junit2jexample.transformation.model;

import com.sun.tools.javac.tree.JCTree;
import com.sun.tools.javac.tree.TreeScanner;

/**
 * Counts the lines of code of each method of a class, as the method prints now.
 */
public class LOCCounter extends TreeScanner {

	private final String className;
	private final StringBuffer result = new StringBuffer();

	public LOCCounter(String className) {
		this.className = className;
	}

	@Override
	public void visitMethodDef(JCTree.JCMethodDecl tree) {
		int linesOfCode = 0;
		for (String line : tree.toString().split("\n")) {
			if (!line.trim().isEmpty()) {
				linesOfCode++;
			}
		}
		result.append(className).append('.').append(tree.name).append(": ").append(linesOfCode).append('\n');
	}

	/**
	 * One line per method, e.g. "pkg.FooTestJExample.testBar: 5".
	 */
	public String getResultAsString() {
		return result.toString();
	}
}
