/*
 * Plain bean carrying one score for an object identified by id, systemId and an objectType string,
 * with a name, description, context text and value text. Unlike the other beans in this package it
 * has no JAXB annotations, so any XML or JSON mapping goes through its getter and setter pairs.
 * Every field is a reference type and stays null until its setter is called.
 */
package com.ibm.cf.dao.common.pojo;

/** A score posted for an object, stored as one of its fraud assessments. */
public class FraudAssessmentScore {
	private Long id;
	private Long systemId;
	private String objectType;
	private String name;
	private String description;
	/**
	 * Boxed Double, so an unset score reads back as null rather than 0.0, and unboxing it into a
	 * double without a check throws NullPointerException.
	 */
	private Double fraudAssessmentScore;
	private String fraudAssessmentContext;
	private String fraudAssessmentValue;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getSystemId() {
		return systemId;
	}

	public void setSystemId(Long systemId) {
		this.systemId = systemId;
	}

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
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

	public Double getFraudAssessmentScore() {
		return fraudAssessmentScore;
	}

	public void setFraudAssessmentScore(Double fraudAssessmentScore) {
		this.fraudAssessmentScore = fraudAssessmentScore;
	}

	public String getFraudAssessmentContext() {
		return fraudAssessmentContext;
	}

	public void setFraudAssessmentContext(String fraudAssessmentContext) {
		this.fraudAssessmentContext = fraudAssessmentContext;
	}

	public String getFraudAssessmentValue() {
		return fraudAssessmentValue;
	}

	public void setFraudAssessmentValue(String fraudAssessmentValue) {
		this.fraudAssessmentValue = fraudAssessmentValue;
	}

}
