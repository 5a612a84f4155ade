package com.ibm.cf.casemgr.util;

import com.filenet.api.core.Connection;
import com.filenet.api.core.Factory;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.util.UserContext;
import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.J2CAuthAlias;

import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.login.LoginException;

/**
 * A connection to the case manager's content engine at a URI. The caller's identity is pushed on
 * the thread for the work with the cases and popped after it: the given user, or the user and
 * password of the server's J2C authentication alias.
 */
public class CaseMgrConnection {
	private static final String CLS = CaseMgrConnection.class.getName();
	private static final CFMLogger logger = CFMLogger.getLogger(CaseMgrConnection.class.getPackage().getName());

	private final String uri;
	private final String user;
	private final String password;
	private String j2cAuthAlias;
	private Connection connection;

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
	public void pushSubject() throws CFException {
		logger.entering(CLS, "pushSubject", new Object[] { uri, user, j2cAuthAlias });
		String stanza = uri != null && uri.startsWith("http") ? "FileNetP8WSI" : "FileNetP8";
		String u = user, p = password;
		if (u == null && j2cAuthAlias != null) {
			try {
				PasswordCredential pc = new J2CAuthAlias(j2cAuthAlias).getCredentials();
				u = pc.getUserName();
				p = new String(pc.getPassword());
			} catch (LoginException e) {
				throw new CFException(CFReason.UNKNOWN_ERROR, new Object[] { e.getLocalizedMessage() }, e);
			}
		}
		UserContext.get().pushSubject(UserContext.createSubject(getConnection(), u, p, stanza));
	}

	public void popSubject() {
		UserContext.get().popSubject();
	}
}
