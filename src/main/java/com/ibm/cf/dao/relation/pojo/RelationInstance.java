/*
 * Describes one relation between objects, each identified by object id, system id and type, with
 * an optional third context object, plus a lifecycle state, relation type and timestamp. It
 * marshals as the root element RelationInstance using JAXB's default public-member access, which
 * goes through the public getter and setter pairs rather than the fields.
 */
package com.ibm.cf.dao.relation.pojo;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement(name = "RelationInstance")
public class RelationInstance {

	/**
	 * Source, target and context are each kept as three loose fields (object id, system id, type
	 * string) rather than as a nested type, so a partly filled triple is possible.
	 */
	private Long id;
	private Long sourceObjectId;
	private Long sourceSystemId;
	private String sourceObjectType;
	private Long targetObjectId;
	private Long targetSystemId;
	private String targetObjectType;
	private Long contextObjectId;
	private Long contextSystemId;
	private String contextObjectType;
	/**
	 * lifecycleState and relationType are plain strings; nothing in this class checks them against
	 * any lookup.
	 */
	private String lifecycleState;
	private String relationType;
	/**
	 * The timestamp is stored unparsed, as whatever string the producer supplied.
	 */
	private String timestamp;

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public Long getSourceObjectId() { return sourceObjectId; }
	public void setSourceObjectId(Long sourceObjectId) { this.sourceObjectId = sourceObjectId; }
	public Long getSourceSystemId() { return sourceSystemId; }
	public void setSourceSystemId(Long sourceSystemId) { this.sourceSystemId = sourceSystemId; }
	public String getSourceObjectType() { return sourceObjectType; }
	public void setSourceObjectType(String sourceObjectType) { this.sourceObjectType = sourceObjectType; }
	public Long getTargetObjectId() { return targetObjectId; }
	public void setTargetObjectId(Long targetObjectId) { this.targetObjectId = targetObjectId; }
	public Long getTargetSystemId() { return targetSystemId; }
	public void setTargetSystemId(Long targetSystemId) { this.targetSystemId = targetSystemId; }
	public String getTargetObjectType() { return targetObjectType; }
	public void setTargetObjectType(String targetObjectType) { this.targetObjectType = targetObjectType; }
	public Long getContextObjectId() { return contextObjectId; }
	public void setContextObjectId(Long contextObjectId) { this.contextObjectId = contextObjectId; }
	public Long getContextSystemId() { return contextSystemId; }
	public void setContextSystemId(Long contextSystemId) { this.contextSystemId = contextSystemId; }
	public String getContextObjectType() { return contextObjectType; }
	public void setContextObjectType(String contextObjectType) { this.contextObjectType = contextObjectType; }
	public String getLifecycleState() { return lifecycleState; }
	public void setLifecycleState(String lifecycleState) { this.lifecycleState = lifecycleState; }
	public String getRelationType() { return relationType; }
	public void setRelationType(String relationType) { this.relationType = relationType; }
	public String getTimestamp() { return timestamp; }
	public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
	// the stereotypes under the names the DAO resolves them by
	@JsonIgnore @XmlTransient
	public String getLifeCycleStateString() { return lifecycleState; }
	/**
	 * Like the alias above it, this returns the same field as the plain getter. JsonIgnore and
	 * XmlTransient keep both aliases out of JSON and XML output, so each value is written only
	 * once, under its field's property name.
	 */
	@JsonIgnore @XmlTransient
	public String getRelationTypeString() { return relationType; }
}
