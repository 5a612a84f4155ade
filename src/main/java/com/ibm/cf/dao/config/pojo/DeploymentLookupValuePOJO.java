/*
 * Bean for one lookup value that is either numeric or text, as chosen by the isNumeric flag, plus
 * a stereotype string and a name.
 */
package com.ibm.cf.dao.config.pojo;

import java.math.BigDecimal;

public class DeploymentLookupValuePOJO {

	/**
	 * Primitive, so a new instance reads as text (false); nothing forces numericValue or textValue
	 * to match the flag, so readers should branch on it.
	 */
	private boolean isNumeric;
	private BigDecimal numericValue;
	private String textValue;
	private String stereoType;
	private String name;

	/**
	 * The getIsNumeric name makes bean-based mappers expose the property as isNumeric.
	 */
	public boolean getIsNumeric() { return isNumeric; }
	public void setIsNumeric(boolean isNumeric) { this.isNumeric = isNumeric; }
	public BigDecimal getNumericValue() { return numericValue; }
	public void setNumericValue(BigDecimal numericValue) { this.numericValue = numericValue; }
	public String getTextValue() { return textValue; }
	public void setTextValue(String textValue) { this.textValue = textValue; }
	public String getStereoType() { return stereoType; }
	public void setStereoType(String stereoType) { this.stereoType = stereoType; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
}
