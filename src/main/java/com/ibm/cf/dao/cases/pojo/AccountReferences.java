/*
 * Wraps the account links of a case in a list that starts empty; the setter keeps the caller's
 * list itself, not a copy.
 */
package com.ibm.cf.dao.cases.pojo;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The explicit type name keeps this class apart from the common-package AccountReferences, which
 * would otherwise get the same default type name.
 */
@XmlRootElement
@XmlType(name = "caseAccountReferences")
@XmlAccessorType(XmlAccessType.FIELD)
public class AccountReferences {
	private List<CaseAccountRefPOJO> accountReferences = new ArrayList<CaseAccountRefPOJO>();

	public List<CaseAccountRefPOJO> getAccountReferences() {
		return accountReferences;
	}

	public void setAccountReferences(List<CaseAccountRefPOJO> accountReferences) {
		this.accountReferences = accountReferences;
	}

}
