/*
 * Resolves an alias name to a PasswordCredential by loading the properties file on each call, so
 * edits to the file take effect on the next call and getUserName reads the file again. Every
 * failure is reported as a LoginException: the alias or the file property is unset, the file
 * cannot be read, or the alias has no user entry.
 */
package com.ibm.cf.common.util;

import com.ibm.cf.CFMLogger;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;

import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.login.LoginException;

/**
 * An authentication alias of the application server: a name that stands for a user and a password.
 * The aliases are read, on every call, from the properties file named by the system property
 * cf.j2c.aliases, as the lines &lt;alias&gt;.user=... and &lt;alias&gt;.password=...
 */
public class J2CAuthAlias {
	public static final String ALIASES_FILE_PROPERTY = "cf.j2c.aliases";

	private static final String CLS = J2CAuthAlias.class.getName();
	private static final String PKG = J2CAuthAlias.class.getPackage().getName();
	private static final CFMLogger logger = CFMLogger.getLogger(PKG);

	private final String alias;

	public J2CAuthAlias(String alias) {
		this.alias = alias;
	}

	/** The user and password of the alias; LoginException when the alias is not defined. */
	public PasswordCredential getCredentials() throws LoginException {
		String file = System.getProperty(ALIASES_FILE_PROPERTY);
		// Checked before any file access, so the message shows which of the two values is unset.
		if (alias == null || file == null) {
			throw new LoginException("J2C authentication alias " + alias + " is not defined (" + ALIASES_FILE_PROPERTY + "=" + file + ")");
		}
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			p.load(in);
		} catch (IOException e) {
			// Logged at SEVERE as well, because the LoginException carries only the message and
			// not the cause.
			logger.logp(Level.SEVERE, CLS, "getCredentials", e.getLocalizedMessage());
			throw new LoginException("Cannot read J2C authentication aliases from " + file + ": " + e.getLocalizedMessage());
		}
		String user = p.getProperty(alias + ".user");
		if (user == null) {
			throw new LoginException("J2C authentication alias " + alias + " is not defined in " + file);
		}
		// An alias with a user line but no password line gets an empty password instead of
		// failing.
		return new PasswordCredential(user, p.getProperty(alias + ".password", "").toCharArray());
	}

	@Override
	public String toString() {
		return alias;
	}

	public String getUserName() throws LoginException {
		return getCredentials().getUserName();
	}
}
