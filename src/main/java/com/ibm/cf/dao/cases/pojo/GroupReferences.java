/*
 * Wraps a case's group links in a list that starts empty; the setter stores the given list itself,
 * so later changes to it show up here.
 */
package com.ibm.cf.dao.cases.pojo;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The explicit type name replaces the default that JAXB would derive from the class name.
 */
@XmlRootElement
@XmlType(name = "caseGroupReferences")
@XmlAccessorType(XmlAccessType.FIELD)
public class GroupReferences {
	private List<CaseGroupRefPOJO> groupReferences = new ArrayList<CaseGroupRefPOJO>();

	public List<CaseGroupRefPOJO> getGroupReferences() {
		return groupReferences;
	}

	public void setGroupReferences(List<CaseGroupRefPOJO> groupReferences) {
		this.groupReferences = groupReferences;
	}

}
