/*
 * Describes one link between a payment instrument and another object, stored as plain ids, a type
 * string and a direction flag, with JAXB binding the fields directly.
 */
package com.ibm.cf.dao.object.pojo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class PaymentInstrumentsRelationship {
	private Long paymentInstrumentId;
	private Long systemId;
	/**
	 * Primitive boolean, so it defaults to false and cannot be absent, unlike the Long ids, which
	 * start as null.
	 */
	private boolean source;
	private String relationshipType;
	private Long objectId;
	/**
	 * objectId and objectIdSystemId are set separately; nothing here checks that both are present.
	 */
	private Long objectIdSystemId;

	public Long getPaymentInstrumentId() { return paymentInstrumentId; }
	public void setPaymentInstrumentId(Long paymentInstrumentId) { this.paymentInstrumentId = paymentInstrumentId; }
	public Long getSystemId() { return systemId; }
	public void setSystemId(Long systemId) { this.systemId = systemId; }
	public boolean isSource() { return source; }
	public void setSource(boolean source) { this.source = source; }
	public String getRelationshipType() { return relationshipType; }
	public void setRelationshipType(String relationshipType) { this.relationshipType = relationshipType; }
	public Long getObjectId() { return objectId; }
	public void setObjectId(Long objectId) { this.objectId = objectId; }
	public Long getObjectIdSystemId() { return objectIdSystemId; }
	public void setObjectIdSystemId(Long objectIdSystemId) { this.objectIdSystemId = objectIdSystemId; }
}
