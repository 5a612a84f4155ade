/*
 * Records one content deployment: its id, the content reference deployed, a status held both as
 * deployStatusId and as a status string, and the deployment timestamp as a string. All fields are
 * bound by field name.
 */
package com.ibm.cf.dao.audit.pojo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ContentDeployPOJO {
	private Long deployId;
	private String contentReference;
	/**
	 * deployStatusId and status are set separately, and nothing here derives one from the other,
	 * so a writer sets both to keep them matching.
	 */
	private Long deployStatusId;
	private String status;
	private String deployTS;

	public Long getDeployId() {
		return deployId;
	}

	public void setDeployId(Long deployId) {
		this.deployId = deployId;
	}

	public String getContentReference() {
		return contentReference;
	}

	public void setContentReference(String contentReference) {
		this.contentReference = contentReference;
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

	public String getDeployTS() {
		return deployTS;
	}

	public void setDeployTS(String deployTS) {
		this.deployTS = deployTS;
	}

}
