/*
 * Keeps an ordered list of AccountRolePOJO entries that starts empty; addAccountRole appends, and
 * getAccountRoles exposes the same list for reading or changing.
 */
package com.ibm.cf.dao.party.pojo;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class AccountRolesPOJO {
	private List<AccountRolePOJO> accountRoles = new ArrayList<AccountRolePOJO>();

	public List<AccountRolePOJO> getAccountRoles() { return accountRoles; }
	public void addAccountRole(AccountRolePOJO value) { accountRoles.add(value); }
}
