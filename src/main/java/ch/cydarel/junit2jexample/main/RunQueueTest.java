package ch.cydarel.junit2jexample.main;

/**
 * Test class for the queue handling.
 */

public class RunQueueTest {
    public static void main(String[] args) {
        // Calls run() directly, so it runs in the current thread; the relative paths resolve
        // against the working directory.
        new JUnit2JExampleRunnable().sources("testUtility").test("utilityTests.list")
                .output("jexample/").run();
    }
}
