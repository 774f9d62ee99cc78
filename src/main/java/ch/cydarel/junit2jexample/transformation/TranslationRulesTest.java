package ch.cydarel.junit2jexample.transformation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.cydarel.junit2jexample.main.JUnit2JExample;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules that the converted tests rest on, read off the sources that the tool writes for the
 * examples in testUtility/; white space is folded to single blanks.
 */
public class TranslationRulesTest {

	private static String queueTest;
	private static String tearDownTest;

	@BeforeClass
	public static void convertExamples() throws Throwable {
		queueTest = convert("utilityTests.queue.QueueTest");
		tearDownTest = convert("utilityTests.OneMethodWithTearDownTest");
	}

	@Test
	public void testFixtureBecomesParameterAndReturnValue() {
		assertFalse(queueTest.contains("private Queue queue;"));
		assertTrue(queueTest.contains("public Queue testIsEmpty(Queue queue) { assertTrue(queue.isEmpty()); return queue; }"));
		// a test that expects an exception gets the fixture but returns nothing
		assertTrue(queueTest.contains("public void testServeNobody(Queue queue) { queue.serveCustomer(); }"));
	}

	@Test
	public void testBeforeAndAfterBecomeTests() {
		assertTrue(tearDownTest.contains("@Test public Queue setUp() { Queue queue = new Queue(); return queue; }"));
		assertTrue(tearDownTest.contains("@Test @Given(\"#testServeCustomer\") public Queue tearDown(Queue queue) { queue.add(\"closed\"); return queue; }"));
		assertFalse(tearDownTest.contains("@Before"));
		assertFalse(tearDownTest.contains("@After"));
		assertTrue(tearDownTest.contains("@RunWith(JExample.class) @Injection(InjectionPolicy.DEEPCOPY) public class OneMethodWithTearDownTestJExample {"));
	}

	@Test
	public void testDependenciesFollowTheNestingOfTheCalls() {
		assertTrue(queueTest.contains("@Given(\"#setUp\") public Queue testIsEmpty("));
		// the nearest dependency comes first and feeds the parameter; testServeNobody expects an
		// exception and is left out
		assertTrue(queueTest.contains("@Given(\"#testAdd;#setUp\") public Queue testServeCustomer("));
	}

	@Test
	public void testStatementsRepeatingTheDependencyAreRemoved() {
		assertTrue(queueTest.contains("testServeCustomer(Queue queue) { queue.add(\"Ben\"); assertEquals(\"Anna\", queue.serveCustomer());"));
		// testAdd does not begin with testIsEmpty's statements: it keeps them all and takes the
		// fixture fresh from setUp
		assertTrue(queueTest.contains("@Given(\"#setUp;#testIsEmpty;#setUp\") public Queue testAdd(Queue queue) { queue.add(\"Anna\");"));
	}

	private static String convert(String testClass) throws Throwable {
		JUnit2JExample.main(new String[] { "-s", "testUtility", "-t", testClass, "-o", "target/rules" });
		String path = "target/rules/" + testClass.replace('.', '/') + "JExample.java";
		return new String(Files.readAllBytes(Paths.get(path))).replaceAll("\\s+", " ");
	}
}
