// Stands in for the content engine API: a property of a class, made from a property template.
package com.filenet.api.admin;

import java.io.Serializable;

public class PropertyDefinition implements Serializable {
	final PropertyTemplate template;

	PropertyDefinition(PropertyTemplate template) {
		this.template = template;
	}
}
