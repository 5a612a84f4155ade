/*
 * Carries the organization-specific attributes of a party as a field-bound JAXB bean: tax id,
 * description, organization type as both an id and text, an org-unit flag, and established and
 * dissolved times.
 */
package com.ibm.cf.dao.party.pojo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class OrganizationPOJO {
	private String taxId;
	private String description;
	private Long orgTypeId;
	private String organizationType;
	/**
	 * A boxed Boolean, so null means unset and stays distinct from false; bean tools read the
	 * getter getIsOrgUnit as a property named isOrgUnit.
	 */
	private Boolean isOrgUnit;
	/**
	 * Both timestamps are plain strings, so no parsing or format check happens here and the format
	 * is whatever the producer supplies.
	 */
	private String establishedTimestamp;
	private String dissolvedTimestamp;

	public String getTaxId() { return taxId; }
	public void setTaxId(String taxId) { this.taxId = taxId; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public Long getOrgTypeId() { return orgTypeId; }
	public void setOrgTypeId(Long orgTypeId) { this.orgTypeId = orgTypeId; }
	public String getOrganizationType() { return organizationType; }
	public void setOrganizationType(String organizationType) { this.organizationType = organizationType; }
	public Boolean getIsOrgUnit() { return isOrgUnit; }
	public void setIsOrgUnit(Boolean isOrgUnit) { this.isOrgUnit = isOrgUnit; }
	public String getEstablishedTimestamp() { return establishedTimestamp; }
	public void setEstablishedTimestamp(String establishedTimestamp) { this.establishedTimestamp = establishedTimestamp; }
	public String getDissolvedTimestamp() { return dissolvedTimestamp; }
	public void setDissolvedTimestamp(String dissolvedTimestamp) { this.dissolvedTimestamp = dissolvedTimestamp; }
}
