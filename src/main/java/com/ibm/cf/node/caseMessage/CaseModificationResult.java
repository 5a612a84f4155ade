/*
 * Outcome bean of a case message, marshalled through its fields.
 */
package com.ibm.cf.node.caseMessage;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * The outcome of one case message: whether it succeeded, whether a new case was created, the case
 * manager's reference of the case and the id of its audit case reference.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class CaseModificationResult {
	/**
	 * Primitive, so a result that is never updated reads as failed.
	 */
	private boolean success;
	/**
	 * Boxed so that null can mean not set; isNewCaseCreated turns both null and false into false.
	 */
	private Boolean newCaseCreated;
	private String caseExternalRef;
	private String caseRefID;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	/** False until a case was created. */
	public boolean isNewCaseCreated() {
		return Boolean.TRUE.equals(newCaseCreated);
	}

	/**
	 * Accepts null, which puts the flag back to not set.
	 */
	public void setNewCaseCreated(Boolean newCaseCreated) {
		this.newCaseCreated = newCaseCreated;
	}

	public String getCaseExternalRef() {
		return caseExternalRef;
	}

	public void setCaseExternalRef(String caseExternalRef) {
		this.caseExternalRef = caseExternalRef;
	}

	public String getCaseRefID() {
		return caseRefID;
	}

	public void setCaseRefID(String caseRefID) {
		this.caseRefID = caseRefID;
	}
}
