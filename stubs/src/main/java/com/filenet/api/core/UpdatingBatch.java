// Stands in for the content engine API: a batch of objects saved together, in the order added, and written once.
package com.filenet.api.core;

import com.filenet.api.constants.RefreshMode;
import com.filenet.api.property.PropertyFilter;

import java.util.ArrayList;
import java.util.List;

public class UpdatingBatch {
	private final List<IndependentlyPersistableObject> items = new ArrayList<>();

	private UpdatingBatch() {
	}

	public static UpdatingBatch createUpdatingBatchInstance(Domain domain, RefreshMode mode) {
		return new UpdatingBatch();
	}

	public void add(IndependentlyPersistableObject o, PropertyFilter filter) {
		items.add(o);
	}

	public boolean hasPendingExecute() {
		return !items.isEmpty();
	}

	/**
	 * Unlike the real single transaction, a failure leaves earlier items applied in memory.
	 */
	public void updateBatch() {
		try {
			for (IndependentlyPersistableObject o : items) {
				o.apply();
			}
			if (!items.isEmpty()) {
				items.get(0).os.persist();
			}
		} finally {
			items.clear();
		}
	}
}
