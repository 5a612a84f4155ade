/*
 * Gathers a case's id, external reference, name, description and timestamp with three lists: the
 * analysis runs that reference the case, its properties and its related objects. Each list starts
 * empty, so a new CaseReference marshals with no entries instead of meeting null. The getters
 * return the live lists for callers to fill.
 */
package com.ibm.cf.dao.audit.pojo;

import com.ibm.cf.dao.cases.pojo.CaseProperty;
import com.ibm.cf.dao.common.pojo.RelatedObject;
import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class CaseReference {
	private Long caseId;
	/**
	 * Holds a second, string identifier beside the numeric caseId, and nothing here keeps the two
	 * in step.
	 */
	private String caseExternalRef;
	private String name;
	private String description;
	private String timestamp;
	private List<AnalysisRunCaseReference> analysisRuns = new ArrayList<AnalysisRunCaseReference>();
	private List<CaseProperty> propertyRefs = new ArrayList<CaseProperty>();
	private List<RelatedObject> relatedObjects = new ArrayList<RelatedObject>();

	public Long getCaseId() {
		return caseId;
	}

	public void setCaseId(Long caseId) {
		this.caseId = caseId;
	}

	public String getCaseExternalRef() {
		return caseExternalRef;
	}

	public void setCaseExternalRef(String caseExternalRef) {
		this.caseExternalRef = caseExternalRef;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public List<AnalysisRunCaseReference> getAnalysisRuns() {
		return analysisRuns;
	}

	/**
	 * This setter, like the other two list setters, stores the caller's list itself, so later
	 * changes to that list show in this object. Passing null makes the getter return null, so
	 * callers that iterate the list must check for it.
	 */
	public void setAnalysisRuns(List<AnalysisRunCaseReference> analysisRuns) {
		this.analysisRuns = analysisRuns;
	}

	public List<CaseProperty> getPropertyRefs() {
		return propertyRefs;
	}

	public void setPropertyRefs(List<CaseProperty> propertyRefs) {
		this.propertyRefs = propertyRefs;
	}

	public List<RelatedObject> getRelatedObjects() {
		return relatedObjects;
	}

	public void setRelatedObjects(List<RelatedObject> relatedObjects) {
		this.relatedObjects = relatedObjects;
	}

}
