/*
 * Bean for a document to file in a case; its content references are kept in a list created with
 * the object.
 */
package com.ibm.cf.node.caseMessage.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * A document to file in a case as an external reference, read from the JSON value of a case
 * property of form "CaseDocument": its document class, title and content references.
 */
public class CaseDocumentRef {
	private String documentClass;
	private String documentTitle;
	private List<CaseContentRef> contentReference = new ArrayList<CaseContentRef>();

	public String getDocumentClass() {
		return documentClass;
	}

	public void setDocumentClass(String documentClass) {
		this.documentClass = documentClass;
	}

	public String getDocumentTitle() {
		return documentTitle;
	}

	public void setDocumentTitle(String documentTitle) {
		this.documentTitle = documentTitle;
	}

	/**
	 * The live list, never null; with no setter, entries are added through it.
	 */
	public List<CaseContentRef> getContentReference() {
		return contentReference;
	}

	@Override
	public String toString() {
		// The list prints through CaseContentRef.toString, for example contentReference=[a, b] for
		// two locations.
		return "CaseDocumentRef [documentClass=" + documentClass + ", documentTitle=" + documentTitle + ", contentReference=" + contentReference + "]";
	}
}
