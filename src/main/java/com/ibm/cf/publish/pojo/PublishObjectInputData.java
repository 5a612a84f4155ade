/*
 * Bean naming one object to publish by id, system id and ObjectType.
 */
package com.ibm.cf.publish.pojo;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.cf.ObjectType;

public class PublishObjectInputData {

	private Long id;
	private Long systemId;
	private ObjectType type;

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public Long getSystemId() { return systemId; }
	public ObjectType getType() { return type; }
	public void setType(ObjectType type) { this.type = type; }
	public void setSystemId(Long systemId) { this.systemId = systemId; }
	/**
	 * Both system id getters read the same field; this one is bound to the JSON name systemId.
	 */
	@JsonProperty("systemId")
	public Long getSystemID() { return systemId; }
}
