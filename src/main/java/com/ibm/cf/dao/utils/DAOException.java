/*
 * Carries a CFReason and its message arguments up from the DAO layer as a checked exception.
 */
package com.ibm.cf.dao.utils;

import com.ibm.cf.CFReason;
import com.ibm.cf.CFReasonException;

/**
 * Checked exception of the DAO layer: a failure of the database or of the DAO itself.
 */
public class DAOException extends CFReasonException {

	private static final long serialVersionUID = 1L;

	public DAOException(CFReason reason, Object... args) {
		// Passes the arguments on as one array and attaches no cause.
		super(reason, args, null);
	}
}
