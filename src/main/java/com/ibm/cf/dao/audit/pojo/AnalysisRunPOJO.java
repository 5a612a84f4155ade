/*
 * Records one analysis run: its id, the analysis element and data import it ran for, a version,
 * start and end timestamps as strings, a success flag, a response endpoint and a conversation id.
 * Fields bind by name through JAXB, and null ones are left out when marshalled.
 */
package com.ibm.cf.dao.audit.pojo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class AnalysisRunPOJO {
	private Long id;
	private Long analysisElementId;
	private Long dataImportId;
	private Long version;
	/**
	 * Nothing here orders runStart and runEnd, and either one may be null while the other is set.
	 */
	private String runStart;
	private String runEnd;
	/**
	 * runSucceeded is an Integer, not a boolean. This class fixes no meaning for its values, and
	 * null means it was never set.
	 */
	private Integer runSucceeded;
	private String responseEndpoint;
	private String conversationId;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getAnalysisElementId() {
		return analysisElementId;
	}

	public void setAnalysisElementId(Long analysisElementId) {
		this.analysisElementId = analysisElementId;
	}

	public Long getDataImportId() {
		return dataImportId;
	}

	public void setDataImportId(Long dataImportId) {
		this.dataImportId = dataImportId;
	}

	public Long getVersion() {
		return version;
	}

	public void setVersion(Long version) {
		this.version = version;
	}

	public String getRunStart() {
		return runStart;
	}

	public void setRunStart(String runStart) {
		this.runStart = runStart;
	}

	public String getRunEnd() {
		return runEnd;
	}

	public void setRunEnd(String runEnd) {
		this.runEnd = runEnd;
	}

	public Integer getRunSucceeded() {
		return runSucceeded;
	}

	public void setRunSucceeded(Integer runSucceeded) {
		this.runSucceeded = runSucceeded;
	}

	public String getResponseEndpoint() {
		return responseEndpoint;
	}

	public void setResponseEndpoint(String responseEndpoint) {
		this.responseEndpoint = responseEndpoint;
	}

	public String getConversationId() {
		return conversationId;
	}

	public void setConversationId(String conversationId) {
		this.conversationId = conversationId;
	}

}
