// Stands in for the content engine API: a named list of choices that a property template may take its values from.
package com.filenet.api.admin;

import com.filenet.api.constants.TypeID;
import com.filenet.api.core.IndependentlyPersistableObject;
import com.filenet.api.core.ObjectStore;

public class ChoiceList extends IndependentlyPersistableObject {
	public ChoiceList(ObjectStore os) {
		super(os, "ChoiceList");
	}

	public void set_ChoiceValues(com.filenet.api.collection.ChoiceList values) {
		getProperties().putObjectValue("ChoiceValues", values);
	}

	public void set_DataType(TypeID type) {
		getProperties().putObjectValue("DataType", type);
	}

	public void set_DescriptiveText(String text) {
		getProperties().putValue("DescriptiveText", text);
	}

	public void set_DisplayName(String name) {
		getProperties().putValue("DisplayName", name);
	}

	public String get_DisplayName() {
		return getProperties().getStringValue("DisplayName");
	}
}
