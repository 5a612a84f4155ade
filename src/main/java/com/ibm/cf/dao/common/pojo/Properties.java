/*
 * JAXB root wrapper for Property entries; addProperty appends to the list the getter returns,
 * keeping insertion order.
 */
package com.ibm.cf.dao.common.pojo;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Properties {
	/**
	 * Never null on a new instance; setProperty keeps the passed list itself rather than a copy.
	 */
	private List<Property> property = new ArrayList<Property>();

	public List<Property> getProperty() {
		return property;
	}

	public void setProperty(List<Property> property) {
		this.property = property;
	}

	public void addProperty(Property p) {
		property.add(p);
	}

}
