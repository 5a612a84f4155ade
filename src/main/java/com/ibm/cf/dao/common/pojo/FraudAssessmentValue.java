/*
 * JAXB-bound bean for one assessment value with an id, name, description, stereotype string and
 * detection flag. With field access JAXB reads the private fields directly, so their names become
 * the XML element names and renaming a field changes the document shape.
 */
package com.ibm.cf.dao.common.pojo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class FraudAssessmentValue {
	private Long id;
	private String name;
	private String description;
	private String stereotype;
	/**
	 * Boxed Boolean, so null means never set, which is distinct from false.
	 */
	private Boolean detection;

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

	public String getStereotype() {
		return stereotype;
	}

	public void setStereotype(String stereotype) {
		this.stereotype = stereotype;
	}

	public Boolean getDetection() {
		return detection;
	}

	public void setDetection(Boolean detection) {
		this.detection = detection;
	}

}
