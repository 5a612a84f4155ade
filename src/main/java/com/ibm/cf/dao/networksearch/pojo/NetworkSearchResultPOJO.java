/*
 * One edge of a network search result, naming a source and a target by id, system id and type, all
 * as strings. equals and hashCode cover all six fields with null-tolerant Objects comparisons, so
 * two results are equal only when every field matches, and two nulls in the same field count as a
 * match.
 */
package com.ibm.cf.dao.networksearch.pojo;

import java.util.Objects;

public class NetworkSearchResultPOJO {

	private String sourceId;
	private String sourceSystemId;
	private String sourceType;
	private String targetId;
	private String targetSystemId;
	private String targetType;

	public String getSourceId() { return sourceId; }
	public void setSourceId(String sourceId) { this.sourceId = sourceId; }
	public String getSourceSystemId() { return sourceSystemId; }
	public void setSourceSystemId(String sourceSystemId) { this.sourceSystemId = sourceSystemId; }
	public String getSourceType() { return sourceType; }
	public void setSourceType(String sourceType) { this.sourceType = sourceType; }
	public String getTargetId() { return targetId; }
	public void setTargetId(String targetId) { this.targetId = targetId; }
	public String getTargetSystemId() { return targetSystemId; }
	public void setTargetSystemId(String targetSystemId) { this.targetSystemId = targetSystemId; }
	public String getTargetType() { return targetType; }
	public void setTargetType(String targetType) { this.targetType = targetType; }

	// results are deduplicated with List.contains
	@Override
	public boolean equals(Object o) {
		// instanceof is false for null, so equals(null) returns false without a separate check.
		if (!(o instanceof NetworkSearchResultPOJO)) return false;
		NetworkSearchResultPOJO r = (NetworkSearchResultPOJO) o;
		return Objects.equals(sourceId, r.sourceId) && Objects.equals(sourceSystemId, r.sourceSystemId) && Objects.equals(sourceType, r.sourceType)
				&& Objects.equals(targetId, r.targetId) && Objects.equals(targetSystemId, r.targetSystemId) && Objects.equals(targetType, r.targetType);
	}

	@Override
	public int hashCode() {
		// Hashes the same six fields that equals compares, so equal results get equal hash codes;
		// changing a field after the object goes into a hash set makes the entry unfindable.
		return Objects.hash(sourceId, sourceSystemId, sourceType, targetId, targetSystemId, targetType);
	}
}
