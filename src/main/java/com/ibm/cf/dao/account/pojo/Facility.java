/*
 * Describes one facility: an id with its system id, an identifier, a BigDecimal value, a frequency
 * in days, a type, and start and end timestamps kept as strings. All fields are bound to XML by
 * field name.
 */
package com.ibm.cf.dao.account.pojo;

import java.math.BigDecimal;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Facility {
	private Long facilityId;
	private Long systemId;
	private String identifier;
	/**
	 * BigDecimal keeps the value exact through XML. frequencyDays is a boxed Long, so null means
	 * unset rather than zero.
	 */
	private BigDecimal value;
	private Long frequencyDays;
	private String type;
	/**
	 * Start and end are independent strings. Nothing here checks that end follows start, or that
	 * either one is present.
	 */
	private String startTimeStamp;
	private String endTimeStamp;

	public Long getFacilityId() {
		return facilityId;
	}

	public void setFacilityId(Long facilityId) {
		this.facilityId = facilityId;
	}

	public Long getSystemId() {
		return systemId;
	}

	public void setSystemId(Long systemId) {
		this.systemId = systemId;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public BigDecimal getValue() {
		return value;
	}

	public void setValue(BigDecimal value) {
		this.value = value;
	}

	public Long getFrequencyDays() {
		return frequencyDays;
	}

	public void setFrequencyDays(Long frequencyDays) {
		this.frequencyDays = frequencyDays;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStartTimeStamp() {
		return startTimeStamp;
	}

	public void setStartTimeStamp(String startTimeStamp) {
		this.startTimeStamp = startTimeStamp;
	}

	public String getEndTimeStamp() {
		return endTimeStamp;
	}

	public void setEndTimeStamp(String endTimeStamp) {
		this.endTimeStamp = endTimeStamp;
	}

}
