/*
 * JAXB-bound bean mapped field by field, carrying an id, a systemId, a name, a description and a
 * stereotype string.
 */
package com.ibm.cf.dao.common.pojo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/** A row of a lookup table (see StereotypeLookupType). */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class GenericTypePOJO {
	/**
	 * Primitive long, unlike the boxed ids elsewhere in this package, so an unset id reads as 0
	 * and is still written to XML as 0 rather than left out.
	 */
	private long id;
	private Long systemId;
	private String name;
	private String description;
	private String stereotype;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Long getSystemId() {
		return systemId;
	}

	public void setSystemId(Long systemId) {
		this.systemId = systemId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getStereotype() {
		return stereotype;
	}

	public void setStereotype(String stereotype) {
		this.stereotype = stereotype;
	}

}
