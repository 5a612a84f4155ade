/*
 * Plain bean for one system: its id and system type id, name, description, stereotype, local
 * schema, and the location, provider and version of its resource. It carries no logic, and every
 * field starts null until set.
 */
package com.ibm.cf.dao.data_import.pojo;

public class SystemRefPOJO {

	/**
	 * The ids are Long rather than long, so an unset id reads as null instead of 0, and unboxing
	 * it into a long throws a NullPointerException.
	 */
	private Long system_id;
	private Long system_type_id;
	private String name;
	private String description;
	private String stereotype;
	private String local_schema;
	private String resource_location;
	private String resource_provider;
	private String resource_version;

	public Long getSystem_id() { return system_id; }
	public void setSystem_id(Long system_id) { this.system_id = system_id; }
	public Long getSystem_type_id() { return system_type_id; }
	public void setSystem_type_id(Long system_type_id) { this.system_type_id = system_type_id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getStereotype() { return stereotype; }
	public void setStereotype(String stereotype) { this.stereotype = stereotype; }
	public String getLocal_schema() { return local_schema; }
	public void setLocal_schema(String local_schema) { this.local_schema = local_schema; }
	public String getResource_location() { return resource_location; }
	public void setResource_location(String resource_location) { this.resource_location = resource_location; }
	public String getResource_provider() { return resource_provider; }
	public void setResource_provider(String resource_provider) { this.resource_provider = resource_provider; }
	public String getResource_version() { return resource_version; }
	public void setResource_version(String resource_version) { this.resource_version = resource_version; }
}
