/*
 * Holds one annotation: its id, a type string, free-text details, and a timestamp kept as a
 * string.
 */
package com.ibm.cf.dao.common.pojo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Annotation {
	private Long annotationId;
	private String annotationType;
	private String details;
	/**
	 * The timestamp is neither parsed nor validated here, so ordering annotations by time depends
	 * on the format the callers use.
	 */
	private String timestamp;

	public Long getAnnotationId() {
		return annotationId;
	}

	public void setAnnotationId(Long annotationId) {
		this.annotationId = annotationId;
	}

	public String getAnnotationType() {
		return annotationType;
	}

	public void setAnnotationType(String annotationType) {
		this.annotationType = annotationType;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

}
