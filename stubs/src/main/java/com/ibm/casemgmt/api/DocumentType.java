// Stands in for the case manager API: a document type of a solution (a document class of the content engine).
package com.ibm.casemgmt.api;

public class DocumentType {
	private final String symbolicName;

	DocumentType(String symbolicName) {
		this.symbolicName = symbolicName;
	}

	public String getSymbolicName() {
		return symbolicName;
	}
}
