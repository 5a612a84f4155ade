/*
 * JAXB root wrapper carrying a list of RelatedObject entries under the element name objectList.
 */
package com.ibm.cf.dao.common.pojo;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class RelatedObjectsList {
	/**
	 * Starts empty rather than null; the setter replaces it with the caller's own list object.
	 */
	private List<RelatedObject> objectList = new ArrayList<RelatedObject>();

	public List<RelatedObject> getObjectList() {
		return objectList;
	}

	public void setObjectList(List<RelatedObject> objectList) {
		this.objectList = objectList;
	}

}
