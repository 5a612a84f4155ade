// Stands in for the application server's JSON library (com.ibm.json.java): a map of names to
// values whose JSON text is read and written by wink-json4j.
package com.ibm.json.java;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;

public class JSONObject extends HashMap<String, Object> {
	private static final long serialVersionUID = 1L;

	public static JSONObject parse(String json) throws IOException {
		try {
			JSONObject o = new JSONObject();
			// Nested objects and arrays stay wink-json4j types, not this library's JSONObject and
			// JSONArray.
			o.putAll(new org.apache.wink.json4j.JSONObject(json));
			return o;
		} catch (org.apache.wink.json4j.JSONException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	public void serialize(Writer writer) throws IOException {
		writer.write(toString());
		writer.flush();
	}

	@Override
	public String toString() {
		return new org.apache.wink.json4j.JSONObject(this).toString();
	}
}
