/*
 * Runs a deploy agent's system check and records each finding as an INFO or ERROR entry appended
 * to the caller's status list. checkRequiredConfig first resolves the request's J2C alias into
 * content engine credentials, then tests a connection to the CE URI with them, and then passes the
 * request to the executor chosen by request type for its own check. Each stage catches its own
 * failure, adds an ERROR entry and clears the result flag, so later stages still run and the list
 * collects every problem.
 */
package com.ibm.cf.rest.deploy.agent.work;

import com.ibm.cf.CFBuildStamp;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.J2CAuthAlias;
import com.ibm.cf.filenet.p8.util.CEConnection;
import com.ibm.cf.filenet.p8.util.HostName;
import com.ibm.cf.unpack.pojo.DeployAgentRequestPOJO;
import com.ibm.cf.unpack.pojo.DeploySystemStatusDetailPOJO;

import java.util.List;
import java.util.Locale;

import javax.resource.spi.security.PasswordCredential;

public class DMAgentSystemCheck {
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n\nPID 5725-P56\n\n(C) Copyright Example Vendor Corp. 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor Corp.\n\n";
    
    /**
     * Returns true only when the alias lookup, the connection test and the executor's systemCheck
     * all succeed. The list is only appended to, so new entries follow any that the caller added
     * earlier.
     */
    public static boolean checkRequiredConfig( Locale locale, DeployAgentRequestPOJO deployAgentRequest, List<DeploySystemStatusDetailPOJO> systemStatusDetails ) {
        boolean fault = true;
        // The first entry always names the local host and build version, ahead of any check
        // result.
        systemStatusDetails.add( DeploySystemStatusDetailPOJO.get( "INFO", "Host :" + HostName.getLocalHostName() + "\n" + CFBuildStamp.getVersion() ) );

        // Check required CE configuration
        //    - CF.ICM.CONN.CEURI
        //    - CF.ICM.CONN.J2CAlias
        String ceUri = deployAgentRequest.getProperty( "CF.ICM.CONN.CEURI" );
        String j2AliasKey = "CF.ICM.CONN.J2CAlias";
        String j2Alias = deployAgentRequest.getProperty( j2AliasKey );
        try {
            // An alias that is missing or cannot be resolved lands in the outer catch, which
            // reports the alias and its property name; the connection test is then skipped because
            // it needs these credentials.
            J2CAuthAlias j2CAuthAlias = new J2CAuthAlias(j2Alias);
            PasswordCredential pwcred = j2CAuthAlias.getCredentials();
            String ceUser = pwcred.getUserName();
            char[] cepassword = pwcred.getPassword();              
            // This entry is added before the connection attempt, so the resolved user is listed
            // even when the connection below fails.
            systemStatusDetails.add( DeploySystemStatusDetailPOJO.get( "INFO", CFReason.DM_INFO_J2ALIAS_USER.getLocalizedMessage( locale, 
                                                                                                                new Object[] { HostName.getLocalHostName(),
                                                                                                                               j2Alias,
                                                                                                                               ceUser } ) ) );
            
            // Test connectivity to the CE
            try  {
                // The inner try keeps a connection failure separate from an alias failure, and its
                // error names the URI and user rather than the alias.
                CEConnection ceConn = new CEConnection( ceUri, ceUser, new String(cepassword) );
                ceConn.testConnection();
            }
            catch( Exception x ) {                    
                System.out.printf( "System check: Failed to connect to the content engine [%s] with user=[%s].", ceUri, ceUser );
                x.printStackTrace( System.out);
                    
                fault = false;
                systemStatusDetails.add( DeploySystemStatusDetailPOJO.get( "ERROR", CFReason.DM_ERROR_CONNECTION_FAILED.getLocalizedMessage( locale, 
                                                                                                               new Object[] { HostName.getLocalHostName(),
                                                                                                                              ceUri,
                                                                                                                              ceUser } ) ) );
            }
        }
        catch( Exception x ) {
            fault = false;
            systemStatusDetails.add( DeploySystemStatusDetailPOJO.get( "ERROR", CFReason.DM_ERROR_UNDEFINED_J2C_ALIAS_FOR_PROPERTY.getLocalizedMessage( locale, 
                                                                                                                new Object[] { HostName.getLocalHostName(),
                                                                                                                               j2Alias,
                                                                                                                               j2AliasKey } ) ) );
        }

        // Execute the system check of the executor for the request type
        String executorClassName = null;  
        
        // A type of "spss" in any letter case, e.g. "SPSS", selects a fixed executor class. Any
        // other type reads the class name from the request property CF.DM.<TYPE>.EXECUTOR.CLASS;
        // for example, type "abc" reads CF.DM.ABC.EXECUTOR.CLASS.
        boolean testSPSS = (deployAgentRequest.getType()!=null && 
        					deployAgentRequest.getType().toLowerCase().equals("spss"));
        if ( testSPSS ) {
            executorClassName = "com.ibm.cf.rest.deploy.agent.work.SPSSAgentExecutor";
        }
        else {
            executorClassName = deployAgentRequest.getProperty(String.format( "CF.DM.%s.EXECUTOR.CLASS", deployAgentRequest.getType().toUpperCase() ));
        }
        // The executor adds its own entries to the same list. A false return clears the flag
        // without adding an entry here. An exception from looking up or running the executor also
        // clears the flag and adds an entry naming the class and the error message.
        try {      
            // Invoke the system check
            if ( !DMAgentMain.getExecutor( executorClassName ).systemCheck( locale, deployAgentRequest, systemStatusDetails ) ) {
                fault = false;
            }
        }
        catch( Exception x ) {
            fault = false;
            systemStatusDetails.add( DeploySystemStatusDetailPOJO.get( "ERROR", CFReason.DM_ERROR_FAILED_TO_EXECUTE_SYSTEM_CHECK.getLocalizedMessage( locale, 
                                                                                                                 new String[] { executorClassName,
                                                                                                                                x.getLocalizedMessage() } ) ) );
        }
        return fault;
    }
}
