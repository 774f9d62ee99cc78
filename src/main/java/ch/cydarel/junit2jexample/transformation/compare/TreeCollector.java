/*
 * Records, in visit order, every non-null node a TreeTranslator traversal passes to translate,
 * keeping them until reset clears the list.
 */
package ch.cydarel.junit2jexample.transformation.compare;

import com.sun.tools.javac.tree.JCTree;
import com.sun.tools.javac.tree.TreeTranslator;

import java.util.ArrayList;
import java.util.List;

public class TreeCollector extends TreeTranslator {
	public <T extends JCTree> T translate(T tree) {
		if (tree != null) {
			// Added before descending, so a parent precedes its children.
			trees.add(tree);
		}
		return super.translate(tree);
	};

	private List<JCTree> trees = new ArrayList<>();

	public List<JCTree> getTrees() {
		return trees;
	}
	
	public void reset() {
		trees.clear();
	}
}
