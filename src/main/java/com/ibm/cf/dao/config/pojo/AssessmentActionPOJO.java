/*
 * Bean for one assessment action, holding a type, value, context and a list of
 * AssessmentActionValue entries, plus the assessment result id, the score, the focal ObjectRef and
 * the ResultDetails. Only the first four getters are tagged with AssessmentActionsView. Whether
 * the untagged properties also appear when writing with that view depends on the mapper's default
 * view inclusion setting, which Jackson enables unless it is turned off.
 */
package com.ibm.cf.dao.config.pojo;

import com.fasterxml.jackson.annotation.JsonView;
import com.ibm.cf.analysis.message.ResultDetails;
import com.ibm.cf.dao.common.pojo.ObjectRef;

import java.util.List;

public class AssessmentActionPOJO {

	private String type;
	private String value;
	private String context;
	/**
	 * No initialiser, so values is null until set and callers must check it before iterating.
	 */
	private List<AssessmentActionValue> values;
	private Long assessmentResultId;
	/**
	 * Boxed Double, so it is null when no score was set.
	 */
	private Double assessmentScore;
	private ObjectRef focalObjectRef;
	private ResultDetails analyticDetails;

	@JsonView(AnalysisElementJSONViews.AssessmentActionsView.class) public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	@JsonView(AnalysisElementJSONViews.AssessmentActionsView.class) public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }
	@JsonView(AnalysisElementJSONViews.AssessmentActionsView.class) public String getContext() { return context; }
	public void setContext(String context) { this.context = context; }
	@JsonView(AnalysisElementJSONViews.AssessmentActionsView.class) public List<AssessmentActionValue> getValues() { return values; }
	public void setValues(List<AssessmentActionValue> values) { this.values = values; }
	public Long getAssessmentResultId() { return assessmentResultId; }
	public void setAssessmentResultId(Long assessmentResultId) { this.assessmentResultId = assessmentResultId; }
	public Double getAssessmentScore() { return assessmentScore; }
	public void setAssessmentScore(Double assessmentScore) { this.assessmentScore = assessmentScore; }
	public ObjectRef getFocalObjectRef() { return focalObjectRef; }
	public void setFocalObjectRef(ObjectRef focalObjectRef) { this.focalObjectRef = focalObjectRef; }
	public ResultDetails getAnalyticDetails() { return analyticDetails; }
	public void setAnalyticDetails(ResultDetails analyticDetails) { this.analyticDetails = analyticDetails; }
}
