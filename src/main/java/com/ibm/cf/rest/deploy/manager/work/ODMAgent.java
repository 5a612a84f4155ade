/*
 * Deploys rule archive files to a REST rule-app service and records the outcome on each asset of a
 * deployment response. The static deploy entry point builds an agent that reads its server URL,
 * alias and credentials from the main configuration, then walks the response's assets. Each
 * eligible asset's work file is handed to deployRuleApps, which validates inputs, builds the
 * endpoint and posts the file through RESTClient. Per-asset messages are joined into the response
 * details. A separate static method asks the same endpoint for a count of rule apps.
 */
package com.ibm.cf.rest.deploy.manager.work;

import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.RESTClient;
import com.ibm.cf.deploy.odm.pojo.ODMRuleAppResponsePOJO;
import com.ibm.cf.unpack.DMLogger;
import com.ibm.cf.unpack.DeployableAsset;
import com.ibm.cf.unpack.DeployableBase;
import com.ibm.cf.unpack.pojo.DeployAgentResponsePOJO;
import com.ibm.cf.unpack.pojo.DeployableAssetStatusPOJO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URI;
import java.util.List;
import java.util.TreeSet;

import javax.ws.rs.core.UriBuilder;

import org.apache.http.auth.AuthScope;

public class ODMAgent {
	private static final String CLS = ODMAgent.class.getName();
	private static final CFMLogger _logger = CFMLogger
			.getLogger(ODMAgent.class.getPackage().getName());

	/**
	 * Configuration keys for the optional user and password; getRuleAppsCount takes these values
	 * as arguments rather than reading them here.
	 */
	public static final String DM_ODM_RES_USER = "CF.DM.ODM.RES.USER";
	public static final String DM_ODM_RES_PW = "CF.DM.ODM.RES.PW";
	
	/**
	 * Path appended to the configured server URL for both deploying (POST) and counting (GET).
	 */
	private static final String CTX_ODM_RES_DEPLOY_RULEAPP = "/apiauth/ruleapps";
	/**
	 * Query name and value added only by getRuleAppsCount, giving a request like
	 * ".../apiauth/ruleapps?count=true".
	 */
	private static final String QRY_ODM_RES_COUNT_RULEAPP = "count";
	private static final String QRY_ODM_RES_COUNT_RULEAPP_PARAM = "true";
	
	private final DMLogger logger;
	private final DWAgent myAgent; 
	/**
	 * Response passed in by the caller; doWork updates it in place and returns the same object.
	 */
	private DeployAgentResponsePOJO res = null;
	
	/**
	 * Read once in the constructor, so configuration changes made later are not seen by this
	 * instance.
	 */
	private String resUrl;
	private String resAlias;
	private String resUser;
	private String resPw;
	
	/**
	 * Each call creates a new agent, so no per-run state carries over between deployments.
	 */
	protected static DeployAgentResponsePOJO deploy(DeployAgentResponsePOJO res, DMLogger logger, DWAgent myAgent) {
		return new ODMAgent(res, logger, myAgent).doWork();
	}
		
	private ODMAgent(DeployAgentResponsePOJO res, DMLogger logger, DWAgent myAgent) {
		this.res = res;
		this.logger = logger;
		this.myAgent = myAgent;
		resUrl = this.myAgent.getDMMain().getConfigProperty("CF.DM.ODM.RES.URL");
		resAlias = this.myAgent.getDMMain().getConfigProperty("CF.DM.ODM.RES.J2CALIAS");
		resUser = this.myAgent.getDMMain().getConfigProperty(DM_ODM_RES_USER);
		resPw = this.myAgent.getDMMain().getConfigProperty(DM_ODM_RES_PW);
	}
	
	/**
	 * Returns res unchanged when it is not already ok; otherwise each asset is marked done, ok or
	 * failed, or skipped, and res.setOk(false) is called when a failed asset's deployable is
	 * fail-on-error.
	 */
	private DeployAgentResponsePOJO doWork () {
		
		String odmFile = null;
		if (res.getOk() == true) {
			StringBuilder sb = new StringBuilder();
			// Process and update
			for (DeployableAssetStatusPOJO a : res.getAssets()) {
				DeployableAsset asset = a.getObject();
				// Only DeployableBase instances are deployed; others are marked skipped and never
				// reach the try block, so setDone is not called for them.
				if (!( asset instanceof DeployableBase)) {
					odmFile = asset.getName();
					String msg = CFReason.DM_ERROR_ODM_SKIP_NOT_RULEAPP.getLocalizedMessage(myAgent.myMain.getLocale(), new String [] {odmFile, asset.getClass().getName()});
					logger.log(DMLogger.LogType.WARN, CLS, "doWork", msg, new Object[]{});
					
					a.setDetails(msg);
					a.setSkipped(true);
					sb.append(msg).append(";");
					continue;
				} 
				
				try {
					odmFile =  a.getName();
					String msg = CFReason.DM_INFO_ODM_STARTS_WORK.getLocalizedMessage(myAgent.myMain.getLocale(), new String [] {odmFile});
					logger.log(DMLogger.LogType.INFO, CLS, "doWork", msg, new Object[]{});
					
					// Throws CFException for missing file, missing configuration or an unreadable
					// file; those cases land in the catch below.
					ODMRuleAppResponsePOJO rsp = deployRuleApps(odmFile, a.getWorkFile());
					if (rsp.getSucceeded() == true) {
						a.setOk(true);

						msg = CFReason.DM_INFO_FILE_EXECUTION_OK.getLocalizedMessage(myAgent.myMain.getLocale(), new String []{odmFile});
						a.setDetails(msg);
						logger.log(DMLogger.LogType.INFO, CLS, "doWork", msg, new Object[]{});
						sb.append(msg).append(";");
					} else {
						a.setOk(false);

						msg = CFReason.DM_ERROR_FILE_EXECUTION_FAILED.getLocalizedMessage(myAgent.myMain.getLocale(), new String []{odmFile, rsp.getMessage()});
						a.setDetails(msg);
						logger.log(DMLogger.LogType.SEVERE, CLS, "doWork", msg, new Object[]{});
						
						sb.append(msg).append(";");
						
						// Stops the loop after a reported failure only for fail-on-error
						// deployables; the finally block still runs first, and the result log
						// below is skipped.
						if (asset.getDeployable().isFailOnError()) {
							break;
						}
					}
							
					// Reached for both success and a non-stopping failure, logging the full
					// service response.
					msg = CFReason.DM_INFO_ODM_DEPLOYMENT_RESULT.getLocalizedMessage(myAgent.myMain.getLocale(), new String []{odmFile, rsp.toStringEx()});
					logger.log(DMLogger.LogType.INFO, CLS, "doWork", msg, new Object[]{});
				} catch (CFException e) {
					a.setOk(false);
					String msg = CFReason.DM_ERROR_FILE_EXECUTION_FAILED.getLocalizedMessage(myAgent.myMain.getLocale(), new String []{odmFile, e.getLocalizedMessage()});
					a.setDetails(msg);
					logger.logException(e, CLS, "doWork", msg, new Object[]{});
					
					sb.append(msg).append(";");
					
					break;
				} finally {
					// Runs on success, reported failure, exception and break alike, so the overall
					// flag reflects the last processed asset even when the loop exits early.
					a.setDone(true);
					if (a.getOk() == false) {
						if (asset.getDeployable().isFailOnError()) {
							res.setOk(false);
						}
					}
				}
			}
			// Messages are joined with a trailing separator each, e.g. two assets give
			// "msg1;msg2;"; with no assets the details become an empty string.
			res.setDetails(sb.toString());
		}
		
		return res;
	}
	
	/**
	 * Checks run in a fixed order (file null, file missing, URL empty, alias empty) so the first
	 * missing input determines the reported reason.
	 */
	private ODMRuleAppResponsePOJO deployRuleApps(String assetName, File ruleArchiveFile) throws CFException {
		_logger.entering(CLS, "deployRuleApps",new Object[]{ruleArchiveFile});
		
		if (ruleArchiveFile == null) {
			String msg = CFReason.DM_ERROR_ODM_ASSET_NULL.getLocalizedMessage(myAgent.myMain.getLocale(), new String[]{});
			logger.log(DMLogger.LogType.SEVERE, CLS, "deployRuleApps", msg, new Object[0]);
			throw new CFException(CFReason.DM_ERROR_NO_FILE_FOR_ASSET, new Object[]{assetName}); 
		}
		
		if (!ruleArchiveFile.exists()) {
			String msg = CFReason.DM_ERROR_ODM_RULEARCHIVE_NOTEXIST.getLocalizedMessage(myAgent.myMain.getLocale(), new String[]{ruleArchiveFile.getAbsolutePath()});
			logger.log(DMLogger.LogType.SEVERE, CLS, "deployRuleApps", msg, new Object[0]);
			throw new CFException(CFReason.FAILED_TO_LOAD_FILE, new Object[]{msg}); 
		}
		
		if (resUrl == null || resUrl.length() == 0) {
			String msg = CFReason.DM_ERROR_ODM_PROPERTY_MISSING.getLocalizedMessage(myAgent.myMain.getLocale(), new String[]{"CF.DM.ODM.RES.URL"});
			logger.log(DMLogger.LogType.SEVERE, CLS, "deployRuleApps", msg, new Object[0]);
			throw new CFException(CFReason.DM_ERROR_UNDEFINED_SYS_PROP, new Object[]{"CF.DM.ODM.RES.URL"});
		}
		if (resAlias == null || resAlias.length() == 0) {
			String msg = CFReason.DM_ERROR_ODM_PROPERTY_MISSING.getLocalizedMessage(myAgent.myMain.getLocale(), new String[]{"CF.DM.ODM.RES.J2CALIAS"});
			logger.log(DMLogger.LogType.SEVERE, CLS, "deployRuleApps", msg, new Object[0]);
			throw new CFException(CFReason.DM_ERROR_UNDEFINED_J2C_ALIAS, new Object[]{"CF.DM.ODM.RES.J2CALIAS"});
		}
		
		// The configured URL and the deploy path are filled into a template and normalized, then
		// split into server base and path for RESTClient.
		URI uri = UriBuilder.fromPath("{arg1}/{arg2}").build(new Object[]{resUrl, CTX_ODM_RES_DEPLOY_RULEAPP}).normalize();
		String svr = uri.getScheme() + "://" + uri.getAuthority();
		String ctx = uri.getPath();
			
		
		String msg = CFReason.DM_INFO_ODM_RULE_EXECUTION_API.getLocalizedMessage(myAgent.myMain.getLocale(), new String[]{uri.toASCIIString()});
		logger.log(DMLogger.LogType.INFO, CLS, "deployRuleApps", msg, new Object[0]);
		
		msg = CFReason.DM_INFO_ODM_RULE_EXECUTION_URL.getLocalizedMessage(myAgent.myMain.getLocale(), new String[]{svr});
		logger.log(DMLogger.LogType.INFO, CLS, "deployRuleApps", msg, new Object[0]);
		
		msg = CFReason.DM_INFO_ODM_RULE_EXECUTION_CONTEXT.getLocalizedMessage(myAgent.myMain.getLocale(), new String[]{ctx});
		logger.log(DMLogger.LogType.INFO, CLS, "deployRuleApps", msg, new Object[0]);
		
		msg = CFReason.DM_INFO_ODM_REST_ALIAS.getLocalizedMessage(myAgent.myMain.getLocale(), new String[]{resAlias});
		logger.log(DMLogger.LogType.INFO, CLS, "deployRuleApps", msg, new Object[0]);
		
		// The alias is always given to the client; explicit credentials are added only when both
		// user and password are non-null.
		RESTClient client = new RESTClient(svr, resAlias, AuthScope.ANY_REALM);
		if (resUser != null && resPw != null) {
			client.setCredentials(resUser, resPw);
		}
		client.usePreemptiveAuthentication();
		// Status codes 201 and 202, which HTTP defines as Created and Accepted, are passed to the
		// client as allowed.
		TreeSet<Integer> allowedErrors = new TreeSet<Integer>();
		allowedErrors.add(201);
		allowedErrors.add(202);
		client.setAllowedErrors(allowedErrors);
		client.setHeader("Accept-Language", "en");
		client.setHeader("Accept", "application/json");
		// Opened after the exists() check, so a FileNotFoundException here covers cases like the
		// file vanishing or being unreadable.
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(ruleArchiveFile);
		} catch (FileNotFoundException e) {
			logger.log(DMLogger.LogType.SEVERE, CLS, "deployRuleApps", e.getLocalizedMessage(), new Object[0]);
			throw new CFException(CFReason.FAILED_TO_LOAD_FILE, new Object []{e.getLocalizedMessage()});
		}
		
		msg = CFReason.DM_INFO_ODM_DEPLOYMENT_START.getLocalizedMessage(myAgent.myMain.getLocale(), new String[]{ruleArchiveFile.getName()});
		logger.log(DMLogger.LogType.INFO, CLS, "deployRuleApps", msg, new Object[0]);
		
		// The archive stream is posted as the request body and the reply is mapped into
		// ODMRuleAppResponsePOJO, whose succeeded flag doWork inspects.
		ODMRuleAppResponsePOJO rsp = (ODMRuleAppResponsePOJO) client.issueRESTPost(ctx, fis, ODMRuleAppResponsePOJO.class);
		
		msg = CFReason.DM_INFO_ODM_DEPLOYMENT_DONE.getLocalizedMessage(myAgent.myMain.getLocale(), new String[]{ruleArchiveFile.getName()});
		logger.log(DMLogger.LogType.INFO, CLS, "deployRuleApps", msg, new Object[0]);
		
		_logger.exiting(CLS, "deployRuleApps", rsp);
		return rsp;
	}
	
	/**
	 * Static so it can run without a deployment response; validates URL and alias the same way as
	 * deployRuleApps but without the extra localized log lines.
	 */
	protected static int getRuleAppsCount(String resUrl, String resAlias, String resUser, String resPw) throws CFException {
		_logger.entering(CLS, "getRuleAppsCount",new Object[]{resUrl, resAlias, resUser});
		
		if (resUrl == null || resUrl.length() == 0) {
			throw new CFException(CFReason.DM_ERROR_UNDEFINED_SYS_PROP, new Object[]{"CF.DM.ODM.RES.URL"});
		}
		if (resAlias == null || resAlias.length() == 0) {
			throw new CFException(CFReason.DM_ERROR_UNDEFINED_J2C_ALIAS, new Object[]{"CF.DM.ODM.RES.J2CALIAS"});
		}
		
		URI uri = UriBuilder.fromPath("{arg1}/{arg2}").queryParam(QRY_ODM_RES_COUNT_RULEAPP,new Object[]{QRY_ODM_RES_COUNT_RULEAPP_PARAM}).build(new Object[]{resUrl, CTX_ODM_RES_DEPLOY_RULEAPP}).normalize();
		String svr = uri.getScheme() + "://" + uri.getAuthority();
		// The query is reattached by hand because RESTClient takes only the path part; e.g.
		// "/res/apiauth/ruleapps?count=true".
		String ctx = uri.getPath() + "?" + uri.getQuery();			
		
		RESTClient client = new RESTClient(svr, resAlias, AuthScope.ANY_REALM);
		if (resUser != null && resPw != null) {
			client.setCredentials(resUser, resPw);
		}
		client.usePreemptiveAuthentication();

		String rsp = (String) client.issueRESTGet(ctx,null, null);
		int iRC = 0;
		// The body must be a plain integer: "12" returns 12, while "abc" or a null body raise
		// CFException with UNKNOWN_ERROR carrying the raw text and URI.
		try {
			iRC = Integer.parseInt(rsp);
		} catch (NumberFormatException e) {
			String msg = String.format("Error parsing RuleApps count returned '%s' from GET %s: %s",rsp,uri.toString(),e.getLocalizedMessage());
			_logger.severe(msg);
			throw new CFException(CFReason.UNKNOWN_ERROR, new Object []{msg});
		}
		
		_logger.exiting(CLS, "getRuleAppsCount", rsp);
		return iRC;
	}

    public static final String COPYRIGHT = "\n\n" +
            "Licensed Materials - Property of IBM\n\n" +
            "PID 5725-P56\n\n" +
            "(C) Copyright IBM Corp. 2013, 2015  All Rights Reserved\n\n" +
            "US Government Users Restricted Rights - Use, duplication or\n" +
            "disclosure restricted by GSA ADP Schedule Contract with\n" +
            "IBM Corp.\n\n";
}
