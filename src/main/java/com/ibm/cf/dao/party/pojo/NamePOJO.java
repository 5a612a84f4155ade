/*
 * Holds one party name as a flat bean: numeric ids for the record, the system and the name type,
 * plus the name text and the type as text. Because of field access, JAXB binds the private fields
 * directly and does not go through the accessors.
 */
package com.ibm.cf.dao.party.pojo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class NamePOJO {
	private Long id;
	private Long systemId;
	private String partyNameText;
	/**
	 * The type is kept both as a numeric id and as a string, and nothing here keeps the two
	 * consistent with each other.
	 */
	private Long partyNameTypeId;
	private String partyNameType;

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public Long getSystemId() { return systemId; }
	public void setSystemId(Long systemId) { this.systemId = systemId; }
	public String getPartyNameText() { return partyNameText; }
	public void setPartyNameText(String partyNameText) { this.partyNameText = partyNameText; }
	public Long getPartyNameTypeId() { return partyNameTypeId; }
	public void setPartyNameTypeId(Long partyNameTypeId) { this.partyNameTypeId = partyNameTypeId; }
	public String getPartyNameType() { return partyNameType; }
	public void setPartyNameType(String partyNameType) { this.partyNameType = partyNameType; }
}
