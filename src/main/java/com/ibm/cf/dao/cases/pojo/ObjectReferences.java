/*
 * Wraps a case's links to other objects in a list that starts empty; the setter stores the
 * caller's list by reference, not a copy.
 */
package com.ibm.cf.dao.cases.pojo;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The explicit type name overrides the default name JAXB would derive from the class name.
 */
@XmlRootElement
@XmlType(name = "caseObjectReferences")
@XmlAccessorType(XmlAccessType.FIELD)
public class ObjectReferences {
	private List<CaseObjectRefPOJO> objectReferences = new ArrayList<CaseObjectRefPOJO>();

	public List<CaseObjectRefPOJO> getObjectReferences() {
		return objectReferences;
	}

	public void setObjectReferences(List<CaseObjectRefPOJO> objectReferences) {
		this.objectReferences = objectReferences;
	}

}
