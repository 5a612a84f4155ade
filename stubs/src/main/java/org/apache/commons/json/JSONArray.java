// Stands in for the application server's JSON library (org.apache.commons.json): a JSON array,
// handed on to wink-json4j.
package org.apache.commons.json;

import java.util.Arrays;

public class JSONArray extends org.apache.wink.json4j.JSONArray implements org.apache.wink.json4j.JSONString {
	private static final long serialVersionUID = 1L;

	public JSONArray() {
	}

	public JSONArray(Object[] items) {
		if (items != null) {
			addAll(Arrays.asList(items));
		}
	}

	/** Lets wink-json4j accept this subclass as a value when it writes an object. */
	@Override
	public String toJSONString() {
		return toString();
	}
}
