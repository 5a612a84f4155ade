// Stands in for the content engine API: one value of a choice list.
package com.filenet.api.admin;

import com.filenet.api.collection.LocalizedStringList;
import com.filenet.api.constants.ChoiceType;

import java.io.Serializable;

public class Choice implements Serializable {
	private String value;
	private LocalizedStringList displayNames;
	private ChoiceType type;

	public void set_ChoiceStringValue(String value) {
		this.value = value;
	}

	public void set_DisplayNames(LocalizedStringList names) {
		displayNames = names;
	}

	public void set_ChoiceType(ChoiceType type) {
		this.type = type;
	}
}
