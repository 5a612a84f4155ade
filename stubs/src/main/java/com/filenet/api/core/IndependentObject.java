// Stands in for the content engine API: an object of an object store: its class name and its properties.
package com.filenet.api.core;

import com.filenet.api.meta.ClassDescription;
import com.filenet.api.property.Properties;

import java.io.Serializable;

public class IndependentObject implements Serializable {
	protected final ObjectStore os;
	private final String className;
	private final Properties properties = new Properties();

	protected IndependentObject(ObjectStore os, String className) {
		this.os = os;
		this.className = className;
	}

	public Properties getProperties() {
		return properties;
	}

	public String getClassName() {
		return className;
	}

	public ClassDescription get_ClassDescription() {
		return new ClassDescription(os.classDefinition(className));
	}
}
