/*
 * Hands out one CFMLogger per name from the LogManager; its parent is the root logger, so records
 * reach the root handlers. The lookup is synchronized, so two first callers of a name get the same
 * registered instance. When the manager already holds a plain Logger of that name, a new CFMLogger
 * copies its level and is returned without being added to the manager.
 */
package com.ibm.cf;

import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * Logger of the counter fraud back end, a java.util.logging logger registered under the package
 * or class name that the caller gives.
 */
public class CFMLogger extends Logger {

	protected CFMLogger(String name, String bundle) {
		super(name, bundle);
		setParent(Logger.getLogger(""));
	}

	public static CFMLogger getLogger(String name) {
		return getLogger(name, null);
	}

	public static synchronized CFMLogger getLogger(String name, String bundle) {
		LogManager manager = LogManager.getLogManager();
		Logger existing = manager.getLogger(name);
		if (existing instanceof CFMLogger) {
			return (CFMLogger) existing;
		}
		CFMLogger logger = new CFMLogger(name, null);
		if (existing != null) {
			// a plain logger of that name came first; keep its settings
			logger.setLevel(existing.getLevel());
			return logger;
		}
		manager.addLogger(logger);
		return logger;
	}
}
