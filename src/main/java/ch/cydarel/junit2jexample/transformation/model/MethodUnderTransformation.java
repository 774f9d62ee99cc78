package ch.cydarel.junit2jexample.transformation.model;

import ch.cydarel.junit2jexample.transformation.type.method.MethodTransformation;

import com.sun.tools.javac.code.Flags;
import com.sun.tools.javac.code.Symbol;
import com.sun.tools.javac.tree.JCTree;
import com.sun.tools.javac.tree.TreeCopier;
import com.sun.tools.javac.tree.TreeInfo;
import com.sun.tools.javac.tree.TreeMaker;
import com.sun.tools.javac.tree.TreeScanner;
import com.sun.tools.javac.util.List;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * A method of a class under transformation: its tree as it is now, a copy of it as parsed, and the
 * method transformations done on it. The annotation queries read the tree as it is now.
 */
public class MethodUnderTransformation {

	private final JCTree.JCMethodDecl tree;
	private final JCTree.JCMethodDecl originalTree;
	private final ClassUnderTransformation owner;
	private final boolean beforeMethod;
	private final boolean afterMethod;
	/** The symbols the method refers to as parsed, so uses() also finds fields of a superclass. */
	private final Set<Symbol> referencedSymbols = new HashSet<Symbol>();
	private Set<FieldUnderTransformation> usedFields;
	private final java.util.List<MethodTransformation> transformations = new ArrayList<MethodTransformation>();

	public MethodUnderTransformation(JCTree.JCMethodDecl tree, ClassUnderTransformation owner, TreeMaker treeMaker) {
		this.tree = tree;
		this.owner = owner;
		this.originalTree = new TreeCopier<Void>(treeMaker).copy(tree);
		this.beforeMethod = hasBeforeAnnotation();
		this.afterMethod = hasAfterAnnotation();
		tree.accept(new TreeScanner() {
			@Override
			public void scan(JCTree node) {
				if (node != null && TreeInfo.symbol(node) != null) {
					referencedSymbols.add(TreeInfo.symbol(node));
				}
				super.scan(node);
			}
		});
	}

	public JCTree.JCMethodDecl getTree() {
		return tree;
	}

	/**
	 * The method as parsed, untouched by the translations.
	 */
	public JCTree.JCMethodDecl getOriginalTree() {
		return originalTree;
	}

	public ClassUnderTransformation getOwner() {
		return owner;
	}

	public String getName() {
		return tree.name.toString();
	}

	/**
	 * The class's original name, a dot and the method name, e.g. "pkg.FooTest.testBar".
	 */
	public String getOriginalFullyQualifiedName() {
		return owner.getOriginalName() + "." + originalTree.name;
	}

	public List<JCTree.JCVariableDecl> getParameters() {
		return tree.params;
	}

	/**
	 * The entries of the method's Given annotation, e.g. ["#setUp", "#testAdd"].
	 */
	public java.util.List<String> getDependencies() {
		java.util.List<String> dependencies = new ArrayList<String>();
		JCTree.JCAnnotation given = getAnnotation("Given");
		if (given != null && !given.args.isEmpty() && given.args.head instanceof JCTree.JCLiteral) {
			for (String dependency : ((String) ((JCTree.JCLiteral) given.args.head).value).split(";")) {
				dependencies.add(dependency);
			}
		}
		return dependencies;
	}

	public java.util.List<MethodTransformation> transformations() {
		return transformations;
	}

	public void addTransformation(MethodTransformation transformation) {
		transformations.add(transformation);
	}

	public boolean hasDoneTransformation(MethodTransformation transformation) {
		return transformations.contains(transformation);
	}

	public boolean uses(FieldUnderTransformation field) {
		return usedFields().contains(field);
	}

	/**
	 * The fields of the owner and its superclasses that the method used as parsed, plus those the
	 * translations add.
	 */
	public Set<FieldUnderTransformation> usedFields() {
		if (usedFields == null) {
			usedFields = new HashSet<FieldUnderTransformation>();
			for (ClassUnderTransformation clazz = owner; clazz != null; clazz = clazz.getSuperclass()) {
				for (FieldUnderTransformation field : clazz.fields().values()) {
					if (referencedSymbols.contains(field.getTree().sym)) {
						usedFields.add(field);
					}
				}
			}
		}
		return usedFields;
	}

	public boolean hasParameter() {
		return !tree.params.isEmpty();
	}

	public boolean hasParameter(FieldUnderTransformation field) {
		for (JCTree.JCVariableDecl param : tree.params) {
			if (param.name.equals(field.getTree().name)) {
				return true;
			}
		}
		return false;
	}

	public boolean hasVariableDeclaration(FieldUnderTransformation field) {
		VariableDeclarationSearch search = new VariableDeclarationSearch(field.getTree());
		if (tree.body != null) {
			tree.body.accept(search);
		}
		return search.getSearchResult();
	}

	public boolean hasTestAnnotation() {
		return getAnnotation("Test") != null;
	}

	public boolean hasBeforeAnnotation() {
		return getAnnotation("Before") != null;
	}

	public boolean hasAfterAnnotation() {
		return getAnnotation("After") != null;
	}

	public boolean hasGivenAnnotation() {
		return getAnnotation("Given") != null;
	}

	/**
	 * True when the method was a before method in the source, even once it is a test.
	 */
	public boolean wasBeforeMethod() {
		return beforeMethod;
	}

	public boolean wasAfterMethod() {
		return afterMethod;
	}

	/**
	 * True for a test that names an expected exception, @Test(expected = ...).
	 */
	public boolean expectsException() {
		JCTree.JCAnnotation test = getAnnotation("Test");
		if (test != null) {
			for (JCTree.JCExpression arg : test.args) {
				if (arg instanceof JCTree.JCAssign && "expected".equals(((JCTree.JCAssign) arg).lhs.toString())) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isAbstract() {
		return (tree.mods.flags & Flags.ABSTRACT) != 0;
	}

	public boolean isConstructor() {
		return TreeInfo.isConstructor(tree);
	}

	/**
	 * Annotations are matched by their name as written, e.g. "Test".
	 */
	private JCTree.JCAnnotation getAnnotation(String name) {
		for (JCTree.JCAnnotation annotation : tree.mods.annotations) {
			if (name.equals(annotation.annotationType.toString())) {
				return annotation;
			}
		}
		return null;
	}
}
