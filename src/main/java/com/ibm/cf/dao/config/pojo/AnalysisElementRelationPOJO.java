/*
 * Bean for a typed relation from a source id to a target id, holding the relation type as both a
 * name and an id and an updated value kept as text.
 */
package com.ibm.cf.dao.config.pojo;

public class AnalysisElementRelationPOJO {

	private Long sourceId;
	private Long targetId;
	private String relationType;
	private Long relationTypeId;
	private String updated;

	public Long getSourceId() { return sourceId; }
	public Long getTargetId() { return targetId; }
	public void setTargetId(Long targetId) { this.targetId = targetId; }
	public String getRelationType() { return relationType; }
	public void setRelationType(String relationType) { this.relationType = relationType; }
	public Long getRelationTypeId() { return relationTypeId; }
	public void setRelationTypeId(Long relationTypeId) { this.relationTypeId = relationTypeId; }
	public String getUpdated() { return updated; }
	public void setUpdated(String updated) { this.updated = updated; }
	/**
	 * The name continues in lower case after set, which standard bean naming still reads as the
	 * property sourceId, matching getSourceId.
	 */
	public void setsourceId(Long sourceId) { this.sourceId = sourceId; }
}
