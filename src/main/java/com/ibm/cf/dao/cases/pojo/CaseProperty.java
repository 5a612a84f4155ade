/*
 * Holds one property row of a case: propId, the owning caseId, and the property itself as three
 * strings for type, form and value.
 */
package com.ibm.cf.dao.cases.pojo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class CaseProperty {
	private Long propId;
	private Long caseId;
	/**
	 * The value is kept as text whatever its type. Converting it by propType or propForm happens
	 * outside this class, and nothing here ties the three strings together.
	 */
	private String propType;
	private String propForm;
	private String propValue;

	public Long getPropId() {
		return propId;
	}

	public void setPropId(Long propId) {
		this.propId = propId;
	}

	public Long getCaseId() {
		return caseId;
	}

	public void setCaseId(Long caseId) {
		this.caseId = caseId;
	}

	public String getPropType() {
		return propType;
	}

	public void setPropType(String propType) {
		this.propType = propType;
	}

	public String getPropForm() {
		return propForm;
	}

	public void setPropForm(String propForm) {
		this.propForm = propForm;
	}

	public String getPropValue() {
		return propValue;
	}

	public void setPropValue(String propValue) {
		this.propValue = propValue;
	}

}
