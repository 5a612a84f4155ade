// Stands in for the content engine API: the description of a class.
package com.filenet.api.meta;

import com.filenet.api.admin.ClassDefinition;

public class ClassDescription {
	private final ClassDefinition definition;

	public ClassDescription(ClassDefinition definition) {
		this.definition = definition;
	}

	public String get_SymbolicName() {
		return definition.get_SymbolicName();
	}

	public String get_DisplayName() {
		return definition.displayName();
	}

	public boolean describedIsOfClass(String name) {
		return definition.isOfClass(name);
	}
}
