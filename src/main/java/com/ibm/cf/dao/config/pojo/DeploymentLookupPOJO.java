/*
 * Bean for a deployment lookup attached to an object by objectId and systemId, with its own id, a
 * name, a stereotype string and a list of DeploymentLookupValuePOJO values.
 */
package com.ibm.cf.dao.config.pojo;

import java.util.List;

public class DeploymentLookupPOJO {

	private Long id;
	private Long objectId;
	private Long systemId;
	private String name;
	private String stereoType;
	/**
	 * No initialiser, so the list is null until it is set.
	 */
	private List<DeploymentLookupValuePOJO> deploymentLookupValues;

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public Long getObjectId() { return objectId; }
	public void setObjectId(Long objectId) { this.objectId = objectId; }
	public Long getSystemId() { return systemId; }
	public void setSystemId(Long systemId) { this.systemId = systemId; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getStereoType() { return stereoType; }
	public void setStereoType(String stereoType) { this.stereoType = stereoType; }
	public List<DeploymentLookupValuePOJO> getDeploymentLookupValues() { return deploymentLookupValues; }
	public void setDeploymentLookupValues(List<DeploymentLookupValuePOJO> deploymentLookupValues) { this.deploymentLookupValues = deploymentLookupValues; }

	/**
	 * No-argument constructor for binders that fill the object through its setters.
	 */
	public DeploymentLookupPOJO() {}

	/**
	 * Arguments come in a different order from the fields: new DeploymentLookupPOJO("A", 2L, 7L)
	 * gives stereoType A, systemId 2 and objectId 7, while id, name and the value list stay null.
	 */
	public DeploymentLookupPOJO(String stereoType, Long systemId, Long objectId) {
		this.stereoType = stereoType; this.systemId = systemId; this.objectId = objectId;
	}
}
