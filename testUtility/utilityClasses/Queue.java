package utilityClasses;

import java.util.LinkedList;

/**
 * A queue of customers, the code under test of the examples.
 */
public class Queue {

	private final LinkedList<String> customers = new LinkedList<String>();

	public boolean isEmpty() {
		return customers.isEmpty();
	}

	public void add(String customer) {
		customers.addLast(customer);
	}

	public String getLast() {
		return customers.getLast();
	}

	public String serveCustomer() {
		return customers.removeFirst();
	}
}
