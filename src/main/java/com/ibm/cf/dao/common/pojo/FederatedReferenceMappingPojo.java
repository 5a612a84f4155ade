/*
 * Holds one mapping row: a local objectId with its object type given both as a string and as an
 * id, plus a remoteKey with its systemId.
 */
package com.ibm.cf.dao.common.pojo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class FederatedReferenceMappingPojo {
	private Long objectId;
	/**
	 * objectType and objectTypeId are set separately and nothing here keeps them consistent, so a
	 * caller that fills only one leaves the other null.
	 */
	private String objectType;
	private Long objectTypeId;
	private String remoteKey;
	private Long systemId;

	public Long getObjectId() {
		return objectId;
	}

	public void setObjectId(Long objectId) {
		this.objectId = objectId;
	}

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public Long getObjectTypeId() {
		return objectTypeId;
	}

	public void setObjectTypeId(Long objectTypeId) {
		this.objectTypeId = objectTypeId;
	}

	public String getRemoteKey() {
		return remoteKey;
	}

	public void setRemoteKey(String remoteKey) {
		this.remoteKey = remoteKey;
	}

	public Long getSystemId() {
		return systemId;
	}

	public void setSystemId(Long systemId) {
		this.systemId = systemId;
	}

}
