package com.ibm.mm.sdk.common;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Stands in for the content-manager (CM8) API's trace and error log: writes to java.util.logging. */
public final class PUtil {
	private static final Logger LOG = Logger.getLogger("com.ibm.mm.sdk");

	public static void logTraceMessage(String m) {
		LOG.fine(m);
	}

	public static void logErrorMessage(String m) {
		LOG.severe(m);
	}

	public static void logErrorMessageAndStackTrace(Exception e) {
		LOG.log(Level.SEVERE, e.getMessage(), e);
	}
}
