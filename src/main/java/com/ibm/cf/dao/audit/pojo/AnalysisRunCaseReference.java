/*
 * Links one case to one analysis run and, through assessmentResultId, to one assessment result,
 * with a type string. All three ids are boxed, so any of them stays null when not set, and JAXB
 * binds each field by name.
 */
package com.ibm.cf.dao.audit.pojo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class AnalysisRunCaseReference {
	private Long caseId;
	private Long analysisRunId;
	private Long assessmentResultId;
	private String type;

	public Long getCaseId() {
		return caseId;
	}

	public void setCaseId(Long caseId) {
		this.caseId = caseId;
	}

	public Long getAnalysisRunId() {
		return analysisRunId;
	}

	public void setAnalysisRunId(Long analysisRunId) {
		this.analysisRunId = analysisRunId;
	}

	public Long getAssessmentResultId() {
		return assessmentResultId;
	}

	public void setAssessmentResultId(Long assessmentResultId) {
		this.assessmentResultId = assessmentResultId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
