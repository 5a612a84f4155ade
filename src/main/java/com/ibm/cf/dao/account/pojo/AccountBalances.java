/*
 * Wraps a list of AccountBalance entries so they marshal as repeated accountBalance elements. The
 * list starts empty, the getter returns it live, and the setter swaps in the caller's list, even
 * null.
 */
package com.ibm.cf.dao.account.pojo;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class AccountBalances {
	private List<AccountBalance> accountBalance = new ArrayList<AccountBalance>();

	public List<AccountBalance> getAccountBalance() {
		return accountBalance;
	}

	public void setAccountBalance(List<AccountBalance> accountBalance) {
		this.accountBalance = accountBalance;
	}

}
