/*
 * JAXB root wrapper holding a list of FraudAssessment entries, bound through its single field.
 */
package com.ibm.cf.dao.common.pojo;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class FraudAssessments {
	/**
	 * Starts as an empty list, so the getter returns null only after setFraudAssessment(null); the
	 * setter keeps the caller's own list object.
	 */
	private List<FraudAssessment> fraudAssessment = new ArrayList<FraudAssessment>();

	public List<FraudAssessment> getFraudAssessment() {
		return fraudAssessment;
	}

	public void setFraudAssessment(List<FraudAssessment> fraudAssessment) {
		this.fraudAssessment = fraudAssessment;
	}

}
