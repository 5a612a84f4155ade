/*
 * JAXB-bound context holding name and description as child elements in that order and type as a
 * required attribute, all read and written through the fields.
 */
package com.ibm.cf.iuc.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The fraud assessment context an asset scores in: its type, name and description.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FraudAssessmentContext", propOrder = { "name", "description" })
public class FraudAssessmentContext {

	@XmlElement(required = true)
	protected String name;
	protected String description;
	// type is an attribute, not an element, so it is absent from propOrder.
	@XmlAttribute(name = "type", required = true)
	protected String type;

	public String getType() {
		return type;
	}

	public void setType(String value) {
		this.type = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String value) {
		this.description = value;
	}
}
