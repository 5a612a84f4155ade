/*
 * Models one identification document: its own id pair, a type and reference number, the issuing
 * organization's id pair, issue and expiry times, declared personal details, an image and a nested
 * holder of endorsements. Fields are bound directly by JAXB, and every accessor just reads or
 * writes one field, so no value is checked or derived. The endorsements holder starts null and
 * must be set before entries can be added.
 */
package com.ibm.cf.dao.party.pojo;

import java.util.Date;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class IdentificationPOJO {
	private Long id;
	private Long systemId;
	private String name;
	private String description;
	private String type;
	private String referenceNumber;
	/**
	 * The issuing organization is referenced only by id and systemId; no object link is held, so
	 * resolving it is left to callers.
	 */
	private Long issuingOrganizationId;
	private Long issuingOrganizationIdSystemId;
	/**
	 * These three time values are unparsed Strings, while declaredDateOfBirth below is a
	 * java.util.Date, so formats differ within the same object.
	 */
	private String issueTimestamp;
	private String expiryTimestamp;
	private String timestamp;
	/**
	 * The Date is stored and returned by reference, so a caller that mutates it changes this
	 * object too.
	 */
	private Date declaredDateOfBirth;
	/**
	 * Height, weight and the colour and feature fields are free text with no units or allowed
	 * values enforced here.
	 */
	private String declaredHeight;
	private String declaredWeight;
	private String declaredEyeColor;
	private String declaredHairColor;
	private String declaredFeatures;
	/**
	 * The image array is shared with callers, not copied, in both getImage and setImage.
	 */
	private byte[] image;
	private Endorsements endorsements;

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public Long getSystemId() { return systemId; }
	public void setSystemId(Long systemId) { this.systemId = systemId; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getReferenceNumber() { return referenceNumber; }
	public void setReferenceNumber(String referenceNumber) { this.referenceNumber = referenceNumber; }
	public Long getIssuingOrganizationId() { return issuingOrganizationId; }
	public void setIssuingOrganizationId(Long issuingOrganizationId) { this.issuingOrganizationId = issuingOrganizationId; }
	public Long getIssuingOrganizationIdSystemId() { return issuingOrganizationIdSystemId; }
	public void setIssuingOrganizationIdSystemId(Long issuingOrganizationIdSystemId) { this.issuingOrganizationIdSystemId = issuingOrganizationIdSystemId; }
	public String getIssueTimestamp() { return issueTimestamp; }
	public void setIssueTimestamp(String issueTimestamp) { this.issueTimestamp = issueTimestamp; }
	public String getExpiryTimestamp() { return expiryTimestamp; }
	public void setExpiryTimestamp(String expiryTimestamp) { this.expiryTimestamp = expiryTimestamp; }
	public String getTimestamp() { return timestamp; }
	public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
	public Date getDeclaredDateOfBirth() { return declaredDateOfBirth; }
	public void setDeclaredDateOfBirth(Date declaredDateOfBirth) { this.declaredDateOfBirth = declaredDateOfBirth; }
	public String getDeclaredHeight() { return declaredHeight; }
	public void setDeclaredHeight(String declaredHeight) { this.declaredHeight = declaredHeight; }
	public String getDeclaredWeight() { return declaredWeight; }
	public void setDeclaredWeight(String declaredWeight) { this.declaredWeight = declaredWeight; }
	public String getDeclaredEyeColor() { return declaredEyeColor; }
	public void setDeclaredEyeColor(String declaredEyeColor) { this.declaredEyeColor = declaredEyeColor; }
	public String getDeclaredHairColor() { return declaredHairColor; }
	public void setDeclaredHairColor(String declaredHairColor) { this.declaredHairColor = declaredHairColor; }
	public String getDeclaredFeatures() { return declaredFeatures; }
	public void setDeclaredFeatures(String declaredFeatures) { this.declaredFeatures = declaredFeatures; }
	public byte[] getImage() { return image; }
	public void setImage(byte[] image) { this.image = image; }
	public Endorsements getEndorsements() { return endorsements; }
	public void setEndorsements(Endorsements endorsements) { this.endorsements = endorsements; }
}
