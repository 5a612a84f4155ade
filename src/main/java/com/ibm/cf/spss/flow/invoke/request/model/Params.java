/*
 * JAXB binds each instance to an element with a required name child followed by a value child, in
 * that order. Because access is FIELD, it reads and writes the fields directly rather than going
 * through the accessors.
 */
package com.ibm.cf.spss.flow.invoke.request.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/** One named parameter of a scoring job. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "name", "value" })
public class Params {
	@XmlElement(required = true)
	protected String name;
	@XmlElement(required = true)
	protected String value;

	public String getName() { return name; }
	public void setName(String value) { this.name = value; }
	public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }
}
