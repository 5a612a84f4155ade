// Stands in for the application server's asynchronous-beans API: the handle of one started Work.
package com.ibm.websphere.asynchbeans;

public class WorkItem {
	/** Values of getStatus(). */
	public static final int ACCEPTED = 0, STARTED = 1, COMPLETED = 2;

	volatile int status = ACCEPTED;

	public int getStatus() {
		return status;
	}
}
