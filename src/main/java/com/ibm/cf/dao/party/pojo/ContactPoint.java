/*
 * Holds one contact point as an id pair plus a name, a description, a contact type and the contact
 * text itself.
 */
package com.ibm.cf.dao.party.pojo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class ContactPoint {
	private Long id;
	private Long systemId;
	private String name;
	private String description;
	/**
	 * Nothing here checks the text against the type; both are free Strings stored as given.
	 */
	private String contactType;
	private String contactText;

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public Long getSystemId() { return systemId; }
	public void setSystemId(Long systemId) { this.systemId = systemId; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getContactType() { return contactType; }
	public void setContactType(String contactType) { this.contactType = contactType; }
	public String getContactText() { return contactText; }
	public void setContactText(String contactText) { this.contactText = contactText; }
}
