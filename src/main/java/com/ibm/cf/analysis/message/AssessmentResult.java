/*
 * One assessment result of an analysis run: a nested JAXB type, marshalled by field. It holds a
 * name, description, context, value text and score, the focal object, its processing status and
 * further details.
 */
package com.ibm.cf.analysis.message;

import com.ibm.cf.dao.common.pojo.ObjectRef;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

@XmlAccessorType(XmlAccessType.FIELD)
public class AssessmentResult {
	private Long id;
	private String name;
	private String description;
	private String context;
	private String value;
	/**
	 * A primitive, so it reads 0 until set and is always written.
	 */
	private float score;
	private ObjectRef focalObjectRef;
	/**
	 * JAXB writes and reads the letters D and P given by XmlEnumValue, not the constant names.
	 */
	private ProcessStatus processedStatus;
	private ResultDetails resultDetails;

	/** Value of the PROCESSED column; a result not yet distributed has none. */
	@XmlEnum
	public enum ProcessStatus {
		@XmlEnumValue("D") DISTRIBUTED("D"), @XmlEnumValue("P") PROCESSED("P");
		private final String value;
		ProcessStatus(String value) { this.value = value; }
		/**
		 * Returns the letter, such as "D" for DISTRIBUTED, whereas name() would give the full
		 * constant name.
		 */
		public String value() { return value; }
	}

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getContext() { return context; }
	public void setContext(String context) { this.context = context; }
	public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }
	public float getScore() { return score; }
	public void setScore(float score) { this.score = score; }
	public ObjectRef getFocalObjectRef() { return focalObjectRef; }
	public void setFocalObjectRef(ObjectRef focalObjectRef) { this.focalObjectRef = focalObjectRef; }
	public ProcessStatus getProcessedStatus() { return processedStatus; }
	public void setProcessedStatus(ProcessStatus processedStatus) { this.processedStatus = processedStatus; }
	public ResultDetails getResultDetails() { return resultDetails; }
	public void setResultDetails(ResultDetails resultDetails) { this.resultDetails = resultDetails; }
}
