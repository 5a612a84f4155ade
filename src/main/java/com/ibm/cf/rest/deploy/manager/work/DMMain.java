/*
 * Runs one deployment of an industry use case document and keeps its progress for later status
 * queries. startDeploy builds a DMMain per request id and puts it in a shared cache. The
 * constructor reads the document's metadata and groups its supported deployable assets into one
 * DWAgent per type, then a worker thread runs run(). run seeds two lookup values, records each
 * asset in the content deploy table, runs every agent on its own thread and waits for all of them.
 * Registration and per-asset status updates follow only if every agent reports DEPLOYED_OK.
 * Progress goes back to the document as properties through setDocProperty, and the cached entries
 * answer status queries as XML or as detail lists.
 */
package com.ibm.cf.rest.deploy.manager.work;

import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.StringUtils;
import com.ibm.cf.dao.audit.ContentDeployDAO;
import com.ibm.cf.dao.audit.ContentDeployRefDAO;
import com.ibm.cf.dao.audit.pojo.ContentDeployPOJO;
import com.ibm.cf.dao.audit.pojo.ContentDeployRefPOJO;
import com.ibm.cf.dao.common.GenericTypeDAO;
import com.ibm.cf.dao.common.pojo.GenericTypePOJO;
import com.ibm.cf.dao.common.pojo.StereotypeLookupType;
import com.ibm.cf.dao.config.AnalysisElementDAO;
import com.ibm.cf.dao.config.AnalysisElementRelationDAO;
import com.ibm.cf.dao.config.AssessmentActionDAO;
import com.ibm.cf.dao.config.SystemPropertyDAO;
import com.ibm.cf.dao.config.pojo.AnalysisElementPOJO;
import com.ibm.cf.dao.config.pojo.AnalysisElementRelationPOJO;
import com.ibm.cf.dao.config.pojo.AssessmentActionPOJO;
import com.ibm.cf.dao.config.pojo.DeploymentMetadataPOJO;
import com.ibm.cf.dao.config.pojo.SystemPropertyPOJO;
import com.ibm.cf.dao.utils.DBManager;
import com.ibm.cf.filenet.p8.util.ECMIUCDocPropSet;
import com.ibm.cf.filenet.p8.util.ECMIndustryUseCase;
import com.ibm.cf.iuc.schema.DeployableType;
import com.ibm.cf.iuc.schema.FraudAssessmentContext;
import com.ibm.cf.iuc.schema.IndustryUseCase;
import com.ibm.cf.unpack.Constants;
import com.ibm.cf.unpack.DMLogger;
import com.ibm.cf.unpack.DeployableAnalysisFlow;
import com.ibm.cf.unpack.DeployableAnalytic;
import com.ibm.cf.unpack.DeployableAsset;
import com.ibm.cf.unpack.TheIndustryUseCase;
import com.ibm.cf.unpack.Utilities;
import com.ibm.cf.unpack.exception.DeploymentAlreadyStarted;
import com.ibm.cf.unpack.exception.NotFoundException;
import com.ibm.cf.unpack.pojo.DeployRequestPOJO;
import com.ibm.cf.unpack.pojo.DeploySystemPropertyPOJO;
import com.ibm.cf.unpack.pojo.DeploySystemStatusDetailPOJO;
import com.ibm.cf.unpack.pojo.DeploySystemStatusPOJO;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each instance owns one deployment request. It is built only by startDeploy, and run is the body
 * of the thread that startDeploy starts; the fields below are read by the cache queries while that
 * thread may still be changing them.
 */
public class DMMain implements Runnable {
	public static final String COPYRIGHT =
			"\n\nLicensed Materials - Property of Example Corp\n\nPID 5725-P56\n\n(C) Copyright Example Corp. 2013, 2015  All Rights Reserved\n\n"
					+ "US Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n";
	/**
	 * Class name passed as the source to every logger call in this class.
	 */
	private static final String CLS = DMMain.class.getName();
	/**
	 * Keys into the properties passed to startDeploy; together with CF.ICM.CONN.CEURI they supply
	 * the connection for the document download and for every document property write.
	 */
	public static final String PROP_CE_USER = "CE_USER";
	public static final String PROP_CE_PW = "CE_PW";

	private DeployRequestPOJO pojo = null;
	private IndustryUseCase iucMetadata = null;
	private Properties sysProps = null;
	private DMLogger logger = null;
	/**
	 * Loaded once from the database by the constructor and handed unchanged to agents through
	 * getSystemPropertiesForAgent.
	 */
	private final List<DeploySystemPropertyPOJO> cfConfig_sysProps;
	protected String name = null;

	/**
	 * Both stay null until run sets them, except on the no-agent path in startDeploy; toXML and
	 * listSimpleStatus leave out whichever is still null.
	 */
	protected Date startTime = null;
	protected Date endTime = null;
	/**
	 * Stays STARTED until run finishes its agents, or until startDeploy marks a request with no
	 * agents as NO_AUTODEPLOYABLE.
	 */
	private Constants.DeployStatus overAllStatus = Constants.DeployStatus.STARTED;
	/**
	 * Both defaults are looked up, and inserted if missing, at the start of run, and then used for
	 * every assessment action that registerFlow creates.
	 */
	private String defaultActionType = "case";
	private String defaultAssessmentValue = "neutral";

	/**
	 * Keyed by the request id. startDeploy locks on this map so that the lookup, construction and
	 * put for an id happen as one step.
	 */
	private static ConcurrentHashMap<String, DMMain> G_METADATA_FILE_CACHE = new ConcurrentHashMap<String, DMMain>();

	private final Locale requestLocale;

	/**
	 * Holds at most one agent per deployable type; the capacity of 3 only sizes the map.
	 */
	protected Map<DeployableType, DWAgent> agentsByType = new HashMap<DeployableType, DWAgent>(3);
	/**
	 * Maps each child asset to its parent asset; null until getAgents runs.
	 */
	protected Map<DeployableAsset, DeployableAsset> assetParentChildRelationships = null;
	/**
	 * The most recent outcome message from run. Each branch of run sets it before the final
	 * document update, so it is non-null by then.
	 */
	protected DeploySystemStatusDetailPOJO lastStatus = null;

	/**
	 * Builds a per-agent configuration key, for example ("spss", "url") gives
	 * "CF.DM.SPSS.REST.URL". Both parts are upper-cased with the default locale, and a null
	 * argument is rejected.
	 */
	public static String getAgentRESTxxPropertyName(String agentType, String propName) {
		if (agentType == null || propName == null) {
			throw new IllegalArgumentException();
		}

		return String.format("CF.DM.%s.REST.%s", agentType.toUpperCase(), propName.toUpperCase());
	}
	
	/**
	 * Concatenates the XML of each cached deployment inside one Deployments element; an empty
	 * cache gives just the opening and closing tags. Entries added while this runs may or may not
	 * appear, as ConcurrentHashMap iteration is weakly consistent.
	 */
	public static String getAllDeploymentsInCache() {
		StringBuilder sb = new StringBuilder();
		sb.append("<Deployments>");
		for (DMMain m : G_METADATA_FILE_CACHE.values())
			m.toXML(sb);
		sb.append("</Deployments>");
		return sb.toString();
	}

	/**
	 * Throws NotFoundException when no deployment with this id has been started through
	 * startDeploy.
	 */
	public static String getADeploymentInCache(String id) {
		DMMain m = G_METADATA_FILE_CACHE.get(id);
		if (m == null)
			throw new NotFoundException(String.format("%s not found in cache", id));
		StringBuilder sb = new StringBuilder();
		m.toXML(sb);
		return sb.toString();
	}

	/**
	 * ok is true only when the overall status is exactly DEPLOYED_OK; the details are filled in
	 * the fixed order used by listSimpleStatus.
	 */
	public static DeploySystemStatusPOJO getSimpleStatusForADeploymentInCache(String id) {
		DMMain m = G_METADATA_FILE_CACHE.get(id);
		if (m == null)
			throw new NotFoundException(String.format("%s not found in cache", id));
		DeploySystemStatusPOJO statusPOJO = new DeploySystemStatusPOJO();
		statusPOJO.setOk(m.overAllStatus.equals(Constants.DeployStatus.DEPLOYED_OK));
		m.listSimpleStatus(statusPOJO.getDetails());
		return statusPOJO;
	}

	/**
	 * Formats a map for log messages; for example prefix "Props" with {a=1} gives "Props\ta=1".
	 * Entry order follows the map's iteration order.
	 */
	private static String getValues(String prefix, Map<String, Object> props) {
		StringBuilder sb = new StringBuilder(prefix);
		for (Map.Entry<String, Object> entry : props.entrySet()) {
			sb.append("\t").append(entry.getKey()).append("=").append(entry.getValue());
		}
		return sb.toString();
	}

	/**
	 * Writes the given properties to the document named by the request id, using the connection
	 * values in sysProps. Any Throwable, including Errors, is logged and reported as false rather
	 * than thrown, so callers decide what a failed write means.
	 */
	private boolean setDocProperty(Map<String, Object> props) {
		boolean ok = false;
		try {
		ECMIUCDocPropSet.setDocProperties(sysProps.getProperty("CF.ICM.CONN.CEURI"), 
				sysProps.getProperty(PROP_CE_USER), sysProps.getProperty(PROP_CE_PW),
		                                  pojo.getId(), props, true);
		ok = true;
		} catch (Throwable t) {
			logger.logException(t, "Failed to set properties for %s [%s:%s].", pojo.getId(), getValues("Props", props));
		}
		return ok;
	}

	/**
	 * Creates, caches and starts the deployment for one request. The constructor runs under the
	 * cache lock, so the document download and database reads delay startDeploy calls for other
	 * ids. It returns null when the document has no supported assets or when the in-progress
	 * property write fails. A second call for an id that is already cached throws
	 * DeploymentAlreadyStarted.
	 */
	public static Thread startDeploy(Locale locale, DeployRequestPOJO pojo, Properties iucSysProps) {
		synchronized (G_METADATA_FILE_CACHE) {
			DMMain entry = G_METADATA_FILE_CACHE.get(pojo.getId());
			if (entry != null) {
				throw new DeploymentAlreadyStarted(String.format("Document %s already being deployed", pojo.getId()));
			}
			// If the constructor throws, for example NotFoundException from the metadata read, the
			// put below is not reached and nothing is cached for this id.
			entry = new DMMain(locale, pojo, iucSysProps);
			G_METADATA_FILE_CACHE.put(pojo.getId(), entry);

			// No agent was created, so nothing will run. Start and end times are set together so
			// that status queries show the request as finished, and the result list written to the
			// document holds the single localized NO_AUTODEPLOYABLE text.
			if (entry.agentsByType.size() == 0) {
				entry.startTime = new Date();
				entry.overAllStatus = Constants.DeployStatus.NO_AUTODEPLOYABLE;
				entry.endTime = new Date();
				Map<String, Object> props = new HashMap<String, Object>();
				props.put("CF_IUC_DeployUser", pojo.getDeployUser());
				props.put("CF_IUC_DeployStatus", "No autodeployable");
				props.put("CF_IUC_DeployTime", new Date());
				props.put("CF_IUC_DeployResults", Arrays.asList(getLocalizedDeployStatus(entry.requestLocale, entry.overAllStatus)));
				entry.setDocProperty(props);
				entry.logger.log(DMLogger.LogType.WARN, CLS, "startDeploy", CFReason.DM_ERROR_DEPLOYMENT_ABORTED.getLocalizedMessage(locale, entry.getName()));
				return null;
			}
			// Marks the document as in progress before the worker starts. The deploy user is added
			// only when present.
			Map<String, Object> props = new HashMap<String, Object>();
			props.put("CF_IUC_DeployStatus", "Deployment in-progress");
			if (pojo.getDeployUser() != null) {
				props.put("CF_IUC_DeployUser", pojo.getDeployUser());
			}
			props.put("CF_IUC_DeployTime", new Date());
			// The worker thread is started only when the in-progress write succeeded; it is named
			// after the deployment so that log and thread dumps match.
			if (entry.setDocProperty(props)) {
				Thread worker = new Thread(entry);
				worker.setName(entry.getName());
				worker.start();
				return worker;
			}
		}
		return null;
	}

	/**
	 * Converts a status to the text stored in the document's status property. Only the three
	 * statuses tested here have their own text; every other status, STARTED included, is written
	 * as "Deployment in-progress".
	 */
	private static String mapDeployStatusToChoiceList(Constants.DeployStatus status) {
		if (status == Constants.DeployStatus.DEPLOYED_OK) {
			return "Deployment successful";
		} else if (status == Constants.DeployStatus.DEPLOYED_FAILED) {
			return "Deployment failed";
		} else if (status == Constants.DeployStatus.FAILED_REGISTER) {
			return "Registration failed";
		}
		return "Deployment in-progress";
	}

	/**
	 * Sets the document status text and, only when msg has a non-null first element, also replaces
	 * the results property with msg. run passes a one-element list built from lastStatus, so a
	 * null message leaves the stored results untouched.
	 */
	private void updateOverallStatusToDoc(Constants.DeployStatus status, List<String> msg) {
		String propName = "CF_IUC_DeployStatus";
		String value = mapDeployStatusToChoiceList(status);
		Map<String, Object> props = new HashMap<String, Object>();
		logger.log(DMLogger.LogType.INFO, CLS, "updateOverallStatusToDoc", CFReason.DM_INFO_DEPLOYMENT_STATUS.getLocalizedMessage(requestLocale, propName, value));
		props.put(propName, value);
		if (msg != null && msg.size() > 0 && msg.get(0) != null) {
			propName = "CF_IUC_DeployResults";
			props.put(propName, msg);
			logger.log(DMLogger.LogType.INFO, CLS, "updateOverallStatusToDoc", CFReason.DM_INFO_DEPLOYMENT_STATUS.getLocalizedMessage(requestLocale, propName,
					Utilities.listToString(msg)));
		}
		setDocProperty(props);
	}

	public Locale getLocale() {
		return requestLocale;
	}

	/**
	 * The order is required: the logger must exist before anything logs, the metadata must be read
	 * before the name is built from it, and getAgents needs the metadata. A missing log size falls
	 * back to 5000000 bytes, and a non-numeric size makes Long.parseLong throw.
	 */
	private DMMain(Locale locale, DeployRequestPOJO pojo, Properties iucSysProps) {
		this.requestLocale = locale;
		String fsize = iucSysProps.getProperty("CF.DM.LogFileSize");
		if (fsize == null) {
			fsize = "5000000";
		}
		logger = DMLogger.getLogger(iucSysProps.getProperty("CF.DM.LogDirectory"), Long.parseLong(fsize), false);

		this.pojo = pojo;
		this.sysProps = iucSysProps;
		// Queries the system property table once; the resulting list is shared with every agent of
		// this deployment.
		this.cfConfig_sysProps = getSystemProperties();

		logger.log(DMLogger.LogType.INFO, CLS, "constructor", CFReason.DM_INFO_DEPLOYMENT_STATUS.getLocalizedMessage(locale, pojo.getDeployUser(), pojo.getId()));

		// Throws NotFoundException or RuntimeException on failure, which ends construction.
		getIUCMetadata();

		name = "DM:" + iucMetadata.getName() + ":" + pojo.getDocId() + ":" + pojo.getDeployUser();
		getAgents();
	}

	protected DMLogger getLogger() {
		return logger;
	}

	protected String getIUCId() {
		return pojo.getId();
	}

	protected String getStatusString() {
		return getLocalizedDeployStatus(requestLocale, overAllStatus);
	}

	/**
	 * Downloads the document to a local file, parses the use case metadata from it, and deletes
	 * the file in finally whether or not parsing worked. The failure cause is unwrapped so that
	 * NotFoundException reaches the caller as itself; any other failure is wrapped in
	 * RuntimeException.
	 */
	private void getIUCMetadata() {
		File iucFile = null;
		try {
			logger.log(DMLogger.LogType.INFO, CLS, "getIUCMetadata", CFReason.DM_INFO_RETRIEVING_XML.getLocalizedMessage(requestLocale, pojo));
			// Get the Industry Use Case document file.
			String filePath = ECMIndustryUseCase.retrieveDoc(sysProps.getProperty("CF.ICM.CONN.CEURI"), sysProps.getProperty(PROP_CE_USER), sysProps.getProperty(PROP_CE_PW), pojo.getId(), 0, null);
			iucFile = new File(filePath);
			iucMetadata = TheIndustryUseCase.readMetadataFromFile(iucFile);
		} catch (Exception e) {
			Throwable t = Utilities.getRealCause(e);
			logger.logException(t, CLS, "getIUCMetadata", CFReason.DM_ERROR_RETRIEVING_XML.getLocalizedMessage(requestLocale, pojo));
			if (t instanceof NotFoundException)
				throw (NotFoundException) t;
			throw new RuntimeException(e);
		} finally {
			if (null != iucFile)
				iucFile.delete();
		}
	}

	/**
	 * Groups deployable assets by type into agents. The supported types come from
	 * CF.DM.AGENT_TYPES as a comma-separated list, with a built-in default when the property is
	 * unset, and the entries are not trimmed. Assets of unsupported types get no agent and are
	 * never deployed.
	 */
	private void getAgents() {
		String[] supportedDeployableTypes = sysProps.getProperty("CF.DM.AGENT_TYPES", "IIB,SPSS,SQL,COGNOS,ODM").split(",");

		List<DeployableAsset> assets = TheIndustryUseCase.getDeployable(iucMetadata);

		DWAgent agent = null;
		DeployableType type = null;
		for (DeployableAsset asset : assets) {
			type = asset.getDeployable().getType();
			if (Utilities.isSupportedDeployableType(type, supportedDeployableTypes)) {
				agent = agentsByType.get(type);
				if (agent == null) {
					agent = new DWAgent(type, this);
					agentsByType.put(type, agent);
				}
				agent.addAsset(asset);
			}
		}

		// Parent-child links are computed over every deployable asset, not only the ones that were
		// given to agents.
		assetParentChildRelationships = TheIndustryUseCase.getParentChildRelationship(assets, iucMetadata);
	}

	@Override
	public void run() {
		this.startTime = new Date();

		logger.log(DMLogger.LogType.INFO, CLS, "run", CFReason.DM_INFO_START_DEPLOY_WORK.getLocalizedMessage(requestLocale));

		// Check to see if assessment action type string exists in the database.  If not, add it
		checkAssessActionType(defaultActionType);

		// Check to see if fraud assessment value string exists in the database.  If not, add it
		checkFraudAssessValue(defaultAssessmentValue);

		// Agents are started one at a time in map order; none of them is joined until all have
		// been started.
		List<Thread> threads = new ArrayList<Thread>(this.agentsByType.size());
		// Deploy to each agent in its own thread.
		for (DWAgent agent : this.agentsByType.values()) {
			// Each asset must get its content deploy id before its agent starts, because
			// registerFlow and updateDeployStatus later read that id from the asset. A failure
			// here throws out of run.
			insertContentDeployTable(agent);

			Thread worker = new Thread(agent);
			worker.setName(agent.getName());
			threads.add(worker);
			logger.log(DMLogger.LogType.INFO, CLS, "run", CFReason.DM_INFO_START_AGENT_TYPE.getLocalizedMessage(requestLocale, agent.getName()));
			worker.start();
		}

		// Wait for all threads to be finished
		for (Thread worker : threads) {
			try {
				logger.log(DMLogger.LogType.INFO, CLS, "run", CFReason.DM_INFO_THREAD_WAIT.getLocalizedMessage(requestLocale, worker.getName()));
				// Each thread is waited for in start order, and the status check below only runs
				// after every join has returned.
				worker.join();
				logger.log(DMLogger.LogType.INFO, CLS, "run", CFReason.DM_INFO_THREAD_DONE.getLocalizedMessage(requestLocale, worker.getName()));
			} catch (InterruptedException e) {
			}
		}

		// The status starts optimistic and drops to DEPLOYED_FAILED at the first agent, in map
		// order, whose status is not DEPLOYED_OK; lastStatus names that agent's type.
		this.overAllStatus = Constants.DeployStatus.DEPLOYED_OK;
		for (DWAgent agent : this.agentsByType.values()) {
			logger.log(DMLogger.LogType.INFO, CLS, "run", CFReason.DM_INFO_CHECK_AGENT_STATUS.getLocalizedMessage(requestLocale, agent.getStatusString()));
			if (agent.getStatus() != Constants.DeployStatus.DEPLOYED_OK) {
				overAllStatus = Constants.DeployStatus.DEPLOYED_FAILED;
				lastStatus = DeploySystemStatusDetailPOJO.get("ERROR", CFReason.DM_STATUS_AGENT_FAILED.getLocalizedMessage(requestLocale, agent.getType()));
				break;
			}
		}

		// Registration runs only when every agent deployed; otherwise it is skipped and the asset
		// status rows are not updated.
		if (overAllStatus == Constants.DeployStatus.DEPLOYED_OK) {
			try {
				// Register the flows of the IIB and SPSS agents
				for (DWAgent agent : this.agentsByType.values()) {

					// Only agents of the two types tested here have their flows registered; agents
					// of other types only reach the status update below.
					if ((agent.getDeployableType().equals(DeployableType.IIB)) || (agent.getDeployableType().equals(DeployableType.SPSS))) {
						registerFlow(agent);
					}
				}

				// Links depend on the analysis element ids that registerFlow stored on the assets.
				// For example a child with id 12 and a parent with id 7 give a row with source 12,
				// target 7 and relation type "parent".
				if (assetParentChildRelationships != null) {
					for (DeployableAsset childAsset : assetParentChildRelationships.keySet()) {
						DeployableAsset parent = assetParentChildRelationships.get(childAsset);
						long child_flowId = childAsset.getAnalysisElementId();
						long parent_flowId = parent.getAnalysisElementId();

						AnalysisElementRelationPOJO relationPOJO = new AnalysisElementRelationPOJO();
						relationPOJO.setsourceId(child_flowId);
						relationPOJO.setTargetId(parent_flowId);
						relationPOJO.setRelationType("parent");

						AnalysisElementRelationDAO.insert(relationPOJO);
						logger.log(DMLogger.LogType.INFO, CLS, "run", CFReason.DM_INFO_ANALYSIS_ELEMENT_RELATIONSHIP.getLocalizedMessage(requestLocale, childAsset.getName(), child_flowId,
								parent.getName(), parent_flowId));
					}
				}
				this.lastStatus = DeploySystemStatusDetailPOJO.get("OK", CFReason.DM_STATUS_REGISTERING_OK.getLocalizedMessage(requestLocale, (String[]) null));
			} catch (Exception e) {
				// A registration or link failure sets FAILED_REGISTER but does not stop the
				// per-asset status update that follows.
				overAllStatus = Constants.DeployStatus.FAILED_REGISTER;
				this.lastStatus = DeploySystemStatusDetailPOJO.get("ERROR",
						CFReason.DM_ERROR_FAILED_REGISTRATION_FLOW.getLocalizedMessage(requestLocale, e.getLocalizedMessage()));
			}

			// Each asset's row is updated from its own agent's status, not from overAllStatus; the
			// first failure stops the loop and marks the result as a warning.
			try {
				for (DWAgent agent : this.agentsByType.values()) {
					updateDeployStatus(agent);
				}
			} catch (Exception e) {
				overAllStatus = Constants.DeployStatus.FAILED_UPDATING_DEPLOY_STATUS;
				this.lastStatus = DeploySystemStatusDetailPOJO.get("WARNING", CFReason.DM_ERROR_FAILED_UPDATING_DEPLOY_STATUS.getLocalizedMessage(requestLocale, e.getLocalizedMessage()));
			}
		} else {
			// Reached when any agent failed; the lastStatus set in the agent check is replaced by
			// a "registration skipped" warning.
			this.lastStatus = DeploySystemStatusDetailPOJO.get("WARNING", CFReason.DM_STATUS_REGISTERING_SKIPPED.getLocalizedMessage(requestLocale, (String[]) null));
		}

		// lastStatus is non-null here because every branch above assigns it; endTime is set only
		// after the document write.
		updateOverallStatusToDoc(overAllStatus, Arrays.asList(this.lastStatus.getMsg()));
		this.endTime = new Date();
		logger.log(DMLogger.LogType.STOP, CLS, "run", "Deployment done.");
	}

	protected String getName() {
		return name;
	}

	/**
	 * Replaces the document's results property with msg; a null list writes nothing.
	 */
	protected void updateStatus(List<String> msg) {
		if (null == msg)
			return;

		Map<String, Object> props = new HashMap<String, Object>(1);
		props.put("CF_IUC_DeployResults", msg);
		setDocProperty(props);
	}

	/**
	 * Appends one Deployment element followed by each agent's own XML. The status attribute is the
	 * localized overall status plus "," and the last message when there is one. The name and the
	 * message are escaped with StringUtils.toXMLString; the version is appended as it is.
	 */
	protected void toXML(StringBuilder sb) {
		sb.append("<Deployment name=\"").append(StringUtils.toXMLString(this.name)).append("\"\n").append("\tIUCVersion=\"").append(this.iucMetadata.getVersion()).append("\"\n").append("\tstatus=\"")
		        .append(getLocalizedDeployStatus(requestLocale, this.overAllStatus));
		if (this.lastStatus != null) {
			sb.append(",").append(StringUtils.toXMLString(this.lastStatus.getMsg()));
		}
		sb.append("\"");

		if (this.startTime != null) {
			sb.append("\n\tstartTime=\"").append(StringUtils.convertToISOFormat(this.startTime.getTime())).append("\"");
		}
		if (this.endTime != null) {
			sb.append("\n\tendTime=\"").append(StringUtils.convertToISOFormat(this.endTime.getTime())).append("\"");
		}
		sb.append(">\n");

		for (DWAgent agent : this.agentsByType.values()) {
			agent.toXML(sb);
		}
		sb.append("\n</Deployment>\n");
	}

	/**
	 * Appends, in order: the deploy user, the start time if set, the overall status, the finish
	 * time if set, the last message if set, and then every agent's own details.
	 */
	protected void listSimpleStatus(List<DeploySystemStatusDetailPOJO> details) {
		details.add(DeploySystemStatusDetailPOJO.get("INFO", this.pojo.getDeployUser()));
		if (this.startTime != null) {
			details.add(DeploySystemStatusDetailPOJO.get("INFO", "Started @:" + StringUtils.convertToISOFormat(this.startTime.getTime())));
		}
		details.add(getLocalizedDeployStatusDetailPOJO(requestLocale, this.overAllStatus));
		if (this.endTime != null) {
			details.add(DeploySystemStatusDetailPOJO.get("INFO", "Finished @:" + StringUtils.convertToISOFormat(this.endTime.getTime())));
		}
		if (lastStatus != null) {
			details.add(lastStatus);
		}

		for (DWAgent agent : this.agentsByType.values()) {
			agent.listSimpleStatus(details);
		}
	}

	private String getIUCVersion() {
		return this.iucMetadata.getVersion();
	}

	private String getIUCName() {
		return this.iucMetadata.getName();
	}

	/**
	 * Reads from the properties passed to startDeploy, not from the database list in
	 * cfConfig_sysProps.
	 */
	protected String getConfigProperty(String key) {
		return sysProps.getProperty(key);
	}

	/**
	 * For each analysis flow or analytic asset, it stores the assessment context and then reuses
	 * the analysis element that has the same type and truncated name, or else creates one. A new
	 * element gets deployment metadata marked "submitted", a default assessment action for the
	 * context, and a content deploy reference row. Any failure is rethrown as RuntimeException,
	 * which run records as FAILED_REGISTER.
	 */
	private void registerFlow(DWAgent agent) {
		String flowName = null;
		AnalysisElementPOJO pojo = null;

		for (DeployableAsset asset : agent.getAssets()) {
			// only analysis flows and analytic models are registered here
			if ((asset instanceof DeployableAnalysisFlow) || (asset instanceof DeployableAnalytic)) {
				flowName = asset.getName();

				try {
					// Truncated to 100 characters before the lookup, so a name longer than that
					// matches the element registered under its first 100 characters.
					flowName = StringUtils.truncate(flowName, 100);
					// Runs before the existing-element lookup, so the context row is inserted or
					// updated even when the element already exists; a missing or sample context
					// throws and aborts registration.
					String context = insertContext(agent, asset);
					// Reset on each asset so that a match from the previous asset is not carried
					// over.
					pojo = null;
					List<AnalysisElementPOJO> analysisElementList = AnalysisElementDAO.getElements(null, agent.getType(), null, null, null);

					if (analysisElementList != null) {
						for (AnalysisElementPOJO element : analysisElementList) {
							// compareTo returning 0 means an exact, case-sensitive match on both
							// the stereotype and the name.
							if ((agent.getType().compareTo(element.getElementSystemStereotype()) == 0) && (flowName.compareTo(element.getName()) == 0)) {
								pojo = element;
								break;
							}
						}
					}

					if (pojo == null) {
						logger.log(DMLogger.LogType.INFO, CLS, "registerFlow", CFReason.DM_INFO_REGISTER_FLOW.getLocalizedMessage(requestLocale, agent.getType(), flowName));
						pojo = new AnalysisElementPOJO();
						pojo.setName(flowName);
						pojo.setDescription(asset.getDescription());
						pojo.setElementSystemStereotype(agent.getType());
						pojo.setContext(context);

						DeploymentMetadataPOJO depMetdata = new DeploymentMetadataPOJO();

						depMetdata.setUser(this.pojo.getDeployUser());
						depMetdata.setDeploymentStatus("submitted");
						depMetdata.setVersionString(getIUCVersion());

						String provId = asset.getSysRef();

						// The system reference is stored only when it has at least one non-blank
						// character.
						if ((provId != null) && (provId.trim().length() > 0)) {
							depMetdata.setElementSystemReference(provId);
						}

						pojo.addDepMetadata(depMetdata);

						// insert the default assessment action for the context
						List<AssessmentActionPOJO> assmtActionPOJOs = new ArrayList<AssessmentActionPOJO>();

						AssessmentActionPOJO actionAssessmentPOJO = new AssessmentActionPOJO();
						actionAssessmentPOJO.setType(defaultActionType);
						actionAssessmentPOJO.setValue(defaultAssessmentValue);
						actionAssessmentPOJO.setContext(context);
						assmtActionPOJOs.add(actionAssessmentPOJO);
						for (AssessmentActionPOJO assessActivPojo : assmtActionPOJOs) {
							AssessmentActionDAO.insert(assessActivPojo);
						}

						AnalysisElementDAO.insert(pojo);

						// The id is read back from the POJO after the insert and stored on the
						// asset for the parent-child links built in run.
						asset.setAnalysisElementId(pojo.getId());
					} else {
						logger.log(DMLogger.LogType.INFO, CLS, "registerFlow", CFReason.DM_INFO_REGISTER_FLOW_SKIPPED.getLocalizedMessage(requestLocale, agent.getType(), flowName));
						asset.setAnalysisElementId(pojo.getId());
						// An existing element is reused as is: no new metadata, assessment action
						// or content deploy reference is written for it.
						continue;
					}
				} catch (Exception e) {
					String err_message = CFReason.DM_ERROR_FAILED_REGISTERING_FLOW.getLocalizedMessage(requestLocale, agent.getType(), asset.getName());
					logger.logException(e, CLS, "registerFlow", err_message);
					throw new RuntimeException(err_message, e);
				}

				try {
					// The single deployment metadata entry added above supplies the version for
					// the reference row.
					DeploymentMetadataPOJO depMetdata = pojo.getDepMetadata().get(0);

					ContentDeployRefPOJO cfauditRefPojo = new ContentDeployRefPOJO();

					cfauditRefPojo.setVersion(depMetdata.getVersion());
					cfauditRefPojo.setDeployId(asset.getContentDeployId());
					cfauditRefPojo.setStatus("successful");
					// The details are the use case name, id, version and agent name joined by ":",
					// with the asset name appended directly after the agent name.
					cfauditRefPojo.setDeployDetails(getIUCName() + ":" + getIUCId() + ":" + getIUCVersion() + ":" + agent.getName() + asset.getName());
					ContentDeployRefDAO.insert(cfauditRefPojo);
				} catch (Exception e) {
					String err_message = CFReason.DM_ERROR_FAILED_INSERT_CFAUDIT_REFERENCE.getLocalizedMessage(requestLocale, agent.getType(), asset.getName());
					logger.logException(e, CLS, "registerFlow", err_message);
					throw new RuntimeException(err_message, e);
				}
			}
		}
	}

	/*
	 * Inserts or updates the asset's assessment context in the lookup table and returns its type.
	 * Fails if the asset has no usable assessment context.
	 */
	private String insertContext(DWAgent agent, DeployableAsset flow) {
		// The three values below stay null when the asset has no assessment context, which leads
		// to the rejection that follows.
		String assmtContextType = null;
		String assmtContextName = null;
		String assmtContextDesc = null;
		boolean rc = false;

		FraudAssessmentContext flowAssessmentContext = flow.getContext();

		// truncate if the field sizes are too long
		if (flowAssessmentContext != null) {
			// Each field is cut to the length limit used here: 20 characters for the type, 100 for
			// the name and 2000 for the description.
			assmtContextType = StringUtils.truncate(flowAssessmentContext.getType(), 20);
			assmtContextName = StringUtils.truncate(flowAssessmentContext.getName(), 100);
			assmtContextDesc = StringUtils.truncate(flowAssessmentContext.getDescription(), 2000);
		}

		// check if the assessment context is empty or is the sample context
		if (Utilities.emptyString(assmtContextType) || Constants.IUC_CONTEXT_SAMPLE.getType().equals(assmtContextType) || Utilities.emptyString(assmtContextName)) {
			// Reached when the type is empty, the name is empty, or the type equals the sample
			// context's type; the thrown exception ends registration for this asset.
			String errMsg = CFReason.DM_INFO_CONTEXT_NULL.getLocalizedMessage(requestLocale);
			logger.log(DMLogger.LogType.INFO, CLS, "insertContext", errMsg);
			throw new RuntimeException(errMsg);
		}

		// If it's not null, check to see if it exists in database table, if not insert it.
		Connection con = null;
		// Auto-commit is turned off so that the lookup and the insert or update share one
		// transaction. rc is set only after a write succeeds and is passed to commitOrRollback in
		// the finally block, so an unchanged existing row, or any failure, leaves it false.
		try {
			try {
				con = DBManager.getConnection();
				con.setAutoCommit(false);
			} catch (Exception e) {
				String err_message = CFReason.DM_ERROR_FAILED_GET_CONNECTION.getLocalizedMessage(requestLocale, agent.getType(), flow.getName());
				logger.logException(e, CLS, "insertContext", err_message);
				throw new RuntimeException(err_message, e);
			}

			GenericTypePOJO genTypePOJO = null;

			try {
				genTypePOJO = GenericTypeDAO.getByStereotype(con, StereotypeLookupType.FRAUD_ASSESSMENT_CONTEXT, assmtContextType);
			} catch (Exception e) {
				String err_message = CFReason.DM_ERROR_FAILED_GETPOJO_ASSESSMENT_CONTEXT.getLocalizedMessage(requestLocale, agent.getType(), flow.getName());
				logger.logException(e, CLS, "insertContext", err_message);
				throw new RuntimeException(err_message, e);
			}

			// No row exists for this type, so one is inserted with the truncated type, name and
			// description.
			if (genTypePOJO == null) {
				logger.log(DMLogger.LogType.INFO, CLS, "insertContext", CFReason.DM_INFO_CONTEXT_NOTIN_DB.getLocalizedMessage(requestLocale, assmtContextType));
				// the assessment context does not exist in the database, so insert it into the lookup table
				try {
					genTypePOJO = new GenericTypePOJO();
					genTypePOJO.setStereotype(assmtContextType);
					genTypePOJO.setName(assmtContextName);
					genTypePOJO.setDescription(assmtContextDesc);
					GenericTypeDAO.insert(con, null, StereotypeLookupType.FRAUD_ASSESSMENT_CONTEXT, genTypePOJO);
					rc = true;
				} catch (Exception e) {
					String err_message = CFReason.DM_ERROR_FAILED_INSERT_OR_UPDATE_ASSESSMENT_CONTEXT.getLocalizedMessage(requestLocale, assmtContextType, agent.getType(), flow.getName());
					logger.logException(e, CLS, "insertContext", err_message);
					throw new RuntimeException(err_message, e);
				}
			} else {
				logger.log(DMLogger.LogType.INFO, CLS, "insertContext", CFReason.DM_INFO_CONTEXT_IN_DB.getLocalizedMessage(requestLocale, assmtContextType));

				// check to see if we need to update the entry in the lookup table
				if ((assmtContextName != null && !assmtContextName.equals(genTypePOJO.getName())) || (assmtContextDesc != null && !assmtContextDesc.equals(genTypePOJO.getDescription()))) {
					// An existing row is rewritten only when the incoming name or description is
					// non-null and differs. For example, a stored name "A" against an incoming "B"
					// triggers an update, while identical values leave rc false.
					try {
						genTypePOJO.setName(assmtContextName);
						genTypePOJO.setDescription(assmtContextDesc);
						GenericTypeDAO.update(con, StereotypeLookupType.FRAUD_ASSESSMENT_CONTEXT, genTypePOJO);
						rc = true;
					} catch (Exception e) {
						String err_message = CFReason.DM_ERROR_FAILED_INSERT_OR_UPDATE_ASSESSMENT_CONTEXT.getLocalizedMessage(requestLocale, assmtContextType, agent.getType(), flow.getName());
						logger.logException(e, CLS, "insertContext", err_message);
						throw new RuntimeException(err_message, e);
					}
				}
			}
		} finally {
			// A failure to commit or to return the connection is only logged, so the method still
			// returns the context type.
			try {
				DBManager.commitOrRollback(con, rc);
				DBManager.returnConnection(con);
			} catch (Exception e) {
				String err_message = CFReason.DM_ERROR_FAILED_COMMIT.getLocalizedMessage(requestLocale);
				logger.logException(e, CLS, "insertContext", err_message);
			}
		}
		// The truncated type becomes the context of both the new analysis element and its default
		// assessment action.
		return assmtContextType;
	}

	/**
	 * Inserts one "started" content deploy row per asset of the agent and stores the generated
	 * deploy id on the asset; the first failure is rethrown and ends the loop.
	 */
	private void insertContentDeployTable(DWAgent agent) {
		// Record each asset as started in the content deploy table.
		for (DeployableAsset asset : agent.getAssets()) {
			try {
				// For example, a 40-character document id and a 100-character asset name give 141
				// characters, which are cut to the first 128.
				String contentReference = this.pojo.getDocId() + ":" + asset.getName();
				if (contentReference.length() > 128) {
					contentReference = contentReference.substring(0, 128);
				}

				logger.log(DMLogger.LogType.INFO, CLS, "insertContentDeployTable",
						CFReason.DM_INFO_INSERT_CONTENT_DEPLOYTABLE.getLocalizedMessage(requestLocale, agent.getType(), asset.getName(), contentReference.length(), contentReference));
				ContentDeployPOJO contentPOJO = new ContentDeployPOJO();
				contentPOJO.setContentReference(contentReference);
				contentPOJO.setStatus("started");

				ContentDeployDAO.insert(contentPOJO);
				asset.setContentDeployId(contentPOJO.getDeployId());
			} catch (Exception e) {
				String err_message = CFReason.DM_ERROR_FAILED_INSERT_CONTENT_DEPLOY.getLocalizedMessage(requestLocale, agent.getType(), asset.getName());
				logger.logException(e, CLS, "insertContentDeployTable", err_message);
				throw new RuntimeException(err_message, e);
			}
		}
	}

	/**
	 * Maps the agent's status to a row status: DEPLOYED_OK gives "successful", and DEPLOYED_FAILED
	 * or FAILED_REGISTER gives "failed". The same value is then written to every asset's content
	 * deploy row, located by the id stored during insertContentDeployTable.
	 */
	private void updateDeployStatus(DWAgent agent) {
		Constants.DeployStatus status = agent.getStatus();
		String newStatus = null;

		if (status.equals(Constants.DeployStatus.DEPLOYED_OK)) {
			newStatus = "successful";
		} else {
			if (status == Constants.DeployStatus.DEPLOYED_FAILED || status == Constants.DeployStatus.FAILED_REGISTER) {
				newStatus = "failed";
			}
		}

		for (DeployableAsset asset : agent.getAssets()) {
			try {
				ContentDeployPOJO contentPOJO = new ContentDeployPOJO();
				contentPOJO.setDeployId(asset.getContentDeployId());
				contentPOJO.setStatus(newStatus);
				ContentDeployDAO.update(contentPOJO);
			} catch (Exception e) {
				String err_message = CFReason.DM_ERROR_FAILED_UPDATE_STATUS.getLocalizedMessage(requestLocale, agent.getType(), asset.getName());
				logger.logException(e, CLS, "updateDeployStatus", err_message);
				throw new RuntimeException(err_message, e);
			}
		}
	}

	/**
	 * Returns the list loaded in the constructor; it is not reloaded during the deployment.
	 */
	protected List<DeploySystemPropertyPOJO> getSystemPropertiesForAgent() {
		return cfConfig_sysProps;
	}

	/**
	 * Collects every non-null property value under the three key prefixes queried below, in that
	 * order. If a query throws, the entries gathered before it are returned.
	 */
	protected static List<DeploySystemPropertyPOJO> getSystemProperties() {
		List<DeploySystemPropertyPOJO> propList = new ArrayList<DeploySystemPropertyPOJO>();

		try {
			Map<String, SystemPropertyPOJO> typeStereoTypeMapCF_IUC = SystemPropertyDAO.getSystemPropertiesWithStereotypePrefix("CF.ICM.");
			if (typeStereoTypeMapCF_IUC != null) {
				for (String key : typeStereoTypeMapCF_IUC.keySet()) {
					String value = typeStereoTypeMapCF_IUC.get(key).getValue();
					if (value != null) {
						propList.add(DeploySystemPropertyPOJO.get(key, value));
					}
				}
			}

			Map<String, SystemPropertyPOJO> typeStereoTypeMapCF_DM = SystemPropertyDAO.getSystemPropertiesWithStereotypePrefix("CF.DM.");
			if (typeStereoTypeMapCF_DM != null) {
				for (String key : typeStereoTypeMapCF_DM.keySet()) {
					String value = typeStereoTypeMapCF_DM.get(key).getValue();
					if (value != null) {
						propList.add(DeploySystemPropertyPOJO.get(key, value));
					}
				}
			}

			Map<String, SystemPropertyPOJO> typeStereoTypeMapCF_SPSS = SystemPropertyDAO.getSystemPropertiesWithStereotypePrefix("CF.SPSS.");
			if (typeStereoTypeMapCF_SPSS != null) {
				for (String key : typeStereoTypeMapCF_SPSS.keySet()) {
					String value = typeStereoTypeMapCF_SPSS.get(key).getValue();
					if (value != null) {
						propList.add(DeploySystemPropertyPOJO.get(key, value));
					}
				}
			}

		} catch (Exception e) {
		}
		return propList;
	}

	/*
	 * checkAssessActionType() - check to see if assessment action type string exists in the database, if not add it
	 */
	private void checkAssessActionType(String assessType) {
		// Get the database connection
		Connection connection = null;
		// rc is set only after the insert succeeds; it is passed to commitOrRollback in the
		// finally block.
		boolean rc = false;
		String inpAssessActionType = null;

		try {
			// run always passes the non-empty default "case", so this check matters only for other
			// arguments.
			if (assessType == null || assessType.length() == 0) {
				// nope..  cant do anything..  
				logger.log(DMLogger.LogType.INFO, CLS, "checkAssessActionType", CFReason.DM_INFO_ASSESS_ACTION_NULL.getLocalizedMessage(requestLocale));
				throw new RuntimeException("DMMain.checkAssessActionType(), input action type string is null or empty string.  Cannot continue.");
			} else {
				inpAssessActionType = assessType;
			}

			try {
				connection = DBManager.getConnection();
				connection.setAutoCommit(false);
			} catch (Exception e) {
				String err_message = CFReason.DM_ERROR_FAILED_GET_CONNECTION_ASSESSACTION.getLocalizedMessage(requestLocale);
				logger.logException(e, CLS, "checkAssessActionType", err_message);
				throw new RuntimeException(err_message, e);
			}

			// If it's not null, check to see if it exists in database table, if not insert it.
			GenericTypePOJO genTypePOJO = null;

			try {
				genTypePOJO = GenericTypeDAO.getByStereotype(connection, StereotypeLookupType.ASSESSMENT_ACTION_TYPE, inpAssessActionType);
			} catch (Exception e) {
				String err_message = CFReason.DM_ERROR_FAILED_GETPOJO_ASSESSMENT_ACTION.getLocalizedMessage(requestLocale, inpAssessActionType);
				logger.logException(e, CLS, "checkAssessActionType", err_message);
				throw new RuntimeException(err_message, e);
			}

			if (genTypePOJO == null) {
				logger.log(DMLogger.LogType.INFO, CLS, "checkAssessActionType", CFReason.DM_INFO_ACTION_TYPE_NOTIN_DB.getLocalizedMessage(requestLocale, inpAssessActionType));

				// the assessment action type does not exist in the database, so insert it into the lookup table
				try {
					genTypePOJO = new GenericTypePOJO();
					genTypePOJO.setStereotype(inpAssessActionType);
					// A newly inserted action type gets this fixed display name; an existing row
					// is left unchanged and nothing is written.
					genTypePOJO.setName("Create or Update Case");

					GenericTypeDAO.insert(connection, null, StereotypeLookupType.ASSESSMENT_ACTION_TYPE, genTypePOJO);
					rc = true;
				} catch (Exception e) {
					String err_message = CFReason.DM_ERROR_FAILED_INSERT_ASSESSMENT_ACTION.getLocalizedMessage(requestLocale, inpAssessActionType);
					logger.logException(e, CLS, "checkAssessActionType", err_message);
					throw new RuntimeException(err_message, e);
				}
			} else {
				logger.log(DMLogger.LogType.INFO, CLS, "checkAssessActionType", CFReason.DM_INFO_ACTION_TYPE_IN_DB.getLocalizedMessage(requestLocale, inpAssessActionType));
			}
		} finally {
			// Runs even when the argument check threw before any connection was taken; commit
			// problems are only logged.
			try {
				DBManager.commitOrRollback(connection, rc);
				DBManager.returnConnection(connection);
			} catch (Exception e) {
				String err_message = CFReason.DM_ERROR_FAILED_COMMIT.getLocalizedMessage(requestLocale);
				logger.logException(e, CLS, "checkAssessActionType", err_message);
			}
		}
	}

	/*
	 * checkFraudAssessValue() - check to see if fraud assessment value string exists in the database, if not add it
	 */
	private void checkFraudAssessValue(String value) {
		// Get the database connection
		Connection connection = null;
		// rc is set only after the insert succeeds; it is passed to commitOrRollback in the
		// finally block.
		boolean rc = false;
		String inputValue = null;

		try {

			// run always passes the non-empty default "neutral", so this check matters only for
			// other arguments.
			if (value == null || value.length() == 0) {
				// nope..  cant do anything..  
				logger.log(DMLogger.LogType.INFO, CLS, "checkFraudAssessValue", CFReason.DM_INFO_ASSESS_VALUE_NULL.getLocalizedMessage(requestLocale));
				throw new RuntimeException("DMMain.checkFraudAssessValue(), inputValue string is null or empty string.  Cannot continue.");
			} else {
				inputValue = value;
			}

			try {
				connection = DBManager.getConnection();
				connection.setAutoCommit(false);
			} catch (Exception e) {
				String err_message = CFReason.DM_ERROR_FAILED_GET_CONNECTION_ASSESSVALUE.getLocalizedMessage(requestLocale);
				logger.logException(e, CLS, "checkFraudAssessValue", err_message);
				throw new RuntimeException(err_message, e);
			}

			// If it's not null, check to see if it exists in database table, if not insert it.
			GenericTypePOJO genTypePOJO = null;

			try {
				genTypePOJO = GenericTypeDAO.getByStereotype(connection, StereotypeLookupType.FRAUD_ASSESSMENT_VALUE, inputValue);
			} catch (Exception e) {
				String err_message = CFReason.DM_ERROR_FAILED_GETPOJO_ASSESSMENT_VALUE.getLocalizedMessage(requestLocale, inputValue);
				logger.logException(e, CLS, "checkFraudAssessValue", err_message);
				throw new RuntimeException(err_message, e);
			}

			if (genTypePOJO == null) {
				logger.log(DMLogger.LogType.INFO, CLS, "checkFraudAssessValue", CFReason.DM_INFO_ASSESS_VALUE_NOTIN_DB.getLocalizedMessage(requestLocale, inputValue));

				// the fraud assessment value does not exist in the database, so insert it into the lookup table
				try {
					genTypePOJO = new GenericTypePOJO();
					genTypePOJO.setStereotype(inputValue);
					// A newly inserted assessment value gets this fixed display name; an existing
					// row is left unchanged.
					genTypePOJO.setName("Evaluation Required");

					GenericTypeDAO.insert(connection, null, StereotypeLookupType.FRAUD_ASSESSMENT_VALUE, genTypePOJO);
					rc = true;
				} catch (Exception e) {
					String err_message = CFReason.DM_ERROR_FAILED_INSERT_ASSESSMENT_VALUE.getLocalizedMessage(requestLocale, inputValue);
					logger.logException(e, CLS, "checkFraudAssessValue", err_message);
					throw new RuntimeException(err_message, e);
				}
			} else {
				logger.log(DMLogger.LogType.INFO, CLS, "checkFraudAssessValue", CFReason.DM_INFO_ASSESS_VALUE_IN_DB.getLocalizedMessage(requestLocale, inputValue));
			}
		} finally {
			try {
				// Commit or return failures are logged and not rethrown, so run continues to the
				// agents.
				DBManager.commitOrRollback(connection, rc);
				DBManager.returnConnection(connection);
			} catch (Exception e) {
				String err_message = CFReason.DM_ERROR_FAILED_COMMIT.getLocalizedMessage(requestLocale);
				logger.logException(e, CLS, "checkFraudAssessValue", err_message);
			}
		}
	}

	/**
	 * Pairs each known status with a severity and its localized text: STARTED is INPROGRESS,
	 * DEPLOYED_OK is OK, failures are ERROR, and NO_AUTODEPLOYABLE is INFO. Any other status, such
	 * as FAILED_UPDATING_DEPLOY_STATUS, becomes INFO carrying status.toString().
	 */
	public static DeploySystemStatusDetailPOJO getLocalizedDeployStatusDetailPOJO(Locale locale, Constants.DeployStatus status) {
		if (status.equals(Constants.DeployStatus.STARTED)) {
			return DeploySystemStatusDetailPOJO.get("INPROGRESS", CFReason.DM_STATUS_DEPLOY_STARTED.getLocalizedMessage(locale, (String[]) null));
		} else if (status.equals(Constants.DeployStatus.DEPLOYED_OK)) {
			return DeploySystemStatusDetailPOJO.get("OK", CFReason.DM_STATUS_DEPLOYED_OK.getLocalizedMessage(locale, (String[]) null));
		} else if (status.equals(Constants.DeployStatus.DEPLOYED_FAILED)) {
			return DeploySystemStatusDetailPOJO.get("ERROR", CFReason.DM_STATUS_DEPLOYED_FAILED.getLocalizedMessage(locale, (String[]) null));
		} else if (status.equals(Constants.DeployStatus.NO_AUTODEPLOYABLE)) {
			return DeploySystemStatusDetailPOJO.get("INFO", CFReason.DM_STATUS_NO_AUTODEPLOYABLE.getLocalizedMessage(locale, (String[]) null));
		} else if (status.equals(Constants.DeployStatus.FAILED_REGISTER)) {
			return DeploySystemStatusDetailPOJO.get("ERROR", CFReason.DM_STATUS_FAILED_REGISTERED.getLocalizedMessage(locale, (String[]) null));
		} else
			return DeploySystemStatusDetailPOJO.get("INFO", status.toString());
	}

	/**
	 * Gives the same texts as getLocalizedDeployStatusDetailPOJO without the severity; the two
	 * mappings must be changed together to keep XML and detail output consistent.
	 */
	public static String getLocalizedDeployStatus(Locale locale, Constants.DeployStatus status) {
		if (status.equals(Constants.DeployStatus.STARTED)) {
			return CFReason.DM_STATUS_DEPLOY_STARTED.getLocalizedMessage(locale, (String[]) null);
		} else if (status.equals(Constants.DeployStatus.DEPLOYED_OK)) {
			return CFReason.DM_STATUS_DEPLOYED_OK.getLocalizedMessage(locale, (String[]) null);
		} else if (status.equals(Constants.DeployStatus.DEPLOYED_FAILED)) {
			return CFReason.DM_STATUS_DEPLOYED_FAILED.getLocalizedMessage(locale, (String[]) null);
		} else if (status.equals(Constants.DeployStatus.NO_AUTODEPLOYABLE)) {
			return CFReason.DM_STATUS_NO_AUTODEPLOYABLE.getLocalizedMessage(locale, (String[]) null);
		} else if (status.equals(Constants.DeployStatus.FAILED_REGISTER)) {
			return CFReason.DM_STATUS_FAILED_REGISTERED.getLocalizedMessage(locale, (String[]) null);
		} else
			return status.toString();
	}
}
