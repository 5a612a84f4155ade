package com.ibm.cf.spssadaptor;

import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.J2CAuthAlias;
import com.ibm.cf.dao.config.SystemPropertyDAO;
import com.ibm.cf.dao.config.pojo.SystemPropertyStereoTypePOJO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.spssadaptor.utils.MessagePasser;

import java.net.URL;
import java.util.logging.Level;

import javax.resource.spi.security.PasswordCredential;

/**
 * Process-wide holder of the CADS connection settings, read from system properties when the
 * instance is first created.
 */
public class SPSSConfigurationStore {
	
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n\nPID 5725-P56\n\n(C) Copyright IBM Corp. 2013, 2015  All Rights Reserved\n\n"
			+ "US Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n";
	
	private static final String CLS = SPSSConfigurationStore.class.getName();
	private static final CFMLogger logger = CFMLogger.getLogger(SPSSConfigurationStore.class
			.getPackage().getName());
	private static SPSSConfigurationStore instance = null;
	
	private boolean initialized = false;
	private URL cadsWebServicesURL = null;
	private String cadsWebServicesJ2CAlias = null;
	private long cadsJobPollInterval = 0;

	
	/**
	 * Synchronized so that only one instance is ever created and initialized. Settings are read
	 * once and never refreshed afterwards.
	 */
	synchronized public static SPSSConfigurationStore getInstance() {
		if (instance == null) {
			instance = new SPSSConfigurationStore();
			instance.initialize();
		}
		return instance;
	}
	
	
	public URL getCadsWebServicesURL() throws CFException {
		return this.cadsWebServicesURL;
	}
	
	public long getCadsJobPollInterval() throws CFException {
		return this.cadsJobPollInterval;
	}
	
	/**
	 * 
	 * @return The username and password used for C.A.D.S web services as a String[].
	 * Index 0 is the username and index 1 is the password.
	 */
	public String[] getCadsWebServicesUserPassToken() throws CFException {
		String meth = "getCadsWebServicesUserPassToken";

		String[] userPassToken = new String[2];
		// The alias is resolved on each call, so credential changes are picked up without a
		// restart.
		J2CAuthAlias authAlias = new J2CAuthAlias(this.cadsWebServicesJ2CAlias);
		PasswordCredential credential = null;
		try {
			credential = authAlias.getCredentials();
		} catch (Exception e) {
			CFException ce = new CFException(CFReason.UNKNOWN_ERROR,
					new Object[] { e.getLocalizedMessage() }, e);
			ce.log(logger, Level.WARNING, CLS, meth);
			MessagePasser.sendFailMessageToQueue();
			throw ce;
		}
		String userName = credential.getUserName();
		String userPass = new String(credential.getPassword());
		userPassToken[0] = userName;
		userPassToken[1] = userPass;

		return userPassToken;
	}
	
	
	/**
	 * The initialized flag makes repeated calls do nothing.
	 */
	synchronized private void initialize() {

		if (!this.initialized) {

			// Get the CADS base URL
			// that could be HTTPPort (like: http://localhost:9080) or
			// a virtual host
			String cadsBaseURLString = this.getProperty("CF.SPSS.CONN.CADSBaseURL", 
					  "http://localhost:9080/");

			// Make sure that CADS base URL string has a trailing slash
			if ( !cadsBaseURLString.endsWith("/") ) {
				cadsBaseURLString += "/";
			}

			//Full CADS Webservices URL string - that should be 
			//something like: http://localhost:9080/process/services/ProcessManagement 
			//We will hard code /process/services/ProcessManagement	
			try {
				// If the URL is malformed, the field stays null and getCadsWebServicesURL returns
				// null.
				this.cadsWebServicesURL = new URL(cadsBaseURLString
						+ "process/services/ProcessManagement");
			} catch (Exception e) {
				CFException ce = new CFException(CFReason.UNKNOWN_ERROR,
						new Object[] { e.getLocalizedMessage() }, e);
				ce.log(logger, CLS, "initialize");
				MessagePasser.sendFailMessageToQueue();
			}

			// Get C.A.D.S. web service auth alias credential key
			this.cadsWebServicesJ2CAlias = this.getProperty(
					"CF.SPSS.CONN.J2CAlias", "CFSPSSUser");

			// Get the C.A.D.S. job polling interval
			this.cadsJobPollInterval = Long.parseLong(this.getProperty(
					"CF.SPSS.ADAPTOR.JobPollInterval", "1000"));
			
			this.initialized = true;
		}
	}

	// Looks up a system property by stereotype, falling back to the default value
	private String getProperty(String stereotype, String default_value) {
		// Uses the default when no row exists or the stored value is null. A DAOException also
		// falls back to the default after queuing a fail message.
		String v = default_value;
		SystemPropertyStereoTypePOJO stp;
		try {
			stp = SystemPropertyDAO.getSystemPropertyByStereoType(stereotype);
			if (stp != null) {
				v = stp.getValue();
				if (v == null)
					v = default_value;
			}
		} catch (DAOException e) {
			MessagePasser.sendFailMessageToQueue();
		}
		// Trimming applies to both stored and default values.
		return v.trim();
	}
	
	

}
