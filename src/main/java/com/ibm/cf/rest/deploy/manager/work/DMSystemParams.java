package com.ibm.cf.rest.deploy.manager.work;

import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.SystemPropertyConstants;
import com.ibm.cf.common.util.J2CAuthAlias;
import com.ibm.cf.dao.config.QueueManagerDAO;
import com.ibm.cf.dao.config.SystemPropertyDAO;
import com.ibm.cf.dao.config.pojo.SystemPropertyPOJO;
import com.ibm.cf.dao.config.pojo.SystemPropertyStereoTypePOJO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.filenet.p8.util.HostName;
import com.ibm.cf.mq.MQUtils;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.util.Properties;

import javax.resource.spi.security.PasswordCredential;

/**
 * Class that retrieves all system parameters required to execute Deploy Manager.
 *
 */
public class DMSystemParams {
    /**
     * Not used by any code in this class.
     */
    public static final String COPYRIGHT =
    	"\n\nLicensed Materials - Property of IBM\n\n" +
    	"PID 5725-P56\n\n" +
    	"(C) Copyright IBM Corp. 2013, 2015  All Rights Reserved\n\n" +
    	"US Government Users Restricted Rights - Use, duplication or\n" +
    	"disclosure restricted by GSA ADP Schedule Contract with\n" +
    	"IBM Corp.\n\n";

    private static final String CLS = DMSystemParams.class.getName();
    private final static CFMLogger _logger = CFMLogger.getLogger(DMSystemParams.class.getName());
    /**
     * Local host name
     */
    private final static String _localhost = HostName.getLocalHostName();

    /**
     * Retrieve the REST URL, context and J2C alias credentials of a given type of agent and store in argument properties
     * @param agentType the agent type (e.g., SPSS or COGNOS)
     * @param properties the Java Properties instance into which the values are added
     * @param throwOnError <code>true</code> to throw an exception on error; <code>false</code> to only log the error and go on.
     * @throws Exception If any error occurs (e.g., the system property is not defined in the system property table) and if <code>throwOnError</code> is <code>true</code>
     */
    private static void getPropertyForAnAgent(String agentType, Properties properties, boolean throwOnError)
    	throws Exception
    {
        // Get URL for agent
        String urlPropName = DMMain.getAgentRESTxxPropertyName(agentType, "URL");
        // A lookup failure from the DAO is not caught here. It propagates whatever the value of
        // throwOnError, which only covers the missing and empty cases below.
        SystemPropertyStereoTypePOJO urlProp = SystemPropertyDAO.getSystemPropertyByStereoType(urlPropName);
        if (urlProp != null && urlProp.getValue() != null && !urlProp.getValue().isEmpty()) {
        	String value = urlProp.getValue();
        	// The URL is stored as read, without trimming, unlike the context and the alias.
        	properties.put(urlPropName, urlProp.getValue());
			CFReason.DM_INFO_SYS_PROP.log(new String[]{urlPropName, value}, _logger, CLS, "getPropertyForAnAgent");
        } else {
			// Log error and, if applicable, throw exception
			CFReason.DM_ERROR_UNDEFINED_SYS_PROP.log(new String[]{urlPropName}, _logger, CLS, "getPropertyForAnAgent");
        	if (throwOnError) throw new DAOException(CFReason.DM_ERROR_UNDEFINED_SYS_PROP, new String[]{urlPropName});
        }
        
        // Get context for agent
        String ctxPropName = DMMain.getAgentRESTxxPropertyName(agentType, "CONTEXT");
        SystemPropertyStereoTypePOJO ctxProp = SystemPropertyDAO.getSystemPropertyByStereoType(ctxPropName);
        if (ctxProp != null && ctxProp.getValue() != null && !ctxProp.getValue().isEmpty()) {
        	String value = ctxProp.getValue();
        	// The stored context always ends with exactly one added slash if it lacked one, so
        	// "ctx" becomes "ctx/" and "ctx/" stays as is.
        	if (! value.endsWith("/")) value = value + "/";
        	properties.put(ctxPropName, value);
			CFReason.DM_INFO_SYS_PROP.log(new String[]{ctxPropName, value}, _logger, CLS, "getPropertyForAnAgent");
        } else {
        	// If unspecified, use default value
        	properties.put(ctxPropName, "CounterFraud_DeployAgentSVC/jaxrs/deploy_agent/");
			// The default context also ends with a slash, which keeps the trailing-slash rule true
			// on both branches.
			CFReason.DM_INFO_SYS_PROP.log(new String[]{ctxPropName, "CounterFraud_DeployAgentSVC/jaxrs/deploy_agent/"}, _logger, CLS, "getPropertyForAnAgent");
        }

        // Get user and password for J2C alias for agent
        String j2cAliasPropName = DMMain.getAgentRESTxxPropertyName(agentType, "J2CALIAS");
        SystemPropertyStereoTypePOJO j2cAliasProp = SystemPropertyDAO.getSystemPropertyByStereoType(j2cAliasPropName);
        if (j2cAliasProp != null && j2cAliasProp.getValue() != null && !j2cAliasProp.getValue().isEmpty()) {
        	// The alias is trimmed before lookup, so " myAlias " resolves as "myAlias".
        	String j2cAlias = j2cAliasProp.getValue().trim();
        	properties.put(j2cAliasPropName, j2cAlias);
			CFReason.DM_INFO_SYS_PROP.log(new String[]{j2cAliasPropName, j2cAlias}, _logger, CLS, "getPropertyForAnAgent");
			// Get user and password for J2C alias
			try {
				String userPropName = DMMain.getAgentRESTxxPropertyName(agentType, "USER");
				String pwdPropName = DMMain.getAgentRESTxxPropertyName(agentType, "PW");
				J2CAuthAlias j2cAuthAlias = new J2CAuthAlias(j2cAlias);
				PasswordCredential cred = j2cAuthAlias.getCredentials();
				String user = cred.getUserName();
				properties.put(userPropName, user);
				// Both user and password land in the same Properties instance as plain strings,
				// keyed by the agent-specific USER and PW names.
				properties.put(pwdPropName, new String(cred.getPassword()));
				CFReason.DM_INFO_J2ALIAS_USER.log(new String[]{_localhost, j2cAlias, user}, _logger, CLS, "getPropertyForAnAgent");
			} catch (Exception e) {
				CFReason.DM_ERROR_UNDEFINED_J2C_ALIAS_FOR_PROPERTY.log(new String[]{_localhost, j2cAlias, j2cAliasPropName}, e, _logger, CLS, "getPropertyForAnAgent");
				// Any failure to resolve the alias is wrapped in CFException, while a missing
				// property throws DAOException instead.
				if (throwOnError) throw new CFException(CFReason.DM_ERROR_UNDEFINED_J2C_ALIAS_FOR_PROPERTY, new String[]{_localhost, j2cAlias, j2cAliasPropName}, e);
			}
        } else {
			// Log error and, if applicable, throw exception
			CFReason.DM_ERROR_UNDEFINED_SYS_PROP.log(new String[]{j2cAliasPropName}, _logger, CLS, "getPropertyForAnAgent");
        	if (throwOnError) throw new DAOException(CFReason.DM_ERROR_UNDEFINED_SYS_PROP, new String[]{j2cAliasPropName});
        }
    }
    
    /** 
     * Retrieves all the system properties required to execute Deploy Manager and stores them in a properties instance.
     * @param throwOnError <code>true</code> to throw on errors of the agent-specific properties; <code>false</code> to only log them and go on.
     * @return the populated Properties instance.
     * @throws RuntimeException wrapping any exception raised while reading the properties
     */
    public static Properties get(boolean throwOnError) {
			Properties properties = new Properties();
			try {

			// First get the log directory and filesize properties
			String key = "CF.DM.LogDirectory";
			// Only the agent-specific errors honour throwOnError. A DAO failure on this or any
			// other lookup ends the whole call through the catch below.
			SystemPropertyStereoTypePOJO logDirProp = SystemPropertyDAO.getSystemPropertyByStereoType(key);
			if (logDirProp != null && logDirProp.getValue() != null && !logDirProp.getValue().isEmpty()) {
				properties.put("CF.DM.LogDirectory", logDirProp.getValue());
			} else {
				// If unspecified, use default subdirectory in the working directory
				File tmpDir = new File(System.getProperty("user.dir") + File.separator + "CF" + File.separator + "DM" + File.separator + "logs");
				tmpDir.mkdirs();
				properties.put("CF.DM.LogDirectory", tmpDir.getAbsolutePath());
			}
			// The value is read back from properties so that the default is logged too when it was
			// used.
			CFReason.DM_INFO_SYS_PROP.log(new Object[]{key, properties.get("CF.DM.LogDirectory")}, _logger, CLS, "get");
			key = "CF.DM.LogFileSize";
			SystemPropertyStereoTypePOJO logFileSizeProp = SystemPropertyDAO.getSystemPropertyByStereoType(key);
			if (logFileSizeProp != null && logFileSizeProp.getValue() != null && !logFileSizeProp.getValue().isEmpty()) {
				properties.put(key, logFileSizeProp.getValue());
			} else {
				// If unspecified, use 5MB
				properties.put(key, "5000000");
			}
			CFReason.DM_INFO_SYS_PROP.log(new Object[]{key, properties.get(key)}, _logger, CLS, "get");
			
			// Get the CE Connector URI
			SystemPropertyStereoTypePOJO ceConnProp = SystemPropertyDAO.getSystemPropertyByStereoType("CF.ICM.CONN.CEURI");
			if (ceConnProp != null && ceConnProp.getValue() != null && !ceConnProp.getValue().isEmpty()) {
				String value = ceConnProp.getValue().trim();
				properties.put("CF.ICM.CONN.CEURI", value);
				CFReason.DM_INFO_SYS_PROP.log(new String[]{"CF.ICM.CONN.CEURI", value}, _logger, CLS, "get");
			}
			
			// Get the user and password for CE Connector
			SystemPropertyStereoTypePOJO ceJ2CAliasProp = SystemPropertyDAO.getSystemPropertyByStereoType("CF.ICM.CONN.J2CAlias");
			// An empty value is not skipped here, unlike the other properties. It is trimmed and
			// still looked up as an alias.
			if (ceJ2CAliasProp != null && ceJ2CAliasProp.getValue() != null) {
				String j2cAlias = ceJ2CAliasProp.getValue().trim();
				properties.put("CF.ICM.CONN.J2CAlias", j2cAlias);
				CFReason.DM_INFO_SYS_PROP.log(new String[]{"CF.ICM.CONN.J2CAlias", j2cAlias}, _logger, CLS, "get");
	            J2CAuthAlias alias = new J2CAuthAlias(j2cAlias);
	            try {
					PasswordCredential cred = alias.getCredentials();
					String user = cred.getUserName();
					properties.put("CE_USER", user);
					properties.put("CE_PW", new String(cred.getPassword()));
					CFReason.DM_INFO_J2ALIAS_USER.log(new String[]{_localhost, j2cAlias, user}, _logger, CLS, "get");
	            } catch (Exception e) {
	    			CFReason.DM_ERROR_UNDEFINED_J2C_ALIAS_FOR_PROPERTY.log(new String[]{_localhost, j2cAlias, "CF.ICM.CONN.J2CAlias"}, e, _logger, CLS, "get");
					if (throwOnError) throw new CFException(CFReason.DM_ERROR_UNDEFINED_J2C_ALIAS_FOR_PROPERTY, new String[]{_localhost, j2cAlias, "CF.ICM.CONN.J2CAlias"}, e);
	            }
			}
			
			// Get the list of agent types
			key = "CF.DM.AGENT_TYPES";
			SystemPropertyStereoTypePOJO agentTypesProp = SystemPropertyDAO.getSystemPropertyByStereoType(key);
			String value;
			SystemPropertyPOJO pojo = null;
			if (agentTypesProp != null && agentTypesProp.getValue() != null && ! agentTypesProp.getValue().isEmpty()) {
				value = agentTypesProp.getValue();
			} else {
				// When the list is missing or empty, this default is written back to the table:
				// inserted if no row exists, updated if the row has an empty value. Later runs
				// then read it from the table.
				value = "IIB,SPSS,SQL,COGNOS,ODM";
				pojo = new SystemPropertyPOJO();
	    		pojo.setName("Deploy Manager supported types");
	    		pojo.setDescription("The deployment types supported by Deployment Manager.");
	    		pojo.setStereotype(key);
	    		pojo.setValue(value);
	    		if (agentTypesProp == null)
	    			SystemPropertyDAO.insert(null, pojo);
	    		else
	    			SystemPropertyDAO.update(pojo);
			}
    		properties.put(key, value);
    		CFReason.DM_INFO_SYS_PROP.log(new String[]{key, value}, _logger, CLS, "get");

			// Split the comma-separated list of agent types
			String []agentTypes = value.split(",");
			if (agentTypes != null) {
				for (String agentType : agentTypes) {
					
					// Matching is case-insensitive, so "sql", "iib" and "odm" select the same
					// branches.
					if (agentType.equalsIgnoreCase("SQL")) {
						// The SQL agent type needs no properties here
						continue;
					}

					// Do agent-specific properties
					else if (agentType.equalsIgnoreCase("IIB")) {
						getPropertyForIIB(properties, throwOnError);
					}
					
					else if (agentType.equalsIgnoreCase("ODM")) {
						getPropertyForODM(properties, throwOnError);
					}
					
					else getPropertyForAnAgent(agentType, properties, throwOnError);

				}
			}

			} catch (Exception e) {
				// Every checked exception, including those thrown because throwOnError is true,
				// reaches callers as a RuntimeException with the original as cause.
				throw new RuntimeException(e);
			}

			return properties;
    }

    /**
     * Retrieve all the DM-related system properties for IIB agent and store in argument properties
     * @param properties the Java Properties instance into which the values are added
     * @param throwOnError <code>true</code> to rethrow the DAOException on error; <code>false</code> to only log the error.
     * @throws DAOException If any error occurs (e.g., the system property is not defined in the system property table) and if <code>throwOnError</code> is <code>true</code>
     */
    private static void getPropertyForIIB(Properties properties, boolean throwOnError)
    	throws DAOException
    {
					try {
						// Get MQHome only if it has been explicitly set by the administrator
						String value = QueueManagerDAO.getMQHomePath();
						// Properties rejects null values, so CF.MQ.HOME is set only when an
						// explicit path exists.
						if (value != null) {
							properties.put("CF.MQ.HOME", value);
						}

						// Get MQSIHome
						value = getMQSIPathHome();
						properties.put("CF.MQSI.HOME", value);

						// Get MQSIJreHome
						value = getMQSIJREPathHome();
						properties.put("CF.MQSI.JRE.HOME", value);
						
						// Get the host where the Queue Manager is listening
						value = getMQHost();
						properties.put("CF.MQ.HOST", value);
						
						// Get the port where the Queue Manager is listening
						value = getMQPort();
						properties.put("CF.MQ.PORT", value);
						
						// Get the Queue Manager name only if it has been explicitly set by the administrator
						value = QueueManagerDAO.getQueueManagerName();
						// Same null rule as CF.MQ.HOME. Without an explicit queue manager name,
						// CF.MQ.QMGR is left unset.
						if (value != null) {
							properties.put("CF.MQ.QMGR", value);
						}
						
						// Get the MQ execution group name
						value = getMQExecutionGroup();
						properties.put("CF.MQ.EXECUTION.GROUP", value);
						
					} catch (DAOException e) {
						// Log DM error and, if applicable, throw DAOException
						e.getReason().log(e.getArgs(), _logger, CLS, "getPropertyForIIB");
						// Only DAOException is caught and logged. With throwOnError false, the
						// remaining IIB properties after the failing step are not read.
						if (throwOnError) throw e;
					}
    }

    /**
     * Retrieve all the DM-related system properties for ODM agent and store in argument properties
     * @param properties the Java Properties instance into which the values are added
     * @param throwOnError <code>true</code> to throw an exception on error; <code>false</code> to only log the error and go on.
     * @throws Exception If any error occurs (e.g., the system property is not defined in the system property table) and if <code>throwOnError</code> is <code>true</code>
     */
    private static void getPropertyForODM(Properties properties, boolean throwOnError) throws Exception {
		// Get ODM user and password from the Java system properties, if both are set
		String user = System.getProperty("CF.DM.ODM.RES.USER");
		String password = System.getProperty("CF.DM.ODM.RES.PW");
		if (user != null && password != null) {
			properties.put("CF.DM.ODM.RES.USER", user);
			properties.put("CF.DM.ODM.RES.PW", password);
		}

		// The order matters: the URL is checked first, and a throw on it means the alias is never
		// read.
		for (String propertyName : new String[]{ "CF.DM.ODM.RES.URL", "CF.DM.ODM.RES.J2CALIAS", }) {
			SystemPropertyStereoTypePOJO prop = SystemPropertyDAO.getSystemPropertyByStereoType(propertyName);
			if (prop == null) {
				// Logs Deploy Manager error and, if applicable throw exception
				CFReason.DM_ERROR_UNDEFINED_SYS_PROP.log(new String[] { propertyName }, _logger, CLS, "getPropertyForODM");
				if (throwOnError) {
					throw new DAOException(CFReason.DM_ERROR_UNDEFINED_SYS_PROP, new String[] { propertyName } );
				}
				continue;
			}

			// A missing row, a null value and a blank value each produce their own error, and each
			// skips to the next name when throwOnError is false.
			String value = prop.getValue();
			
			// Validate string value
			if (value == null) {	
				// Log Deploy Manager error and, if applicable throw exception
				CFReason.DM_ERROR_INVALID_STRING_VALUE.log(new String[] { propertyName, "(null)" }, _logger, CLS, "getPropertyForODM");
				if (throwOnError) {
					throw new DAOException(CFReason.DM_ERROR_INVALID_STRING_VALUE, new String[] { propertyName, "(null)" });
				}
				continue;
			}
			// Values are trimmed before the empty check, so a value of spaces only is rejected.
			value = value.trim();
			if (value.isEmpty()) {
				// Log Deploy Manager error and, if applicable throw exception
				CFReason.DM_ERROR_INVALID_STRING_VALUE.log(new String[] { propertyName, "<empty string>" }, _logger, CLS, "getPropertyForODM");
				if (throwOnError) {
					throw new DAOException(CFReason.DM_ERROR_INVALID_STRING_VALUE, new String[] { propertyName, "<empty string>" });
				}
				continue;
			}
			
			properties.put(propertyName, value);
			CFReason.DM_INFO_SYS_PROP.log(new String[]{propertyName, value}, _logger, CLS, "getPropertyForODM");
			
			if (propertyName.equalsIgnoreCase("CF.DM.ODM.RES.J2CALIAS")) {
				// Get user and password for J2C alias for agent
				try {
					J2CAuthAlias j2cAuthAlias = new J2CAuthAlias(value);
					PasswordCredential cred = j2cAuthAlias.getCredentials();
					String user1 = cred.getUserName();
					properties.put("CF.DM.ODM.RES.USER", user1);
					properties.put("CF.DM.ODM.RES.PW", new String(cred.getPassword()));
					CFReason.DM_INFO_J2ALIAS_USER.log(new String[]{_localhost, propertyName, user1}, _logger, CLS, "getPropertyForODM");
				} catch (Exception e) {
					CFReason.DM_ERROR_UNDEFINED_J2C_ALIAS_FOR_PROPERTY.log(new String[]{_localhost, value, propertyName}, e, _logger, CLS, "getPropertyForODM");
					// The original exception is rethrown unwrapped, unlike getPropertyForAnAgent,
					// which wraps it in CFException.
					if (throwOnError) throw e;
				}
			}
		}
    }

    /**
     * If a system property is not found, create a property of the specified stereotype
     * @param stereotype the name of the searched system property 
     * @param name the name of the property to create if it does not exist yet
     * @param description the description of the system property if it is to be created
     * @param defValue the default value if the system property is to be created
     * @return the String value of the system property (or <code>null</code> on error)
     */
    private static String getSystemPropertyCreateIfNotExists(String stereotype, String name, String description, String defValue) {
			// Stays null if the lookup throws, in which case the code below attempts an insert
			// rather than an update.
			SystemPropertyStereoTypePOJO pojo = null;
			try {
	    		pojo = SystemPropertyDAO.getSystemPropertyByStereoType(stereotype);
	    	} catch (DAOException e) {
	    		// Log Deploy Manager error
	    		CFReason.DM_ERROR_UNDEFINED_SYS_PROP.log(new String[]{stereotype}, _logger, CLS, "getSystemPropertyCreateIfNotExists");
	    	}
    		// An empty stored value counts as missing and is overwritten with defValue through an
    		// update.
    		if (pojo == null || pojo.getValue() == null || pojo.getValue().isEmpty()) {
    			// Create it
    			SystemPropertyPOJO pojo2 = new SystemPropertyPOJO();
    			pojo2.setName(name);
    			pojo2.setDescription(description);
    			pojo2.setStereotype(stereotype);
    			pojo2.setValue(defValue);
    			try {
    				if (pojo == null)
    					SystemPropertyDAO.insert(null, pojo2);
    				else
    					SystemPropertyDAO.update(pojo2);
    		        CFReason.DM_INFO_SYS_PROP.log(new String[]{stereotype, defValue}, _logger, CLS, "getSystemPropertyCreateIfNotExists");
    				// After a successful write, defValue is returned even though it was never read
    				// back from the table.
    				return pojo2.getValue();
    			} catch (DAOException de) {
    	    		// Log Deploy Manager error
    				de.getReason().log(de.getArgs(), _logger, CLS, "getSystemPropertyCreateIfNotExists");
    			} catch (DAOInputException ie) {
    				ie.getReason().log(ie.getArgs(), _logger, CLS, "getSystemPropertyCreateIfNotExists");
    			}
    		}
    		// When the write fails, the existing value is returned as is: null if there was no
    		// row, or the stored empty string.
    		return (pojo == null) ? null : pojo.getValue();
    }
    
    /**
     * Retrieves the path to the MQSI home directory from the system property CF.MQSI.HOME.<br>
     * If the system property does not exist, creates it and initializes it with the default MQSI path.
     * @return a String path to the MQSI home directory (or <code>null</code> on error)
     */
    public static String getMQSIPathHome() {
    		String value = getSystemPropertyCreateIfNotExists(
    				"CF.MQSI.HOME",
    				"CounterFraud MQ Integration Bus Home",
    				"Path to the home directory of WebSphere Integration Bus installed on the Messaging node",
    				MQUtils.getDefaultMQSIPath()
    				);
    		return value;
    }
    
    /**
     * Retrieves the path to the MQSI JRE home directory from the system property CF.MQSI.JRE.HOME.<br>
     * If the system property does not exist, creates it with extension of the MQSI home directory above as path.
     * @return a String path to the MQSI JRE home directory (or <code>null</code> on error)
     */
    public static String getMQSIJREPathHome() {
    		String value = getSystemPropertyCreateIfNotExists(
    				"CF.MQSI.JRE.HOME",
    				"CounterFraud MQ Integration Bus JRE Home",
    				"Path to the JRE home directory of WebSphere Integration Bus installed on the Messaging node",
    				getMQSIPathHome() + SystemPropertyConstants.CF_MQSI_JRE_HOME_DEFAULT
    				);
    		return value;
    }

    /**
     * Retrieves the host name or IP address of the computer hosting the default Queue Manager from the system property CF.MQ.HOST.<br>
     * If the system property does not exist, creates it with value localhost.
     * @return a String name or IP address (or <code>null</code> on error)
     */
    public static String getMQHost() {
    		String value = getSystemPropertyCreateIfNotExists(
    				"CF.MQ.HOST",
    				"CounterFraud MQ Queue Host",
    				"The name or IP address of the host where the default WebSphere MQ queue manager is listening on the Messaging node",
    				"localhost"
    				);
    		return value;
    }

    /**
     * Retrieves the port number where the default Queue Manager is listening from the system property CF.MQ.PORT.<br>
     * If the system property does not exist, creates it with value 2414.
     * @return a String port (or <code>null</code> on error)
     */
    public static String getMQPort() {
    		String value = getSystemPropertyCreateIfNotExists(
    				"CF.MQ.PORT",
    				"CounterFraud MQ Queue port",
    				"The port number of the default WebSphere MQ queue manager installed on the Messaging node",
    				"2414"
    				);
    		return value;
    }

    /**
     * Retrieves the name of the message broker execution group set the system property  CF.MQ.EXECUTION.GROUP.<br>
     * If the system property does not exist, creates it with value default.
     * @return a String execution group (or <code>null</code> on error)
     */
    public static String getMQExecutionGroup() {
    		String value = getSystemPropertyCreateIfNotExists(
    				"CF.MQ.EXECUTION.GROUP",
    				"CounterFraud MQ Queue Broker execution group",
    				"The name of the execution group for BAR deployments",
    				"default"
    				);
    		return value;
    }

	/**
	 * Retrieves the directory from where the argument class has been loaded.
	 * @param cls the Class instance which directory is requested
	 * @return the String directory path on success; <code>null</code> on error.<br>
	 * The directory is the classes directory or, if the class belongs to a jar file,
	 * the jar location (the class name is not included).
	 */
    public static String getMyClassesDir(Class<?> cls) {
        ProtectionDomain pd = cls.getProtectionDomain();
        if (pd!=null) {
            CodeSource cs = pd.getCodeSource();
            if (cs!=null) {
                URL loc = cs.getLocation();
                URI uri;
				try {
					// Going through URI decodes escapes such as %20 in the location. Only file:
					// locations can become a File; other schemes make new File(URI) throw
					// IllegalArgumentException, which is not caught here.
					uri = new URI(loc.toString());
	                File file = new File(uri);
	                return file.getAbsolutePath();
				} catch (URISyntaxException e) {
					CFReason.INTERNAL_SERVER_ERROR.log(null, e, _logger, CLS, "getMyClassesDir");
				}
            }
        }
    	// Also reached when the class has no protection domain or code source.
    	return null;
    }
}
