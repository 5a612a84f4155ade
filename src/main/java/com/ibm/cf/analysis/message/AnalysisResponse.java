/*
 * JAXB root element analysisResponse, marshalled by field: the run id, a success flag that is
 * false until set, and the assessment results. The result list starts empty, has no setter and is
 * filled through its getter.
 */
package com.ibm.cf.analysis.message;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "analysisResponse")
@XmlAccessorType(XmlAccessType.FIELD)
public class AnalysisResponse {
	private Long analysisRunID;
	private boolean success;
	private List<AssessmentResult> resultData = new ArrayList<AssessmentResult>();

	public Long getAnalysisRunID() { return analysisRunID; }
	public void setAnalysisRunID(Long analysisRunID) { this.analysisRunID = analysisRunID; }
	public boolean isSuccess() { return success; }
	public void setSuccess(boolean success) { this.success = success; }
	public List<AssessmentResult> getResultData() { return resultData; }
}
