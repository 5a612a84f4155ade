/*
 * Carries the personal data of an individual: birth and death times, gender, marital status and
 * birthplace as id and text pairs, several Boolean flags, and nested holders for citizenships,
 * nationalities and employments. It is a passive JAXB-bound bean, so every value is stored exactly
 * as set and the nested holders stay null until a caller provides them.
 */
package com.ibm.cf.dao.party.pojo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class IndividualPOJO {
	/**
	 * Birth and death times are unparsed Strings; nothing checks that death follows birth or that
	 * either is present.
	 */
	private String birthTimestamp;
	private String deathTimestamp;
	/**
	 * Each lookup is held twice, as a Long id and a String text, and the two setters are
	 * independent, so keeping them consistent is left to callers.
	 */
	private Long genderId;
	private String gender;
	private Long maritalStatusId;
	private String maritalStatus;
	private Long birthplaceCountryId;
	private String birthplace;
	/**
	 * Boolean wrappers give three states, so null means not set and differs from false, and
	 * unboxing a null flag throws NullPointerException; under field access the XML names come from
	 * the fields, e.g. isSmoker, not from getIsSmoker.
	 */
	private Boolean isSmoker;
	private Boolean isPolExposed;
	private Boolean pepFamilyMember;
	private Boolean specialInterestPerson;
	private Boolean relativeAndCloseAssociate;
	/**
	 * CitizenshipsPOJO and NationalitiesPOJO are separate holders; nothing copies or compares
	 * entries between them.
	 */
	private CitizenshipsPOJO citizenships;
	private NationalitiesPOJO nationalities;
	private Employments employments;

	public String getBirthTimestamp() { return birthTimestamp; }
	public void setBirthTimestamp(String birthTimestamp) { this.birthTimestamp = birthTimestamp; }
	public String getDeathTimestamp() { return deathTimestamp; }
	public void setDeathTimestamp(String deathTimestamp) { this.deathTimestamp = deathTimestamp; }
	public Long getGenderId() { return genderId; }
	public void setGenderId(Long genderId) { this.genderId = genderId; }
	public String getGender() { return gender; }
	public void setGender(String gender) { this.gender = gender; }
	public Long getMaritalStatusId() { return maritalStatusId; }
	public void setMaritalStatusId(Long maritalStatusId) { this.maritalStatusId = maritalStatusId; }
	public String getMaritalStatus() { return maritalStatus; }
	public void setMaritalStatus(String maritalStatus) { this.maritalStatus = maritalStatus; }
	public Long getBirthplaceCountryId() { return birthplaceCountryId; }
	public void setBirthplaceCountryId(Long birthplaceCountryId) { this.birthplaceCountryId = birthplaceCountryId; }
	public String getBirthplace() { return birthplace; }
	public void setBirthplace(String birthplace) { this.birthplace = birthplace; }
	public Boolean getIsSmoker() { return isSmoker; }
	public void setIsSmoker(Boolean isSmoker) { this.isSmoker = isSmoker; }
	public Boolean getIsPolExposed() { return isPolExposed; }
	public void setIsPolExposed(Boolean isPolExposed) { this.isPolExposed = isPolExposed; }
	public Boolean getPepFamilyMember() { return pepFamilyMember; }
	public void setPepFamilyMember(Boolean pepFamilyMember) { this.pepFamilyMember = pepFamilyMember; }
	public Boolean getSpecialInterestPerson() { return specialInterestPerson; }
	public void setSpecialInterestPerson(Boolean specialInterestPerson) { this.specialInterestPerson = specialInterestPerson; }
	public Boolean getRelativeAndCloseAssociate() { return relativeAndCloseAssociate; }
	public void setRelativeAndCloseAssociate(Boolean relativeAndCloseAssociate) { this.relativeAndCloseAssociate = relativeAndCloseAssociate; }
	public CitizenshipsPOJO getCitizenships() { return citizenships; }
	public void setCitizenships(CitizenshipsPOJO citizenships) { this.citizenships = citizenships; }
	public NationalitiesPOJO getNationalities() { return nationalities; }
	public void setNationalities(NationalitiesPOJO nationalities) { this.nationalities = nationalities; }
	public Employments getEmployments() { return employments; }
	public void setEmployments(Employments employments) { this.employments = employments; }
}
