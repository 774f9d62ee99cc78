package ch.cydarel.junit2jexample.main;

/**
 * Perform JUnit2JExample transformation by calling the transformer.
 */
public class JUnit2JExampleRunnable implements Runnable {
    private String sources;
    private String testClass;
    private String output;

    /**
     * Add source files
     */
    public JUnit2JExampleRunnable sources(String filename){
        this.sources = filename;
        return this;
    }

    /**
     * Add test class
     */
    public JUnit2JExampleRunnable test(String classname){
        this.testClass = classname;
        return this;
    }

    /**
     * set output file
     */
    public JUnit2JExampleRunnable output(String filename){
        this.output = filename;
        return this;
    }

    @Override
    public void run() {
        //output file is optional, replace program files
        if(output == null){
            output = sources;
        }

        try {
            // The flags must match what ArgumentParser expects; "-r" is always passed.
            JUnit2JExample.main(new String[]{"--sources", sources, "--testClass", testClass, "-o", output, "-r"});
        } catch (Throwable throwable) {
            // run() cannot throw checked exceptions, so anything from main is wrapped unchecked.
            throw new RuntimeException(throwable);
        }
    }
}
