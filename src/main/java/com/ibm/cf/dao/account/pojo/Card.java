/*
 * Represents one card: identifiers, number, name, type, an expiry date and a timestamp string,
 * plus references to the accounts and transactions linked to it. The two reference lists start
 * empty and grow through addAccount and addTransaction, or their setters replace them whole. JAXB
 * binds every field by name, including the minimum/maximum timestamp pair.
 */
package com.ibm.cf.dao.account.pojo;

import com.ibm.cf.dao.common.pojo.ObjectRef;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Card {
	private String timestampMinimum;
	private String timestampMaximum;
	private Long id;
	private Long systemId;
	/**
	 * cardNumber is a String, so its digits are kept exactly as given, leading zeros included.
	 */
	private String cardNumber;
	private String name;
	private String description;
	/**
	 * Unlike the string timestamps, expirationDate is a java.util.Date, which JAXB writes as an
	 * xsd:dateTime value. The getter hands back the same mutable Date, not a copy.
	 */
	private Date expirationDate;
	private String type;
	private String timestamp;
	private List<ObjectRef> accounts = new ArrayList<ObjectRef>();
	private List<ObjectRef> transactions = new ArrayList<ObjectRef>();

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getSystemId() {
		return systemId;
	}

	public void setSystemId(Long systemId) {
		this.systemId = systemId;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public List<ObjectRef> getAccounts() {
		return accounts;
	}

	public void setAccounts(List<ObjectRef> accounts) {
		this.accounts = accounts;
	}

	public List<ObjectRef> getTransactions() {
		return transactions;
	}

	public void setTransactions(List<ObjectRef> transactions) {
		this.transactions = transactions;
	}

	/**
	 * Appends to the current accounts list without a duplicate check, so adding the same ObjectRef
	 * twice lists it twice. addTransaction behaves the same way on transactions.
	 */
	public void addAccount(ObjectRef ref) {
		accounts.add(ref);
	}

	public void addTransaction(ObjectRef ref) {
		transactions.add(ref);
	}

	public String getTimestampMinimum() { return timestampMinimum; }
	public void setTimestampMinimum(String timestampMinimum) { this.timestampMinimum = timestampMinimum; }
	public String getTimestampMaximum() { return timestampMaximum; }
	public void setTimestampMaximum(String timestampMaximum) { this.timestampMaximum = timestampMaximum; }
}
