/*
 * Helpers for the transformation step: gathering a class's setup method names from CoverageData,
 * keyed by the class's original name, and building javac trees for dotted names.
 */
package ch.cydarel.junit2jexample.util;

import ch.cydarel.junit2jexample.data.CoverageData;
import ch.cydarel.junit2jexample.transformation.model.ClassUnderTransformation;

import com.sun.tools.javac.tree.JCTree.JCExpression;
import com.sun.tools.javac.tree.JCTree.JCFieldAccess;
import com.sun.tools.javac.tree.TreeMaker;
import com.sun.tools.javac.util.Name;

import java.util.Set;

public class Util {

	public static Set<String> getBeforeMethods(ClassUnderTransformation clazz) {
		// The result is the union of declared and running befores, with duplicates collapsing
		// because it is a Set.
		Set<String> beforeMethods = getDeclaringBeforeMethods(clazz);
		beforeMethods.addAll(getRunningBefores(clazz));
		return beforeMethods;
	}

	private static Set<String> getRunningBefores(ClassUnderTransformation clazz) {
		return CoverageData.getInstance().getRunningBefores(clazz.getOriginalName());
	}

	private static Set<String> getDeclaringBeforeMethods(ClassUnderTransformation clazz) {
		return CoverageData.getInstance().getDeclaringBefores(clazz.getOriginalName());
	}

	public static JCFieldAccess getFieldAccess(TreeMaker treeMaker, Name.Table nameTable, String... parts) {
		// At least two parts are needed because a single part yields a bare identifier, not a
		// field access, and the cast would fail. "a.b.c" is built as Select(Select(Ident(a), b),
		// c).
		assert (parts.length >= 2);
		JCExpression expr = treeMaker.Ident(nameTable.fromString(parts[0]));
		for(int i = 1; i < parts.length;i++){
			expr = treeMaker.Select(expr, nameTable.fromString(parts[i]));
		}
		return (JCFieldAccess) expr;
	}
}
