/*
 * Holds one balance of an account: a BigDecimal amount tagged with a type string and two timestamp
 * strings, bound to XML by field name.
 */
package com.ibm.cf.dao.account.pojo;

import java.math.BigDecimal;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class AccountBalance {
	/**
	 * BigDecimal keeps the exact decimal digits through marshalling, so a value such as 10.10 is
	 * not replaced by a binary approximation.
	 */
	private BigDecimal balance;
	private String type;
	private String timeStamp;
	private String computedTimeStamp;

	public BigDecimal getBalance() {
		return balance;
	}

	public void setBalance(BigDecimal balance) {
		this.balance = balance;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getComputedTimeStamp() {
		return computedTimeStamp;
	}

	public void setComputedTimeStamp(String computedTimeStamp) {
		this.computedTimeStamp = computedTimeStamp;
	}

}
