/*
 * Pairs a deployment id with a version and its status, given both as an id and as a string, plus a
 * free-form details string. JAXB binds each field by name and omits the ones left null.
 */
package com.ibm.cf.dao.audit.pojo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ContentDeployRefPOJO {
	private Long deployId;
	private Long version;
	private Long deployStatusId;
	private String status;
	/**
	 * deployDetails is a single string with no structure imposed here, so its format is whatever
	 * the setter was given.
	 */
	private String deployDetails;

	public Long getDeployId() {
		return deployId;
	}

	public void setDeployId(Long deployId) {
		this.deployId = deployId;
	}

	public Long getVersion() {
		return version;
	}

	public void setVersion(Long version) {
		this.version = version;
	}

	public Long getDeployStatusId() {
		return deployStatusId;
	}

	public void setDeployStatusId(Long deployStatusId) {
		this.deployStatusId = deployStatusId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDeployDetails() {
		return deployDetails;
	}

	public void setDeployDetails(String deployDetails) {
		this.deployDetails = deployDetails;
	}

}
