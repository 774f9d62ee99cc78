/*
 * Wraps the source and output directories and passes the sorted test methods to
 * JExampleTestWriter, which writes the converted tests.
 */
package ch.cydarel.junit2jexample.main;

import ch.cydarel.junit2jexample.data.TestMethod;
import ch.cydarel.junit2jexample.transformation.JExampleTestWriter;

import java.io.IOException;
import java.util.List;

public class ProgramTransformation {

    private String srcDir;
    private String outputDir;

    public ProgramTransformation(String srcDir, String outputDir) {
        this.srcDir = srcDir;
        this.outputDir = outputDir;
    }

    public void transformDynamicAnalysisResult(List<TestMethod> result) {
        JExampleTestWriter j2eWriter = new JExampleTestWriter(srcDir, outputDir, result);
        try {
            j2eWriter.writeTest();        
        } catch (IOException ex) {
            // An IOException from writing is rethrown unchecked, so it reaches the caller of run
            // in JUnit2JExampleCore.
            throw new RuntimeException(ex);
        }        
    }
        

}
