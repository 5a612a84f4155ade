/*
 * Holder of one content location string.
 */
package com.ibm.cf.node.caseMessage.internal;

/** One content reference of a case document: the location (URL or path) of its content. */
public class CaseContentRef {
	private String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		// Returns the raw value, null when unset, so printing a list shows the locations.
		return value;
	}
}
