// Stands in for the content engine API: the description of a property of a class.
package com.filenet.api.meta;

import com.filenet.api.constants.TypeID;

public class PropertyDescription {
	private final String symbolicName;
	private final String displayName;
	private final TypeID dataType;

	public PropertyDescription(String symbolicName, String displayName, TypeID dataType) {
		this.symbolicName = symbolicName;
		this.displayName = displayName;
		this.dataType = dataType;
	}

	public String get_SymbolicName() {
		return symbolicName;
	}

	public String get_DisplayName() {
		return displayName;
	}

	public TypeID get_DataType() {
		return dataType;
	}
}
