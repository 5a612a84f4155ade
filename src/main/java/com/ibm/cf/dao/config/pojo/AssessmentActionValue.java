/*
 * Bean for one value of an assessment action, holding type, value, name and description strings
 * that are all nullable and unvalidated.
 */
package com.ibm.cf.dao.config.pojo;

public class AssessmentActionValue {

	private String type;
	private String value;
	private String name;
	private String description;

	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
}
