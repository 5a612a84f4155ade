/*
 * Two ways objects arrive; value() gives the constant's name, such as "BATCH".
 */
package com.ibm.cf;

/**
 * How objects reach the fact store: one request at a time, or in a batch.
 */
public enum ImportPattern {
	INTERACTIVE, BATCH;

	public String value() {
		return name();
	}
}
