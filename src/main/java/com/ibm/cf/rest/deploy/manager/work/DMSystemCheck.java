package com.ibm.cf.rest.deploy.manager.work;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.cf.CFBuildStamp;
import com.ibm.cf.CFException;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.J2CAuthAlias;
import com.ibm.cf.common.util.RESTClient;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.filenet.p8.util.CEConnection;
import com.ibm.cf.filenet.p8.util.HostName;
import com.ibm.cf.unpack.DMLogger;
import com.ibm.cf.unpack.pojo.DeployAgentRequestPOJO;
import com.ibm.cf.unpack.pojo.DeploySystemStatusDetailPOJO;
import com.ibm.cf.unpack.pojo.DeploySystemStatusPOJO;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.login.LoginException;

/**
 * Checks the deploy manager's configuration. Each check appends INFO or ERROR details to the
 * caller's list and returns false on failure instead of throwing, so one bad setting does not hide
 * the reports for the others.
 */
public class DMSystemCheck {

	public static final String COPYRIGHT = (
		      "\n\n" +
				"Licensed Materials - Property of Example Corp\n\n" +
				"PID 5725-P56\n\n" +
				"(C) Copyright Example Corp. 2013, 2015  All Rights Reserved\n\n" +
				"US Government Users Restricted Rights - Use, duplication or\n" +
				"disclosure restricted by GSA ADP Schedule Contract with\n" +
				"Example Corp.\n\n");

	/**
	 * The host name is resolved once, when the class loads, and named in every message.
	 */
	private static final String _localhost = HostName.getLocalHostName();
	
	public DMSystemCheck() {		
	}
	
	/*
	 * Returns true if all checks succeeded.
	 */
	private static boolean checkAnAgent(Locale locale, String agentType, List<DeploySystemStatusDetailPOJO> 
	resultDetails, Properties prop) throws DAOException, LoginException {
		// Every property check runs even after an earlier one fails, so all missing settings are
		// reported in one pass.
		boolean ok = true;
		
		String restUrl = null;
		String restJ2CAlias = null;
		
		// The property name is built per agent type from the suffixes "URL", "J2CALIAS" and
		// "CONTEXT".
		String restURLPropName = DMMain.getAgentRESTxxPropertyName(agentType, "URL");
		String restURLPropVal = prop.getProperty(restURLPropName);
		if (restURLPropVal == null || restURLPropVal.trim().isEmpty()) {
			ok = false;	
			// "The configuration property %s is not defined." 
        	String msg = CFReason.DM_ERROR_UNDEFINED_SYS_PROP.getLocalizedMessage(locale, 
 				new Object[] {
 					restURLPropName
 				});
        	resultDetails.add(DeploySystemStatusDetailPOJO.get("ERROR", msg));
		}
		else {
			// The URL and alias are trimmed before use, and blank values count as undefined.
			restUrl = restURLPropVal.trim();	
			// System property %s=%s.
        	String msg = CFReason.DM_INFO_SYS_PROP.getLocalizedMessage(locale, 
   				new Object[] {
   					restURLPropName, 
   					restUrl
   				});
        	resultDetails.add(DeploySystemStatusDetailPOJO.get("INFO", msg));
		}

		String j2cAliasPropName = DMMain.getAgentRESTxxPropertyName(agentType, "J2CALIAS");					
		String j2cAliasPropVal = prop.getProperty(j2cAliasPropName);
		if (j2cAliasPropVal == null || j2cAliasPropVal.trim().isEmpty()) {
			ok = false;
			// "The configuration property %s is not defined.
			String msg = CFReason.DM_ERROR_UNDEFINED_SYS_PROP.getLocalizedMessage(locale, 
					new Object[] {
						j2cAliasPropName
					});
			resultDetails.add(DeploySystemStatusDetailPOJO.get("ERROR", msg));
		}
		else {
			restJ2CAlias = j2cAliasPropVal.trim();
			// System property %s=%s.
			String msg = CFReason.DM_INFO_SYS_PROP.getLocalizedMessage(locale, 
				new Object[] {
					j2cAliasPropName, 
					restJ2CAlias
				});
			resultDetails.add(DeploySystemStatusDetailPOJO.get("INFO", msg));
			// Verify that the named authentication alias exists on the NNODE.
			try {
				String userName = new J2CAuthAlias(restJ2CAlias).getUserName();
				// "Information:  The J2C authentication alias %s on system %s, has user name %s."
				msg = CFReason.DM_INFO_J2ALIAS_USER.getLocalizedMessage(locale, 
					new Object[] {
						_localhost, restJ2CAlias, userName});
				resultDetails.add(DeploySystemStatusDetailPOJO.get("INFO", msg));

			} catch (Exception e) {
				ok = false;
				//	"Error:  The J2C authentication alias %s is not defined on system %s."
				msg = CFReason.DM_ERROR_UNDEFINED_J2C_ALIAS.getLocalizedMessage(locale, 
						new Object[] {
							_localhost, restJ2CAlias
				});
				resultDetails.add(DeploySystemStatusDetailPOJO.get("ERROR", msg));
			}
		}
		
		// The remote check runs only when both properties are valued and the alias resolves,
		// because restUrl and restJ2CAlias may otherwise be null.
		if (ok) {
			try {
				DeployAgentRequestPOJO daPojo = new DeployAgentRequestPOJO();
				daPojo.setRequestType("system_check");
				daPojo.setType(agentType);  
				daPojo.setSysProps(DMMain.getSystemProperties());
				ObjectMapper objectMapper = new ObjectMapper();	
				String jsonRequestpayload = objectMapper.writeValueAsString(daPojo);
				restUrl = DWAgent.normalizedRESTURL(restUrl);
				RESTClient restClient = new RESTClient(restUrl, restJ2CAlias);
				// Only the language part of the locale is sent, for example "fr" for fr_CA, so the
				// agent can localize the details it returns.
				restClient.setHeader("Accept-Language", locale.getLanguage());
				String contexPath = prop.getProperty(
						DMMain.getAgentRESTxxPropertyName(agentType, "CONTEXT"));	
				// Only a missing CONTEXT property takes the default. An empty value is used as is,
				// giving the bare path "system/check". A custom context must end with "/" because
				// the suffix is appended directly.
				if (contexPath == null) {
					contexPath = "CounterFraud_DeployAgentSVC/jaxrs/deploy_agent/";
				}
				String uri = contexPath + "system/check";
				DeploySystemStatusPOJO dsPojo = 
						(DeploySystemStatusPOJO) restClient.issueRESTPost(uri, 
								jsonRequestpayload, DeploySystemStatusPOJO.class);
				// A null response counts as failure. Otherwise the agent's own verdict and details
				// are taken over unchanged, and an empty detail list adds nothing.
				ok = dsPojo == null ? false : dsPojo.getOk();
				List<DeploySystemStatusDetailPOJO> details = 
						dsPojo == null ? null : dsPojo.getDetails();
				if (details != null && details.size() > 0) {
					resultDetails.addAll(details);
				}
			} catch (Exception e) {
				// A failure in serialization, client setup or the POST is logged with the URL and
				// reported as a single error. The URL shown is the normalized one if normalization
				// already ran.
				DMLogger.getLogger().logException(e, 
						"System check:  Failed to perform a system check for agent type [%s] using url=[%s].", 
						agentType, restUrl);
				ok = false;
				// "Error:  The deploy manager failed to perform a system check on host %s.
				//  The request failed with a REST URL of %s.  See the deploy manager trace file for more information."
				String msg = CFReason.DM_ERROR_AGENT_SYSTEM_CHECK_FAILED.getLocalizedMessage(locale,
						new Object[] {
							_localhost, restUrl});
				resultDetails.add(DeploySystemStatusDetailPOJO.get("ERROR", msg));
			}
		}
		return ok;
	}
	
	
	/**
	 * Performs a <i>system check</i> of the configuration.
	 * 
	 * @param locale	The locale of the messages.
	 * 
	 * @param resultDetails	
	 * 			The buffer in which to write the error messages and/or status. 
	 * 
	 * @return
	 * 			true if all checks succeeded else false.
	 */
	public static boolean checkRequiredSystemProperties(Locale locale,  
			List<DeploySystemStatusDetailPOJO> resultDetails) {
		
		boolean ok = true;
		// The timestamp and build version are always the first detail, even when a later step
		// throws.
		resultDetails.add(DeploySystemStatusDetailPOJO.get("INFO", 
				DMLogger.time() + "\n" + CFBuildStamp.getVersion()));
		
		// Load the system properties.
		Properties prop = DMSystemParams.get(false);
		try {
			DMLogger logger = null;

	        String propName = "CF.DM.LogDirectory";
	        String propVal = prop.getProperty(propName);       	        
	        // The log directory and log file size are only reported, never validated, and either
	        // may be null here.
	        String logDir = propVal;
	        resultDetails.add(DeploySystemStatusDetailPOJO.get("INFO", 
			        CFReason.DM_INFO_SYS_PROP.getLocalizedMessage(locale, 
	        				new Object[] {
	        					propName, 
	        					propVal
	        	}))); 
	        propName = "CF.DM.LogFileSize";
	        propVal = prop.getProperty(propName);        
	        resultDetails.add(DeploySystemStatusDetailPOJO.get("INFO", 
			        CFReason.DM_INFO_SYS_PROP.getLocalizedMessage(locale, 
	        				new Object[] {
	        					propName, 
	        					propVal
	        	})));
	        
	        // The logger is created before the content engine checks because their catch blocks
	        // use it rather than DMLogger.getLogger().
	        logger = DMLogger.getLogger(logDir, 0, false);
			String ceURI = null;
			propName = "CF.ICM.CONN.CEURI";
			propVal = prop.getProperty(propName);          
			if (propVal == null || propVal.trim().isEmpty()) {
				ok = false;	
				// "The configuration property %s is not defined." 
	        	String msg = CFReason.DM_ERROR_UNDEFINED_SYS_PROP.getLocalizedMessage(locale, 
	 				new Object[] {
	 					propName
	 				});
	        	resultDetails.add(DeploySystemStatusDetailPOJO.get("ERROR", msg));
			}
			else {
				ceURI = propVal;	
				// System property %s=%s.
	        	String msg = CFReason.DM_INFO_SYS_PROP.getLocalizedMessage(locale, 
	   				new Object[] {
	   					propName,  
	   					ceURI
	   				});
	        	resultDetails.add(DeploySystemStatusDetailPOJO.get("INFO", msg));
			}
			String j2cAlias = null;
			propName = "CF.ICM.CONN.J2CAlias";
			propVal = prop.getProperty(propName);			
			if (propVal == null || propVal.trim().isEmpty()) {
				ok = false;
				// "The configuration property %s is not defined.
				String msg = CFReason.DM_ERROR_UNDEFINED_SYS_PROP.getLocalizedMessage(locale, 
						new Object[] {
							propName
						});
				resultDetails.add(DeploySystemStatusDetailPOJO.get("ERROR", msg));
			}
			else {
				j2cAlias = propVal.trim();
				// System property %s=%s.
				String msg = CFReason.DM_INFO_SYS_PROP.getLocalizedMessage(locale, 
					new Object[] {
						propName, 
						j2cAlias
					});
				resultDetails.add(DeploySystemStatusDetailPOJO.get("INFO", msg));
				// Verify that the named authentication alias exists on the NNODE.
				String user = null;
				char[] pwd = null;
				// The outer try covers the alias lookup. The inner try keeps a failed content
				// engine connection apart from an undefined alias, so each gets its own message.
				// The connection is not tried when the alias fails.
				try {
					J2CAuthAlias j2cAuthAlias = new J2CAuthAlias(j2cAlias);
					PasswordCredential pc =	j2cAuthAlias.getCredentials();
					user = pc.getUserName();
					pwd = pc.getPassword();
			        // "Information:  The J2C authentication alias %s on system %s, has user name %s."
					msg = CFReason.DM_INFO_J2ALIAS_USER.getLocalizedMessage(locale, 
		        			new Object[] {
		        				_localhost, j2cAuthAlias, user});
			        resultDetails.add(DeploySystemStatusDetailPOJO.get("INFO", msg));
					try {
						// CEConnection takes the password as a String, so the char[] from the
						// credential is copied into one.
						CEConnection ceConn = new CEConnection(ceURI, user, new String(pwd));
						ceConn.testConnection();

					} catch (Exception e) {
						logger.logException(e, 
							"System check: Failed to connect to the content engine [%s] with user=[%s].", 
							ceURI, user);
						ok = false;
						// "Error:  The deploy manager cannot connect to the content engine on 
						// host %s using content engine URL %s and user name %s.
						msg = CFReason.DM_ERROR_CONNECTION_FAILED.getLocalizedMessage(locale, 
	        					new Object[] {
	        						_localhost, ceURI, user
	        			});
						resultDetails.add(DeploySystemStatusDetailPOJO.get("ERROR", msg));		
					}
					
				} catch (Exception e) {
					logger.logException(e,
						"System check: The check for J2C authentication alias [%s] failed.", 
						j2cAlias);
					ok = false;
					//	"Error:  The J2C authentication alias %s is not defined on system %s."
					msg = CFReason.DM_ERROR_UNDEFINED_J2C_ALIAS.getLocalizedMessage(locale, 
							new Object[] {
								_localhost, j2cAlias
					});
					resultDetails.add(DeploySystemStatusDetailPOJO.get("ERROR", msg));
				}
			}
			
			/*
			 * Verify agent systems.
			 */ 
			String agentTypes = prop.getProperty("CF.DM.AGENT_TYPES");
			// When CF.DM.AGENT_TYPES is absent, all five types are checked. Tokens are not
			// trimmed, so "IIB, SPSS" yields " SPSS", which takes the generic remote check under
			// that exact name.
			if (agentTypes == null) agentTypes = "IIB,SPSS,SQL,COGNOS,ODM";
			
			String[] tokens = agentTypes.split(",");
			for (String agentType : tokens) {
				// Type names compare case-insensitively. SQL gets no check, IIB and ODM are
				// checked locally, and every other type is checked remotely by its agent.
				if (agentType.equalsIgnoreCase("SQL")) {
					continue;
				}
				else if (agentType.equalsIgnoreCase("IIB")) {
					if (!checkIIB(locale, resultDetails, prop)) {
						ok = false;
					}
				}
				else if (agentType.equalsIgnoreCase("ODM")) {
					if (!checkODM(locale, resultDetails, prop)) {
						ok = false;
					}
				}
				else {
					if (!checkAnAgent(locale, agentType, resultDetails, prop)) {
						ok = false;
					}
				}
			}
		}
		catch (Exception e) {
			// DMLogger.getLogger() is used because the local logger is still null when the failure
			// happens before it is created.
			DMLogger.getLogger().logException(
				e,
				"System check: failed!");
			ok = false;
			// "Error:  The deploy manager failed to perform a system check on host %s.  
			// See the deploy manager trace file for more information.
			String msg = CFReason.DM_ERROR_SYSTEM_CHECK_FAILED.getLocalizedMessage(locale,
						new Object[] {
							_localhost});
			resultDetails.add(DeploySystemStatusDetailPOJO.get("ERROR", msg));
		}

		return ok;
	}
	
	private static boolean checkIIB(
			Locale locale,
			List<DeploySystemStatusDetailPOJO> resultDetails,
			Properties prop) 
			throws DAOException, LoginException {

		boolean ok = true;
		// prop.get ignores defaults of the Properties object, unlike the getProperty call used for
		// the execution group. A non-String value throws ClassCastException, which ends up in the
		// caller's generic failure.
		String mqHome = (String) prop.get("CF.MQ.HOME");
		// Only existence is tested, so a plain file also passes. An empty value fails, because new
		// File("") does not exist.
		if (mqHome == null || !new File(mqHome).exists()) {
			ok = false;
			// The value of the "%s" configuration property on system %s is not a valid path to a local directory.
			String msg = CFReason.DM_ERROR_INVALID_PATH.getLocalizedMessage(locale,
					new Object[] {		
						_localhost, "CF.MQ.HOME", mqHome	
					});
			resultDetails.add(DeploySystemStatusDetailPOJO.get("ERROR", msg));
		}
		else {
			String propName = "CF.MQ.HOME";
			String propVal = mqHome;
			String msg = CFReason.DM_INFO_SYS_PROP.getLocalizedMessage(locale, 
					new Object[] {
						propName, 
						propVal
			});
			resultDetails.add(DeploySystemStatusDetailPOJO.get("INFO", msg));	
		}
		String mqsiHome = (String) prop.get("CF.MQSI.HOME");
		if (mqsiHome == null || !new File(mqsiHome).exists()) {
			ok = false;
			// "The value of the "%s" configuration property on system %s is not a valid path to a local directory."
			String msg = CFReason.DM_ERROR_INVALID_PATH.getLocalizedMessage(locale,
					new Object[] {		
						_localhost, "CF.MQSI.HOME", mqsiHome	
					});
			resultDetails.add(DeploySystemStatusDetailPOJO.get("ERROR", msg));
		}
		else {
			String propName = "CF.MQSI.HOME";
			String propVal = mqsiHome;
			String msg = CFReason.DM_INFO_SYS_PROP.getLocalizedMessage(locale, 
					new Object[] {
						propName, 
						propVal
			});
			resultDetails.add(DeploySystemStatusDetailPOJO.get("INFO", msg));	
		}
		String mqsiJreHome = (String) prop.get("CF.MQSI.JRE.HOME");
		if (mqsiJreHome == null || !new File(mqsiJreHome).exists()) {
			ok = false;
			// "The value of the "%s" configuration property on system %s is not a valid path to a local directory."
			String msg = CFReason.DM_ERROR_INVALID_PATH.getLocalizedMessage(locale,
					new Object[] {		
						_localhost, "CF.MQSI.JRE.HOME", mqsiJreHome	
					});
			resultDetails.add(DeploySystemStatusDetailPOJO.get("ERROR", msg));
		}
		else {
			// System property %s=%s.
			String propName = "CF.MQSI.JRE.HOME";
			String propVal = mqsiJreHome;
			String msg = CFReason.DM_INFO_SYS_PROP.getLocalizedMessage(locale, 
					new Object[] {
						propName,
						propVal
			});
			resultDetails.add(DeploySystemStatusDetailPOJO.get("INFO", msg));	
		}
		String mqHost = (String) prop.get("CF.MQ.HOST");
		// Only an exactly empty string counts as undefined. A blank host or queue manager passes.
		if (mqHost == null || mqHost.length() == 0) {
			ok = false;
			// The configuration property %s is not defined.
			String msg = CFReason.DM_ERROR_UNDEFINED_SYS_PROP.getLocalizedMessage(locale,
					new Object[] {		
						"CF.MQ.HOST"	
					});
			resultDetails.add(DeploySystemStatusDetailPOJO.get("ERROR", msg));
		}
		else {
			// System property %s=%s.
			String propName = "CF.MQ.HOST";
			String propVal = mqHost;
			String msg = CFReason.DM_INFO_SYS_PROP.getLocalizedMessage(locale, 
					new Object[] {
						propName,
						propVal
			});
			resultDetails.add(DeploySystemStatusDetailPOJO.get("INFO", msg));
		}
		int mqPort = 2414;
		String mqPortStr = (String) prop.get("CF.MQ.PORT");
		try {
			// Integer.parseInt throws on null, so a missing port is reported as an invalid number
			// rather than as undefined. No range check is made, so "70000" is accepted.
			mqPort = Integer.parseInt(mqPortStr);
			// System property %s=%s.
			String propName = "CF.MQ.PORT";
			String propVal = mqPortStr;
			String msg = CFReason.DM_INFO_SYS_PROP.getLocalizedMessage(locale, 
					new Object[] {
						propName, 
						propVal
			});
			resultDetails.add(DeploySystemStatusDetailPOJO.get("INFO", msg));	
		}
	     catch (Exception e) {
			ok = false;
	    	//  The value of the configuration property %s=%s is not a valid integer value."
			String msg = CFReason.DM_ERROR_INVALID_NUMERIC_VALUE.getLocalizedMessage(locale,
					new Object[] {
						"CF.MQ.PORT", mqPortStr
			});
			resultDetails.add(DeploySystemStatusDetailPOJO.get("ERROR", msg));	
	    }	
		String qMgr = (String) prop.get("CF.MQ.QMGR");
		if (qMgr == null || qMgr.length() == 0) {
			ok = false;
			// The configuration property %s is not defined.
			String msg = CFReason.DM_ERROR_UNDEFINED_SYS_PROP.getLocalizedMessage(locale,
					new Object[] {		
						"CF.MQ.QMGR"	
					});
			resultDetails.add(DeploySystemStatusDetailPOJO.get("ERROR", msg));
		}
		else {
			// System property %s=%s.
			String propName = "CF.MQ.QMGR";
			String propVal = qMgr;
			String msg = CFReason.DM_INFO_SYS_PROP.getLocalizedMessage(locale, 
					new Object[] {
						propName, 
						propVal
			});
			resultDetails.add(DeploySystemStatusDetailPOJO.get("INFO", msg));		
		}
		String executionGroup = prop.getProperty("CF.MQ.EXECUTION.GROUP");
		if (executionGroup == null || executionGroup.length() == 0) {
			ok = false;
			// The configuration property %s is not defined.
			String msg = CFReason.DM_ERROR_UNDEFINED_SYS_PROP.getLocalizedMessage(locale,
					new Object[] {		
						"CF.MQ.EXECUTION.GROUP"	
					});
			resultDetails.add(DeploySystemStatusDetailPOJO.get("ERROR", msg));
		}
		else {
			// System property %s=%s.
			String propName = "CF.MQ.EXECUTION.GROUP";
			String propVal = executionGroup;
			String msg = CFReason.DM_INFO_SYS_PROP.getLocalizedMessage(locale, 
					new Object[] {
						propName, 
						propVal
			});
			resultDetails.add(DeploySystemStatusDetailPOJO.get("INFO", msg));		
		}
		
		// MQ is verified only when every setting above passed, with a 30 second timeout and no jar
		// path.
		if (ok) {
			try {
				String classPath = DMSystemParams.getMyClassesDir(DMSystemCheck.class);				
				String mqsiJarPath = null;
				long timeoutSeconds = 30;

				String nodeValue = IIBAgent.verifySettings(mqHome, mqsiHome, mqsiJreHome, 
						mqHost, mqPort, qMgr, executionGroup, 
						mqsiJarPath, timeoutSeconds, classPath, null);
				// "Information:  WebSphere MQ has been verified successfully using the following settings:\n%s"
				String msg = CFReason.DM_INFO_MQ_VERIFIED.getLocalizedMessage(locale, new String[] {nodeValue});
				resultDetails.add(DeploySystemStatusDetailPOJO.get("INFO", msg));	
			}
			catch (Exception e) {
				DMLogger.getLogger().logException(
					e, 
					"System check:  The check for Websphere MQ failed using settings:\n" +
						"%s=%s\n%s=%d\n%s=%s\n%s=%s\n",
					"CF.MQ.HOST", mqHost,
					"CF.MQ.PORT", mqPort,
					"CF.MQ.QMGR", qMgr,
					"CF.MQ.EXECUTION.GROUP", executionGroup);	
				ok = false;
				// "Error:  The deploy manager cannot connect to the 
				//  WebSphere MQ broker on host %s.			
				String msg = CFReason.DM_ERROR_MQBROKER_CHECK_FAILED.getLocalizedMessage(locale,
						new Object[] {	
							_localhost
				});
				resultDetails.add(DeploySystemStatusDetailPOJO.get("ERROR", msg));	
			}
		}
			
		return ok;
	}
	
	/**
	 * Verifies the settings named in the system configuration file.
	 * 
	 */
	private static boolean checkODM(Locale locale,
			List<DeploySystemStatusDetailPOJO> resultDetails, 
			Properties prop) {
		
		final String RES_URL = "CF.DM.ODM.RES.URL";
		final String RES_J2CALIAS = "CF.DM.ODM.RES.J2CALIAS";
		final String RES_USER = "CF.DM.ODM.RES.USER";
		final String RES_PASSWORD = "CF.DM.ODM.RES.PW";
		final String[] REQUIRED_PROPERTIES = new String[] {			
					RES_URL, 
					RES_J2CALIAS
		};
		
		// Verify that the required properties are valued.
		boolean ok = true;
		// A missing value is reported as undefined and an empty value as an invalid string. A
		// whitespace-only value passes, because it is not trimmed.
		for (String key : REQUIRED_PROPERTIES) {
			String value = prop.getProperty(key);		
			if (value == null) {
				ok = false;	
				// "The configuration property %s is not defined.
				String msg = CFReason.DM_ERROR_UNDEFINED_SYS_PROP.getLocalizedMessage(
						locale, new Object[]{key});
				resultDetails.add(DeploySystemStatusDetailPOJO.get("ERROR", msg));
			}
			else if (value.length() == 0) {
				ok = false;	
				// The value of the configuration property <property> has the invalid string value <value>.
				String msg = CFReason.DM_ERROR_INVALID_STRING_VALUE.getLocalizedMessage(
						locale, new Object[]{key, "<empty string>"});
				resultDetails.add(DeploySystemStatusDetailPOJO.get("ERROR", msg));
			}
			else {
				String msg = CFReason.DM_INFO_SYS_PROP.getLocalizedMessage(locale,
						new Object[]{key, value});
				resultDetails.add(DeploySystemStatusDetailPOJO.get("INFO", msg));						
			}
		}

		/*
		 * Verify that authentication alias exists when required and that
		 * it has an associated user.
		 */
		String resURL = prop.getProperty(RES_URL);		
		String resJ2CAlias = prop.getProperty(RES_J2CALIAS);
		String resUser = prop.getProperty(RES_USER);
		String resPassword = prop.getProperty(RES_PASSWORD);	
		// When the RES_USER and RES_PASSWORD properties are defined, we do not check the J2C alias.
		if (ok && resUser == null && resPassword == null) {
			try {
				J2CAuthAlias j2cAuthAlias = new J2CAuthAlias(resJ2CAlias);
				String resJ2CAliasUserName = j2cAuthAlias.getUserName();		
				// "Information:  The J2C authentication alias %s on system %s, has user name %s."
				String msg = CFReason.DM_INFO_J2ALIAS_USER.getLocalizedMessage(locale, 
			        			new Object[] {
			        				_localhost, resJ2CAlias, resJ2CAliasUserName});
				resultDetails.add(DeploySystemStatusDetailPOJO.get("INFO", msg));		
			} catch (Exception e) {
				ok = false;
				//	"Error:  The J2C authentication alias %s is not defined on system %s."
				String msg = CFReason.DM_ERROR_UNDEFINED_J2C_ALIAS.getLocalizedMessage(locale, 
							new Object[] {
								_localhost, resJ2CAlias
					});
					resultDetails.add(DeploySystemStatusDetailPOJO.get("ERROR", msg));
			}
		}
		
		if (ok) {
			try {
				// Only CFException is handled here. Any other exception from the count escapes
				// this method and is reported by the caller's generic system-check failure.
				int ruleAppsCount = ODMAgent.getRuleAppsCount(resURL, resJ2CAlias, 
						resUser, resPassword);
				String verifyString = String.format("GET %s,%s,RuleApps count=%d", 
						resURL, resUser, ruleAppsCount);
				String msg = CFReason.DM_INFO_ODM_VERIFIED.getLocalizedMessage(locale, 
						new String[] {verifyString});
				resultDetails.add(DeploySystemStatusDetailPOJO.get("INFO", msg));
			}
			catch (CFException e) {
				ok = false;
				DMLogger.getLogger().logException(
					e, 
					"System check:  The check for Rule Execution Server failed using settings:\n" +
						"%s=%s\n%s=%s\n",
					RES_URL, resURL,
					RES_J2CALIAS, resJ2CAlias);	
				// "The deploy manager failed to connect with the ODM Rule Execution Server
				// on system %s using URL [%s] and J2C authentication alias [%s]
				String msg = CFReason.DM_ERROR_CONNECTION_FAILED.getLocalizedMessage(locale,
						new Object[] {	
							_localhost, resURL, resJ2CAlias
				});
				resultDetails.add(DeploySystemStatusDetailPOJO.get("ERROR", msg));	
			}
		}	
		return ok;
	}
}
