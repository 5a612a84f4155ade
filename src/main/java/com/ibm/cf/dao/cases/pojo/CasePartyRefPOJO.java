/*
 * Joins one case to one party through partyId and systemId; PartyReferences wraps a list of these
 * rows.
 */
package com.ibm.cf.dao.cases.pojo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class CasePartyRefPOJO {
	/**
	 * All ids are nullable Long, so callers must check each before unboxing it.
	 */
	private Long caseId;
	private Long partyId;
	private Long systemId;

	public Long getCaseId() {
		return caseId;
	}

	public void setCaseId(Long caseId) {
		this.caseId = caseId;
	}

	public Long getPartyId() {
		return partyId;
	}

	public void setPartyId(Long partyId) {
		this.partyId = partyId;
	}

	public Long getSystemId() {
		return systemId;
	}

	public void setSystemId(Long systemId) {
		this.systemId = systemId;
	}

}
