// Stands in for the content engine API: the properties of an object by name.
package com.filenet.api.property;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class Properties implements Serializable {
	private final Map<String, Object> values = new LinkedHashMap<>();

	/**
	 * An absent property gives null here, while the real Properties throws.
	 */
	public Property get(String name) {
		return new Property(values.get(name));
	}

	public Object getObjectValue(String name) {
		return values.get(name);
	}

	public Object getEngineObjectValue(String name) {
		return values.get(name);
	}

	public String getStringValue(String name) {
		return (String) values.get(name);
	}

	public Date getDateTimeValue(String name) {
		return (Date) values.get(name);
	}

	public Integer getInteger32Value(String name) {
		return (Integer) values.get(name);
	}

	public void putObjectValue(String name, Object value) {
		values.put(name, value);
	}

	public void putValue(String name, String value) {
		values.put(name, value);
	}

	public void putValue(String name, Date value) {
		values.put(name, value);
	}
}
