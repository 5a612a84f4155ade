package com.ibm.cf.unpack.agent;

import com.ibm.cf.unpack.DMLogger;
import com.ibm.cf.unpack.pojo.DeploySystemStatusDetailPOJO;
import com.ibm.cf.unpack.pojo.DeployableAssetStatusPOJO;

import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * An interface to allow any agent to be called to execute a deployment.
 *
 */
public interface AgentExecutor {

	/**
	 * Fills in the properties needed for this agent. Normally, this is a system and
	 * connection, and some configuration properties. For example: host, port, username and password.
	 *  
	 * @param props A bag of properties for this request. This is to allow others to get default values.
	 * It will typically not be used. 
	 * @param list A list of properties that will be filled.
	 * @throws Exception Many possibilities such as an error creating the list object or others.
	 */
	public void getRequiredProperties( final PropertyBag props, Properties list )
		throws Exception;
	
	/**
	 * Before starting with deployment, first do a basic system health check.
	 * 
	 * @param remoteLocale The localization of the remote user, to allow the messages to be localized.
	 * @param props A bag of properties for this request. This is to allow others to get default values.
	 * It will typically not be used. 
	 * @param list A list with detailed information. This will be the output.
	 * @return true if everything is OK.
	 */
	public boolean systemCheck( Locale remoteLocale, PropertyBag props, List<DeploySystemStatusDetailPOJO> list );

	/**
	 * This method is called to perform some deployment work.
	 * The response needs to set the status here but the list can be empty. 
	 * 
	 * @param remoteLocale The localization of the remote user, to allow the messages to be localized.
	 * @param props A bag of properties for this request. This might include connection information
	 * and other tool-specific properties. Have a look at the getRequiredProperties method.
	 * @param assets A list of of assets which details are to be filled.
	 * @param log A simple log to add information. You should use this log very sparsely.
	 * @return true if all deployments succeed.
	 */
	public boolean deploy( Locale remoteLocale, Properties props, List<DeployableAssetStatusPOJO> assets, DMLogger log );
}
