/*
 * Judges two statements alike by collecting the subtrees each contains in visit order. It then
 * compares only their count and their node classes position by position, so names and literal
 * values take no part.
 */
package ch.cydarel.junit2jexample.transformation.compare;

import com.sun.tools.javac.tree.JCTree;
import com.sun.tools.javac.tree.JCTree.JCStatement;

import java.util.ArrayList;
import java.util.List;

public class StatementComparor {
	
	private TreeCollector collector = new TreeCollector();
	private List<JCTree> trees;
	private List<JCTree> otherTrees;

	public StatementComparor(JCStatement statement, JCStatement otherStatement) {
		// Both calls share one collector, so each must leave it empty. accept visits the statement
		// directly, so the statement node itself is not listed.
		trees = getTrees(statement);
		otherTrees = getTrees(otherStatement);
	}

	private List<JCTree> getTrees(JCStatement statement) {
		statement.accept(collector);
		// copy, since the collector's list is cleared on reset
		List<JCTree> trees = new ArrayList<>(collector.getTrees());
		collector.reset();
		return trees;
	}

	public boolean statementsEqual() {
		if (trees.size() != otherTrees.size()) {
			return false;
		}
		for (int i = 0; i < trees.size(); i++) {
			JCTree tree = trees.get(i);
			JCTree otherTree = otherTrees.get(i);
			if (!tree.getClass().equals(otherTree.getClass())) {
				return false;
			}
		}
		return true;
	}
	
	private boolean stmtEqual() {
		return false;
	}

}
