/*
 * JAXB-bound base type read and written through its fields. name, description, annotation and
 * deployable are child elements in that order, and id is an attribute.
 */
package com.ibm.cf.iuc.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlType;

/**
 * Common part of every deployable asset of an industry use case; the id is what
 * analysis-element-relationships refer to.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BaseDeploy", propOrder = { "name", "description", "annotation", "deployable" })
public class BaseDeploy {

	// required shapes the generated schema; unmarshalling by itself leaves the field null when the
	// element is absent.
	@XmlElement(required = true)
	protected String name;
	protected String description;
	protected String annotation;
	@XmlElement(required = true)
	protected Deployable deployable;
	// As an XmlID, the id must be unique within one document so that references to it resolve to
	// this object.
	@XmlAttribute(name = "id")
	@XmlID
	protected String id;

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

	public String getAnnotation() {
		return annotation;
	}

	public void setAnnotation(String value) {
		this.annotation = value;
	}

	public Deployable getDeployable() {
		return deployable;
	}

	public void setDeployable(Deployable value) {
		this.deployable = value;
	}

	public String getId() {
		return id;
	}

	public void setId(String value) {
		this.id = value;
	}
}
