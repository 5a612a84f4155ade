/*
 * Describes one rejection recorded on a payment instrument: an id pair, a type, free-text details
 * and a String timestamp, all nullable and unchecked.
 */
package com.ibm.cf.dao.object.pojo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class Rejection {
	private Long rejectionId;
	private Long systemId;
	/**
	 * type and details are free Strings with no lookup or length limit in this class.
	 */
	private String type;
	private String details;
	private String timestamp;

	public Long getRejectionId() { return rejectionId; }
	public void setRejectionId(Long rejectionId) { this.rejectionId = rejectionId; }
	public Long getSystemId() { return systemId; }
	public void setSystemId(Long systemId) { this.systemId = systemId; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getDetails() { return details; }
	public void setDetails(String details) { this.details = details; }
	public String getTimestamp() { return timestamp; }
	public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
}
