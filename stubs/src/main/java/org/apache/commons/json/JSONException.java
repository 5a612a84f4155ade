// Stands in for the application server's JSON library (org.apache.commons.json): its error,
// a wink-json4j JSONException.
package org.apache.commons.json;

public class JSONException extends org.apache.wink.json4j.JSONException {
	private static final long serialVersionUID = 1L;

	public JSONException(Throwable cause) {
		super(cause);
	}
}
