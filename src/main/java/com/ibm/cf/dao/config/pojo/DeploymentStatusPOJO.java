/*
 * Plain holder for one deployment status entry: an id with its name and description, reached only
 * through getters and setters.
 */
package com.ibm.cf.dao.config.pojo;

public class DeploymentStatusPOJO {

	private Long id;
	private String name;
	private String description;

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
}
