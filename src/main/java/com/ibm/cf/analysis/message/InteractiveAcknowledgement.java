/*
 * JAXB root element interactiveAcknowledgement, marshalled by field: an error code, an analytic
 * count, error and record counts, and a list of analysis run ids.
 */
package com.ibm.cf.analysis.message;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "interactiveAcknowledgement")
@XmlAccessorType(XmlAccessType.FIELD)
public class InteractiveAcknowledgement {
	/**
	 * The int fields read 0 until set, while the Long counts stay null and are then left out of
	 * the XML.
	 */
	private int errorCode;
	private int analyticCount;
	private Long errorCount;
	private Long recordCount;
	/**
	 * Starts empty and has no setter; ids are added through the getter.
	 */
	private List<Long> analysisRunIDs = new ArrayList<Long>();

	public int getErrorCode() { return errorCode; }
	public void setErrorCode(int errorCode) { this.errorCode = errorCode; }
	public int getAnalyticCount() { return analyticCount; }
	public void setAnalyticCount(int analyticCount) { this.analyticCount = analyticCount; }
	public Long getErrorCount() { return errorCount; }
	public void setErrorCount(Long errorCount) { this.errorCount = errorCount; }
	public Long getRecordCount() { return recordCount; }
	public void setRecordCount(Long recordCount) { this.recordCount = recordCount; }
	public List<Long> getAnalysisRunIDs() { return analysisRunIDs; }
}
