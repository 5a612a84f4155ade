/*
 * Bean describing a kind of deployment lookup, holding an id, a name, a description and a
 * stereotype, an object type stereotype, an originating object type stereotype with an originating
 * field, and a list of DeploymentLookupValueTypePOJO entries. All of these are plain strings, ids
 * or a list with no cross-checks. Nothing here ensures that the originating field exists on that
 * type or that the list is non-null.
 */
package com.ibm.cf.dao.config.pojo;

import java.util.List;

public class DeploymentLookupTypePOJO {

	private Long id;
	private String name;
	private String description;
	private String stereotype;
	private String objectTypeStereotype;
	private String originatingObjectTypeStereotype;
	private String originatingObjectField;
	/**
	 * Null until set, and there is no add method, so callers replace the whole list through the
	 * setter.
	 */
	private List<DeploymentLookupValueTypePOJO> deploymentLookupValueTypes;

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getStereotype() { return stereotype; }
	public void setStereotype(String stereotype) { this.stereotype = stereotype; }
	public String getObjectTypeStereotype() { return objectTypeStereotype; }
	public void setObjectTypeStereotype(String objectTypeStereotype) { this.objectTypeStereotype = objectTypeStereotype; }
	public String getOriginatingObjectTypeStereotype() { return originatingObjectTypeStereotype; }
	public void setOriginatingObjectTypeStereotype(String originatingObjectTypeStereotype) { this.originatingObjectTypeStereotype = originatingObjectTypeStereotype; }
	public String getOriginatingObjectField() { return originatingObjectField; }
	public void setOriginatingObjectField(String originatingObjectField) { this.originatingObjectField = originatingObjectField; }
	public List<DeploymentLookupValueTypePOJO> getDeploymentLookupValueTypes() { return deploymentLookupValueTypes; }
	public void setDeploymentLookupValueTypes(List<DeploymentLookupValueTypePOJO> deploymentLookupValueTypes) { this.deploymentLookupValueTypes = deploymentLookupValueTypes; }
}
