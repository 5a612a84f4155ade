/*
 * JAXB root wrapper listing SpatialLocation entries under the element name location, which comes
 * from the field.
 */
package com.ibm.cf.dao.common.pojo;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Locations {
	/**
	 * Empty by default; the setter stores the given list reference, so later changes the caller
	 * makes to that list show up here.
	 */
	private List<SpatialLocation> location = new ArrayList<SpatialLocation>();

	public List<SpatialLocation> getLocation() {
		return location;
	}

	public void setLocation(List<SpatialLocation> location) {
		this.location = location;
	}

}
