/*
 * JAXB root element analysisRunParameters, marshalled by field. It holds the flow and run ids, a
 * context, the last run time stamp and the interaction pattern as plain text, the response
 * endpoint and the objects to analyse.
 */
package com.ibm.cf.analysis.message;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "analysisRunParameters")
@XmlAccessorType(XmlAccessType.FIELD)
public class AnalysisRunParameters {
	private Long analysisFlowID;
	private Long analysisRunID;
	private String context;
	private String lastRunTimeStamp;
	/**
	 * Kept as text rather than ImportPattern, so any value unmarshals without a check.
	 */
	private String interactionPattern;
	private String responseEndpoint;
	/**
	 * Object here is this package's message Object, which hides java.lang.Object, so the list
	 * holds only those. It starts empty, has no setter and is filled through its getter.
	 */
	private List<Object> messageData = new ArrayList<Object>();

	public Long getAnalysisFlowID() { return analysisFlowID; }
	public void setAnalysisFlowID(Long analysisFlowID) { this.analysisFlowID = analysisFlowID; }
	public Long getAnalysisRunID() { return analysisRunID; }
	public void setAnalysisRunID(Long analysisRunID) { this.analysisRunID = analysisRunID; }
	public String getContext() { return context; }
	public void setContext(String context) { this.context = context; }
	public String getLastRunTimeStamp() { return lastRunTimeStamp; }
	public void setLastRunTimeStamp(String lastRunTimeStamp) { this.lastRunTimeStamp = lastRunTimeStamp; }
	public String getInteractionPattern() { return interactionPattern; }
	public void setInteractionPattern(String interactionPattern) { this.interactionPattern = interactionPattern; }
	public String getResponseEndpoint() { return responseEndpoint; }
	public void setResponseEndpoint(String responseEndpoint) { this.responseEndpoint = responseEndpoint; }
	public List<Object> getMessageData() { return messageData; }
}
