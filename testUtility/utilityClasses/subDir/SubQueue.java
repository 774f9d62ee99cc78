package utilityClasses.subDir;

import utilityClasses.Queue;

/**
 * A queue that lets a customer in at the front.
 */
public class SubQueue extends Queue {

	private String first;

	public void addFirst(String customer) {
		first = customer;
	}

	@Override
	public boolean isEmpty() {
		return first == null && super.isEmpty();
	}

	@Override
	public String serveCustomer() {
		String served = first;
		first = null;
		return served != null ? served : super.serveCustomer();
	}
}
