/*
 * Builds javac trees by hand with a TreeMaker and a name table taken from one compiler task's
 * context. It then checks StatementComparor on pairs of variable declarations that share a name.
 * Both tests carry @Ignore, so JUnit skips them.
 */
package ch.cydarel.junit2jexample.transformation.compare;

import com.sun.source.util.JavacTask;
import com.sun.tools.javac.api.JavacTaskImpl;
import com.sun.tools.javac.tree.JCTree.JCIdent;
import com.sun.tools.javac.tree.JCTree.JCLiteral;
import com.sun.tools.javac.tree.JCTree.JCVariableDecl;
import com.sun.tools.javac.tree.TreeMaker;
import com.sun.tools.javac.util.Context;
import com.sun.tools.javac.util.Name.Table;
import com.sun.tools.javac.util.Names;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Ignore;
import org.junit.Test;

public class StatementComparorTest {

	private static TreeMaker treeMaker;
	private static Table nameTable;

	@BeforeClass
	public static void beforeClass() {
		// One task serves all tests, so the maker and the names belong to the same context.
		JavacTask task = getJavacTask();
		treeMaker = getTreeMaker(task);
		nameTable = getNameTable(task);
	}
	
	@Ignore
	@Test
	public void testVariableDeclWithSameTypeDifferentValue() {
		// The two declarations differ only in their initializer literal, and they even share the
		// same stringType node.
		JCLiteral aStringLiteral = treeMaker.Literal("aString");
		JCLiteral anotherStringLiteral = treeMaker.Literal("anotherString");
		
		JCIdent stringType = treeMaker.Ident(nameTable.fromString("String"));
		JCVariableDecl aStringVarDef = treeMaker.VarDef(treeMaker.Modifiers(0L),
				nameTable.fromString("aVar"), stringType, aStringLiteral);
		JCVariableDecl anotherStringVarDef = treeMaker.VarDef(treeMaker.Modifiers(0L),
				nameTable.fromString("aVar"), stringType, anotherStringLiteral);
		
		Assert.assertTrue(new StatementComparor(aStringVarDef, anotherStringVarDef).statementsEqual());
	}
	
	@Ignore
	@Test
	public void testVarDecWithDifferentType() {
		JCLiteral aStringLiteral = treeMaker.Literal("aString");
		JCLiteral anotherStringLiteral = treeMaker.Literal("anotherString");
		
		// Here the declared types are both plain identifiers, Object and String, and the literals
		// differ too.
		JCVariableDecl aVarDef = treeMaker.VarDef(treeMaker.Modifiers(0L),
				nameTable.fromString("aVar"), treeMaker.Ident(nameTable.fromString("Object")), aStringLiteral);
		JCVariableDecl anotherVarDef = treeMaker.VarDef(treeMaker.Modifiers(0L),
				nameTable.fromString("aVar"), treeMaker.Ident(nameTable.fromString("String")), anotherStringLiteral);
		
		Assert.assertFalse(new StatementComparor(aVarDef, anotherVarDef).statementsEqual());
	}

	private static Table getNameTable(JavacTask task) {
		Context context = ((JavacTaskImpl) task).getContext();
		return Names.instance(context).table;
	}
	
	private static TreeMaker getTreeMaker(JavacTask task) {
		Context context = ((JavacTaskImpl) task).getContext();
		return TreeMaker.instance(context);
	}

	private static JavacTask getJavacTask() {
		JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
		// With every argument null there are no sources or options, and the task exists only to
		// reach its Context. The casts in the helpers rely on the system compiler being javac.
		return (JavacTask) compiler.getTask(null, null, null, null, null, null);
	}

}
