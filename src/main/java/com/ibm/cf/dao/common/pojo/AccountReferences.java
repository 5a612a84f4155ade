/*
 * Wraps AccountReference entries in a list that starts empty. Because of FIELD access and the
 * singular field name, each entry is written as a repeated accountReference element.
 */
package com.ibm.cf.dao.common.pojo;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class AccountReferences {
	private List<AccountReference> accountReference = new ArrayList<AccountReference>();

	public List<AccountReference> getAccountReference() {
		return accountReference;
	}

	public void setAccountReference(List<AccountReference> accountReference) {
		this.accountReference = accountReference;
	}

}
