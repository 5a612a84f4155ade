package com.ibm.cf.jms.mdb;

import com.filenet.api.collection.PropertyDescriptionList;
import com.filenet.api.constants.RefreshMode;
import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.exception.ExceptionCode;
import com.filenet.api.meta.PropertyDescription;
import com.filenet.api.util.Id;
import com.ibm.casemgmt.api.Case;
import com.ibm.casemgmt.api.CaseType;
import com.ibm.casemgmt.api.DeployedSolution;
import com.ibm.casemgmt.api.constants.ModificationIntent;
import com.ibm.casemgmt.api.properties.CaseMgmtProperties;
import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.casemgr.util.CFProperties.CFProp;
import com.ibm.cf.casemgr.util.CFSolutionContext;
import com.ibm.cf.casemgr.util.CaseMgrConnection;
import com.ibm.cf.casemgr.util.CaseMgrUtils;
import com.ibm.cf.common.message.Property;
import com.ibm.cf.common.util.StringUtils;
import com.ibm.cf.common.util.Timer;
import com.ibm.cf.common.util.checklist.CaseChecklists;
import com.ibm.cf.common.util.dynprop.CaseDynamicProperties;
import com.ibm.cf.dao.audit.CaseReferenceDAO;
import com.ibm.cf.dao.audit.pojo.AnalysisRunCaseReference;
import com.ibm.cf.dao.audit.pojo.CaseReference;
import com.ibm.cf.dao.cases.pojo.CaseProperty;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.node.caseMessage.CaseDetails;
import com.ibm.cf.node.caseMessage.CaseModificationResult;
import com.ibm.cf.node.caseMessage.internal.CaseDocumentRef;
import com.ibm.cf.ws.RulesMessageHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;

public class CaseMgrUpdaterCore {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Northwind\n\nPID 5725-P56\n\n(C) Copyright Northwind Ltd. 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nNorthwind Ltd.\n\n";

	private static final String CASE_SEARCH_FLAG_SEARCH = "search";
	private static final String CASE_SEARCH_FLAG_RELATE = "relate";

	/**
	 * These statuses filter the system-key search when CF.ICM.DATA.CaseSearchStatusList is not
	 * configured.
	 */
	private static final String [] DEFAULT_SEARCH_STATUS = { "Initial", "Triaging", "Reviewing" };

	private static final String CLS = CaseMgrUpdaterCore.class.getName();
	private static final String CLASS_NAME = CLS;
	private static CFMLogger logger = CFMLogger.getLogger(CaseMgrUpdaterCore.class.getPackage().getName());


	private CaseMgrConnection caseMgrConn;

	private CFSolutionContext solutionCtx;


	private CaseDetails caseDetails = null;

	private PROGRESS_STATE currentState = PROGRESS_STATE.UNKNOWN;

	private Case cmCase = null;

	private CaseModificationResult caseModResults = new CaseModificationResult();


	/**
	 * This list holds the names of payload properties that had no matching case property
	 * description in this run.
	 */
	private List<String> dynamicProps =  new ArrayList<String>();


	/**
	 * These defaults, 10 attempts and a 10 s wait, are set again at the start of each doWork call
	 * before any overrides are read.
	 */
	private long retryAttempts = 10;

	private long retryWaitTimeMS = 10 * 1000;


	/**
	 * The states mostly come in pairs: a step in progress and the same step finished. doWork maps
	 * the in-progress state at the time of a failure to the reported reason.
	 */
	public enum PROGRESS_STATE {
		UNKNOWN,
		INIT,
		EXECUTE_ODM,
		FINISH_EXECUTE_ODM,
		SEARCH_CASE,
		FINISH_SEARCH_CASE,
		UPDATE_CASE,
		FINISH_UPDATE_CASE,
		CREATE_CASE_AFTER_NO_SEARCH,
		CREATE_CASE,
		FINISH_CREATE_CASE,
		PROCESS_CASE_DOCUMENTS,
		FINISH_PROCESS_CASE_DOCUMENTS,
		RELATE_CASES,
		FINISH_RELATE_CASES,
		ADD_CASE_AUDIT_REFERENCE,
		FINISH_ADD_CASE_AUDIT_REFERENCE,
		SUCCESS;
	}

	/**
	 * Constructor
	 * @param caseDetails
	 */
	public CaseMgrUpdaterCore(CaseDetails caseDetails) {
		this.caseDetails = caseDetails;
	}

	public PROGRESS_STATE getCurrentState() {
		return this.currentState;
	}

	public CaseModificationResult getCaseModificationResult() {
		return this.caseModResults;
	}

	public CFSolutionContext getCFSolutionContext() {
		return this.solutionCtx;
	}

	public List<String> getDynamicProps() {
		return this.dynamicProps;
	}

	public void getCasePropertiesFromODM() throws CFException {

		final String METHOD_NAME = "getCasePropertiesFromODM";
		currentState = PROGRESS_STATE.EXECUTE_ODM; // Execute ODM

		//Step 1 Check if ODM has been configured.
		String odmURL =   CaseUtils.getCFProp("CF.DM.ODM.RES.URL");

		// An unconfigured ODM URL or rule list is not an error. The step is marked finished and
		// the case properties are left as received.
		if (odmURL == null || odmURL.length() == 0) {
			if (logger.isLoggable(Level.FINE)) {
				CFReason.ODM_RULE_EXECUTION_PROPERTY_NOT_FOUND.log(new String[]{"", "CF.DM.ODM.RES.URL"}, logger,Level.FINE, CLASS_NAME, METHOD_NAME);
			}
			currentState = PROGRESS_STATE.FINISH_EXECUTE_ODM; // Finished Execute ODM

			return;
		}

		if (logger.isLoggable(Level.FINE)) {
			CFReason.DM_INFO_SYS_PROP.log(new String[]{"CF.DM.ODM.RES.URL", odmURL}, logger,Level.FINE, CLASS_NAME, METHOD_NAME);

		}

		//Step 2 Check if users have configured rules to run.
		String rulesNameList =   CaseUtils.getCFProp("CF.ODM.AlertRouting");
		if (rulesNameList == null || rulesNameList.trim().length() == 0 ) {
			if (logger.isLoggable(Level.FINE)) {
				CFReason.ODM_RULE_EXECUTION_PROPERTY_NOT_FOUND.log(new String[]{odmURL, "CF.ODM.AlertRouting"}, logger,Level.FINE, CLASS_NAME, METHOD_NAME);
			}
			currentState = PROGRESS_STATE.FINISH_EXECUTE_ODM; // Finished Execute ODM
			return;

		}

		if (logger.isLoggable(Level.FINE)) {
			CFReason.DM_INFO_SYS_PROP.log(new String[]{"CF.ODM.AlertRouting", rulesNameList}, logger,Level.FINE, CLASS_NAME, METHOD_NAME);

		}

		//Step 3 Execute the respective rules.
		StringTokenizer st = new StringTokenizer(rulesNameList, ",");
		String rName = null;
		// StringTokenizer merges adjacent commas, so "A,,B" runs A and B. A blank token such as
		// the middle of "A, ,B" is trimmed to an empty rule name and still executed. The first
		// failing rule stops the rest.
		while (st.hasMoreElements()) {
			rName = st.nextToken().trim();
			try {
				RulesMessageHandler.mergeResponseToProps(odmURL, rName, caseDetails.getCaseProperties());
			} catch (CFException e) {
				throw new CFException(CFReason.ODM_RULE_EXECUTION_ERROR, new String[]{rName, odmURL, e.getLocalizedMessage()});
			}
		}
	}


	/**
	 * Create or search a case based on Case Details
	 * @throws CFException
	 */
	public void createOrSearchCase() throws CFException {
		final String METHOD_NAME = "createOrSearchCase";

		// Validate the Case Framework related CM properties
		CaseUtils.validateRequiredCFProps(null);

		caseMgrConn = getCaseMgrConnectionFromCFProps();
		solutionCtx = getSolutionCtxFromCFProps(caseMgrConn);

		// Init the case modification result...
		caseDetails.setModificationResult(caseModResults);

		String caseID = caseDetails.getCaseID();
		String caseSearchFlag = caseDetails.getCaseSearchFlag();
		String systemKey = caseDetails.getSystemKey();

		currentState = PROGRESS_STATE.INIT;

		// Let put payload into the CaseInformation...
		CaseInformation caseInfo = new CaseInformation(caseDetails);

		try {
			// The subject pushed here is popped in the finally block, so it does not stay on the
			// thread when a step throws.
			solutionCtx.getCaseMgrConnection().pushSubject();

			CaseUtils.validateRequiredCaseProps(solutionCtx);

			// Search Existing Case...
			if (CaseUtils.isSearchFlagEnabled(caseSearchFlag, CASE_SEARCH_FLAG_SEARCH)) {

				currentState = PROGRESS_STATE.SEARCH_CASE;

				// Searching Criteria...
				String [] caseProps = null;

				// First priority is to use CaseID to locate the case...
				if (caseID != null && caseID.trim().isEmpty() == false) {
					if (logger.isLoggable(Level.FINE))
						logger.logp(Level.FINE,
								CLS,
								METHOD_NAME,
								"Search flag set... searching for existing case by ID " +  caseID);
					try {
						this.cmCase = CaseMgrUtils.getExistingCase(solutionCtx, caseID);
					} catch (Exception e) {
						this.cmCase = null;
						logger.logp(Level.FINER,
								CLS,
								METHOD_NAME,
								"Exception searching for case by ID " +  caseID, e);
					}

					if (logger.isLoggable(Level.FINE))
						logger.logp(Level.FINE, CLS, METHOD_NAME, "Case search results: " + CaseUtils.CaseToString(this.cmCase));

					currentState = PROGRESS_STATE.FINISH_SEARCH_CASE;

				} else if (systemKey != null && systemKey.trim().isEmpty() == false) { // Search by system key...
					if (logger.isLoggable(Level.FINE))
						logger.logp(Level.FINE, CLS, METHOD_NAME, "Search flag set... searching for existing case by system key: " + systemKey);

					// Get the configured search system key property...A
					// Note that there can be multiple system key properties. However, by now, we are only using singular one.
					String skSysKey = CaseUtils.getCFProp(CFProp.CASE_SYSTEMKEY_PROP.getPropName());
					if (skSysKey != null) {
						caseProps = new String [] { skSysKey };

						if (logger.isLoggable(Level.FINE))
							logger.logp(Level.FINE, CLS, METHOD_NAME, "Searching for case with system key prop " + skSysKey);
					}

					// Make sure we do not fail on any directly...
					if (caseProps == null || caseProps.length <= 0 ) {

						if (logger.isLoggable(Level.FINE))
							logger.logp(Level.FINE, CLS, METHOD_NAME, "Searching property not identified.");

					} else {

						// Set the values to use...
						String [] values = new String[caseProps.length];
						// Every configured search property is matched against the same system key
						// value.
						for (int i=0; i<values.length; i++)
							values[i] = systemKey;


						// Get the status list to filter the search
						String[] statusList = getSearchStatusList();

						if (logger.isLoggable(Level.FINE))
							logger.logp(Level.FINE, CLS, METHOD_NAME, "Searching for case with status " + Arrays.toString(statusList) + " against case props " + Arrays.toString(caseProps));

						// Use findCase(...) to filter by case status and case property
						this.cmCase = CaseMgrUtils.findCase(solutionCtx, caseProps, values, statusList);

						if (logger.isLoggable(Level.FINE))
							logger.logp(Level.FINE, CLS, METHOD_NAME, "Case search results: " + CaseUtils.CaseToString(this.cmCase));
					}

					currentState = PROGRESS_STATE.FINISH_SEARCH_CASE;

				} else {

					// Search is enabled but there is no ID or system key to search with, so a new
					// case is created below.
					this.cmCase = null;

				}

				// Check Case Search results...
				if (this.cmCase != null) {
					// An update that saves the case sets this flag again from the create-pending
					// state.
					caseModResults.setNewCaseCreated(Boolean.FALSE);

					currentState = PROGRESS_STATE.UPDATE_CASE;

					// Set properties on the existing case...
					updateCaseProperties(solutionCtx, this.cmCase, caseInfo, CaseUtils.getCF_PROPS(), dynamicProps);

					currentState = PROGRESS_STATE.FINISH_UPDATE_CASE;
				} else {
					if (logger.isLoggable(Level.FINE))
						logger.logp(Level.FINE, CLS, METHOD_NAME, "Search did not find existing case, creating new case");

					currentState = PROGRESS_STATE.CREATE_CASE_AFTER_NO_SEARCH;

					this.cmCase = createNewCase(solutionCtx, caseDetails, caseInfo);

					currentState = PROGRESS_STATE.FINISH_CREATE_CASE;
				}

			} else {
				if (logger.isLoggable(Level.FINE))
					logger.logp(Level.FINE, CLS, METHOD_NAME, "Creating new case");

				// Without search, just create the case...
				currentState = PROGRESS_STATE.CREATE_CASE;

				this.cmCase = createNewCase(solutionCtx, caseDetails, caseInfo);

				currentState = PROGRESS_STATE.FINISH_CREATE_CASE;
			}

			String casExRef = caseModResults.getCaseExternalRef();
			if (logger.isLoggable(Level.FINE)) {
				if (caseModResults.isNewCaseCreated()) {
					CFReason.CM_CASE_CREATED.log(new Object[]{ casExRef }, logger,Level.FINE, CLASS_NAME, METHOD_NAME);
				} else {
					CFReason.CM_CASE_FOUND_TO_UPDATE.log(new Object[]{ casExRef }, logger,Level.FINE, CLASS_NAME, METHOD_NAME);
				}
			}

		} finally {
			if (this.solutionCtx != null) {
				this.solutionCtx.getCaseMgrConnection().popSubject();
			}
		}
	}


	public CaseReference setupCaseReferencePOJOFromCaseDetails() {
		final String METHOD_NAME = "setupCaseReferencePOJOFromCaseDetails";
		final String externalRefId = caseModResults.getCaseExternalRef();

		 logger.entering(CLS, METHOD_NAME, new Object[] { externalRefId });

		 CaseReference caseRef = null;

		 // No external reference means no case was saved in this run, so null is returned and no
		 // audit record is written.
		 if (externalRefId != null) {

			 caseRef = new CaseReference();

			 caseRef.setCaseExternalRef(externalRefId);
			 caseRef.setName(caseDetails.getCaseName());
			 caseRef.setDescription(caseDetails.getCaseDescription());

			 // run/result/type
			 List<AnalysisRunCaseReference> assocRunRefs = new ArrayList<AnalysisRunCaseReference>();
			 AnalysisRunCaseReference arRef = new AnalysisRunCaseReference();
			 // These values throw NumberFormatException when the IDs are not numeric. doWork only
			 // checks that they are not blank.
			 arRef.setAnalysisRunId(Long.parseLong(caseDetails.getAnalysisRunID()));
			 arRef.setAssessmentResultId(Long.parseLong(caseDetails.getAssessmentResultID()));
			 arRef.setType(caseModResults.isNewCaseCreated() ? "created" : "updated");

			 assocRunRefs.add(arRef);
			 caseRef.setAnalysisRuns(assocRunRefs);

			 // Add Properties
			 List<Property> props = caseDetails.getCaseProperties();
			 List<CaseProperty> caseProps = new ArrayList<CaseProperty>();
			 for (Property propty : props) {
				 String type = propty.getType();
				 String form = propty.getForm();
				 String value = propty.getValue();

				 // Properties with a blank type or a blank value are left out. Kept values are
				 // Base64 encoded, while the form is stored as given.
				 if ((type != null && type.trim().isEmpty() == false)
					 &&  (value != null && value.trim().isEmpty() == false)) {
					 // Encode the property value...
					 String b64Value = com.ibm.cf.common.util.StringUtils.b64Encode(value);

					 CaseProperty cProp = new CaseProperty();
					 cProp.setPropType(type);
					 cProp.setPropForm(form);
					 cProp.setPropValue(b64Value);

					 caseProps.add(cProp);
				 }
			 }

			 caseRef.setPropertyRefs(caseProps);


			 // Add Related Objects
			 List relObjects = new ArrayList();
			 // The related objects are copied into a new list, not shared with caseDetails.
			 relObjects.addAll(this.caseDetails.getCaseRelatedObjects());

			 caseRef.setRelatedObjects(relObjects);
		 }

		 logger.exiting(CLASS_NAME, METHOD_NAME, caseRef);

		 return caseRef;
	}

	public void postCaseReference() throws CFException {
		final String METHOD_NAME = "postCaseReference";

		logger.entering(CLS, METHOD_NAME);

		currentState = PROGRESS_STATE.ADD_CASE_AUDIT_REFERENCE;

		CaseReference caseRefPOJO = setupCaseReferencePOJOFromCaseDetails();

		if (caseRefPOJO != null) {
			// We are only inserting the record for audit purpose...
			try {
				CaseReferenceDAO.insertUpdate(caseRefPOJO);
			} catch (DAOInputException e0) {
				throw new CFException(e0.getReason(), e0.getArgs(), e0);
			} catch (DAOException e1) {
				throw new CFException(e1.getReason(), e1.getArgs(), e1);
			}

			// The case ID is read from the POJO after insertUpdate has run.
			String caseRefID = Long.toString(caseRefPOJO.getCaseId());

			// set the case reference ID into caseModResults
			caseModResults.setCaseRefID(caseRefID);

			if (logger.isLoggable(Level.FINE))
				logger.logp(Level.FINE, CLS, METHOD_NAME, new StringBuilder("Created new CaseRef with ID ")
						.append(caseRefID)
						.append(" for CM case ")
						.append(caseRefPOJO.getCaseExternalRef())
						.toString());
		} else {
			if (logger.isLoggable(Level.FINE))
				logger.logp(Level.FINE, CLS, METHOD_NAME, "Case reference not created.");
		}

		currentState = PROGRESS_STATE.FINISH_ADD_CASE_AUDIT_REFERENCE;

		logger.exiting(CLS, METHOD_NAME);
	}


	/**
	 * The primary entry point
	 * @throws CFException
	 */
	public PROGRESS_STATE doWork() throws CFException {
		final String METHOD_NAME = "doWork";

		// The state is reset for each run. The validation failures below happen before the try
		// block, so they never attempt an audit reference.
		currentState = PROGRESS_STATE.UNKNOWN;

		String analyRunId = caseDetails.getAnalysisRunID();

		// Both IDs are checked before any case work, because the audit reference parses them with
		// Long.parseLong. A non-numeric value still fails later, with NumberFormatException during
		// the audit step.
		if (analyRunId == null || analyRunId.trim().length() == 0) {
			throw new CFException(CFReason.CM_CASE_CREATE_CASE_FAILED_NO_RUN_ID, new Object[0]).log(logger, Level.SEVERE, CLASS_NAME, METHOD_NAME);

		}

		String resultId = caseDetails.getAssessmentResultID();

		if (resultId == null || resultId.trim().length() == 0) {
			throw new CFException(CFReason.CM_CASE_CREATE_CASE_FAILED_NO_RESULT_ID, new Object[0]).log(logger, Level.SEVERE, CLASS_NAME, METHOD_NAME);
		}


		// Initialize the retry attempts and time...
		String propVal = "10";
		retryAttempts = Long.parseLong(propVal);

		String sysPropVal = CaseUtils.getCFProp("CF.ICM.SYS.RetryAttempts");
		// Looking for system override...
		if (sysPropVal != null && sysPropVal.trim().isEmpty() == false) {
			try {
				// A negative override is made positive, for example "-3" becomes 3. A non-numeric
				// value is logged and the default of 10 is kept.
				retryAttempts = Math.abs(Long.parseLong(sysPropVal));
				logger.logp(Level.FINE,
						CLASS_NAME,
						METHOD_NAME,
						"System Property {0}={1}",
						new String[]{"CF.ICM.SYS.RetryAttempts", sysPropVal});
			} catch (NumberFormatException e) {
				// Detect an error and move on.
				// Always using the default value...
				CFReason.PROPERTY_NOT_VALID.log(new Object[]{"CF.ICM.SYS.RetryAttempts", sysPropVal}, logger, CLS, METHOD_NAME);
			}
		}

		propVal = "10";
		retryWaitTimeMS = Long.parseLong(propVal) * 1000; // Times thousand(1000) for time in millisecond

		sysPropVal = CaseUtils.getCFProp("CF.ICM.SYS.RetryWaitTimeInSeconds");

		if (sysPropVal != null && sysPropVal.trim().isEmpty() == false) {
			try {
				// The value is in seconds and is converted to milliseconds before the sign is
				// dropped. For example, "-5" gives 5000 ms.
				retryWaitTimeMS = Math.abs(Long.parseLong(sysPropVal) * 1000);
				logger.logp(Level.FINE,
						CLASS_NAME,
						METHOD_NAME,
						"System Property {0}={1}",
						new String[]{"CF.ICM.SYS.RetryWaitTimeInSeconds", sysPropVal});
			} catch (NumberFormatException e) {
				// Detect an error and move on.
				// Always using the default value...
				CFReason.PROPERTY_NOT_VALID.log(new Object[]{"CF.ICM.SYS.RetryWaitTimeInSeconds", sysPropVal}, logger, CLS, METHOD_NAME);
			}
		}

		// Execute the case operations
		try {
			getCasePropertiesFromODM();
			createOrSearchCase();
			postCaseReference();

			caseModResults.setSuccess(true);
			currentState = PROGRESS_STATE.SUCCESS;

		} catch (Throwable e) {
			caseModResults.setSuccess(false);

			String currentCMCaseRef = caseModResults.getCaseExternalRef();
			CFException ex = null;
			CFReason reason = null;
			String [] args = null;

			// The state names the step in progress when the failure happened. setCaseProperties
			// calls setupCaseDocuments and setupRelatedCases while an update or create is under
			// way, so the state can be PROCESS_CASE_DOCUMENTS or RELATE_CASES here. A failure that
			// leaves a FINISH_ state, INIT or UNKNOWN falls to the default and reports only the
			// exception message.
			switch (currentState) {
			case SEARCH_CASE:
			case CREATE_CASE:
			case CREATE_CASE_AFTER_NO_SEARCH:
			case UPDATE_CASE:
				reason = CFReason.CM_CASE_CREATE_OR_UPDATE_FAILED;
				if (currentCMCaseRef != null) {
					args = new String[] { currentCMCaseRef };
				} else {
					args = new String[]{};
				}
				break;
			case PROCESS_CASE_DOCUMENTS:
				reason = CFReason.CM_CASE_CREATE_CASE_DOC_FAILED;
				args = new String[] { currentCMCaseRef };
				break;
			case RELATE_CASES:
				reason = CFReason.CM_CASE_RELATE_CASES_FAILED;
				args = new String[] { currentCMCaseRef };
				break;
			case ADD_CASE_AUDIT_REFERENCE:
				reason = CFReason.CM_CASE_ADUDIT_REFERENCE_CASE_DOC_FAILED;
				args = new String[] { currentCMCaseRef };
				break;
			default:
				reason = CFReason.UNKNOWN_ERROR;
				args = new String[] { e.getLocalizedMessage() };
				break;
			}

			ex = new CFException(reason, args, e);
			ex.log(logger, Level.SEVERE, CLASS_NAME, METHOD_NAME);

			// A case may already be saved when a later step fails, so the audit reference is still
			// attempted whenever an external reference exists. It is skipped when the audit insert
			// was itself the failing step, which would only fail again. Errors from this second
			// attempt are logged, never thrown, so the original exception is the one that reaches
			// the caller.
			if (currentState != PROGRESS_STATE.ADD_CASE_AUDIT_REFERENCE &&
					currentCMCaseRef != null) {
				PROGRESS_STATE cs = currentState;
				try {
					postCaseReference();
				} catch (CFException e1) {
					CFReason.CM_CASE_ADUDIT_REFERENCE_CASE_DOC_FAILED.
						log(new String[]{currentCMCaseRef}, logger, CLS, METHOD_NAME);
				} finally {
					// postCaseReference moves the state to its own audit values, so the failing
					// step's state is restored and getCurrentState reports where the work stopped.
					currentState = cs;
				}
			}

			throw ex;
		}

		return currentState;
	}


	protected CFSolutionContext getSolutionCtxFromCFProps(CaseMgrConnection cmConn) throws CFException {
		// No connection gives no solution context.
		if (cmConn == null) return null;

		String solutionPrefix = CaseUtils.getCFProp(CFProp.SOLUTION_PREFIX.getPropName());
		String solutionName = CaseUtils.getCFProp(CFProp.SOLUTION_NAME.getPropName());
		String caseTypeName = CaseUtils.getCFProp(CFProp.CASE_TYPE_UID.getPropName());
		String docTypeName = CaseUtils.getCFProp(CFProp.DOC_TYPE_UID.getPropName());

		// Create a CFSolutionContext object.
		CFSolutionContext solutionCtx = new CFSolutionContext(solutionPrefix, solutionName, cmConn);

		String useCacheProp = CaseUtils.getCFProp(CFProp.USE_CM_API_CACHE.getPropName());
		// The cache setting is changed only when the property is present. Otherwise the context
		// keeps its own default.
		if (useCacheProp != null) {
			solutionCtx.setUseCache(Boolean.parseBoolean(useCacheProp));
		}

		String targetOS = CaseUtils.getCFProp(CFProp.TARGET_OBJECT_STORES.getPropName());
		solutionCtx.setTargetObjectStoreNames(targetOS);

		solutionCtx.setCaseTypeUID(caseTypeName);
		solutionCtx.setDocTypeUID(docTypeName);

		return solutionCtx;
	}

	/**
	 * Get CmConneciton from configuration properties.
	 * @return
	 * @throws CFException
	 */
	private CaseMgrConnection getCaseMgrConnectionFromCFProps() throws CFException {
		CaseMgrConnection cmConn = null;
		String ceURI = CaseUtils.getCFProp(CFProp.CE_URI.getPropName());

		String jAuthUser = null;
		String jAuthPas = null;
		// When a "junit" property is present, an explicit user and password are used. Otherwise
		// the connection relies on the J2C alias, when one is configured.
		if (CaseUtils.getCFProp("junit") != null) {
			jAuthUser = CaseUtils.getCFProp("junit.case.user");
			jAuthPas = CaseUtils.getCFProp("junit.case.pw");

			cmConn = new CaseMgrConnection(ceURI, jAuthUser, jAuthPas);
		} else {
			cmConn = new CaseMgrConnection(ceURI);

			String j2cAuthAlias = CaseUtils.getCFProp(CFProp.CF_J2C_AUTH_ALIAS.getPropName());
			if (j2cAuthAlias != null) {
				cmConn.setJ2CAuthAlias(j2cAuthAlias);
			}
		}
		return cmConn;
	}


	/**
	 * Create a Case using Case Framework default properties
	 * @param solutionCtx
	 * @param caseDetails
	 * @param caseInfo
	 * @return
	 * @throws CFException
	 */
	protected Case createNewCase(CFSolutionContext solutionCtx, CaseDetails caseDetails,
			CaseInformation caseInfo) throws CFException {
		String caseTypeUID = caseDetails.getCaseTypeName();
		// A case type named in the payload takes priority over the configured case type UID.
		if ( caseTypeUID == null ) caseTypeUID = solutionCtx.getCaseTypeUID();
		Timer t = null;
		if (logger.isLoggable(Level.FINE))
			t =  new Timer(new StringBuilder("CaseMgrUpdaterMDB").
					append(".").append("createNewCase:").append(caseTypeUID).toString());
		try {
			Case cmCase = createCase(solutionCtx,
					solutionCtx.getSolutionName(),
					caseTypeUID,
					caseInfo,
					CaseUtils.getCF_PROPS(),
					dynamicProps);
			// The flag is set only after createCase returns without throwing.
			caseModResults.setNewCaseCreated(Boolean.TRUE);
			return cmCase;
		} finally {
			if (t != null)
				logger.log(Level.FINE, t.elapsed());
		}
	}

	/**
	 * Process the case documents for the given case.
	 * @param targetCase
	 * @param docRefs
	 * @param existingCase
	 * @throws CFException
	 */
	private void setupCaseDocuments(Case targetCase, List<CaseDocumentRef> docRefs,
			boolean existingCase)
			throws CFException {
		final String METHOD_NAME = "setupCaseDocuments";
		logger.entering(CLS, METHOD_NAME, new Object[] { targetCase,
				docRefs, existingCase });

		// Setup CaseDocuments...
		currentState = PROGRESS_STATE.PROCESS_CASE_DOCUMENTS;

		// A missing case or an empty document list counts as a finished step, not a failure.
		if (targetCase == null || docRefs == null || docRefs.isEmpty()) {
			logger.exiting(CLS,
					METHOD_NAME,
					"Skipping case documents propcessing. Case document not specified.");

			// Consider this a success...
			currentState = PROGRESS_STATE.FINISH_PROCESS_CASE_DOCUMENTS;
			return;
		}

		for (CaseDocumentRef docRef : docRefs) {
			// Only process the case if the content reference is specified...
			if (docRef.getContentReference().isEmpty()) {
				logger.logp(Level.FINE,
						CLS,
						METHOD_NAME,
						"Skipping case document processing. Content reference not specified: {0}",
						new String[] { docRef.toString() });

				String reason = String.format("Content reference is empty, %s",
						docRef.toString());
				new CFException(CFReason.UNKNOWN_ERROR, new Object[]{reason})
					.log(logger, CLASS_NAME, METHOD_NAME);

				// Report this document failed to be associated to the case...
				CFReason.CM_CASE_CREATE_CASE_DOC_FAILED.log(
						new String [] { targetCase.getIdentifier() },
						logger,
						CLASS_NAME,
						METHOD_NAME);

				continue; // Check next one
			}

			boolean successful = false;
			CFException capturedException = null;

			// Retries are counted per document. With retryAttempts at 0 the loop never runs and no
			// exception is captured, so the document passes with no error raised.
			long max = retryAttempts;
			long counter = 1;

			while ((counter <= max) && (successful == false)) {
				try {
					// Create external reference document object
					CaseMgrUtils.createExternalReferenceDocument(solutionCtx,
							targetCase.getFolderReference(), docRef, existingCase);
					if (logger.isLoggable(Level.FINE))
						CFReason.CM_CASE_ADDED_EXTERNAL_DOC_REF.log(new String[] {
								docRef.getDocumentClass(),
								docRef.getDocumentTitle(),
								targetCase.getIdentifier() }, logger,
								Level.FINE, CLASS_NAME, METHOD_NAME);
					successful = true;
				} catch (CFException ce) {
					// Throw the exception up... for all other cases...
					capturedException = ce;
					Throwable cause = ce.getCause();
					boolean retryDetected = false;
					if (cause instanceof EngineRuntimeException) {
						ExceptionCode exCode = ((EngineRuntimeException) cause)
								.getExceptionCode();
						// Only these two engine codes are retried. Any other failure, or a
						// CFException with no engine cause, is thrown at once.
						if (exCode == ExceptionCode.E_OBJECT_MODIFIED
								|| exCode == ExceptionCode.E_NOT_SUPPORTED) {
							// Just re-try the operation here.
							long eDelay = counter * CaseUtils.generateRandomTime(retryWaitTimeMS);
							if (logger.isLoggable(Level.FINE))
								logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME,
										"Retry attempt {0} of {1} after {2} ms, Error: {3}",
										new String[]{String.valueOf(counter), String.valueOf(max), String.valueOf(eDelay), cause.getLocalizedMessage()});

							retryDetected = true;
							counter++;
							try {
								Thread.sleep(eDelay);
							} catch (InterruptedException e) {}
						}
					}

					if (retryDetected == false) {
						throw ce; // Throw the exception...
					}
				}
			}

			// Throw the captured exception if no successfully...
			if (successful == false) {
				if (capturedException != null) {
					logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "Retry exhausted ...");

					throw capturedException;
				}
			}
		}

		currentState = PROGRESS_STATE.FINISH_PROCESS_CASE_DOCUMENTS;

		logger.exiting(CLS, METHOD_NAME);
	}


	/**
	 * Establish the related cases based on lookup properties specified
	 * @param targetCase
	 * @param propPrefix
	 * @throws CFException
	 */
	private void setupRelatedCases(Case targetCase, String propPrefix) throws CFException {
		final String METHOD_NAME = "setupRelatedCases";
		logger.entering(CLS, METHOD_NAME, new Object[] { targetCase, propPrefix });

		String caseSearchFlag = caseDetails.getCaseSearchFlag();
		String systemKey = caseDetails.getSystemKey();

		// Establish related cases...
		currentState = PROGRESS_STATE.RELATE_CASES;

		// A missing case, a disabled relate flag or a blank system key each count as a finished
		// step, not as a failure.
		if (targetCase == null) {
			logger.exiting(CLS, METHOD_NAME,
					"Skipping related search. Case is not specified.");

			currentState = PROGRESS_STATE.FINISH_RELATE_CASES;
			return;
		}

		// Nothing to do if related search is not enabled...
		if (CaseUtils.isSearchFlagEnabled(caseSearchFlag, CASE_SEARCH_FLAG_RELATE) == false) {
			logger.exiting(CLS, METHOD_NAME,
					"Skipping related search. Related search flag is not specified.");

			currentState = PROGRESS_STATE.FINISH_RELATE_CASES;
			return;
		}

		if (systemKey == null || systemKey.trim().isEmpty() ) {
			logger.exiting(CLS, METHOD_NAME,
					"Skipping related search. System Key is not specified.");

			currentState = PROGRESS_STATE.FINISH_RELATE_CASES;
			return;
		}

		try {
			if (logger.isLoggable(Level.FINE))
				logger.logp(Level.FINE, CLS, METHOD_NAME, "Related search flag set... searching for existing case by system key: " + systemKey);

			int added = 0;
			String [] searchProps = null;

			// Get the configured search system key property...A
			// Note that there can be multiple system key properties. However, by now, we are only using singular one.
			String skSysKey = CaseUtils.getCFProp(CFProp.CASE_SYSTEMKEY_PROP.getPropName());
			if (skSysKey != null) {
				searchProps = new String [] { skSysKey };

				if (logger.isLoggable(Level.FINE))
					logger.logp(Level.FINE, CLS, METHOD_NAME, "Searching for case with system key prop " + skSysKey);
			}

			// This is the maximum number of related cases to relate to the given case.
			Integer maxRelated = Integer.valueOf(CFProp.MAX_RELATED_CASES.getDefaultValue());
			// Get from properties if configured...
			String mxRel = CaseUtils.getCFProp(CFProp.MAX_RELATED_CASES.getPropName());
			// A non-numeric maximum is logged and the default from CFProp is kept.
			if (mxRel != null && mxRel.isEmpty() == false ) {
				try {
					maxRelated = Integer.parseInt(mxRel);
				} catch (NumberFormatException nfe) {
					CFReason.PROPERTY_NOT_VALID.log(new Object[]{CFProp.MAX_RELATED_CASES.getPropName(), maxRelated}, logger, CLS, METHOD_NAME);
				}
			}

			// Make sure we do not fail on any directly...
			if (searchProps != null && searchProps.length > 0) {

				// Set the values to use...
				String [] values = new String[searchProps.length];
				for (int i=0; i<values.length; i++)
					values[i] = systemKey;

				if (logger.isLoggable(Level.FINE))
					logger.logp(Level.FINE, CLS, METHOD_NAME, "Searching for case against case props " + Arrays.toString(searchProps));

				Id [] foundCases = CaseMgrUtils.findAllCases(solutionCtx, searchProps, values, maxRelated);

				if (foundCases != null && foundCases.length > 0 ) {
					// Sanity check ...
					Id targetId = targetCase.getId();
					if (logger.isLoggable(Level.FINE))
						logger.logp(Level.FINE, CLS, METHOD_NAME, "Related case of {0} ( {1} ) returns {2} results, including itself." ,
								new String[]{ targetCase.getIdentifier(), targetId.toString(), String.valueOf(foundCases.length)});

					String where = String.format("Search %s = %s", Arrays.toString(searchProps), Arrays.toString(values));
					// The search results include the target case itself, so its ID is skipped and
					// never related to itself.
					for (Id id : foundCases) {
						if (id != null && id.equals(targetId) ==  false) {
							// Relate every found case except the target case itself
							targetCase.setRelated(id, where, "CmAsa", true, null);
							added++;

							if (logger.isLoggable(Level.FINE))
								logger.logp(Level.FINE, CLS, METHOD_NAME, "Related case of {0}: case id={1}",
										new String[]{targetCase.getIdentifier(), id.toString()});
						}
					}
				} else {
					if (logger.isLoggable(Level.FINE))
						logger.logp(Level.FINE, CLS, METHOD_NAME, "Related case of {0} returns no results.",
								new String[] { targetCase.getIdentifier() });
				}

			}

			// Nothing is saved unless at least one relation was set.
			if (targetCase.isRelatePending()) {

				boolean successful = false;
				Exception capturedException = null;

				long max = retryAttempts;
				long counter = 1;

				while ((counter <= max) && (successful == false)) {
					try {
						// Clear out the update_sequence_number for update.
						targetCase.setUpdateSequenceNumber(null);
						targetCase.save(RefreshMode.REFRESH, CaseMgrUtils.CASE_PF_NAME, ModificationIntent.MODIFY);

						if (logger.isLoggable(Level.FINE))
							CFReason.CM_CASE_ESTABLISHED_RELATED_CASES.log(new String[]{String.valueOf(added), targetCase.getIdentifier()}, logger,Level.FINE, CLASS_NAME, METHOD_NAME);

						successful = true;
					} catch (Exception bex) {
						capturedException = bex;
						boolean retryDetected = false;

						if ( bex instanceof EngineRuntimeException ) {
							ExceptionCode exCode = ((EngineRuntimeException)bex).getExceptionCode();

							// Only E_READ_ONLY is retried. Every other save failure is thrown at
							// once and then wrapped by the outer catch.
							if (exCode == ExceptionCode.E_READ_ONLY) {

								long eDelay = counter * CaseUtils.generateRandomTime(retryWaitTimeMS);

								logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME,
										"Retry attempt {0} of {1} after {2} ms, Error: {3}",
										new String[]{String.valueOf(counter), String.valueOf(max), String.valueOf(eDelay), bex.getLocalizedMessage()});

								retryDetected = true;
								counter++;

								try {Thread.sleep(eDelay);} catch (InterruptedException ie) {}
							}
						}

						if ( retryDetected == false ) {
							throw bex;
						}
					}
				}

				// Throw the captured exception if no successfully...
				if (successful == false) {
					if (capturedException != null) {
						logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "Retry exhausted ...");

						throw capturedException;
					}
				}

			} else {
				if (logger.isLoggable(Level.FINE))
					CFReason.CM_CASE_ESTABLISHED_RELATED_CASES.log(new String[]{"0", targetCase.getIdentifier()}, logger,Level.FINE, CLASS_NAME, METHOD_NAME);
			}

		} catch (Exception e) {
			throw new CFException(CFReason.CM_CASE_RELATE_CASES_FAILED,
					new String [] { targetCase.getIdentifier() }, e).log(logger,
					Level.SEVERE, CLS, METHOD_NAME);
		}

		currentState = PROGRESS_STATE.FINISH_RELATE_CASES;

		logger.exiting(CLS, METHOD_NAME);
	}


	/**
	 * Update a case to populate with case properties and case information
	 *
	 * @param solutionContext
	 * @param cmCase
	 * @param caseInfo
	 * @param casePropertyMap
	 *            Map of case properties from the CaseUpdate payload
	 * @param dynamicProps
	 * @throws CFException
	 */
	private void updateCaseProperties(CFSolutionContext solutionContext, Case cmCase, CaseInformation caseInfo,
			Map<String, String> casePropertyMap, List <String> dynamicProps) throws CFException {
		final String METHOD_NAME = "updateCaseProperties";
		logger.entering(CLS, METHOD_NAME);

		if (cmCase != null && caseInfo != null) {
			CaseType caseType = cmCase.getCaseType();
			String solutionName = caseType.getSolutionName();
			// The solution is looked up from the case's own case type, not from the configured
			// solution name.
			DeployedSolution solution = CaseMgrUtils.findSolution(CaseMgrUtils.getDeployedSolutions(solutionContext), solutionName);
			PropertyDescriptionList propDescs =CaseMgrUtils.getCaseTypePropDescs(solution, caseType.getName());
			setCaseProperties(cmCase, propDescs, caseInfo, solution, casePropertyMap, dynamicProps);
		}

		logger.exiting(CLS, METHOD_NAME);
	}

	/**
	 * Set properties on case - Update case
	 *
	 * @param cmCase : Case object for the case where the properties are to be set
	 * @param propDescs : Property descriptions
	 * @param caseInfo : Case information with the case payload
	 * @param solution : Deployed solution whose prefix is applied to custom properties
	 */
	private void setCaseProperties(Case cmCase,
			PropertyDescriptionList propDescs, CaseInformation caseInfo, DeployedSolution solution,
			 Map<String, String> casePropertyMap, List <String> dynamicProps) throws CFException {
		boolean objectSaveNeeded = false;
		boolean isCreatePending = cmCase.isCreatePending();

		if (logger.isLoggable(Level.FINER))
			logger.entering(CLS, "setCaseProperties", new Object[]{ cmCase,
				propDescs, caseInfo, solution, casePropertyMap, dynamicProps });

		// if a null dynamicProps collection is being passed, process as if the property is dynamic
		if (dynamicProps == null) {
			dynamicProps = new ArrayList<String>();
		}
		String propPrefix = solution.getPrefix() + "_";

		// Set properties on the case
		CaseMgmtProperties cmProperties = cmCase.getProperties();
		Map<String, String> caseProps = caseInfo.getProperties();
		Iterator<String> iter = caseProps.keySet().iterator();
		while (iter.hasNext()) {
			// Get the property name from the map
			String propName = iter.next();
			logger.logp(Level.FINER, CLS, "setCaseProperties", "Checking property {0}", propName);
			// Search the metadata for the ICM property by its symbolic name,
			// without the ICM prefix
			PropertyDescription propDesc = CaseMgrUtils.findPropertyDescription(propDescs,
					CaseUtils.cleanupPropName(propName).trim(), propPrefix);
			if (propDesc != null) {
				logger.logp(Level.FINER, CLS, "setCaseProperties", "Matched on property {0}", propDesc.get_SymbolicName());
				objectSaveNeeded |= CaseMgrUtils.setCasePropertyValue(propDesc,
						cmProperties, caseProps.get(propName));
			} else {
				// The full list of property descriptions is dumped only once, at the first
				// unmatched property, while the list is still empty.
				if(dynamicProps.isEmpty() && logger.isLoggable(Level.FINEST)){
					logger.logp(Level.FINEST, CLS, "setCaseProperties", "{0}, propDesc={1}", new String[]{ cmCase.getCaseType().getDisplayName(), CaseUtils.propertyDescriptionsToString(propDescs, propPrefix)  });
				}
				// Payload properties with no matching property description are collected here, in
				// the list passed in, and later handed to CaseDynamicProperties. The list is not
				// cleared between calls.
				dynamicProps.add(propName);
				if(logger.isLoggable(Level.FINEST))
					logger.logp(Level.FINEST, CLS, "setCaseProperties", "Dynamic property = {0}", propName);
			}
		}
		// Save the case if needed
		if (isCreatePending || objectSaveNeeded) {
			// Clear out the update_sequence_number for create and update.
			cmCase.setUpdateSequenceNumber(null);
			cmCase.save(
					RefreshMode.REFRESH,
					CaseMgrUtils.CASE_PF_NAME,
					com.ibm.casemgmt.api.constants.ModificationIntent.MODIFY);

			// set the caseExternalRef
			String externalRef = cmCase.getIdentifier() ;
			caseModResults.setCaseExternalRef(externalRef);
			caseModResults.setNewCaseCreated(isCreatePending);

			this.cmCase = cmCase;
		}

		// Set the Target OS name into casePropertyMap...
		// Add the OS property so the dynamic property searcher can find the proper OS
		casePropertyMap.put(CaseDynamicProperties.PROP_OS, solutionCtx.getTargetObjectStoreName());
		CaseDynamicProperties.addDynamicProperties(cmCase, dynamicProps,
				caseInfo.getProperties(), casePropertyMap);


		// Setup the CaseDocument
		setupCaseDocuments(cmCase, caseInfo.getCaseDocumentRefs(), !isCreatePending);

		// Establish the related cases..
		if (isCreatePending) {
			setupRelatedCases(cmCase, propPrefix);

			// CaseChecklists add  - only done when case created
			CaseChecklists.addCheckLists(cmCase, caseInfo.getCaseCheckLists(), casePropertyMap);

		} else {
			// Report the features not supported when updating existing case
			if (CaseUtils.isSearchFlagEnabled(caseDetails.getCaseSearchFlag(), CASE_SEARCH_FLAG_RELATE)) {
				CFReason.UNSUPPORTED_PROCESS_ON_EXISTING_CASE.log(new String [] { "Related cases", cmCase.getIdentifier() },
					logger, CLS, "setCaseProperties");
			}

			// CaseChecklist property is set...
			if (caseInfo.getCaseCheckLists() != null && caseInfo.getCaseCheckLists().isEmpty() == false) {

				CFReason.UNSUPPORTED_PROCESS_ON_EXISTING_CASE.log(new String [] { "CheckList", cmCase.getIdentifier() },
						logger, CLS, "setCaseProperties");
			}
		}

		logger.exiting(CLS, "setCaseProperties");
	}


	/**
	 * Create a Case Manager case
	 *
	 * @param solutionName
	 * @param caseTypeName
	 *            if not fully qualified name, this method will prepend the
	 *            prefix
	 * @param caseInfo
	 * @param casePropertyMap
	 * @return
	 * @throws CFException
	 */
	private Case createCase(CFSolutionContext  solutionCtx,
			String solutionName, String caseTypeName, CaseInformation caseInfo,
			Map<String, String> casePropertyMap, List <String> dynamicProps)
			throws CFException {
		final String METHOD_NAME = "createCase_S";

		if (logger.isLoggable(Level.FINE)) {
			logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {
					solutionName, caseTypeName });
		}

		List<DeployedSolution> allSolutions = CaseMgrUtils.getDeployedSolutions(solutionCtx);
		DeployedSolution ds = CaseMgrUtils.findSolution(allSolutions, solutionName);

		if (ds == null) {
			// Solution is not found...
			// sb is filled with the names of all the solutions we have access to...
			StringBuilder sb = new StringBuilder();
			// The message lists every accessible solution name, each followed by a comma, for
			// example "A,B,".
			if (allSolutions != null) {
				for (DeployedSolution target : allSolutions) {
					sb.append(target.getSolutionName()).append(",");
				}
			}
			CFException ce = new CFException(CFReason.DEPLOYED_SOLUTION_NOT_FOUND, new String[]{ solutionName, sb.toString() });
			ce.log(logger, Level.SEVERE, CLASS_NAME, METHOD_NAME);
			throw ce;
		}

		// if caseTypeName is not a fully qualified name (doesn't start with
		// the propPrefix), add the propPrefix
		String propPrefix = ds.getPrefix();
		// The solution prefix and an underscore are added only when missing. With prefix "CF",
		// "Alert" becomes "CF_Alert" and "CF_Alert" stays as it is.
		if (caseTypeName.startsWith(propPrefix + "_") == false) {
			caseTypeName = propPrefix + "_" + caseTypeName;
		}

		// Now create the case using the delegate...
		Case cmCase = createCase(caseTypeName, caseInfo, ds, casePropertyMap, dynamicProps);

		logger.exiting(CLASS_NAME, METHOD_NAME, cmCase);

		return cmCase;
	}

	/***
	 * Create a Case Manager case
	 *
	 * @param caseTypeName
	 *            - caseTypeName must be fully qualified with the solution prefix
	 * @param caseInfo
	 * @param casePropertyMap
	 * @return
	 */
	private Case createCase(String caseTypeName, CaseInformation caseInfo,
			DeployedSolution ds, Map<String, String> casePropertyMap,
			List <String> dynamicProps) throws CFException {
		final String METHOD_NAME = "createCase_C";

		// Get the case type
		CaseType caseType =  CaseMgrUtils.findCaseType(ds, caseTypeName);
		if ( caseType == null) {
			CFException e =  new CFException(CFReason.CASE_TYPE_NOT_FOUND, new String[]{ caseTypeName });
			e.log(logger, Level.SEVERE, CLASS_NAME, METHOD_NAME);
			throw e;
		}
		try {
			// Use CaseType to get PropertyDescriptionList
			Case cmCase = Case.createPendingInstance(caseType);

			saveNewCase(cmCase, caseInfo, caseType, ds, casePropertyMap, dynamicProps);

			return cmCase;

		} catch (Throwable e0) {

			CFException ceToBeThrown = null;
			// A CFException is passed on unchanged, keeping its reason. Anything else is wrapped
			// as CASE_CREATION_FAILED.
			if ( e0 instanceof CFException ) {
				ceToBeThrown = (CFException)e0;

			} else {
				ceToBeThrown = new CFException(CFReason.CASE_CREATION_FAILED, new String [] { }, e0);
			}

			ceToBeThrown.log(logger, Level.SEVERE, CLASS_NAME, METHOD_NAME);

			throw ceToBeThrown;
		}
	}


	/**
	 * Save a newly created case object
	 *
	 * @param cmCase
	 * @param caseInfo
	 * @param caseType
	 * @param solution
	 * @return the case identifier
	 * @throws CFException
	 */
	private String saveNewCase(Case cmCase, CaseInformation caseInfo,
			CaseType caseType, DeployedSolution solution, Map<String, String> casePropertyMap,
			List <String> dynamicProps) throws CFException {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, "saveNewCase", new Object[]{ cmCase, caseInfo, caseType, solution, casePropertyMap, dynamicProps });
		}

		Timer timer = new Timer(new StringBuilder("CaseMgrUtils.").append("saveNewCase:").
				append(caseType.getName()).toString());
		try {
			PropertyDescriptionList propDescs = CaseMgrUtils.getCaseTypePropDescs(solution, caseType.getName());
			setCaseProperties(cmCase, propDescs, caseInfo, solution, casePropertyMap, dynamicProps);
			// setCaseProperties has already saved the case, since a new case is always
			// create-pending, so the identifier is available here.
			String cid = cmCase.getIdentifier();
			if (logger.isLoggable(Level.FINER))
				logger.exiting(CLASS_NAME, "saveNewCase", "Created new case with ID " + cid + ", " + cmCase.getId());
			return cid;

		} catch (Exception e) {
			if (e instanceof EngineRuntimeException
					&& ((EngineRuntimeException) e).getExceptionCode().equals(ExceptionCode.API_UNABLE_TO_USE_CONNECTION)) {
				new CFException(CFReason.NO_CM_CONNECTION, new String [] {}, e);
			}
			CFException cfom = new CFException(CFReason.CASE_CREATION_FAILED, new String [] { }, e);
			cfom.log(logger, Level.SEVERE, CLASS_NAME, "saveNewCase");
			throw cfom;
		} finally {
			logger.log(Level.FINEST, timer.elapsed());
		}
	}

	/**
	 * Get the search status status - default status list if system configuration is not configured with it
	 * @return
	 */
	private String [] getSearchStatusList() {
		String [] statusList = DEFAULT_SEARCH_STATUS;
		final String KEY_JMS_SEARCH_STATUS_LIST = "CF.ICM.DATA.CaseSearchStatusList";

		// Get from system configuration system first
		String sysStatusList = CaseUtils.getCFProp(KEY_JMS_SEARCH_STATUS_LIST);

		// Blank entries are dropped and the rest are trimmed, so " Open, ,Closed " gives [Open,
		// Closed]. A value made only of commas splits to nothing and keeps the default. A value
		// such as ", " leaves an empty list instead of the default.
		if (StringUtils.isBlank(sysStatusList) == false) {
			final String TOKEN = ",";

			String [] tokens = sysStatusList.split(TOKEN);
			if (tokens != null && tokens.length > 0 ) {
				// Just place the non-blank status into the list...
				List <String> sl = new ArrayList <String>();
				for (int i=0; i<tokens.length; i++) {
					if (StringUtils.isBlank(tokens[i]) == false) {
						sl.add(tokens[i].trim());
					}
				}

				// Only if get list from system configuration...
				statusList = sl.toArray(new String[sl.size()]);
			}
		}

		return statusList;
	}

}
