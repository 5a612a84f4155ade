/*
 * JAXB-bound reference to one object by objectID, systemId and an ObjectType value. It is either
 * built empty and filled through setters or built in one step by the three-argument constructor.
 */
package com.ibm.cf.dao.common.pojo;

import com.ibm.cf.ObjectType;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ObjectRef {
	private Long objectID;
	private Long systemId;
	private ObjectType objectType;

	/**
	 * No-argument constructor, required so that JAXB and similar binders can create the object
	 * before they fill its fields.
	 */
	public ObjectRef() {
	}

	/**
	 * Stores all three arguments as given; nulls are accepted and kept.
	 */
	public ObjectRef(Long objectID, Long systemId, ObjectType objectType) {
		this.objectID = objectID;
		this.systemId = systemId;
		this.objectType = objectType;
	}

	public Long getObjectID() {
		return objectID;
	}

	public void setObjectID(Long objectID) {
		this.objectID = objectID;
	}

	public Long getSystemId() {
		return systemId;
	}

	public void setSystemId(Long systemId) {
		this.systemId = systemId;
	}

	public ObjectType getObjectType() {
		return objectType;
	}

	public void setObjectType(ObjectType objectType) {
		this.objectType = objectType;
	}

}
