/*
 * JAXB bean of three free-form strings; field access maps each private field to an element of the
 * same name, and nothing validates or converts the values.
 */
package com.ibm.cf.common.message;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class Property {
	private String type;
	private String value;
	private String form;

	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }
	public String getForm() { return form; }
	public void setForm(String form) { this.form = form; }
}
