/*
 * Plain data holder for one deployment lookup value type: an id, name, description, stereotype, a
 * comparison value kept as text and two flags, reached only through getters and setters.
 */
package com.ibm.cf.dao.config.pojo;

public class DeploymentLookupValueTypePOJO {

	private Long id;
	private String name;
	private String description;
	private String stereotype;
	private String objectValueForComparison;
	private boolean numeric;
	private boolean required;

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getStereotype() { return stereotype; }
	public void setStereotype(String stereotype) { this.stereotype = stereotype; }
	public String getObjectValueForComparison() { return objectValueForComparison; }
	public void setObjectValueForComparison(String objectValueForComparison) { this.objectValueForComparison = objectValueForComparison; }
	/**
	 * The boolean getters use the get prefix rather than is, so bean-style tools see properties
	 * named numeric and required; both primitives default to false until set.
	 */
	public boolean getNumeric() { return numeric; }
	public void setNumeric(boolean numeric) { this.numeric = numeric; }
	public boolean getRequired() { return required; }
	public void setRequired(boolean required) { this.required = required; }
}
