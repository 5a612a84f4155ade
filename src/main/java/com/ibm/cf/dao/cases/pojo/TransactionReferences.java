/*
 * Wraps a case's transaction links in a list that starts empty; the setter keeps the caller's list
 * by reference, so both see the same entries.
 */
package com.ibm.cf.dao.cases.pojo;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class TransactionReferences {
	private List<CaseTxnReferencePOJO> transactionReferences = new ArrayList<CaseTxnReferencePOJO>();

	public List<CaseTxnReferencePOJO> getTransactionReferences() {
		return transactionReferences;
	}

	public void setTransactionReferences(List<CaseTxnReferencePOJO> transactionReferences) {
		this.transactionReferences = transactionReferences;
	}

}
