/*
 * JAXB-bound case message with root element caseDetails, read and written through its fields.
 * Identifiers, including the analysis run and assessment result ids, are held as strings. The two
 * lists have no setters: unmarshalling or the first getter call creates them, and callers add
 * entries to the returned list. modificationResult is null until the outcome of processing is set.
 */
package com.ibm.cf.node.caseMessage;

import com.ibm.cf.common.message.Property;
import com.ibm.cf.dao.common.pojo.RelatedObject;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The case message read from the /CF.CASE queue: the case to create or update, the analysis run and
 * result it comes from, its properties and related objects, and the result of the modification.
 */
@XmlRootElement(name = "caseDetails")
@XmlAccessorType(XmlAccessType.FIELD)
public class CaseDetails {
	/**
	 * The plain strings are copied to and from XML as they are; none is trimmed or checked here.
	 */
	private String caseID;
	private String caseName;
	private String caseDescription;
	private String caseTypeName;
	private String caseSearchFlag;
	private String systemKey;
	private String analysisRunID;
	private String assessmentResultID;
	/**
	 * Null until unmarshalled content or the first getter call fills it; the getters never return
	 * null.
	 */
	private List<Property> caseProperties;
	private List<RelatedObject> caseRelatedObjects;
	private CaseModificationResult modificationResult;

	public String getCaseID() {
		return caseID;
	}

	public void setCaseID(String caseID) {
		this.caseID = caseID;
	}

	public String getCaseName() {
		return caseName;
	}

	public void setCaseName(String caseName) {
		this.caseName = caseName;
	}

	public String getCaseDescription() {
		return caseDescription;
	}

	public void setCaseDescription(String caseDescription) {
		this.caseDescription = caseDescription;
	}

	public String getCaseTypeName() {
		return caseTypeName;
	}

	public void setCaseTypeName(String caseTypeName) {
		this.caseTypeName = caseTypeName;
	}

	public String getCaseSearchFlag() {
		return caseSearchFlag;
	}

	public void setCaseSearchFlag(String caseSearchFlag) {
		this.caseSearchFlag = caseSearchFlag;
	}

	public String getSystemKey() {
		return systemKey;
	}

	public void setSystemKey(String systemKey) {
		this.systemKey = systemKey;
	}

	public String getAnalysisRunID() {
		return analysisRunID;
	}

	public void setAnalysisRunID(String analysisRunID) {
		this.analysisRunID = analysisRunID;
	}

	public String getAssessmentResultID() {
		return assessmentResultID;
	}

	public void setAssessmentResultID(String assessmentResultID) {
		this.assessmentResultID = assessmentResultID;
	}

	/** The live list, made on first use. */
	public List<Property> getCaseProperties() {
		if (caseProperties == null) {
			caseProperties = new ArrayList<Property>();
		}
		return caseProperties;
	}

	/** The live list, made on first use. */
	public List<RelatedObject> getCaseRelatedObjects() {
		if (caseRelatedObjects == null) {
			caseRelatedObjects = new ArrayList<RelatedObject>();
		}
		return caseRelatedObjects;
	}

	/**
	 * Null until a result is set; once set, it is included when the message is marshalled.
	 */
	public CaseModificationResult getModificationResult() {
		return modificationResult;
	}

	public void setModificationResult(CaseModificationResult modificationResult) {
		this.modificationResult = modificationResult;
	}
}
