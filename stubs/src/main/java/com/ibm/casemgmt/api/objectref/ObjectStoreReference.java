// Stands in for the case manager API: a reference to a target object store of the content engine.
package com.ibm.casemgmt.api.objectref;

import com.filenet.api.core.ObjectStore;

public class ObjectStoreReference {
	private final ObjectStore os;

	public ObjectStoreReference(ObjectStore os) {
		this.os = os;
	}

	/** The object store (stand-in internal). */
	public ObjectStore getObjectStore() {
		return os;
	}
}
