/*
 * Builds the Properties that a deploy agent task runs with, starting from a request. get copies
 * all request properties, sets the log directory, copies the log file size and CE URI, and
 * resolves the J2C alias into CE_USER and CE_PW. It then lets the executor chosen by request type
 * add its required properties to the same object. Any failure along the way is rethrown as a
 * RuntimeException, so callers get either the full set or no set.
 */
package com.ibm.cf.rest.deploy.agent.work;

import com.ibm.cf.common.util.J2CAuthAlias;
import com.ibm.cf.unpack.pojo.DeployAgentRequestPOJO;

import java.io.File;
import java.util.Properties;

import javax.resource.spi.security.PasswordCredential;

public class DMAgentSystemParams {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n\nPID 5725-P56\n\n(C) Copyright Example Vendor Corp. 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor Corp.\n\n";

	/**
	 * Utility to set a property in the destination property collection with a value
	 * from the request.
	 * 
	 * @param srcPropName	The property name that is present in the request
	 * @param deployAgentRequest	The source of the property that is to be set in the destination properties
	 * @param destProperties The destination of the property value
	 * @param destPropName  The name of properties entry where the value from the request is to be placed.
	 */
	private static void setPropertyFromRequest( String srcPropName, DeployAgentRequestPOJO deployAgentRequest, Properties destProperties, String destPropName )
	{
		// An absent request property leaves the destination untouched, so any earlier value under
		// destPropName survives. Properties rejects null values, so this check also stops a
		// missing property from throwing.
		String value = deployAgentRequest.getProperty( srcPropName );
		if( value != null ) {
			destProperties.put( destPropName, value );
		}		
	}
	
    /**
     * Get the default location in which to place the log file.
     * @return The location to write the log file.
     */
    protected static String getLogDir() {
        // Resolves to the working directory plus CF/DM/logs, e.g. /opt/app/CF/DM/logs when the
        // process starts in /opt/app.
        File logDir = new File( System.getProperty( "user.dir" ) 
                + File.separator + "CF"
                + File.separator + "DM"
                + File.separator + "logs" );
        if( !logDir.exists() ) {
            logDir.mkdirs();
        }
        
        return logDir.getAbsolutePath();        
    }

	public static Properties get( DeployAgentRequestPOJO deployAgentRequest ) {
		Properties systemProperties = new Properties();

		try {
		    // Add all the properties from the deploy agent request
		    deployAgentRequest.getAllProperties( systemProperties );
		    
			// Set after the bulk copy, so it replaces any CF.DM.LogDirectory value that came from
			// the request.
			systemProperties.put( "CF.DM.LogDirectory", getLogDir() );
			setPropertyFromRequest( "CF.DM.LogFileSize", deployAgentRequest, systemProperties, "CF.DM.LogFileSize" );
	
            // The URI of the content engine: "http://hostname:port/wsi/FNCEWS40MTOM"
            setPropertyFromRequest( "CF.ICM.CONN.CEURI", deployAgentRequest, systemProperties, "CF.ICM.CONN.CEURI" );
            
            // J2C authentication alias
            String j2CAlias = deployAgentRequest.getProperty( "CF.ICM.CONN.J2CAlias" );
            // Without an alias, no credentials are added. An alias that cannot be resolved throws,
            // and the whole call fails.
            if( j2CAlias != null ) {
                J2CAuthAlias j2CAuthAlias = new J2CAuthAlias( j2CAlias );
                PasswordCredential pwcred = j2CAuthAlias.getCredentials();
                
                // Credentials for the content engine connection
                systemProperties.put( "CE_USER", pwcred.getUserName() );
                // The password is stored as a String in the returned Properties, so anyone holding
                // that object can read it under CE_PW.
                systemProperties.put( "CE_PW", new String( pwcred.getPassword() ) );                                
            }
            
            // Add additional properties required for a specific admin task
            //     - The executor for the request type is called to add the values
            String executorClassName = null;  
            
            // Uses the same type-to-executor rule as the system check. A type that is null reaches
            // toUpperCase below, and that failure surfaces as the wrapped RuntimeException.
            boolean testSPSS = (deployAgentRequest.getType()!=null && 
            					deployAgentRequest.getType().toLowerCase().equals("spss"));
            if ( testSPSS ) {
                executorClassName = "com.ibm.cf.rest.deploy.agent.work.SPSSAgentExecutor";
            }
            else {
                executorClassName = deployAgentRequest.getProperty(	String.format( "CF.DM.%s.EXECUTOR.CLASS", deployAgentRequest.getType().toUpperCase() ) );
            } 
            
            // Get required properties
            DMAgentMain.getExecutor( executorClassName ).getRequiredProperties( deployAgentRequest, systemProperties );
		}
		catch( Exception x ) {
			// Wrapping lets get declare no checked exceptions. The partly filled properties are
			// discarded rather than returned.
			throw new RuntimeException( x );
		}
		
		return systemProperties;
	}
}
