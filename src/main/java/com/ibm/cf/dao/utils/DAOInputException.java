/*
 * Checked exception pairing a CFReason with message arguments, raised for input the DAO refuses.
 */
package com.ibm.cf.dao.utils;

import com.ibm.cf.CFReason;
import com.ibm.cf.CFReasonException;

/**
 * Checked exception of the DAO layer: input that the DAO refuses.
 */
public class DAOInputException extends CFReasonException {

	private static final long serialVersionUID = 1L;

	public DAOInputException(CFReason reason, Object... args) {
		// No cause is passed, so the stack trace starts at this constructor.
		super(reason, args, null);
	}
}
