// Stands in for the content engine API: a template of string properties.
package com.filenet.api.admin;

import com.filenet.api.core.ObjectStore;

public class PropertyTemplateString extends PropertyTemplate {
	public PropertyTemplateString(ObjectStore os) {
		super(os, "PropertyTemplateString");
	}

	public void set_MaximumLengthString(Integer length) {
		getProperties().putObjectValue("MaximumLengthString", length);
	}

	public void set_ChoiceList(ChoiceList choiceList) {
		getProperties().putObjectValue("ChoiceList", choiceList);
	}

	public void set_PropertyDefaultString(String value) {
		getProperties().putValue("PropertyDefaultString", value);
	}
}
