/*
 * Holds one publish definition: ids for the definition and its type, a name, a description, a
 * target string and an audit value. It carries no JAXB annotations, and its bean property names
 * keep the underscores of the field names.
 */
package com.ibm.cf.dao.publish.pojo;

public class PublishPOJO {

	private Long publish_id;
	private Long publish_type_id;
	private String name;
	private String description;
	private String publish_target;
	/**
	 * audit is a primitive int, so an unset value reads as 0 rather than null.
	 */
	private int audit;

	public Long getPublish_id() { return publish_id; }
	public void setPublish_id(Long publish_id) { this.publish_id = publish_id; }
	public Long getPublish_type_id() { return publish_type_id; }
	public void setPublish_type_id(Long publish_type_id) { this.publish_type_id = publish_type_id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getPublish_target() { return publish_target; }
	public void setPublish_target(String publish_target) { this.publish_target = publish_target; }
	public int getAudit() { return audit; }
	public void setAudit(int audit) { this.audit = audit; }
}
