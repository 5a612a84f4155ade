/*
 * Joins one case to one group through groupId and systemId; GroupReferences wraps a list of these
 * rows.
 */
package com.ibm.cf.dao.cases.pojo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class CaseGroupRefPOJO {
	/**
	 * All ids are nullable Long and are set one at a time, so a row can be half filled.
	 */
	private Long caseId;
	private Long groupId;
	private Long systemId;

	public Long getCaseId() {
		return caseId;
	}

	public void setCaseId(Long caseId) {
		this.caseId = caseId;
	}

	public Long getGroupId() {
		return groupId;
	}

	public void setGroupId(Long groupId) {
		this.groupId = groupId;
	}

	public Long getSystemId() {
		return systemId;
	}

	public void setSystemId(Long systemId) {
		this.systemId = systemId;
	}

}
