// Stands in for the application server's asynchronous-beans API: the handle of one started Work.
package com.ibm.websphere.asynchbeans;

/**
 * A class here, whereas in the application server's API WorkItem is an interface.
 */
public class WorkItem {
	/** Values of getStatus(). */
	public static final int ACCEPTED = 1, REJECTED = 2, STARTED = 3, COMPLETED = 4;

	volatile int status = ACCEPTED;

	public int getStatus() {
		return status;
	}
}
