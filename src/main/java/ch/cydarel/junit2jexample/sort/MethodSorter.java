package ch.cydarel.junit2jexample.sort;

import ch.cydarel.junit2jexample.data.TestMethod;
import ch.cydarel.junit2jexample.data.TestTrace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MethodSorter {
	     
    public MethodSorter() {}
     
    /**
     * Partially sorts the given traces, by creating TestMethod objects for them, 
     * and then sorting the TestMethod objects based on their position in the dependency tree
     * (see {@link TestMethod#compareTo(TestMethod)}. 
     * 
     * @param traces Traces obtained from instrumented execution
     * @return List of TestMethod objects, partially sorted based on their position in the dependency tree
     */
    public List<TestMethod> sortPartiallyAndDetectDependencies(Set<TestTrace> traces) {   	
        // TestMethod objects created from the given TestTrace objects
        List<TestMethod> methods = new ArrayList<TestMethod>();
     
        for(TestTrace each : traces) {
            TestMethod testMethod = new TestMethod(each);
            methods.add(testMethod);
        }
        
        // Dependencies are detected before sorting, so compareTo can use them; the tests expect
        // methods with fewer calls to come first.
        detectDependencies(methods);
             
        // Sort
        Collections.sort(methods);
        
        return methods;
    }
     
   /**
    * Detects dependencies between the TestMethod objects in the list, based on their running classes.
    * Each TestMethod is offered every TestMethod with the same running class as a possible dependency.
    * 
    * @param methods List of TestMethod objects whose dependencies will be detected        
    */
   private void detectDependencies(List<TestMethod> methods) {
       // Each method is offered every method with the same running class, itself included;
       // setDependency decides whether a pair is recorded.
       for(TestMethod testMethod : methods) {
       		// This scans the whole list once per method, so the cost grows quadratically with the
       		// number of traces.
       		List<TestMethod> methodsWithSameRunningClass = getMethodsWithSameRunningClass(methods, testMethod.getRunningClassName());
       		for(TestMethod otherTestMethod : methodsWithSameRunningClass) {
      				testMethod.setDependency(otherTestMethod);
      		}
      	}
   }
   
   /**
    * Gets methods with the same running class.
    * 
    * @param methods The methods to search.
    * @param runningClassName The fully qualified name of the running class.
    * @return	List of methods with the same running class.
    */
   private List<TestMethod> getMethodsWithSameRunningClass(List<TestMethod> methods, String runningClassName) {
   		List<TestMethod> result = new ArrayList<TestMethod>();
   		for(TestMethod testMethod : methods) {
   			// runningClassName is the receiver here, so a null name on the searched method throws,
   			// while null names on other methods simply don't match.
   			if( runningClassName.equals(testMethod.getRunningClassName())) {
   				result.add(testMethod);
   			}
   		}
   		return result;
   }
   
   /**
    * Removes dependencies that are already covered by any other dependency.
    * 
    * @param methods	The list of methods. This is assumed to be sorted.
    */
   public void cleanUpDependencies( List<TestMethod> methods ) {


		// Methods are processed in list order and changed in place, which is why the list is
		// expected to be sorted.
		for( TestMethod method : methods ) {	
			Set<TestMethod> subsets = new HashSet<TestMethod>();
			for( TestMethod testMethod : method.getSubsets() ) {
				// Setup methods are always kept; any other subset is dropped if another subset
				// already covers it. Example: testServeCustomer has {testIsEmpty, testAdd};
				// testAdd's subsets contain testIsEmpty, so only testAdd stays.
				if( !testMethod.isSetup() && methodCoveredByDependency(testMethod, method.getSubsets()) ) {
					continue;
				}
					
				subsets.add(testMethod);
			}
			// A new set is built and swapped in, so method.getSubsets() is not changed while the
			// loop above still reads it.
			method.setSubsets(subsets);
		}
	}

	/**
	 * Determines whether or not the given testMethod is implied by at least
	 * one other dependency. 
	 */
	private boolean methodCoveredByDependency(TestMethod testMethod,
			Collection<TestMethod> subsets) {
		for( TestMethod dependency : subsets ) {
			// A method never counts as covering itself.
			if( testMethod.equals(dependency) ) continue;
			
			if( dependency.getSubsets().contains(testMethod) ) return true;
			
			if( methodCoveredByDependency(dependency, dependency.getSubsets()) ) return true;
		}
	
		return false;
	}

	
}
