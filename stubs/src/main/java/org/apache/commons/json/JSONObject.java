// Stands in for the application server's JSON library (org.apache.commons.json): a JSON object,
// handed on to wink-json4j.
package org.apache.commons.json;

import java.util.Collection;

public class JSONObject extends org.apache.wink.json4j.JSONObject {
	private static final long serialVersionUID = 1L;

	public JSONObject() {
	}

	public JSONObject(String json) throws org.apache.wink.json4j.JSONException {
		super(json);
	}

	/** Parsed arrays come as wink arrays; they are handed back as this package's array. */
	@Override
	public JSONArray getJSONArray(String key) throws org.apache.wink.json4j.JSONException {
		Collection<?> a = super.getJSONArray(key);
		if (a instanceof JSONArray) {
			return (JSONArray) a;
		}
		JSONArray r = new JSONArray();
		r.addAll(a);
		return r;
	}
}
