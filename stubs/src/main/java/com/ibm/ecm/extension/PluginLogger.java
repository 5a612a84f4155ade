// Stands in for the document-management web client's plug-in API: the logger a service gets, on java.util.logging.
package com.ibm.ecm.extension;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class PluginLogger {
	private final Logger log;

	public PluginLogger(String pluginId) {
		log = Logger.getLogger(pluginId);
	}

	private void log(Level l, Object o, String m, String msg, Throwable t) {
		log.logp(l, o.getClass().getName(), m, msg, t);
	}

	public void logEntry(Object o, String m, HttpServletRequest r) {
		log(Level.FINER, o, m, "ENTRY", null);
	}

	public void logExit(Object o, String m, HttpServletRequest r) {
		log(Level.FINER, o, m, "RETURN", null);
	}

	public Date logPerf(Object o, String m, HttpServletRequest r) {
		return new Date();
	}

	public void logPerf(Object o, String m, HttpServletRequest r, Date start) {
		log(Level.FINE, o, m, "took " + (System.currentTimeMillis() - start.getTime()) + " ms", null);
	}

	public void logDebug(Object o, String m, HttpServletRequest r, String msg) {
		log(Level.FINE, o, m, msg, null);
	}

	public void logInfo(Object o, String m, HttpServletRequest r, String msg) {
		log(Level.INFO, o, m, msg, null);
	}

	public void logError(Object o, String m, HttpServletRequest r, Throwable t) {
		log(Level.SEVERE, o, m, String.valueOf(t), t);
	}
}
