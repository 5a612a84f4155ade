/*
 * Wraps an ordered list of PaymentInstrumentsRelationship entries for PaymentInstrument; the list
 * starts empty rather than null.
 */
package com.ibm.cf.dao.object.pojo;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class PaymentInstrumentsRelationships {
	private List<PaymentInstrumentsRelationship> paymentInstrumentsRelationships = new ArrayList<PaymentInstrumentsRelationship>();

	/**
	 * Returns the live list, not a copy, so callers can add or remove entries directly; adding
	 * keeps duplicates and nulls.
	 */
	public List<PaymentInstrumentsRelationship> getPaymentInstrumentsRelationships() { return paymentInstrumentsRelationships; }
	public void addPaymentInstrumentsRelationships(PaymentInstrumentsRelationship value) { paymentInstrumentsRelationships.add(value); }
}
