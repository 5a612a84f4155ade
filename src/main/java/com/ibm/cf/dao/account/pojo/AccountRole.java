/*
 * Describes one role on an account: an id and system id for the role, its name and description,
 * the holding party given by partyId with its own system id, and a role type string. All fields
 * are bound to XML by field name.
 */
package com.ibm.cf.dao.account.pojo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class AccountRole {
	private Long roleId;
	private Long systemId;
	private String name;
	private String description;
	/**
	 * partyId is paired with partyIdSystemId in the same way roleId is paired with systemId. Both
	 * are boxed, so an unset value stays null and is left out of the XML.
	 */
	private Long partyId;
	private Long partyIdSystemId;
	private String accountRoleType;

	public Long getRoleId() {
		return roleId;
	}

	public void setRoleId(Long roleId) {
		this.roleId = roleId;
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

	public Long getPartyId() {
		return partyId;
	}

	public void setPartyId(Long partyId) {
		this.partyId = partyId;
	}

	public Long getPartyIdSystemId() {
		return partyIdSystemId;
	}

	public void setPartyIdSystemId(Long partyIdSystemId) {
		this.partyIdSystemId = partyIdSystemId;
	}

	public String getAccountRoleType() {
		return accountRoleType;
	}

	public void setAccountRoleType(String accountRoleType) {
		this.accountRoleType = accountRoleType;
	}

}
