package com.ibm.cf.rest.deploy.manager.work;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.RESTClient;
import com.ibm.cf.common.util.StringUtils;
import com.ibm.cf.iuc.schema.DeployableType;
import com.ibm.cf.iuc.schema.IndustryUseCase;
import com.ibm.cf.unpack.Constants.DeployStatus;
import com.ibm.cf.unpack.DMLogger.LogType;
import com.ibm.cf.unpack.DeployableAsset;
import com.ibm.cf.unpack.assets.AssetArtifact;
import com.ibm.cf.unpack.pojo.DeployAgentRequestPOJO;
import com.ibm.cf.unpack.pojo.DeployAgentResponsePOJO;
import com.ibm.cf.unpack.pojo.DeploySystemStatusDetailPOJO;
import com.ibm.cf.unpack.pojo.DeployableAssetRequestPOJO;
import com.ibm.cf.unpack.pojo.DeployableAssetStatusPOJO;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

/**
 * 
 * This class deploys the deployable assets.
 */
@SuppressWarnings("javadoc")
public class DWAgent implements Runnable
{
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n\nPID 5725-P56\n\n(C) Copyright Example Corp 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n";

    /** RAS indentification. */
    private static final String CLS = DWAgent.class.getName();

    /** @see #getAssets() */
	List<DeployableAsset> mObjs = new ArrayList<DeployableAsset>();
			
	/** @see #getDeployableType() */
	DeployableType myType;

	/** @see #DWAgent(DeployableType, DMMain) */
	final String restURL;
	
	/** @see #DWAgent(DeployableType, DMMain) */
	final String restUser;
	
    /** @see #DWAgent(DeployableType, DMMain) */
	final String restPw;

	/** @see #DWAgent(DeployableType, DMMain) */
	final String restAlias;

	/** @see #DWAgent(DeployableType, DMMain) */
	final String restContext;

	/** @see #getName() */
	String depType = null;
	
	/** @see #DWAgent(DeployableType, DMMain) */
	DMMain myMain = null;
	
	/** @see #getStatus() */
	DeployStatus status = DeployStatus.STARTED;
	
	/**
	 * Normalize the rest URL
	 * 
	 * @param restURL
	 *            Rest URL
	 * 
	 * @return normalized rest URL
	 */
	protected static String normalizedRESTURL(String restURL) {		
		if (restURL != null ) {
			restURL = restURL.trim();
			// A trailing slash is appended so endpoint paths can be joined on; for example, " abc
			// " becomes "abc/". Null passes through unchanged.
			if (!restURL.endsWith("/"))
				restURL = restURL + "/";
		}
		return restURL;
	}
	
	/**
	 * Creates an instance of the deployment agent.
	 * 
	 * @param theType
	 *            Deployable Type
	 * @param theMain
	 *            The deployment agent main.
	 */
	protected DWAgent(DeployableType theType, DMMain theMain) {
		myType = theType;
		depType = theType.toString();
		myMain = theMain;
		
		// For example, a main named "dm1" and type SQL give "dm1:SQL", which is sent as the agent
		// id on deploy requests.
		name = theMain.getName() + ":" + depType;

		// Property names are keyed on the upper-cased type; only the URL is normalized, and the
		// other values are used as read.
		String theTypeUC = depType.toUpperCase();
        restURL = normalizedRESTURL(  theMain.getConfigProperty(DMMain.getAgentRESTxxPropertyName(theTypeUC,"URL")) );
        restUser = theMain.getConfigProperty(DMMain.getAgentRESTxxPropertyName(theTypeUC,"USER"));
        restPw = theMain.getConfigProperty(DMMain.getAgentRESTxxPropertyName(theTypeUC,"PW") );
        restAlias = theMain.getConfigProperty(DMMain.getAgentRESTxxPropertyName(theTypeUC,"J2CALIAS") );
        restContext = theMain.getConfigProperty(DMMain.getAgentRESTxxPropertyName(theTypeUC,"CONTEXT"));	
	}

	/**
	 * Add an asset to be deployed.
	 * 
	 * @param obj
	 *            Deployable asset.
	 */
	protected void addAsset(DeployableAsset obj) {
		mObjs.add(obj);
	}

	/**
	 * @return The deployable type.
	 */
	protected DeployableType getDeployableType() {
		return myType;
	}

	/** The agent name. */
	String name = null;
	
	/** Status work object. */
	DeployAgentResponsePOJO resPOJO = null;
	
	/** @see #getStatusSnapshot() */
	AtomicBoolean invokingRESTService = new AtomicBoolean(false);


	@Override
	public void run() 
	{
		// SQL, IIB and ODM are deployed in this process from extracted files; every other type is
		// sent to a remote agent over REST.
		if (myType.equals(DeployableType.SQL) || myType.equals(DeployableType.IIB) || myType.equals(DeployableType.ODM))
		{
			
			try {
				
				resPOJO = setup();
				// When setup fails, no deploy helper runs and resPOJO keeps the setup failure
				// details.
				if (resPOJO.getOk()) {
					resPOJO.setDetails("Starting..");
					
					if (myType.equals(DeployableType.SQL))
						resPOJO = SQLAgent.deploy(resPOJO, myMain.getLogger(), this);
					else if (myType.equals(DeployableType.IIB))
						resPOJO = IIBAgent.deploy(resPOJO, myMain.getLogger(), this);
					else if (myType.equals(DeployableType.ODM))
						resPOJO = ODMAgent.deploy(resPOJO, myMain.getLogger(), this);							
				}
				
			}
			finally {
				// Runs even when setup or a deploy helper throws, closing the artifact loader that
				// only these in-process types open.
				if (assetArtifact != null)
					assetArtifact.close();
			}
		}
		else {
		
			// The response starts as ok, so any later marshalling or REST failure replaces it with
			// a failed one.
			resPOJO = new DeployAgentResponsePOJO();
			resPOJO.setOk(true);
			resPOJO.setDetails("Starting..");

			// A REST service.
			String msg = CFReason.DM_INFO_USING_CONNECTION.getLocalizedMessage(
					myMain.getLocale(),
					new Object[] { restURL, restUser });
			myMain.getLogger().log(LogType.INFO, CLS, "run", msg);
	
			List<DeployableAssetRequestPOJO> reqPojos = new ArrayList<DeployableAssetRequestPOJO>(mObjs.size());
	
			// A failure on one asset marks the whole run failed, but the remaining assets are
			// still marshalled and a later success does not restore ok.
			for (DeployableAsset asset : mObjs) {
				try {
					DeployableAssetRequestPOJO rp = new DeployableAssetRequestPOJO();
					StringWriter writer = new StringWriter();
					JAXBContext jaxbCtx = JAXBContext.newInstance(IndustryUseCase.class);
					Marshaller marshaller = jaxbCtx.createMarshaller();
					marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
					// Fragment mode leaves out the XML declaration, so each asset is carried as a
					// bare XML element inside the JSON request.
					marshaller.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
					
					marshaller.marshal(asset.getObject(), writer);
	
					rp.setXML(writer.toString());
					reqPojos.add(rp);
				} catch (Exception ex) {
					String errorMsg = CFReason.DM_ERROR_COLLECTING_ARTIFACT_REQUESTS_FAILED.getLocalizedMessage(
							myMain.getLocale(), new Object[] {ex.getLocalizedMessage()});
					myMain.getLogger().logException(ex, CLS, "run", errorMsg);

					resPOJO = new DeployAgentResponsePOJO();
					resPOJO.setOk(false);
					resPOJO.setDetails(errorMsg);
				}
			}
			
			// The deploy request is sent only if every asset marshalled.
			if (resPOJO.getOk()) {
				DeployAgentRequestPOJO agentReqPojo = new DeployAgentRequestPOJO();
					agentReqPojo.setRequestType("deploy");
					agentReqPojo.setType(depType);
					agentReqPojo.setDWAgentId(name);
					agentReqPojo.setIUCId(getDMMain().getIUCId());
					agentReqPojo.setAssets(reqPojos);
					agentReqPojo.setSysProps(myMain.getSystemPropertiesForAgent());
					
					String rPayload = null;
	
					try {
						ObjectMapper om = new ObjectMapper();
						rPayload = om.writeValueAsString(agentReqPojo);
	
	
						RESTClient client = new RESTClient(restURL, restAlias);
						client.setHeader("Accept-Language",  myMain.getLocale().getLanguage());
						
						client.setCredentials(restUser, restPw);
						
						// The context is used verbatim as a prefix, so it must carry its own
						// trailing separator; for example, "ctx/" gives "ctx/deploy".
						String endpoint = restContext + "deploy";		
						msg = CFReason.DM_INFO_RESTURL_SYS_PROPERTIES.getLocalizedMessage(
								myMain.getLocale(),
								new String[] { restURL, endpoint, rPayload});					
						myMain.getLogger().log(LogType.INFO, CLS, "run", msg);					
						// This flag is true only for the duration of the deploy POST, and it tells
						// listSimpleStatus to query the remote agent rather than read resPOJO.
						invokingRESTService.set(true);
						
						try {
							resPOJO = (DeployAgentResponsePOJO) client.issueRESTPost(
									endpoint,								
									rPayload, 
									DeployAgentResponsePOJO.class);
						}
						finally {
							// Cleared in finally so a failed or thrown POST never leaves status
							// listing stuck on remote snapshots.
							invokingRESTService.set(false);
						}
						// A null response fails here, and the catch below reports it as a failed
						// REST invocation.
						myMain.getLogger().logList(resPOJO.getLogs());
					} catch (Exception ex) {
						String errorMsg = CFReason.DM_ERROR_FAILED_INVOKING_REST_DEPLOY_AGENT.getLocalizedMessage(
								myMain.getLocale(), new Object[] {ex.getLocalizedMessage()});
						myMain.getLogger().logException(ex, CLS, "run", errorMsg);
	
						resPOJO = new DeployAgentResponsePOJO();
						resPOJO.setOk(false);
						resPOJO.setDetails(errorMsg);
					}
					
			}
		}
		// Success needs a non-null response with ok set, so a deploy helper that returns null
		// counts as a failed deployment.
		status = resPOJO != null && resPOJO.getOk() ? DeployStatus.DEPLOYED_OK :  DeployStatus.DEPLOYED_FAILED;
		String updateMsg = getStatusString();		
		String myMsg = CFReason.DM_INFO_DEPLOYMENT_RESULT.getLocalizedMessage(
				myMain.getLocale(), new Object[] { updateMsg, resPOJO});
		myMain.getLogger().log(LogType.INFO, CLS, "run", myMsg);
		
		myMain.updateStatus(Arrays.asList(new String[] { updateMsg }));
		
	}

	/**
	 * @return The deployable status
	 */
	protected DeployStatus getStatus() {
		return status;
	}

	/**
	 * Get the status of the agent as a human readable string.
	 * 
	 * @return The status of the agent as a human readable string.
	 */
	protected String getStatusString() {
		// For example, a SQL agent gives "[SQL,<localized status>]".
		return String.format("[%s,%s]", depType, DMMain.getLocalizedDeployStatus(myMain.getLocale(), status)); 
	}

	/**
	 * Write the agent status to XML.
	 * 
	 * @param xmlSB
	 *            The status is appended to this XML string buffer.
	 */
	protected void toXML(StringBuilder xmlSB) {
		xmlSB.append("<Agent name=\"").append(StringUtils.toXMLString(name))
		.append("\" type=\"").append(depType).append("\" status=\"")
		.append(StringUtils.toXMLString(status.toString())).append("\" details=\"")
		.append(StringUtils.toXMLString(resPOJO == null ? null : resPOJO.getDetails()))
		.append("\" url=\"")
		.append(StringUtils.toXMLString(restURL))
		.append("\">\n");
		
		// Nested per-asset detail is written only once a response exists.
		if (resPOJO != null)
			resPOJO.toXML(xmlSB);
			
		xmlSB.append("\n").append("</Agent>\n");
	}

	/**
	 * Produce this agents finalized status in the system status schema.
	 * @param statuses Populate the agent's statuses to this list. 
	 */
	protected void listSimpleStatus(List<DeploySystemStatusDetailPOJO> statuses) {
		// DEPLOYED_FAILED maps to ERROR, DEPLOYED_OK maps to OK, and every other state is reported
		// as INPROGRESS.
		String theStatus = "INPROGRESS";
		if (status.equals(DeployStatus.DEPLOYED_FAILED))
			theStatus = "ERROR";
		else if (status.equals(DeployStatus.DEPLOYED_OK))
			theStatus = "OK";
		
		statuses.add( DeploySystemStatusDetailPOJO.get(theStatus, getStatusString()));
		// While the deploy POST is in flight, resPOJO still holds the local "Starting.."
		// placeholder, so live per-asset statuses are fetched from the remote agent's status
		// endpoint instead.
		if (! invokingRESTService.get()) {
			if (resPOJO != null)
				resPOJO.listStatuses(statuses);
		}
		else {
			DeployAgentResponsePOJO statusPojo = getStatusSnapshot();
			if (statusPojo != null)
				statusPojo.listStatuses(statuses);
		}
	}

	/**
	 * Write a JSON representation of this agent.
	 * 
	 * @param jsonSB
	 *            The JSON for this agent is appended to this string buffer.
	 * 
	 * @throws JsonProcessingException
	 */
	public void toJSON(StringBuilder jsonSB) throws JsonProcessingException {
		ObjectMapper om = new ObjectMapper();

		// A null resPOJO is written by Jackson as the literal null.
		jsonSB.append("{\"agent\":").append(
				om.writeValueAsString(resPOJO)).append("}\n");
	}


	
	/**
	 * @return The list of associated deployable assets
	 */
	protected List<DeployableAsset> getAssets() {
		return mObjs;
	}
	
	/**
	 * @see #DWAgent(DeployableType, DMMain)
	 * 
	 * @return The agent name
	 */
	protected String getName() {
		return name;
	}

	/**
	 * @return The deployable type.
	 */
	protected String getType() {
		// Lower case here, while depType and the property names use the type's own and upper-case
		// forms.
		return depType.toLowerCase();
	}

	/**
	 * @return The DM main.
	 */
	protected DMMain getDMMain() {
		return myMain;
				
	}
	
	/** Manages the IUC artifact download. */
	private AssetArtifact assetArtifact = null;
			
	/**
	 * @return The asset artifact loader for the DM main.
	 * @throws IOException An IO error occurred
	 */
	private AssetArtifact getAssetArtifactLoader() throws IOException {
		// Created lazily and once, so setup and getAsset share a single loader per agent.
		if (assetArtifact == null) {
			assetArtifact = new AssetArtifact(getDMMain().getIUCId(), 
					getDMMain().getConfigProperty("CF.ICM.CONN.CEURI"),
					getDMMain().getConfigProperty("CE_USER"),
					getDMMain().getConfigProperty("CE_PW"));

		}
		return assetArtifact;
	}
	
	/**
	 * Prepare any artifacts for this run.
	 * 
	 * @return On success, the response POJO is set with {@code ok = true} and the assets for this agent (if any)
	 *          are set with assets that are ready to be deployed. On failure if the artifacts are not provisioned
	 *          the  response  POJO is set with {@code ok = false} and some details for why.
	 */
	private DeployAgentResponsePOJO setup() {
		
		DeployAgentResponsePOJO retPojo = new DeployAgentResponsePOJO();
		
		// Get the asset artifact loader.
		try {
			assetArtifact = getAssetArtifactLoader();
		}
		catch(Exception ex) {
			retPojo.setOk(false);
			String msg = CFReason.DM_ERROR_FAILED_RETRIEVE_FILE_FOR_IUC.getLocalizedMessage(myMain.getLocale(), getDMMain().getIUCId());
			retPojo.setDetails(msg);				
	        myMain.getLogger().logException(ex, CLS, "setup", msg);
	        return retPojo;				
		}

		boolean isOK = true;
		StringBuilder errSB = new StringBuilder(); 
		
		List<DeployableAsset> agentAssets = getAssets();
		
		List<DeployableAssetStatusPOJO> statusPOJOS = new ArrayList<DeployableAssetStatusPOJO>(agentAssets.size());
		
		for (DeployableAsset da : agentAssets) {
			DeployableAssetStatusPOJO statusPOJO = new DeployableAssetStatusPOJO();
			statusPOJO.setObject(da);
			
			String assetIUCPath = statusPOJO.getPath();
			// Assets with a null or blank path are skipped silently and do not appear in the
			// returned asset list.
			if (assetIUCPath != null && ! assetIUCPath.trim().isEmpty()) {
				try {
					File retrievedFile = assetArtifact.extractAsset(assetIUCPath.trim());
					// A null file from extraction is treated as a failure, the same as an
					// exception.
					if (retrievedFile == null)
						throw new RuntimeException(String.format("Failed to retrieve %s", statusPOJO));
					else {
						statusPOJO.setWorkFile(retrievedFile);
						statusPOJOS.add(statusPOJO);					                                                             
					}
				}
				catch(Exception ex) {
					isOK = false;
					String msg = CFReason.DM_ERROR_FAILED_RETRIEVE_ASSET_FOR_PATH.getLocalizedMessage(
							myMain.getLocale(), statusPOJO.getName(), assetIUCPath);
					errSB.append(msg).append(" Ex=").append(ex.getLocalizedMessage()).append(";");				
			        myMain.getLogger().logException(ex, CLS, "setup", msg);					
				}
				
			}
		}
		
		
		// One failed asset fails the whole setup, yet the assets that did extract are still
		// returned; details hold one "msg Ex=...;" entry per failure and stay empty on success.
		retPojo.setOk(isOK);
		retPojo.setDetails(errSB.toString());				
		retPojo.setAssets(statusPOJOS);
		
		
		return retPojo;
	}

    /**
     * Gets the IUC's asset at the path within the IUC's logical structure. For
     * example, to retrieve the file named <code>foo.sh</code> that has been
     * deployed to a subfolder named <code>artifacts</code>:
     * <code>getAsset("/artifacts/foo.sh")</code>.
     * 
     * @param assetPath      The path within the IUC to the asset. The path should 
     *                       begin with a forward slash and be separated into segments
     *                       using forward slashes.
     * @return               The File for the requested asset in the IUC, if it exists.
     * @throws IOException   I/O Error obtaining the file.           
     */
    protected File getAsset(String assetPath) throws IOException {
    	File ret = null;
    	
			assetArtifact = getAssetArtifactLoader();
			
	     	// A null or blank path returns null without extracting, but the loader has already
	     	// been created above.
	     	if (assetPath != null && ! assetPath.trim().isEmpty()) {
	     		ret = assetArtifact.extractAsset(assetPath);              
			} 	
    	
    	return ret;
    }
	
    
    /**
     * A failed call is returned as a response with ok false rather than thrown, so status listing
     * still gets an entry.
     */
    private DeployAgentResponsePOJO getStatusSnapshot() {
    	DeployAgentResponsePOJO retStat = null;
    	
	DeployAgentRequestPOJO reqPojo = null;

	reqPojo = new DeployAgentRequestPOJO();
		reqPojo.setRequestType("status");
	
		reqPojo.setType(depType);
		reqPojo.setIUCId(getDMMain().getIUCId());

		String rPayload = null;

		try {
			ObjectMapper om = new ObjectMapper();
		rPayload = om.writeValueAsString(reqPojo);

  		RESTClient client = new RESTClient(restURL, restAlias);
  		client.setHeader("Accept-Language",  myMain.getLocale().getLanguage());
  			client.setCredentials(restUser, restPw);
  			
  			String endpoint = restContext + "status";		
  		retStat = (DeployAgentResponsePOJO) client.issueRESTPost(
  			endpoint,
	  		rPayload, 
	  		DeployAgentResponsePOJO.class);
		}
		catch (Exception ex) {
			String errorMsg = CFReason.DM_ERROR_FAILED_INVOKING_REST_DEPLOY_AGENT.getLocalizedMessage(
					myMain.getLocale(), new Object[] {ex.getLocalizedMessage()});	
			myMain.getLogger().logException(ex, CLS, "getStatusSnapshot", errorMsg);			

	// This local shadows the field, so a failed snapshot never replaces the agent's own response.
	DeployAgentResponsePOJO resPOJO = new DeployAgentResponsePOJO();
		resPOJO.setOk(false);
		resPOJO.setDetails(errorMsg);    
		
		retStat = resPOJO;
		
		}
		
		return retStat;
    }
}
