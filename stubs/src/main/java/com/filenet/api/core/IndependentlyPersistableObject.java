// Stands in for the content engine API: an object saved on its own. A new object or a deletion is pending until save or
// UpdatingBatch.updateBatch applies it; property changes act on the stored object itself.
package com.filenet.api.core;

import com.filenet.api.constants.RefreshMode;
import com.filenet.api.util.Id;

public class IndependentlyPersistableObject extends IndependentObject {
	private static final int NEW = 1, DELETE = 2;
	private int pending = NEW;

	protected IndependentlyPersistableObject(ObjectStore os, String className) {
		super(os, className);
		getProperties().putObjectValue("Id", Id.createId());
	}

	public Id get_Id() {
		return (Id) getProperties().getObjectValue("Id");
	}

	public void delete() {
		pending = DELETE;
	}

	public void save(RefreshMode mode) {
		apply();
		os.persist();
	}

	/** Applies the pending change to the store, without writing the store to disk. */
	void apply() {
		if (pending == DELETE) {
			onDelete();
			os.remove(this);
		} else {
			if (pending == NEW) {
				onCreate();
				os.add(this);
			}
			onSave();
		}
		pending = 0;
	}

	/** Checks a new object against the store before it is added. */
	protected void onCreate() {
	}

	/** Removes what goes with the object when it is deleted. */
	protected void onDelete() {
	}

	/** Completes a save of a new or stored object. */
	protected void onSave() {
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof IndependentlyPersistableObject && ((IndependentlyPersistableObject) o).get_Id().equals(get_Id());
	}

	@Override
	public int hashCode() {
		return get_Id().hashCode();
	}
}
