package ch.cydarel.junit2jexample.transformation.model;

import ch.cydarel.junit2jexample.transformation.type.classes.ClassTransformation;
import ch.cydarel.junit2jexample.transformation.type.method.MethodTransformation;

import com.sun.tools.javac.code.Flags;
import com.sun.tools.javac.tree.JCTree;
import com.sun.tools.javac.tree.TreeMaker;
import com.sun.tools.javac.util.Name;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A test class under transformation: its tree, the methods written in its source, its own
 * instance fields and the class transformations done on it.
 */
public class ClassUnderTransformation {

	private final JCTree.JCClassDecl tree;
	private final String originalName;
	private final List<MethodUnderTransformation> methods = new ArrayList<MethodUnderTransformation>();
	private final Map<String, FieldUnderTransformation> fields = new LinkedHashMap<String, FieldUnderTransformation>();
	private final List<ClassTransformation> transformations = new ArrayList<ClassTransformation>();
	private ClassUnderTransformation superclass;
	private boolean translated;

	/**
	 * @param originalName the qualified name of the class as parsed
	 */
	public ClassUnderTransformation(JCTree.JCClassDecl tree, String originalName, TreeMaker treeMaker) {
		this.tree = tree;
		this.originalName = originalName;
		for (JCTree def : tree.defs) {
			if (def instanceof JCTree.JCMethodDecl && (((JCTree.JCMethodDecl) def).mods.flags & Flags.GENERATEDCONSTR) == 0) {
				methods.add(new MethodUnderTransformation((JCTree.JCMethodDecl) def, this, treeMaker));
			} else if (def instanceof JCTree.JCVariableDecl && (((JCTree.JCVariableDecl) def).mods.flags & Flags.STATIC) == 0) {
				fields.put(((JCTree.JCVariableDecl) def).name.toString(), new FieldUnderTransformation((JCTree.JCVariableDecl) def));
			}
		}
	}

	public List<MethodUnderTransformation> methods() {
		return methods;
	}

	/**
	 * The class's own instance fields by name.
	 */
	public Map<String, FieldUnderTransformation> fields() {
		return fields;
	}

	public JCTree.JCClassDecl getTree() {
		return tree;
	}

	public ClassUnderTransformation getSuperclass() {
		return superclass;
	}

	public void setSuperclass(ClassUnderTransformation superclass) {
		this.superclass = superclass;
	}

	public String getOriginalName() {
		return originalName;
	}

	/**
	 * The qualified name as the tree is named now, e.g. "pkg.FooTestJExample" once renamed.
	 */
	public String getClassName() {
		return originalName.substring(0, originalName.lastIndexOf('.') + 1) + tree.name;
	}

	public boolean hasDoneTransformation(ClassTransformation transformation) {
		return transformations.contains(transformation);
	}

	public void addTransformation(ClassTransformation transformation) {
		transformations.add(transformation);
	}

	/**
	 * The first method with that bare name, or null.
	 */
	public MethodUnderTransformation getMethod(String name) {
		for (MethodUnderTransformation method : methods) {
			if (method.getName().equals(name)) {
				return method;
			}
		}
		return null;
	}

	/**
	 * The first method with that bare name in the nearest superclass that has one, or null.
	 */
	public MethodUnderTransformation getInheritedMethod(String name) {
		for (ClassUnderTransformation clazz = superclass; clazz != null; clazz = clazz.superclass) {
			MethodUnderTransformation method = clazz.getMethod(name);
			if (method != null) {
				return method;
			}
		}
		return null;
	}

	public MethodUnderTransformation getMethodWithTree(JCTree.JCMethodDecl methodTree) {
		for (MethodUnderTransformation method : methods) {
			if (method.getTree() == methodTree) {
				return method;
			}
		}
		return null;
	}

	public boolean isTranslated() {
		return translated;
	}

	public void setTranslated(boolean translated) {
		this.translated = translated;
	}

	public boolean isAbstract() {
		return (tree.mods.flags & Flags.ABSTRACT) != 0;
	}

	public boolean hasBeforeMethod() {
		for (MethodUnderTransformation method : methods) {
			if (method.wasBeforeMethod()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when a before method of the class has a body, which the subclasses inherit.
	 */
	public boolean hasImplementedSetupMethod() {
		for (MethodUnderTransformation method : methods) {
			if (method.wasBeforeMethod() && !method.isAbstract()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The class's first own field not translated yet; else the field a superclass turned into
	 * parameters and return values, which the methods of this class have to take on as well.
	 */
	public FieldUnderTransformation getFieldToTranslate() {
		for (FieldUnderTransformation field : fields.values()) {
			if (!field.isTranslated()) {
				return field;
			}
		}
		for (ClassUnderTransformation clazz = superclass; clazz != null; clazz = clazz.superclass) {
			for (FieldUnderTransformation field : clazz.fields.values()) {
				if (field.isTranslated()) {
					return field;
				}
			}
		}
		return null;
	}

	/**
	 * Does to each method overriding a method of the superclasses what was done to the overridden
	 * one, so that it still overrides it.
	 */
	public void doTransformationsOfSuperclass(TreeMaker treeMaker, Name.Table nameTable) {
		for (MethodUnderTransformation method : methods) {
			MethodUnderTransformation overridden = getInheritedMethod(method.getName());
			if (overridden != null) {
				for (MethodTransformation transformation : overridden.transformations()) {
					if (!method.hasDoneTransformation(transformation)) {
						transformation.doTransformation(method.getTree(), treeMaker, nameTable);
						method.addTransformation(transformation);
					}
				}
			}
		}
	}
}
