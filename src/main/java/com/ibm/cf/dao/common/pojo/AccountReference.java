/*
 * Carries one account entry: accountId with systemId, descriptive strings such as name, type,
 * status, routingCode and uniqueReference, a Stereotype for the reference type, and a Boolean
 * source flag.
 */
package com.ibm.cf.dao.common.pojo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class AccountReference {
	private Long accountId;
	private Long systemId;
	private String name;
	private String description;
	private String type;
	private String status;
	private String routingCode;
	private String uniqueReference;
	/**
	 * Stored as a Stereotype but read back as its String value, so the getter and setter use
	 * different types. Under FIELD access JAXB binds the Stereotype field itself, not the getter's
	 * String.
	 */
	private Stereotype referenceType;
	/**
	 * source is a Boolean, so it has three states: true, false, or null for unset.
	 */
	private Boolean source;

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRoutingCode() {
		return routingCode;
	}

	public void setRoutingCode(String routingCode) {
		this.routingCode = routingCode;
	}

	public String getUniqueReference() {
		return uniqueReference;
	}

	public void setUniqueReference(String uniqueReference) {
		this.uniqueReference = uniqueReference;
	}

	/** The stereotype value of the reference type. */
	public String getReferenceType() {
		// A missing Stereotype yields null instead of a NullPointerException; otherwise the result
		// is whatever Stereotype.getValue returns.
		return referenceType == null ? null : referenceType.getValue();
	}

	public void setReferenceType(Stereotype referenceType) {
		this.referenceType = referenceType;
	}

	public Boolean getSource() {
		return source;
	}

	public void setSource(Boolean source) {
		this.source = source;
	}

}
