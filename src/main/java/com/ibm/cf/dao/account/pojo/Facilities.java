/*
 * Wraps a list of Facility objects under one element. The list starts empty, the getter returns it
 * live, and the setter replaces it, null included.
 */
package com.ibm.cf.dao.account.pojo;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Facilities {
	private List<Facility> facilities = new ArrayList<Facility>();

	public List<Facility> getFacilities() {
		return facilities;
	}

	public void setFacilities(List<Facility> facilities) {
		this.facilities = facilities;
	}

}
