// Stands in for the content engine API: one property value read from Properties.
package com.filenet.api.property;

import com.filenet.api.core.IndependentlyPersistableObject;
import com.filenet.api.util.Id;

public class Property {
	private final Object value;

	Property(Object value) {
		this.value = value;
	}

	public Id getIdValue() {
		return value instanceof IndependentlyPersistableObject ? ((IndependentlyPersistableObject) value).get_Id() : (Id) value;
	}
}
