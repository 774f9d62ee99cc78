/*
 * Checks the transformation model that JExampleTestWriter builds while writing tests from traced
 * JUnit methods. Each test lists TestMethod entries made from TestTrace values, hands them to a
 * writer along with the source and output directories, calls writeTest, and only then reads
 * getTransformationModel. The assertions look up classes by package-qualified name. They then
 * inspect the field map, the method list, each method's owner, the superclass link, and which
 * methods use which field. The class runs under the JExample runner with deep-copy injection.
 */
package ch.cydarel.junit2jexample.transformation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ch.cydarel.jexample.Injection;
import ch.cydarel.jexample.InjectionPolicy;
import ch.cydarel.jexample.JExample;
import ch.cydarel.junit2jexample.data.TestMethod;
import ch.cydarel.junit2jexample.data.TestTrace;
import ch.cydarel.junit2jexample.transformation.model.ClassUnderTransformation;
import ch.cydarel.junit2jexample.transformation.model.FieldUnderTransformation;
import ch.cydarel.junit2jexample.transformation.model.MethodUnderTransformation;
import ch.cydarel.junit2jexample.transformation.model.TransformationModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(JExample.class)
@Injection(InjectionPolicy.DEEPCOPY)
public class ModelCreationTest {
	
	public static final String BIN_DIR = "testUtilityBin/";
	public static final String OUT_DIR = "testUtility/";
	/**
	 * Sources are read from "testUtility/utilityTests/modelCreation/", the part below OUT_DIR
	 * matching the "utilityTests.modelCreation." prefix the tests use as model keys.
	 */
	public static final String SRC_DIR = OUT_DIR
			+ "utilityTests/modelCreation/";

	@Test
	public void simpleTestClass() throws ClassNotFoundException, IOException {
		String testClassName = "SimpleTest";
		
		List<TestMethod> result = new ArrayList<>();
		result.add(new TestMethod(new TestTrace("testMethod", testClassName,
				testClassName)));
		JExampleTestWriter writer = new JExampleTestWriter(SRC_DIR, OUT_DIR,
				result);
		writer.writeTest();
		
		TransformationModel model = writer.getTransformationModel();
		
		// Classes are keyed by package-qualified name, so a wrong key gives null, which
		// assertNotNull then reports.
		ClassUnderTransformation clazz = model.classes().get("utilityTests.modelCreation." + testClassName);
		assertNotNull(clazz);
		assertTrue(clazz.fields().isEmpty());
		assertEquals(1, clazz.methods().size());
		MethodUnderTransformation method = clazz.methods().get(0);
		// The name is read from the method's javac tree, so it is the declared name in the source
		// class, which need not match the trace's "testMethod".
		assertEquals("testMethod", method.getTree().name.toString());
		assertEquals(clazz, method.getOwner());
	}
	
	@Test
	public void extendingTestClass() throws ClassNotFoundException, IOException {
		String abstractTest = "AbstractTest";
		String extendingTest = "ExtendingTest";
		
		List<TestMethod> result = new ArrayList<>();
		// The first trace names AbstractTest and then ExtendingTest, while the second names
		// ExtendingTest twice, so the model is expected to hold both classes with one method each.
		result.add(new TestMethod(new TestTrace("testMethod", abstractTest, extendingTest)));
		result.add(new TestMethod(new TestTrace("testMethod2", extendingTest, extendingTest)));
		JExampleTestWriter writer = new JExampleTestWriter(SRC_DIR, OUT_DIR,
				result);
		writer.writeTest();
		
		TransformationModel model = writer.getTransformationModel();
		
		ClassUnderTransformation abstractClazz = model.classes().get("utilityTests.modelCreation." + abstractTest);
		assertNotNull(abstractClazz);
		assertTrue(abstractClazz.fields().isEmpty());
		assertEquals(1, abstractClazz.methods().size());
		MethodUnderTransformation method = abstractClazz.methods().get(0);
		assertEquals("aTestMethod", method.getTree().name.toString());
		assertEquals(abstractClazz, method.getOwner());
		
		ClassUnderTransformation extendingClazz = model.classes().get("utilityTests.modelCreation." + extendingTest);
		assertNotNull(extendingClazz);
		assertTrue(extendingClazz.fields().isEmpty());
		assertEquals(1, extendingClazz.methods().size());
		method = extendingClazz.methods().get(0);
		assertEquals("anotherTestMethod", method.getTree().name.toString());
		assertEquals(extendingClazz, method.getOwner());
		
		// Links the two model entries: the subclass entry must report the AbstractTest entry as
		// its superclass.
		assertEquals(abstractClazz, extendingClazz.getSuperclass());
	}
	
	@Test
	public void testWithFields() throws ClassNotFoundException, IOException {
		String testClassName = "TestWithFields";
		
		List<TestMethod> result = new ArrayList<>();
		result.add(new TestMethod(new TestTrace("testMethod", testClassName, testClassName)));
		JExampleTestWriter writer = new JExampleTestWriter(SRC_DIR, OUT_DIR,
				result);
		writer.writeTest();
		
		TransformationModel model = writer.getTransformationModel();
		
		ClassUnderTransformation clazz = model.classes().get("utilityTests.modelCreation." + testClassName);
		assertNotNull(clazz);
		// fields() is looked up by name, so the single entry must be keyed "aField".
		assertEquals(1, clazz.fields().size());
		FieldUnderTransformation field = clazz.fields().get("aField");
		assertNotNull(field);
		
		// All four methods of the class are in the model though only testMethod was traced, and
		// uses() splits them into two that use aField and two that do not.
		assertEquals(4, clazz.methods().size());
		MethodUnderTransformation method = getMethod("testMethod", clazz.methods());
		assertNotNull(method);
		assertTrue(method.uses(field));
		method = getMethod("helperMethod", clazz.methods());
		assertNotNull(method);
		assertTrue(method.uses(field));
		method = getMethod("anotherHelper", clazz.methods());
		assertNotNull(method);
		assertFalse(method.uses(field));
		method = getMethod("andAnotherHelper", clazz.methods());
		assertNotNull(method);
		assertFalse(method.uses(field));
	}
	
	@Test
	public void testWithFieldsExtended() throws ClassNotFoundException, IOException {
		String testClassName = "AlsoTestWithFields";
		String superClassName = "TestWithFields";
		
		List<TestMethod> result = new ArrayList<>();
		result.add(new TestMethod(new TestTrace("testMethod", superClassName, testClassName)));
		result.add(new TestMethod(new TestTrace("testMethod2", testClassName, testClassName)));
		JExampleTestWriter writer = new JExampleTestWriter(SRC_DIR, OUT_DIR,
				result);
		writer.writeTest();
		
		TransformationModel model = writer.getTransformationModel();
		
		ClassUnderTransformation clazz = model.classes().get("utilityTests.modelCreation." + testClassName);
		ClassUnderTransformation superClazz = model.classes().get("utilityTests.modelCreation." + superClassName);
		
		assertNotNull(clazz);
		assertNotNull(superClazz);
		
		// The subclass declares no field of its own, so aField is taken from the superclass entry,
		// and someMethod must still count as using it.
		assertEquals(0, clazz.fields().size());
		FieldUnderTransformation field = superClazz.fields().get("aField");
		
		MethodUnderTransformation method = getMethod("someMethod", clazz.methods());
		assertNotNull(method);
		assertTrue(method.uses(field));
	}

	/**
	 * Linear search by tree name that returns the first match, or null so the caller's
	 * assertNotNull reports a missing method.
	 */
	private MethodUnderTransformation getMethod(String methodName, List<MethodUnderTransformation> methods) {
		for (MethodUnderTransformation m : methods) {
			if (methodName.equals(m.getTree().name.toString())) {
				return m;
			}
		}
		return null;
	}

}
