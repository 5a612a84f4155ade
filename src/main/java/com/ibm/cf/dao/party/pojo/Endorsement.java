/*
 * Holds one endorsement on an identification: a type, start and end times as Strings, free-text
 * details and a Long points count.
 */
package com.ibm.cf.dao.party.pojo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class Endorsement {
	private String endorsementType;
	private String startTimestamp;
	private String endTimestamp;
	private String details;
	/**
	 * points is a Long wrapper, so it is null until set rather than zero; callers unboxing it must
	 * handle that case.
	 */
	private Long points;

	public String getEndorsementType() { return endorsementType; }
	public void setEndorsementType(String endorsementType) { this.endorsementType = endorsementType; }
	public String getStartTimestamp() { return startTimestamp; }
	public void setStartTimestamp(String startTimestamp) { this.startTimestamp = startTimestamp; }
	public String getEndTimestamp() { return endTimestamp; }
	public void setEndTimestamp(String endTimestamp) { this.endTimestamp = endTimestamp; }
	public String getDetails() { return details; }
	public void setDetails(String details) { this.details = details; }
	public Long getPoints() { return points; }
	public void setPoints(Long points) { this.points = points; }
}
