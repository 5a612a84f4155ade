package com.ibm.mm.sdk.logtool;

/** Stands in for the content-manager (CM8) API: the logged exception every API exception is. */
public class DKLogException extends Exception {
	private static final long serialVersionUID = 1L;

	public DKLogException(String message) {
		super(message);
	}
}
