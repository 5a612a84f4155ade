/*
 * Describes one employment of an individual, pairing numeric ids with text values for occupation,
 * status and industry, plus start and end times and the employer's id pair. JAXB binds every field
 * directly, and no method derives or validates anything.
 */
package com.ibm.cf.dao.party.pojo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class Employment {
	private Long employmentId;
	/**
	 * Each lookup is held twice, as an id and as a text, e.g. occupationId and occupation; the
	 * setters are independent, so updating one does not update the other.
	 */
	private Long occupationId;
	private String occupation;
	private Long empStatusId;
	private String employmentStatus;
	private Long industryTypeId;
	private String industryType;
	/**
	 * Start and end are unparsed Strings, and no ordering between them is checked.
	 */
	private String startTimestamp;
	private String endTimestamp;
	/**
	 * employerId and employerIdSystemId reference the employer as a pair of nullable Longs with no
	 * link to an employer object.
	 */
	private Long employerId;
	private Long employerIdSystemId;

	public Long getEmploymentId() { return employmentId; }
	public void setEmploymentId(Long employmentId) { this.employmentId = employmentId; }
	public Long getOccupationId() { return occupationId; }
	public void setOccupationId(Long occupationId) { this.occupationId = occupationId; }
	public String getOccupation() { return occupation; }
	public void setOccupation(String occupation) { this.occupation = occupation; }
	public Long getEmpStatusId() { return empStatusId; }
	public void setEmpStatusId(Long empStatusId) { this.empStatusId = empStatusId; }
	public String getEmploymentStatus() { return employmentStatus; }
	public void setEmploymentStatus(String employmentStatus) { this.employmentStatus = employmentStatus; }
	public Long getIndustryTypeId() { return industryTypeId; }
	public void setIndustryTypeId(Long industryTypeId) { this.industryTypeId = industryTypeId; }
	public String getIndustryType() { return industryType; }
	public void setIndustryType(String industryType) { this.industryType = industryType; }
	public String getStartTimestamp() { return startTimestamp; }
	public void setStartTimestamp(String startTimestamp) { this.startTimestamp = startTimestamp; }
	public String getEndTimestamp() { return endTimestamp; }
	public void setEndTimestamp(String endTimestamp) { this.endTimestamp = endTimestamp; }
	public Long getEmployerId() { return employerId; }
	public void setEmployerId(Long employerId) { this.employerId = employerId; }
	public Long getEmployerIdSystemId() { return employerIdSystemId; }
	public void setEmployerIdSystemId(Long employerIdSystemId) { this.employerIdSystemId = employerIdSystemId; }
}
