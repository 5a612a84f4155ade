/*
 * Joins one case to one event through eventId and systemId; EventReferences wraps a list of these
 * rows.
 */
package com.ibm.cf.dao.cases.pojo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class CaseEventRefPOJO {
	/**
	 * Every id is a nullable Long, so nothing here guarantees that a row is complete.
	 */
	private Long caseId;
	private Long eventId;
	private Long systemId;

	public Long getCaseId() {
		return caseId;
	}

	public void setCaseId(Long caseId) {
		this.caseId = caseId;
	}

	public Long getEventId() {
		return eventId;
	}

	public void setEventId(Long eventId) {
		this.eventId = eventId;
	}

	public Long getSystemId() {
		return systemId;
	}

	public void setSystemId(Long systemId) {
		this.systemId = systemId;
	}

}
