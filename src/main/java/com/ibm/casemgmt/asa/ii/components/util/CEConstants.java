/*
 * Collects fixed names, folder paths, integer codes and FileNet object ids in one holder that has
 * no behaviour, no mutable state and no required order of calls. Most entries are symbolic names
 * of repository properties and classes, folder names and paths, event action and subscription
 * names, and fully qualified Java class names kept as strings. The rest are small integer codes
 * for deployment, grouping, launch, task and precondition states. Every String and int here is a
 * compile-time constant, so the compiler copies its value into each class that reads it, and an
 * edited value reaches that class only after it is recompiled. The three Id fields are the
 * exception: they are built once when the class is initialised and are read at run time.
 */
package com.ibm.casemgmt.asa.ii.components.util;

import com.filenet.api.util.Id;

public final class CEConstants {

	/**
	 * The private constructor, together with the final class, means no instance or subclass can be
	 * created from outside, so every member is reached through the class name.
	 */
	private CEConstants() {
	}

	/**
	 * Property names such as these are plain strings handed to the repository by callers; nothing
	 * checks them at compile time, so a change in spelling here silently changes which property
	 * callers address.
	 */
	public static final String DEPLOYMENT_STATE_PROPERTY_NAME = "CmAcmDeploymentState";
	public static final String DEPLOYMENT_STATE_TIME_PROPERTY_NAME = "CmAcmDeploymentStateDate";

	public static final String SOLUTION_CONFIGURATION_PROPERTY_NAME = "CmAcmConfiguration";
	public static final String CASE_STARTING_FOLDER_PROPERTY_NAME = "CmAcmStartingFolder";
	public static final String CASE_TYPE_FOLDER_PROPERTY_NAME = "CmAcmCaseTypeFolder";
	public static final String CASE_STATE_PROPERTY_NAME = "CmAcmCaseState";
	public static final String CASE_IDENTIFIER_PROPERTY_NAME = "CmAcmCaseIdentifier";
	public static final String PAGE_TYPE_PROPERTY_NAME = "CmAcmType";
	public static final String MASHUP_SERVER_URI_PROPERTY_NAME = "CmAcmMashupServerURI";

	public static final String DESCRIPTION_PROPERTY_NAME = "Description";
	public static final String INTEGRATION_TYPE_PROPERTY_NAME = "CmAcmIntegrationType";

	public static final String SOLUTIONS_PROPERTY_NAME = "CmAcmSolutions";
	public static final String PROJECT_AREA_PROPERTY_NAME = "CmAcmProjectArea";
	public static final String TARGET_ENV_TYPE_PROPERTY_NAME = "CmAcmTargetEnvironmentType";

	public static final String DOCUMENT_TITLE_PROPERTY_NAME = "DocumentTitle";
	public static final String SOURCE_CLASS_ID_PROPERTY_NAME = "SourceClassId";
	public static final String DATE_CREATED_PROPERTY_NAME = "DateCreated";
	public static final String LAST_MODIFIER_PROPERTY_NAME = "LastModifier";
	public static final String SOURCE_OBJECT_ID_PROPERTY_NAME = "SourceObjectId";
	public static final String DATE_LAST_MODIFIED = "DateLastModified";
	public static final String CLASS_DESCRIPTION_PROPERTY_NAME = "ClassDescription";
	public static final String INITIATING_USER_PROPERTY_NAME = "InitiatingUser";
	public static final String EVENT_STATUS_PROPERTY_NAME = "EventStatus";
	public static final String PERMISSIONS_PROPERTY_NAME = "Permissions";
	public static final String OWNER_PROPERTY_NAME = "Owner";
	public static final String NAME_PROPERTY_NAME = "Name";
	public static final String DEFAULT_OBJECT_PROPERTY_NAME = "PropertyDefaultObject";
	public static final String VERSION_SERIES_ID_PROPERTY_NAME = "VersionSeriesId";
	public static final String CREATOR_PROPERTY_NAME = "Creator";
	public static final String ID_PROPERTY_NAME = "Id";

	public static final String WORKFLOW_PARAMETERS_PROPERTY_NAME = "CmAcmWorkflowParameters";

	/**
	 * Written out as a literal path rather than built from P8_PATH_SEPARATOR and ACM_FOLDER_NAME.
	 * Today it starts with the same root folder as SOLUTIONS_FOLDER_PATH, but it will not follow
	 * an edit to those two constants.
	 */
	public static final String TEMPLATES_FOLDER_PATH = "/IBM Case Manager/Solution Templates";

	/**
	 * Unlike the surrounding fields, this is an object built from a braced GUID string when the
	 * class is initialised, so its value is not inlined into callers. If the Id constructor throws
	 * while the class is being initialised, the first use of any member of this class fails with
	 * an ExceptionInInitializerError.
	 */
	public static final Id DEPLOYED_SOLUTION_CLASS_ID = new Id("{616EA2CB-2F81-4AE7-8E9E-A787A0B224AF}");
	public static final String SOLUTION_FOLDER_CLASS_NAME = "CmAcmSolutionFolder";
	public static final String SOLUTION_FOLDER_ICONURI_PROP = "CmAcmIconURI";

	/**
	 * These three are internal file names, while the two below are titles; nothing here links a
	 * file name to its title.
	 */
	public static final String XPDL_INT_FILE_NAME = "routing.xpdl";
	public static final String SDF_INT_FILE_NAME = "sdf.xml";
	public static final String PE_CONFIG_INT_FILE_NAME = "config.xml";
	/**
	 * PE_CONFIG_TITLE and PE_CONFIG_ORIGINAL_SHORTNAME differ only by the .xml suffix, and neither
	 * is derived from the other, so renaming one needs the other checked by hand.
	 */
	public static final String PE_CONFIG_TITLE = "PE Configuration";
	public static final String PE_CONFIG_ORIGINAL_SHORTNAME = "PE Configuration.xml";

	public static final String WORKFOLOW_CLASS_NAME = "WorkflowDefinition";

	/**
	 * Equals P8_PATH_SEPARATOR followed by ACM_FOLDER_NAME, but it is a separate literal and does
	 * not change if either of those is edited.
	 */
	public static final String EXTERN_CUSTOMBOJECT_PATH = "/IBM Case Manager";
	/**
	 * Holds the same text as SOLUTION_CONFIGURATION_PROPERTY_NAME. The two are independent
	 * constants, so updating one leaves the other unchanged.
	 */
	public static final String CASE_CONFIGURATION_PROPERTY_NAME = "CmAcmConfiguration";
	public static final String ASSOCIATED_TASK_CLASS_ID_LIST_PROPERTY_NAME = "CmAcmAssociatedTaskClassIdList";

	public static final String COORDINATOR_PROPERTY_NAME = "Coordinator";
	public static final String PRECONDITION_PROPERTY_NAME = "PreCondition";

	public static final String REQUIRED_STATE_PROPERTY_NAME = "CmAcmRequiredState";
	public static final String LAUNCH_MODE_PROPERTY_NAME = "CmAcmLaunchMode";
	public static final String LAUNCH_GROUP_PROPERTY_NAME = "CmAcmLaunchGroup";
	public static final String GROUP_MODE_PROPERTY_NAME = "CmAcmGroupMode";
	public static final String DISABLED_STATE_PROPERTY_NAME = "CmAcmDisabledState";

	public static final String TASK_NAME_PROPERTY_NAME = "CmAcmTaskName";
	public static final String AUDIT_SEQUENCE_PROPERTY_NAME = "CmAuditSequence";
	public static final String CASE_FILE_EVENT_TYPE_NAME = "CmAcmCaseFileEvent";
	public static final String CASE_UNFILE_EVENT_TYPE_NAME = "CmAcmCaseUnfileEvent";
	public static final String FILE_FOLDER_NAME_PROPERTY_NAME = "CmAcmFileFolderName";
	public static final String FILE_FOLDER_PROPERTY_NAME = "CmAcmFileFolder";
	public static final String CASE_SUBFOLDER_PROPERTY_NAME = "CmAcmCaseSubfolder";

	public static final String OBJECT_NAME_PROPERTY_NAME = "CmAcmObjectName";
	public static final String OBJECT_STATE_PROPERTY_NAME = "CmAcmObjectState";

	public static final String COMMENTED_TASK_PROPERTY_NAME = "CmAcmCommentedTask";
	public static final String COMMENTED_VERSION_SERIES_PROPERTY_NAME = "CmAcmCommentedVersionSeries";
	public static final String ACTION_PROPERTY_NAME = "CmAcmAction";
	public static final String COMMENT_TEXT_PROPERTY_NAME = "CmAcmCommentText";

	public static final String WORK_ITEM_COMMENT_PROPERTY_NAME = "CmAcmWorkItemComment";
	public static final String TASK_COMMENT_PROPERTY_NAME = "CmAcmTaskComment";
	public static final String VERSION_SERIES_COMMENT_PROPERTY_NAME = "CmAcmVersionSeriesComment";
	public static final String CASE_COMMENT_PROPERTY_NAME = "CmAcmCaseComment";

	public static final String WORKFLOW_NUMBER_PROPERTY_NAME = "CmAcmWorkflowNumber";
	public static final String WORKCLASS_NAME_PROPERTY_NAME = "CmAcmWorkClassName";
	public static final String STEP_NAME_PROPERTY_NAME = "CmAcmStepName";
	public static final String RESPONSE_PROPERTY_NAME = "CmAcmResponse";
	public static final String INITIATING_DOCUMENT_PROPERTY_NAME = "CmAcmInitiatingDocument";
	/**
	 * Each deployed class here has both a symbolic name and, for the case type, an Id companion,
	 * DEPLOYED_CASE_TYPE_CLASS_ID. The name and the Id are not tied together by code, so both must
	 * be kept in step with the repository.
	 */
	public static final String DEPLOYED_SOLUTION_CLASS_NAME = "CmAcmDeployedSolution";
	public static final String DEPLOYED_CASE_TYPE_CLASS_NAME = "CmAcmDeployedCaseType";
	public static final Id DEPLOYED_CASE_TYPE_CLASS_ID = new Id("{557F0B86-5C74-4F6D-BEA7-2B8C5476DBCF}");
	/**
	 * CASE_CLASS_NAME, ACM_BASE_CASE_FOLDER_SYMNAME and CASE_FOLDER_PROPERTY_NAME all hold the
	 * same text, and CASE_TASK_CLASS_NAME matches ACM_BASE_CASE_TASK_SYMNAME. Callers may use any
	 * of them, so a rename has to touch every copy.
	 */
	public static final String CASE_CLASS_NAME = "CmAcmCaseFolder";
	public static final String CASE_TASK_CLASS_NAME = "CmAcmCaseTask";
	public static final String TASK_WITH_INITIATING_DOCUMENT_CLASS_NAME = "CmAcmTaskWithInitiatingDocument";
	public static final String PAGE_CLASS_NAME = "CmAcmPage";
	public static final String DOCUMENT_CLASS_NAME = "Document";

	public static final String CONNECTION_DEFINITION_CLASS_NAME = "CmAcmConnectionDefinition";
	/**
	 * Same text as CASE_TYPES_SUBFOLDER_CASES_CLASS. Its Id companion,
	 * CASE_TYPE_SUBFOLDER_CLASS_ID, is built at class initialisation like the other Id fields.
	 */
	public static final String CASE_TYPE_SUBFOLDER_CLASS_NAME = "CmAcmCaseTypeSubfolder";
	public static final Id CASE_TYPE_SUBFOLDER_CLASS_ID = new Id("{457A81B0-05ED-46AB-A8A4-4F9AE11AC695}");

	public static final String TASK_WORKFLOW_PARAMS_CLASS_NAME = "CmAcmTaskWorkflowParameters";

	public static final String PROPERTY_MAP_PROPERTY_NAME = "CmAcmPropertyMap";

	/**
	 * P8_PATH_SEPARATOR and ACM_FOLDER_NAME are the building blocks for the two derived paths
	 * below; because the concatenations use only constants, the results are still compile-time
	 * constants.
	 */
	public static final String P8_PATH_SEPARATOR = "/";
	public static final String ACM_FOLDER_NAME = "IBM Case Manager";

	public static final String SOLUTION_DEPLOYMENTS_FOLDER_NAME = "Solution Deployments";
	/**
	 * Built as separator, root folder, separator, subfolder: with the current values, "/" +
	 * ACM_FOLDER_NAME + "/" + "Solution Deployments" gives a path with one leading slash and no
	 * trailing slash. ACM_SOLUTION_DEPLOYMENTS_FOLDER_NAME holds the same subfolder name but is
	 * not used to build this path.
	 */
	public static final String SOLUTION_DEPLOYMENTS_FOLDER_PATH = P8_PATH_SEPARATOR + ACM_FOLDER_NAME + P8_PATH_SEPARATOR + SOLUTION_DEPLOYMENTS_FOLDER_NAME;
	public static final String CASE_TYPES_FOLDER_NAME = "Case Types";

	public static final String DEPLOYMENT_DETAIL_LOG_NAME = "Detail Deployment Log";
	public static final String DEPLOYMENT_ERROR_LOG_NAME = "Error Deployment Log";

	public static final String CONNECTION_DEFINITION_FOLDER_NAME = "Connection Definitions";

	public static final String SOLUTION_DEFINITION_FILE_NAME = "Solution Definition";
	public static final String WORKFLOW_DEFINITION_FILE_NAME = "Solution Workflow Collection";
	public static final String DEV_ENV_CONNECTION_DEFINITION_NAME = "dev_env_connection_definition";

	public static final String SOLUTIONS_FOLDER_NAME = "Solutions";
	/**
	 * Follows the same pattern as SOLUTION_DEPLOYMENTS_FOLDER_PATH, ending in "/Solutions" with no
	 * trailing slash.
	 */
	public static final String SOLUTIONS_FOLDER_PATH = P8_PATH_SEPARATOR + ACM_FOLDER_NAME + P8_PATH_SEPARATOR + SOLUTIONS_FOLDER_NAME;
	public static final String PAGES_FOLDER_NAME = "Pages";

	public static final String DOCCLASS_SUBSCRIPTION_CLASS_NAME = "CmAcmDocumentCreateCaseSubscription";
	public static final String DOCCLASS_CREATE_EVENT_ACTION_NAME = "CmAcmDocumentCreateCaseEventAction";
	public static final String SUBSCRIPTION_CASE_TYPE_PROPERTY_NAME = "CmAcmCaseType";
	public static final String COPY_DOCUMENT_PROPERTIES_PROPERTY_NAME = "CmAcmCopyDocumentProperties";

	public static final String TASK_WORKFLOW_LAUNCH_SUBSCRIPTION_CLASS_NAME = "CmAcmTaskWorkflowLaunchSubscription";
	public static final String TASK_WORKFLOW_LAUNCH_EVENT_ACTION_NAME = "CmAcmTaskWorkflowLaunchEventAction";
	public static final String TASK_ONEBPM_WORKFLOW_LAUNCH_EVENT_ACTION_NAME = "CmAcmOneBPMWorkflowLaunchEventAction";
	public static final String TASK_SUBSCRIPTION_WORKFLOW_NAME_PROPERTY_NAME = "CmAcmWorkflowName";
	public static final String TASK_SUBSCRIPTION_WORKFLOW_CONNECTION_POINT_PROPERTY_NAME = "CmAcmWorkflowConnectionPoint";
	public static final String TASK_SUBSCRIPTION_WORKFLOW_REFERENCE_PROPERTY_NAME = "CmAcmWorkflowConfiguration";

	/**
	 * The class name for the Cases subfolder repeats CASE_TYPE_SUBFOLDER_CLASS_NAME as a separate
	 * literal.
	 */
	public static final String CASE_TYPES_SUBFOLDER_CASES = "Cases";
	public static final String CASE_TYPES_SUBFOLDER_CASES_CLASS = "CmAcmCaseTypeSubfolder";
	public static final String CASE_TYPES_SUBFOLDER_CASESTRUCTURE = "CaseStructure";

	public static final String DATASETS_SUBFOLDER = "Datasets";
	public static final String DATASETS_SUBFOLDER_CONNPROFILES = "ConnectionDefinitions";

	/**
	 * Deployment state codes run from 0 to 3 with no gaps; each value is distinct, so a stored
	 * integer maps to at most one of these names.
	 */
	public static final int DEPLOYMENT_STATE_INITIATED = 0;
	public static final int DEPLOYMENT_STATE_COMPLETED = 1;
	public static final int DEPLOYMENT_STATE_FAILED = 2;
	public static final int DEPLOYMENT_STATE_COMPLETED_WITH_WARNINGS = 3;

	/**
	 * Group modes take the values 0, 1 and 2, with 0 meaning no grouping.
	 */
	public static final int GROUP_MODE_NOT_GROUPED = 0;
	public static final int GROUP_MODE_EXCLUSIVE = 1;
	public static final int GROUP_MODE_INCLUSIVE = 2;

	/**
	 * Launch modes run from 0 to 4. The two repeatable variants take 3 and 4, after the three base
	 * modes, so a test such as "mode greater than 1" would also match the repeatable ones.
	 */
	public static final int LAUNCH_MODE_SYSTEM_MANUAL = 0;
	public static final int LAUNCH_MODE_SYSTEM_AUTOMATIC = 1;
	public static final int LAUNCH_MODE_USER_AUTOMATIC = 2;
	public static final int LAUNCH_MODE_SYSTEM_MANUAL_REPEATABLE = 3;
	public static final int LAUNCH_MODE_SYSTEM_AUTOMATIC_REPEATABLE = 4;

	/**
	 * Task requirement codes run from 0 to 2, with 0 for an optional task.
	 */
	public static final int TASK_OPTIONAL = 0;
	public static final int TASK_REQUIRED_BY_USER = 1;
	public static final int TASK_REQUIRED_BY_INCLUSIVE = 2;

	public static final int MAX_SUBS_DISPLAY_LEN = 64;

	public static final String CASE_DEFAULT_PAGE_NAME = "CmAcmCASE_DEFAULT_PAGE";
	public static final String CASE_NEW_DEFAULT_PAGE_NAME = "CmAcmCASE_NEW_DEFAULT_PAGE";
	public static final String STEP_LAUNCH_DEFAULT_PAGE_NAME = "CmAcmSTEP_LAUNCH_DEFAULT_PAGE";
	public static final String STEP_DEFAULT_PAGE_NAME= "CmAcmSTEP_DEFAULT_PAGE";

	public static final String SOLUTION_SPACE_NAME = "CmAcmDEFAULT_SOLUTION_SPACE";
	public static final String CASE_PAGES_SPACE_NAME = "CmAcmDEFAULT_CASE_PAGES_SPACE";
	public static final String STEP_PAGES_SPACE_NAME = "CmAcmDEFAULT_STEP_PAGES_SPACE";

	/**
	 * These add-on ids are kept as braced GUID strings rather than Id objects, so they are not
	 * parsed at class initialisation, and code that compares them with an Id has to convert one
	 * side first.
	 */
	public static final String ANALYTICS_AND_CASE_HISTORY_ADDON_ID = "{AC500ADD-0000-0000-0000-000000000003}";
	public static final String TARGET_OBJECT_STORE_ADDON_ID = "{AC500ADD-0000-0000-0000-000000000002}";

	/**
	 * A literal absolute path below the root folder and its Datasets subfolder. DATASETS_SUBFOLDER
	 * holds the same subfolder name, but the path is not built from it or from ACM_FOLDER_NAME.
	 */
	public static final String DEVENVREINIT_FOLDER_NAME = "/IBM Case Manager/Datasets/DevEnvReinitInfo";
	public static final String DEVENVREINIT_STATUSOBJECT_NAME = "DevEnvReinitStatus";
	public static final String DEVENVREINIT_MANIFESTOBJECT_NAME = "DevEnvReinitManifest";
	public static final String DEVENVREINIT_DEPLOYDATASET_NAME = "DeployDataset";
	public static final String DEVENVREINIT_CODEMODULES_OBJECTNAME = "CodeModules";
	public static final String DEVENVREINIT_IMPORT_CATALOGNAME = "Catalog";
	public static final String DEVENVREINIT_IMPORT_DATASETNAME = "deployDataset";
	public static final String DEVENVREINIT_CODEMODULES_FOLDER = "CodeModules";

	/**
	 * Same text as DOCCLASS_CREATE_EVENT_ACTION_NAME, and DEVENVREINIT_CONNECTION_DEF_NAME below
	 * matches DEV_ENV_CONNECTION_DEFINITION_NAME; each pair is independent, so both copies must be
	 * edited together.
	 */
	public static final String ACM_DOCUMENT_EVENT_ACTION_NAME = "CmAcmDocumentCreateCaseEventAction";
	public static final String DEVENVREINIT_CONNECTION_DEF_NAME = "dev_env_connection_definition";
	/**
	 * Two families of status text follow: full sentences such as "Reinitialization failed" and the
	 * short words Initiated, Succeeded and Failed. They are different strings, so text from one
	 * family never equals text from the other.
	 */
	public static final String DEVENVREINIT_STATUS_PREFIX = "Development Environment Reinitialization";
	public static final String DEVENVREINIT_OS_STATUS_COMPLETE = "Object store reinit complete";
	public static final String DEVENVREINIT_STATUS_SUCCEEDED = "Reinitialization succeeded";
	public static final String DEVENVREINIT_STATUS_FAILED = "Reinitialization failed";
	public static final String DEVENVREINIT_STATUS_FINISHED = "Reinitialization finished";
	/**
	 * A single line feed character with no carriage return.
	 */
	public static final String DEVENVREINIT_STATUS_LINEFEED = "\n";
	public static final String DEVENVREINIT_STATUSGET_INITIATED = "Initiated";
	public static final String DEVENVREINIT_STATUSGET_SUCCEEDED = "Succeeded";
	public static final String DEVENVREINIT_STATUSGET_FAILED = "Failed";

	/**
	 * A time zone identifier string in the form accepted by java.util.TimeZone.getTimeZone.
	 */
	public static final String TIMEZONE_GMT = "GMT";

	public static final int DEVENVREINIT_PE_MAX_RETRIES = 5;

	public static final String ACM_SOLUTION_DEPLOYMENTS_FOLDER_NAME = "Solution Deployments";
	/**
	 * Fully qualified Java class names are stored as strings and are not checked by the compiler,
	 * so moving or renaming a handler class leaves these values pointing at the old name until
	 * they are edited.
	 */
	public static final String ACM_DOCUMENT_EVENT_HANDLER_CLASS = "com.ibm.casemgmt.intgimpl.eventhandler.DocumentCreateCaseEventHandler";

	public static final String ACM_DOCUMENT_FILE_UNFILE_SUBSCRIP_CLASSNAME = "CmAcmDocumentFileUnfileCustomEventSubscription";
	public static final String ACM_CASE_SUBFOLDER_FILE_UNFILE_SUBSCRIPTION_CLASSNAME = "CmAcmCaseSubfolderFileUnfileSubscription";
	public static final String ACM_CASE_FOLDER_CREATION_SUBSCRIPTION_CLASSNAME = "CmAcmCaseFolderCreationSubscription";
	public static final String ACM_CASE_FOLDER_FILE_UNFILE_UPDATE_SUBSCRIPTION = "CmAcmCaseFolderFileUnfileAndUpdateSubscription";

	public static final String ACM_DOCUMENT_FILE_UNFILE_EVENT_ACTION_NAME = "CmAcmDocumentFileUnfileCustomEventAction";
	public static final String ACM_DOCUMENT_FILE_EVENT_HANDLER_CLASS = "com.ibm.casemgmt.intgimpl.eventhandler.DocumentFileUnfileCustomEventHandler";
	public static final String ACM_EVENT_HANDLER_NAME = "CmAcmEventHandler";


	/**
	 * Each event action name below is paired with a handler class string; the pairing exists only
	 * by name and position, not through any code link.
	 */
	public static final String ACM_CASE_SUBFOLDER_EVENT_ACTION_NAME = "CmAcmCaseSubfolderEventAction";
	public static final String ACM_CASE_SUBFOLDER_EVENT_HANDLER_CLASS = "com.ibm.casemgmt.intgimpl.eventhandler.CaseSubfolderEventHandler";

	public static final String ACM_BASE_CASE_FOLDER_SYMNAME = "CmAcmCaseFolder";
	public static final String ACM_CASE_EVENT_ACTION_NAME = "CmAcmCaseEventAction";
	public static final String ACM_CASE_EVENT_HANDLER_CLASS = "com.ibm.casemgmt.intgimpl.eventhandler.CaseEventHandler";

	public static final String ACM_CASE_CREATION_EVENT_ACTION_NAME = "CmAcmCaseCreationEventAction";
	public static final String ACM_CASE_CREATION_EVENT_HANDLER_CLASS = "com.ibm.casemgmt.intgimpl.eventhandler.P8CaseCreationEventHandler";

	public static final String ACM_BASE_CASE_TASK_SYMNAME = "CmAcmCaseTask";
	public static final String ACM_TASK_EVENT_ACTION_NAME = "CmAcmTaskEventAction";
	public static final String ACM_TASK_EVENT_HANDLER_CLASS = "com.ibm.casemgmt.intgimpl.eventhandler.TaskEventHandler";

	/**
	 * Same text as TASK_WORKFLOW_LAUNCH_EVENT_ACTION_NAME, kept as a separate constant.
	 */
	public static final String ACM_TASK_WORKFLOW_LAUNCH_EVENT_ACTION_NAME = "CmAcmTaskWorkflowLaunchEventAction";
	public static final String ACM_TASK_WORKFLOW_LAUNCH_EVENT_HANDLER_CLASS = "com.ibm.casemgmt.intgimpl.eventhandler.TaskWorkflowLaunchEventHandler";

	public static final String ACM_TASK_ONEBPM_WORKFLOW_LAUNCH_EVENT_HANDLER_CLASS = "com.ibm.casemgmt.intgimpl.eventhandler.TaskWLEWorkflowLaunchEventHandler";

	public static final String ACM_TASK_AUTO_PROMOTE_EVENT_ACTION_NAME = "CmAcmTaskAutoPromoteEventAction";
	public static final String ACM_TASK_AUTO_PROMOTE_EVENT_HANDLER_CLASS = "com.ibm.casemgmt.intgimpl.eventhandler.TaskAutoPromoteEventHandler";

	public static final String ACM_CHANGE_PREPROCESSOR_ACTION = "CmChangePreprocessorAction";
	/**
	 * The action and definition names contain spaces and read as display names, while the third
	 * value is a Java class name.
	 */
	public static final String ACM_CASE_CREATE_CHANGE_PREPROCESSOR_ACTION_NAME = "ACM Case Create Change Preprocessor Action";
	public static final String ACM_CASE_CREATE_CHANGE_PREPROCESSOR_DEFINITION_NAME = "ACM Case Create Change Preprocessor Definition";
	public static final String ACM_CASE_CREATE_CHANGE_PREPROCESSOR_EVENT_HANDLER_NAME = "com.ibm.casemgmt.intgimpl.eventhandler.CaseCreateChangePreprocessor";

	public static final String PROPERTY_ISHIDDENCONTAINER = "IsHiddenContainer";

	public static final String CASE_RELATIONSHIP_CLASS = "CmAcmCaseRelationship";
	public static final String RELATIONSHIP_TYPE_PROPERTY_NAME = "CmAcmRelationshipType";

	public static final String CASE_DOCUMENT_FILING_INSTRUCTIONS = "CmAcmDocumentFilingInstruction";
	public static final String PARENT_SOLUTION_PROPERTY_NAME = "CmAcmParentSolution";

	/**
	 * These keys are plain names without the CmAcm prefix, while the matching repository property
	 * names further down carry it.
	 */
	public static final String CM8_LIBRARYNAME = "CM8LibraryName";
	public static final String CM8_HOSTNAME = "CM8HostName";
	public static final String CM8_HOSTPORT = "CM8HostPort";
	public static final String CM8_SCHEMANAME = "CM8SchemaName";
	public static final String LTPA_TOKEN_COOKIE_NAME = "LtpaToken2";

	public static final String SOLUTION_PROP_CONFIGURATION = "Configuration";
	/**
	 * Integration type appears in three forms: a property key, string values P8 and CM8, and int
	 * values 0 and 1. No code here converts between the string and int forms; the shared name stem
	 * is the only link, so callers must apply the mapping consistently.
	 */
	public static final String PROPERTY_CONNDEF_INTEGRATIONTYPE = "integrationType";
	public static final String INTEGRATION_TYPE_P8 = "P8";
	public static final String INTEGRATION_TYPE_CM8 = "CM8";
	public static final String JSON_INTEGRATIONTYPE = "IntegrationType";
	public static final int INTEGRATION_TYPE_P8_INT = 0;
	public static final int INTEGRATION_TYPE_CM8_INT = 1;

	/**
	 * Names used for the proxy documents and integration data tied to the CM8 integration type.
	 */
	public static final String CM8_INTEGRATION_DATA_CLASS = "CmAcmCM8IntegrationData";
	public static final String CM8_PROXY_DOCUMENT_PID_PROP = "CmAcmPID";
	public static final String CM8_PROXY_DOCUMENT_ITEMID_PROP = "CmAcmItemId";
	public static final String CM8_PROXY_DOCUMENT_CLASS = "CmAcmCM8ProxyDocument";

	public static final String CM8_CREATE_CASE_SUBSCRIPTION_CLASS = "CmAcmCreateCM8CaseSubscription";
	public static final String CM8_CASE_STATE_EVENT_ACTION_NAME = "CmAcmCreateCM8CaseEventAction";
	public static final String CM8_CASE_EVENT_STATE_HANDLER_CLASS = "com.ibm.casemgmt.intgimpl.eventhandler.CM8CaseCreationEventHandler";

	/**
	 * Connection property names; USER_NAME1 and USER_NAME2, and the matching password, date-time
	 * and X fields, come in pairs numbered 1 and 2.
	 */
	public static final String SCHEMA_NAME_PROPERTY_NAME = "CmAcmSchemaName";
	public static final String HOST_NAME_PROPERTY_NAME = "CmAcmHostName";
	public static final String HOST_PORT_PROPERTY_NAME = "CmAcmHostPort";
	public static final String LIBRARY_NAME_PROPERTY_NAME = "CmAcmLibraryName";
	public static final String USER_NAME1_PROPERTY_NAME = "CmAcmUserName1";
	public static final String USER_NAME2_PROPERTY_NAME = "CmAcmUserName2";
	public static final String USER_PASSWORD1_PROPERTY_NAME = "CmAcmUserPassword1";
	public static final String USER_PASSWORD2_PROPERTY_NAME = "CmAcmUserPassword2";
	public static final String USER_DATETIME1_PROPERTY_NAME = "CmAcmUserPasswordDateTime1";
	public static final String USER_DATETIME2_PROPERTY_NAME = "CmAcmUserPasswordDateTime2";
	public static final String EXTERNAL_DATA_URI_PROPERTY_NAME = "CmAcmExternalDataURI";
	public static final String USER_X1_PROPERTY_NAME = "CmAcmX1";
	public static final String USER_X2_PROPERTY_NAME = "CmAcmX2";
	public static final String CALLBACK_HOST_NAME_PROPERTY_NAME = "CmAcmCallbackHostName";
	public static final String CALLBACK_HOST_PORT_PROPERTY_NAME = "CmAcmCallbackHostPort";
	public static final String USE_SECURED_PROTOCOL_PROPERT_NAME = "CmAcmUseSecuredProtocol";

	/**
	 * Database connection property names follow the same numbered pairing for user name and
	 * password.
	 */
	public static final String EXTERN_PROP_OVP_SYMNAME_INTDATA = "CmAcmIntegrationData";
	public static final String EXTERN_DBCONNECTIONTYPE = "CmAcmDBConnectionType";
	public static final String EXTERN_JDBCDRIVER = "CmAcmJDBCDriver";
	public static final String EXTERN_DBUSERNAME1 = "CmAcmDBUserName1";
	public static final String EXTERN_DBUSERPASSWORD1 = "CmAcmDBUserPassword1";
	public static final String EXTERN_DBUSERNAME2 = "CmAcmDBUserName2";
	public static final String EXTERN_DBUSERPASSWORD2 = "CmAcmDBUserPassword2";
	public static final String EXTERN_JDBCURL = "CmAcmJDBCURL";

	public static final String PRESERVE_IDENTIFIER_PROPERTY_NAME = "CmAcmPreserveIdentifier";

	public static final String PRECONDITION_CHECKER_PARAMETERS_CLASS_NAME = "CmAcmPreconditionCheckerParameters";
	public static final String ASSOCIATED_TASK_TYPE_ID_PROPERTY_NAME = "CmAcmAssociatedTaskTypeId";
	public static final String ASSOCIATED_SOLUTION_PROPERTY_NAME = "CmAcmAssociatedSolution";
	public static final String PRECONDITION_STATE_PROPERTY_NAME = "CmAcmPreconditionState";
	public static final String PRECONDITION_LAST_MODIFIED_DATE_PROPERTY_NAME = "CmAcmPreconditionLastModifiedDate";
	public static final String CONTINUATION_TOKEN_PROPERTY_NAME = "CmAcmContinuationToken";
	public static final String PRECONDITION_LAST_FAILURE_PROPERY_NAME = "CmAcmPreconditionLastFailure";

	/**
	 * Precondition states are not in ascending order: failure is -1, modified is 0 and processing
	 * is 1, so code that orders or ranges these values must not assume the declaration order.
	 */
	public static final int PRECONDITION_STATE_FAILED = -1;
	public static final int PRECONDITION_STATE_PROCESSING = 1;
	public static final int PRECONDITION_STATE_MODIFIED = 0;

	public static final String CASE_RELATED_EVENT_CLASS_NAME = "CmAcmCaseRelatedEvent";

	/**
	 * Related-case property names; CASE_FOLDER_PROPERTY_NAME below also equals CASE_CLASS_NAME.
	 */
	public static final String RELATED_CASE_FOLDER_PROPERTY_NAME = "CmAcmRelatedCaseFolder";
	public static final String RELATED_CASE_IDENTIFIER_PROPERTY_NAME = "CmAcmRelatedCaseIdentifier";
	public static final String RELATED_CASE_TITLE_PROPERTY_NAME = "CmAcmRelatedCaseTitle";


	public static final String CASE_FOLDER_PROPERTY_NAME = "CmAcmCaseFolder";
	public static final String CASE_TITLE_PROPERTY_NAME = "CmAcmCaseTitle";


	/**
	 * Apart from ONEBPM_CUSTOM_OBJECT, every name in this group repeats the text of
	 * HOST_NAME_PROPERTY_NAME through USER_X2_PROPERTY_NAME, so both integrations address
	 * properties with the same names.
	 */
	public static final String ONEBPM_CUSTOM_OBJECT = "CmAcmOneBPMIntegrationData";
	public static final String ONEBPM_HOST_NAME = "CmAcmHostName";
	public static final String ONEBPM_HOST_PORT = "CmAcmHostPort";
	public static final String ONEBPM_USE_SECURED_PROTOCOL = "CmAcmUseSecuredProtocol";
	public static final String ONEBPM_USER_NAME_1 = "CmAcmUserName1";
	public static final String ONEBPM_USER_PASSWORD_1 = "CmAcmUserPassword1";
	public static final String ONEBPM_USER_DATE_TIME_1 = "CmAcmUserPasswordDateTime1";
	public static final String ONEBPM_USER_NAME_2 = "CmAcmUserName2";
	public static final String ONEBPM_USER_PASSWORD_2 = "CmAcmUserPassword2";
	public static final String ONEBPM_USER_DATE_TIME_2 = "CmAcmUserPasswordDateTime2";
	public static final String ONEBPM_X1 = "CmAcmX1";
	public static final String ONEBPM_X2 = "CmAcmX2";

	/*
	 * Access right bit masks required for full control of the development
	 * environment
	 */
	public static final int ACCESS_RIGHTS_DEVELOPMENT_ENVIRONMENT_FULL_CONTROL_OBJECT_STORE = 32899072;
	public static final int ACCESS_RIGHTS_DEVELOPMENT_ENVIRONMENT_FULL_CONTROL_DOMAIN = 459267;

	/**
	 * The property name under which a deployment version number is stored.
	 */
	public static final String DEPLOYMENT_VERSION_PROP_NAME = "CmAcmDeploymentVersionNumber";

	/**
	 * A dotted string rather than a number; as a compile-time constant it is copied into each
	 * class that reads it, so those classes keep the value they were compiled with until rebuilt.
	 */
	public static final String CURRENT_VERSION = "5.1.0.2.01";

}
