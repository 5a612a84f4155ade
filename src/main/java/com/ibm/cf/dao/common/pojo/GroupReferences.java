/*
 * JAXB root wrapper for a list of GroupReference entries; addGroupReference appends to the same
 * list the getter returns.
 */
package com.ibm.cf.dao.common.pojo;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class GroupReferences {
	/**
	 * Initialised empty so addGroupReference works on a new instance; after
	 * setGroupReference(null), that call throws NullPointerException.
	 */
	private List<GroupReference> groupReference = new ArrayList<GroupReference>();

	public List<GroupReference> getGroupReference() {
		return groupReference;
	}

	public void setGroupReference(List<GroupReference> groupReference) {
		this.groupReference = groupReference;
	}

	public void addGroupReference(GroupReference ref) {
		groupReference.add(ref);
	}

}
