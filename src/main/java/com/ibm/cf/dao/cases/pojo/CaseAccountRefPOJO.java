/*
 * Joins one case to one account, naming the account by accountId together with systemId; the
 * case-package AccountReferences wraps a list of these.
 */
package com.ibm.cf.dao.cases.pojo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class CaseAccountRefPOJO {
	/**
	 * All three ids are nullable Long, so a partly filled link is possible and readers must check
	 * each one.
	 */
	private Long caseId;
	private Long accountId;
	private Long systemId;

	public Long getCaseId() {
		return caseId;
	}

	public void setCaseId(Long caseId) {
		this.caseId = caseId;
	}

	public Long getAccountId() {
		return accountId;
	}

	public void setAccountId(Long accountId) {
		this.accountId = accountId;
	}

	public Long getSystemId() {
		return systemId;
	}

	public void setSystemId(Long systemId) {
		this.systemId = systemId;
	}

}
