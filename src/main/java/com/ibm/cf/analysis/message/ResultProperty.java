/*
 * One property of a result's details, a nested JAXB type marshalled by field, held as three texts:
 * the property's type, its value and its form. All three stay null until set.
 */
package com.ibm.cf.analysis.message;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class ResultProperty {
	private String propertyType;
	private String propertyValue;
	private String propertyForm;

	public String getPropertyType() { return propertyType; }
	public void setPropertyType(String propertyType) { this.propertyType = propertyType; }
	public String getPropertyValue() { return propertyValue; }
	public void setPropertyValue(String propertyValue) { this.propertyValue = propertyValue; }
	public String getPropertyForm() { return propertyForm; }
	public void setPropertyForm(String propertyForm) { this.propertyForm = propertyForm; }
}
