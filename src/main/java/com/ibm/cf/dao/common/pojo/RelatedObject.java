/*
 * JAXB-bound reference to an object by objectID and systemID, with an ObjectType value and a
 * numeric objectTypeId, plus a permanent flag and a multipleCases flag.
 */
package com.ibm.cf.dao.common.pojo;

import com.ibm.cf.ObjectType;
import com.fasterxml.jackson.annotation.JsonProperty;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class RelatedObject {
	private Long objectID;
	private Long systemID;
	private ObjectType objectType;
	private Long objectTypeId;
	private Boolean permanent;
	/**
	 * Primitive boolean, so it defaults to false and always has a value, whereas permanent may be
	 * null.
	 */
	private boolean multipleCases;

	public Long getObjectID() {
		return objectID;
	}

	public void setObjectID(Long objectID) {
		this.objectID = objectID;
	}

	public Long getSystemID() {
		return systemID;
	}

	public void setSystemID(Long systemID) {
		this.systemID = systemID;
	}

	public ObjectType getObjectType() {
		return objectType;
	}

	public void setObjectType(ObjectType objectType) {
		this.objectType = objectType;
	}

	public Long getObjectTypeId() {
		return objectTypeId;
	}

	public void setObjectTypeId(Long objectTypeId) {
		this.objectTypeId = objectTypeId;
	}

	/**
	 * Jackson auto-detects is-prefixed getters only for primitive boolean, so this Boolean getter
	 * is named explicitly to keep permanent in the JSON output.
	 */
	@JsonProperty("permanent")
	public Boolean isPermanent() {
		return permanent;
	}

	public void setPermanent(Boolean permanent) {
		this.permanent = permanent;
	}

	public boolean getMultipleCases() {
		return multipleCases;
	}

	public void setMultipleCases(boolean multipleCases) {
		this.multipleCases = multipleCases;
	}

}
