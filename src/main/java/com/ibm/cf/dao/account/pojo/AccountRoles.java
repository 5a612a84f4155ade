/*
 * Holds an account's roles as one list that starts empty. addAccountRole appends to whatever list
 * is current and keeps duplicates, and after setAccountRoles(null) it throws NullPointerException.
 */
package com.ibm.cf.dao.account.pojo;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class AccountRoles {
	private List<AccountRole> accountRoles = new ArrayList<AccountRole>();

	public List<AccountRole> getAccountRoles() {
		return accountRoles;
	}

	public void setAccountRoles(List<AccountRole> accountRoles) {
		this.accountRoles = accountRoles;
	}

	public void addAccountRole(AccountRole role) {
		accountRoles.add(role);
	}

}
