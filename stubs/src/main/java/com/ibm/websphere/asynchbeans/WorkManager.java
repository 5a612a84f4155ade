// Stands in for the application server's asynchronous-beans API: a work manager (bound in naming,
// e.g. at wm/default) that runs each started Work on a daemon thread of its own pool.
package com.ibm.websphere.asynchbeans;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

public class WorkManager {
	private final ExecutorService pool;

	public WorkManager(String name) {
		AtomicInteger n = new AtomicInteger();
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, name + "-" + n.incrementAndGet());
			t.setDaemon(true);
			return t;
		});
	}

	public WorkItem startWork(Work work) throws WorkException {
		if (work == null) {
			throw new IllegalArgumentException("work");
		}
		WorkItem item = new WorkItem();
		try {
			pool.execute(() -> {
				item.status = WorkItem.STARTED;
				try {
					work.run();
				} finally {
					item.status = WorkItem.COMPLETED;
				}
			});
		} catch (RejectedExecutionException e) {
			throw new WorkException(e.getMessage(), e);
		}
		return item;
	}
}
