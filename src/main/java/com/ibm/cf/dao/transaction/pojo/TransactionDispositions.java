/*
 * Bean that holds a list of TransactionDisposition objects for mapping; the list is stored and
 * returned exactly as given and stays null until set.
 */
package com.ibm.cf.dao.transaction.pojo;

import java.util.List;

public class TransactionDispositions {

	private List<TransactionDisposition> transactionDispositions;

	public List<TransactionDisposition> getTransactionDispositions() { return transactionDispositions; }
	public void setTransactionDispositions(List<TransactionDisposition> transactionDispositions) { this.transactionDispositions = transactionDispositions; }
}
