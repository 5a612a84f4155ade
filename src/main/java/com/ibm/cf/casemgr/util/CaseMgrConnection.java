/*
 * Wraps a content engine URI, with an optional user and password, and opens the engine connection
 * once, on first use. getObjectStore fetches the store anew on each call, through the domain
 * fetched with no name. pushSubject and popSubject must be called in pairs on the same thread
 * around the case work, since the subject is pushed on that thread's UserContext.
 */
package com.ibm.cf.casemgr.util;

import com.filenet.api.core.Connection;
import com.filenet.api.core.Factory;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.util.UserContext;
import com.ibm.cf.CFMLogger;

/**
 * A connection to the case manager's content engine at a URI. The caller's identity is pushed on
 * the thread for the work with the cases and popped after it: the given user, or the server's
 * J2C authentication alias, whose sign-in the server's login module does.
 */
public class CaseMgrConnection {
	private static final String CLS = CaseMgrConnection.class.getName();
	private static final CFMLogger logger = CFMLogger.getLogger(CaseMgrConnection.class.getPackage().getName());

	private final String uri;
	private final String user;
	private final String password;
	private String j2cAuthAlias;
	private Connection connection;

	/**
	 * With only a URI, user and password are null, and createSubject receives neither.
	 */
	public CaseMgrConnection(String uri) {
		this(uri, null, null);
	}

	public CaseMgrConnection(String uri, String user, String password) {
		this.uri = uri;
		this.user = user;
		this.password = password;
	}

	public void setJ2CAuthAlias(String j2cAuthAlias) {
		this.j2cAuthAlias = j2cAuthAlias;
	}

	/**
	 * Synchronized, so concurrent first calls build only one connection; later calls return that
	 * same one.
	 */
	public synchronized Connection getConnection() {
		if (connection == null) {
			connection = Factory.Connection.getConnection(uri);
		}
		return connection;
	}

	/** The object store of that name. */
	public ObjectStore getObjectStore(String name) {
		return Factory.ObjectStore.fetchInstance(Factory.Domain.fetchInstance(getConnection(), null, null), name, null);
	}

	/** Pushes the subject of the user (or of the alias) on the thread's user context. */
	public void pushSubject() {
		logger.entering(CLS, "pushSubject", new Object[] { uri, user, j2cAuthAlias });
		// A URI starting with http, https included, signs in through the FileNetP8WSI login
		// stanza; any other URI, or null, uses FileNetP8.
		String stanza = uri != null && uri.startsWith("http") ? "FileNetP8WSI" : "FileNetP8";
		UserContext.get().pushSubject(UserContext.createSubject(getConnection(), user, password, stanza));
	}

	public void popSubject() {
		UserContext.get().popSubject();
	}
}
