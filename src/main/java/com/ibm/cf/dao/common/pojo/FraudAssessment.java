/*
 * Holds one fraud assessment: id, name, description, a timestamp string, a Double score, a context
 * string with its id, and the assessed value both as a Stereotype and as a separate value id.
 */
package com.ibm.cf.dao.common.pojo;

import com.fasterxml.jackson.annotation.JsonProperty;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class FraudAssessment {
	private Long id;
	private String name;
	private String description;
	private String assessmentTimestamp;
	/**
	 * assessmentScore is a Double, so null means no score, and no range is enforced here.
	 */
	private Double assessmentScore;
	private String context;
	private Long contextId;
	/**
	 * fraudAssessmentValueId is set independently of value, so the two are not kept in step here.
	 */
	private Long fraudAssessmentValueId;
	/**
	 * With FIELD access JAXB binds this field under the name value; the accessor names have no
	 * effect on the XML.
	 */
	private Stereotype value;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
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

	public String getAssessmentTimestamp() {
		return assessmentTimestamp;
	}

	public void setAssessmentTimestamp(String assessmentTimestamp) {
		this.assessmentTimestamp = assessmentTimestamp;
	}

	public Double getAssessmentScore() {
		return assessmentScore;
	}

	public void setAssessmentScore(Double assessmentScore) {
		this.assessmentScore = assessmentScore;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public Long getContextId() {
		return contextId;
	}

	public void setContextId(Long contextId) {
		this.contextId = contextId;
	}

	public Long getFraudAssessmentValueId() {
		return fraudAssessmentValueId;
	}

	public void setFraudAssessmentValueId(Long fraudAssessmentValueId) {
		this.fraudAssessmentValueId = fraudAssessmentValueId;
	}

	/**
	 * Jackson would otherwise name this getter's property valueStereotype. The annotation renames
	 * it to value to match setValue, so JSON reads and writes a single property called value that
	 * holds the whole Stereotype.
	 */
	@JsonProperty("value")
	public Stereotype getValueStereotype() {
		return value;
	}

	public void setValue(Stereotype value) {
		this.value = value;
	}

}
