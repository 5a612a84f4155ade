/*
 * Holds one resource entry from a rule app JSON reply, filled by Jackson through the annotated
 * setters. Because of ignoreUnknown, extra properties in the reply are skipped instead of failing
 * the parse. ODMRuleAppResponsePOJO keeps an array of these entries and calls toString or
 * toStringEx on each one when it prints itself. The JsonIgnore marks keep the text helpers out of
 * serialization.
 */
package com.ibm.cf.deploy.odm.pojo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ODMRuleAppResourceResponsePOJO {
	private String initialPath;
	private String operationType;
	private String resultPath;

	public String getInitialPath() { return initialPath; }
	
	@JsonProperty("initialPath")
	public void setInitialPath(String p) { initialPath = p; }

	public String getOperaionType() { return operationType; }

	@JsonProperty("operationType")
	public void setOperationType(String p) { operationType = p; }

	public String getResultPath() { return resultPath; }

	@JsonProperty("resultPath")
	public void setResultPath(String p) { resultPath = p; }

	@JsonIgnore
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// initialPath is left out of this short form, and toStringEx adds it, so the short form
		// shows only the operation and its result.
		sb.append("operationType=").append(operationType).append(", ");
		sb.append("resultPath=").append(resultPath);

		return sb.toString();
	}

	@JsonIgnore
	public String toStringEx() {
		StringBuilder sb = new StringBuilder();
		// The class-name prefix tags each entry in the verbose output that ODMRuleAppResponsePOJO
		// builds line by line.
		sb.append("ODMRuleAppResourceResponsePOJO").append(", ");
		sb.append("initialPath=").append(initialPath).append(", ");
		sb.append("operationType=").append(operationType).append(", ");
		sb.append("resultPath=").append(resultPath);

		return sb.toString();
	}

	@JsonIgnore
	public void toXML(StringBuilder sb) {
		sb.append("Not yet implemented");
	}
}
