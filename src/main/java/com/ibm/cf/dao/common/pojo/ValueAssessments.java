/*
 * JAXB root wrapper listing ValueAssessment entries under the element name valueAssessment.
 */
package com.ibm.cf.dao.common.pojo;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ValueAssessments {
	/**
	 * Initialised empty so the getter returns a usable list on a new instance; the setter keeps
	 * the caller's reference.
	 */
	private List<ValueAssessment> valueAssessment = new ArrayList<ValueAssessment>();

	public List<ValueAssessment> getValueAssessment() {
		return valueAssessment;
	}

	public void setValueAssessment(List<ValueAssessment> valueAssessment) {
		this.valueAssessment = valueAssessment;
	}

}
