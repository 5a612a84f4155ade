/*
 * Joins one case to one object through objId and systemId; ObjectReferences wraps a list of these
 * rows.
 */
package com.ibm.cf.dao.cases.pojo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class CaseObjectRefPOJO {
	/**
	 * The three ids are nullable Long with no check that they are all set.
	 */
	private Long caseId;
	private Long objId;
	private Long systemId;

	public Long getCaseId() {
		return caseId;
	}

	public void setCaseId(Long caseId) {
		this.caseId = caseId;
	}

	public Long getObjId() {
		return objId;
	}

	public void setObjId(Long objId) {
		this.objId = objId;
	}

	public Long getSystemId() {
		return systemId;
	}

	public void setSystemId(Long systemId) {
		this.systemId = systemId;
	}

}
