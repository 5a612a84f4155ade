package com.ibm.mm.sdk.common;

import com.ibm.mm.sdk.logtool.DKLogException;

/** Stands in for the content-manager (CM8) API: a failed call, with the server's error number (491: item not found). */
public class DKException extends DKLogException {
	private static final long serialVersionUID = 1L;
	private final int errorId;

	public DKException(String message) {
		this(0, message);
	}

	public DKException(int errorId, String message) {
		super(message);
		this.errorId = errorId;
	}

	public int getErrorId() {
		return errorId;
	}
}
