// Stands in for the content engine API: a template of date-time properties.
package com.filenet.api.admin;

import com.filenet.api.core.ObjectStore;

public class PropertyTemplateDateTime extends PropertyTemplate {
	public PropertyTemplateDateTime(ObjectStore os) {
		super(os, "PropertyTemplateDateTime");
	}
}
