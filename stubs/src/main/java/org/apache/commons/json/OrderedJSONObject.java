// Stands in for the application server's JSON library (org.apache.commons.json): a JSON object
// that keeps its names in insertion order, handed on to wink-json4j.
package org.apache.commons.json;

public class OrderedJSONObject extends org.apache.wink.json4j.OrderedJSONObject {
	private static final long serialVersionUID = 1L;

	@Override
	public OrderedJSONObject put(String key, Object value) throws JSONException {
		try {
			super.put(key, value);
			return this;
		} catch (org.apache.wink.json4j.JSONException e) {
			throw new JSONException(e);
		}
	}

	@Override
	public OrderedJSONObject put(String key, int value) throws JSONException {
		return put(key, (Object) Integer.valueOf(value));
	}
}
