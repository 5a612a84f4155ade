/*
 * Describes a role on an account: the role's own id pair, a name, a description, a role type
 * string and the account's id pair, with fields bound directly by JAXB.
 */
package com.ibm.cf.dao.party.pojo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class AccountRolePOJO {
	/**
	 * id and systemId belong to the role, while accountId and accountIdSystemId point at the
	 * account; all four are nullable Longs that are never cross-checked.
	 */
	private Long id;
	private Long systemId;
	private String name;
	private String description;
	private String acctRoleType;
	private Long accountId;
	private Long accountIdSystemId;

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public Long getSystemId() { return systemId; }
	public void setSystemId(Long systemId) { this.systemId = systemId; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getAcctRoleType() { return acctRoleType; }
	public void setAcctRoleType(String acctRoleType) { this.acctRoleType = acctRoleType; }
	public Long getAccountId() { return accountId; }
	public void setAccountId(Long accountId) { this.accountId = accountId; }
	public Long getAccountIdSystemId() { return accountIdSystemId; }
	public void setAccountIdSystemId(Long accountIdSystemId) { this.accountIdSystemId = accountIdSystemId; }
}
