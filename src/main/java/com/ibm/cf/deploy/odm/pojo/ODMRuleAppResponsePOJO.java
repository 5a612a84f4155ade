/*
 * Models the reply to a rule app call as Jackson reads it: a success flag, a message and an array
 * of ODMRuleAppResourceResponsePOJO entries. Both text forms use succeeded to choose what to show.
 * A success lists the resources, using each entry's own toString or toStringEx. A failure shows
 * only the message. The class has no ignoreUnknown, unlike the resource class.
 */
package com.ibm.cf.deploy.odm.pojo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ODMRuleAppResponsePOJO {
	private boolean succeeded;
	private String message;

	/**
	 * Each element is printed through its own text methods. The array is only read when succeeded
	 * is true.
	 */
	private ODMRuleAppResourceResponsePOJO[] resource;

	public boolean getSucceeded() { return succeeded; }

	@JsonProperty("succeeded")
	public void setSucceeded(boolean p) { succeeded = p; }

	public String getMessage() { return message; }

	@JsonProperty("message")
	public void setMessage(String p) { message = p; }

	public ODMRuleAppResourceResponsePOJO[] getResource() { return resource; }

	@JsonProperty("resource")
	public void setResource(ODMRuleAppResourceResponsePOJO[] p) { resource = p; }

	@JsonIgnore
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("succeeded=").append(succeeded).append(", ");
		// Example: succeeded false with message "x" gives "succeeded=false, Message=x", and
		// resource is never touched.
		if ( succeeded ) {
			// It must not be null
			for (ODMRuleAppResourceResponsePOJO r : resource) {
				sb.append("Resource=").append(r.toString()).append(",");
			}
			// Each entry ends with a comma, and this drops the last one, so two entries a and b
			// give "succeeded=true, Resource=a,Resource=b".
			sb.deleteCharAt(sb.length()-1);
		} else {
			sb.append("Message=").append(message);
		}
	
		return sb.toString();
	}

	@JsonIgnore
	public String toStringEx() {
		StringBuilder sb = new StringBuilder();
		sb.append("ODMRuleAppResponsePOJO").append(", ");
		sb.append("succeeded=").append(succeeded).append(", ");
		if ( succeeded ) {
			// It must not be null
			for (ODMRuleAppResourceResponsePOJO r : resource) {
				// Each resource starts on a new line, so the verbose form shows one resource per
				// line.
				sb.append(System.getProperty("line.separator")).append("Resource=").append(r.toStringEx());
			}
			sb.deleteCharAt(sb.length()-1);
		} else {
			sb.append("Message=").append(message);
		}

		return sb.toString();
	}

	@JsonIgnore
	public void toXML(StringBuilder sb) {
		sb.append("Not yet implemented");
	}
}
