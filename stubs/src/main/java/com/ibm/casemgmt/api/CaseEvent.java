// Stands in for the case manager API: one history event of a case (stand-in internal), kept in the object store.
package com.ibm.casemgmt.api;

import com.filenet.api.core.IndependentlyPersistableObject;
import com.filenet.api.core.ObjectStore;

class CaseEvent extends IndependentlyPersistableObject {
	CaseEvent(ObjectStore os, String className) {
		super(os, className);
	}
}
