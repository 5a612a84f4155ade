/*
 * JAXB-bound record of one assessed value, holding an id, a type string, the amount and the time
 * of assessment.
 */
package com.ibm.cf.dao.common.pojo;

import java.math.BigDecimal;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ValueAssessment {
	private Long id;
	private String valueAssessmentType;
	/**
	 * BigDecimal keeps the amount exact, so 0.10 stays 0.10, whereas a double would hold the
	 * nearest binary fraction.
	 */
	private BigDecimal assessedValue;
	/**
	 * The timestamp is held as text, with no parsing or time-zone handling here.
	 */
	private String assessmentTimeStamp;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getValueAssessmentType() {
		return valueAssessmentType;
	}

	public void setValueAssessmentType(String valueAssessmentType) {
		this.valueAssessmentType = valueAssessmentType;
	}

	public BigDecimal getAssessedValue() {
		return assessedValue;
	}

	public void setAssessedValue(BigDecimal assessedValue) {
		this.assessedValue = assessedValue;
	}

	public String getAssessmentTimeStamp() {
		return assessmentTimeStamp;
	}

	public void setAssessmentTimeStamp(String assessmentTimeStamp) {
		this.assessmentTimeStamp = assessmentTimeStamp;
	}

}
