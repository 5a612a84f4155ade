/*
 * Records one disposition: an id, a type string, a reason and a timestamp string, all nullable and
 * none checked. It carries no JAXB annotations and no link back to a transaction, so it is found
 * only through whatever holds it.
 */
package com.ibm.cf.dao.transaction.pojo;

public class TransactionDisposition {

	private Long dispositionId;
	private String dispositionType;
	private String reason;
	private String timestamp;

	public Long getDispositionId() { return dispositionId; }
	public void setDispositionId(Long dispositionId) { this.dispositionId = dispositionId; }
	public String getDispositionType() { return dispositionType; }
	public void setDispositionType(String dispositionType) { this.dispositionType = dispositionType; }
	public String getReason() { return reason; }
	public void setReason(String reason) { this.reason = reason; }
	public String getTimestamp() { return timestamp; }
	public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
}
