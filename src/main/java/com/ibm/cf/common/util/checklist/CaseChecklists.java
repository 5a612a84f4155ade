/*
 * Creates checklists and their items on a case through a REST service, then records each one on
 * the case. addCheckLists turns each Checklist into a ChecklistPOJO and posts it with
 * postCheckListPOJO, which sends only the create-view fields and parses the response to get the
 * new checklist's object id. That id becomes the path for one postCheckListItemPOJO call per item.
 * Both post methods build a fresh RESTClient from the properties map through getRESTClient. They
 * skip the request when the target object store, the id or the REST url is missing. After a
 * checklist's items are posted, a case comment is added and a reason message is logged.
 */
package com.ibm.cf.common.util.checklist;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.ibm.casemgmt.api.Case;
import com.ibm.casemgmt.api.constants.CommentContext;
import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.RESTClient;
import com.ibm.cf.node.caseMessage.internal.Checklist;
import com.ibm.cf.node.caseMessage.internal.ChecklistItem;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * This class will handle case related checklist processing.
 */
public class CaseChecklists {

    public static final String COPYRIGHT =
    	"\n"
    	+ "\n"
    	+ "Licensed Materials - Property of Examplesoft\n"
    	+ "\n"
    	+ "PID 5725-P56\n"
    	+ "\n"
    	+ "(C) Copyright Examplesoft Ltd. 2013, 2015  All Rights Reserved\n"
    	+ "\n"
    	+ "US Government Users Restricted Rights - Use, duplication or\n"
    	+ "disclosure restricted by GSA ADP Schedule Contract with\n"
    	+ "Examplesoft Ltd.\n"
    	+ "\n";

    /**
     * Class name passed as the source class to every entering, exiting, throwing and log call
     * below.
     */
    private static final String CLS = CaseChecklists.class.getName(); //$NON-NLS-1$
    private static CFMLogger logger = CFMLogger.getLogger(CaseChecklists.class.getPackage().getName());    

    /** Url reference to checklists resource */
    private final static String IIM_CHECKLIST_REQUEST = "CFCaseMgmtRest/rest/v1/checklists/"; //$NON-NLS-1$
    /** Url reference to checklistitems resource */
    private final static String IIM_CHECKLISTITEM_REQUEST = "CFCaseMgmtRest/rest/v1/checklistitems/"; //$NON-NLS-1$
    /** query parameter naming the target ObjectStore */
    private final static String IIM_CHECKLIST_QUERY_OBJECTSTORE = "?TargetObjectStore="; //$NON-NLS-1$
    
    /**
     * Key in the properties map that names the target object store; both post methods skip their
     * request when it is absent.
     */
    private static String PROP_OS = "targetOS";
    /**
     * User and password keys; getRESTClient reads them but sets them on the client only when the
     * map has a 'junit' entry.
     */
    private static String PROP_IIM_USER = "junit.case.user"; //$NON-NLS-1$
    private static String PROP_IIM_PW = "junit.case.pw"; //$NON-NLS-1$

    /**
     * add checklists to IIM
     * 
     * @param rspCase - case the checklist gets added to
     * @param checkListsSet - list of checklists to be added
     * @param properties - properties
     * @throws CFException
     */
    public static void addCheckLists(Case rspCase, List<Checklist> checkListsSet, Map<String, String> properties) throws CFException {
    	// Logs the case identifier rather than the case object, writing 'Null' when no case is
    	// given, since the null check comes after.
    	logger.entering(CLS, "addCheckLists", new Object[] { ( rspCase == null ? "Null":rspCase.getIdentifier()) , checkListsSet } ); //$NON-NLS-1$
        
        // Nothing to do without a case or with a null or empty list; this exit is logged here
        // because the finally block below is not yet in effect.
        if (rspCase == null || checkListsSet == null || checkListsSet.isEmpty()) {
            logger.exiting(CLS, "addCheckLists", "Skipping checklist processing. Checklist not specified.");  //$NON-NLS-1$ //$NON-NLS-2$            
            return;
        }     
        
        try {
        	// The case id, not its identifier, is what goes into the REST path; the identifier is
        	// used only in messages.
        	String identifier = rspCase.getId().toString();
        	for (Checklist childChecklist : checkListsSet) {
	        	ChecklistPOJO checklistPojo = new ChecklistPOJO();
	        	checklistPojo.setChecklistDescription(childChecklist.getDescription());
	        	checklistPojo.setChecklistDueDate(childChecklist.getDueDate());
	        	checklistPojo.setChecklistName(childChecklist.getChecklistName());
	        	// The boolean flag is sent as the text 'true' or 'false'.
	        	checklistPojo.setChecklistRequired(Boolean.toString(childChecklist.getIsRequired()));
	        	checklistPojo.setChecklistStatus(childChecklist.getStatus());
	        	// The checklist must be posted before its items, since each item post needs the
	        	// object id returned here. If this returns null (no target object store or no REST
	        	// url), each item post below skips its request, yet the case comment and log
	        	// message still follow.
	        	String checklistId = postCheckListPOJO(identifier,checklistPojo,properties);
	        	
	        	// The raw-List cast lets the list from getChecklistItem be iterated as
	        	// ChecklistItem; items are posted one by one in list order.
	        	for (ChecklistItem childChecklistItem : (List<ChecklistItem>) (List) childChecklist.getChecklistItem()) {
		        	ChecklistItemPOJO checklistItemPOJO = new ChecklistItemPOJO();
		        	checklistItemPOJO.setChecklistItemDescription(childChecklistItem.getDescription());
		        	checklistItemPOJO.setChecklistItemDueDate(childChecklistItem.getDueDate());
		        	checklistItemPOJO.setChecklistItemName(childChecklistItem.getItemName());
		        	checklistItemPOJO.setChecklistItemNotes(childChecklistItem.getNotes());
		        	checklistItemPOJO.setChecklistItemRequired(Boolean.toString(childChecklistItem.getIsRequired()));
		        	checklistItemPOJO.setChecklistItemStatus(childChecklistItem.getStatus());
		        	postCheckListItemPOJO(checklistId,checklistItemPOJO,properties);
	        	}
	        	
	            // Builds a case comment such as: Checklist 'Intake' with description 'Docs' was
	            // added to the case. String.valueOf writes 'null' for a missing name or
	            // description.
	            StringBuilder text = new StringBuilder();
	            text.append("Checklist '"); //$NON-NLS-1$
	            text.append(String.valueOf(childChecklist.getChecklistName()));
	            text.append("' with description '"); //$NON-NLS-1$
	            text.append(String.valueOf(childChecklist.getDescription()));
	            text.append("' was added to the case."); //$NON-NLS-1$
	            rspCase.addCaseComment(CommentContext.CASE, text.toString());
	
	            // The reason message gets the checklist name, the item count as text and the case
	            // identifier.
	            CFReason.CM_CASE_CREATED_CHECKLIST.log(	new String[] { childChecklist.getChecklistName(), String.valueOf(childChecklist.getChecklistItem().size()), rspCase.getIdentifier() }, logger, CLS, "addCheckLists"); //$NON-NLS-1$
        	}
        } catch (JsonProcessingException e) {
            CFException cause = new CFException(CFReason.JSON_ERROR, new String[]{e.getLocalizedMessage()}, e);
            cause.log(logger, Level.SEVERE, CLS, "addCheckLists"); //$NON-NLS-1$
            throw cause;
        } finally {
        	// Runs on both the normal and the failing path, so one exit is logged once the try has
        	// been entered.
        	logger.exiting(CLS, "addCheckLists"); //$NON-NLS-1$
        }
    }
    
    /**
     * Issue a REST POST request creating a checklist and return its object id.
     *
     * @param identifier id of the case the checklist belongs to
     * @param checklistPojo checklist to be created
     * @param properties properties holding the target object store and REST settings
     * @return id of the checklist created, or null if nothing was posted
     * @throws JsonProcessingException
     * @throws CFException
     */
    private static String postCheckListPOJO(String identifier, ChecklistPOJO checklistPojo, Map<String, String> properties) throws JsonProcessingException, CFException {
        logger.entering(CLS, "postCheckListPOJO", new Object[] {identifier, checklistPojo });
        String returnValue = null;

        String targetOS = properties.get(PROP_OS);
        // Without a target object store or a case id, no request is made and null is returned.
        if(targetOS != null && identifier != null) {

			try {
				// A new client is built for each checklist; a null client means no REST url is
				// configured, and this early return still runs the finally block below.
				RESTClient client = getRESTClient(properties);

				if (client == null) {
					return returnValue;
				}

				// Both path parts are URL-encoded, so an id 'a b' and store 'OS1' give
				// CFCaseMgmtRest/rest/v1/checklists/a+b?TargetObjectStore=OS1.
				String target = IIM_CHECKLIST_REQUEST
						+ URLEncoder.encode(identifier, "UTF-8")
						+ IIM_CHECKLIST_QUERY_OBJECTSTORE
						+ URLEncoder.encode(targetOS, "UTF-8");

				// Null fields, null map values and empty arrays are left out of the request body,
				// so unset fields are not sent at all.
				ObjectMapper objectMapper = new ObjectMapper();
				objectMapper.configure(
						SerializationFeature.WRITE_NULL_MAP_VALUES, false);
		        objectMapper.configure(SerializationFeature.WRITE_EMPTY_JSON_ARRAYS, false);
		        
				objectMapper
						.setSerializationInclusion(JsonInclude.Include.NON_NULL);
		        // Writing with CreateView keeps only properties tagged CreateView, so description,
		        // due date, name, required flag and status are sent, while case identifier,
		        // sequence number and object id are not.
		        String jsonString = objectMapper
		        		.writerWithView(ChecklistPOJOViews.CreateView.class)
		                .writeValueAsString(checklistPojo);

		        logger.logp(Level.FINE, CLS, "postCheckListPOJO", "POST {0}, json={1}", new String[] { target, jsonString }); //$NON-NLS-1$ //$NON-NLS-2$
		        String jsonResponse = (String) client.issueRESTPost(target, jsonString, null);
		        // Reading with RecordView accepts properties of all three views, since RecordView
		        // extends UpdateView which extends CreateView, so ChecklistObjectId in the
		        // response is bound.
		        ObjectReader objectReader = objectMapper.readerWithView(ChecklistPOJOViews.RecordView.class).withType(ChecklistPOJO.class);
		        ChecklistPOJO createdResult = objectReader.readValue(jsonResponse);
		        // This object id is what addCheckLists passes on as the parent of each item.
		        returnValue = createdResult.getChecklistObjectId();


			} catch (CFException e) {
				logger.throwing(CLS, "postCheckListPOJO", e);
				throw e;
			} catch (UnsupportedEncodingException e) {
				logger.throwing(CLS, "postCheckListPOJO", e);
				throw new CFException(CFReason.UNKNOWN_ERROR, new Object[] { e.getLocalizedMessage()});
			} catch (IOException e) {
				logger.throwing(CLS, "postCheckListPOJO", e);
				throw new CFException(CFReason.UNKNOWN_ERROR, new Object[] { e.getLocalizedMessage()});
			} finally {
				logger.exiting(CLS, "postCheckListPOJO");
			}
        }
        
        return returnValue;
    }
    
    /**
     * Issue a REST POST request adding an item to a checklist.
     *
     * @param checklistObjectId id of the checklist the item belongs to
     * @param checkListItemPojo checklist item to be created
     * @param properties properties holding the target object store and REST settings
     * @throws JsonProcessingException
     * @throws CFException
     */
    private static void postCheckListItemPOJO(String checklistObjectId, ChecklistItemPOJO checkListItemPojo, Map<String, String> properties) throws JsonProcessingException, CFException {
        logger.entering(CLS, "postCheckListItemPOJO", new Object[] {checklistObjectId, checkListItemPojo });

        String targetOS = properties.get(PROP_OS);
        // Skips the request when no target object store is set or when the parent checklist id is
        // null, as happens when the checklist post made no request.
        if(targetOS != null && checklistObjectId != null) {

			try {
				RESTClient client = getRESTClient(properties);

				if (client == null) {
					return;
				}

				// Same path shape as the checklist request but under checklistitems, keyed by the
				// parent checklist's encoded object id.
				String target = IIM_CHECKLISTITEM_REQUEST
						+ URLEncoder.encode(checklistObjectId, "UTF-8")
						+ IIM_CHECKLIST_QUERY_OBJECTSTORE
						+ URLEncoder.encode(targetOS, "UTF-8");

				ObjectMapper objectMapper = new ObjectMapper();
				objectMapper.configure(
						SerializationFeature.WRITE_NULL_MAP_VALUES, false);
		        objectMapper.configure(SerializationFeature.WRITE_EMPTY_JSON_ARRAYS, false);

		        objectMapper
						.setSerializationInclusion(JsonInclude.Include.NON_NULL);
		        // No view is set, so every non-null property of the item is sent, with its due
		        // date in the pattern declared on ChecklistItemPOJO.
		        String jsonString = objectMapper
		                .writeValueAsString(checkListItemPojo);

		        logger.logp(Level.FINE, CLS, "postCheckListItemPOJO", "POST {0}, json={1}", new String[] { target, jsonString }); //$NON-NLS-1$ //$NON-NLS-2$
		        // The response is not read, and nothing is returned to the caller.
		        client.issueRESTPost(target, jsonString, null);

			} catch (CFException e) {
				logger.throwing(CLS, "postCheckListItemPOJO", e);
				throw e;
			} catch (UnsupportedEncodingException e) {
				logger.throwing(CLS, "postCheckListItemPOJO", e);
				throw new CFException(CFReason.UNKNOWN_ERROR, new Object[] { e.getLocalizedMessage()});
			} finally {
				logger.exiting(CLS, "postCheckListItemPOJO");
			}
        }
    }
 
    
    /**
     * Builds a client from the properties map, or returns null when there is no REST url entry;
     * the J2C alias entry is passed as is, even when absent.
     */
    private static RESTClient getRESTClient(Map<String, String> properties) {
        String url = properties.get("CF.ICM.IIM.REST.URL"); //$NON-NLS-1$
        String j2cAlias = properties.get("CF.ICM.IIM.REST.J2CAlias"); //$NON-NLS-1$

        String user = properties.get(PROP_IIM_USER);
        String password = properties.get(PROP_IIM_PW);

        if (url == null) {
            // no REST endpoint configured
            return null;
        }

        // build base REST URL
        StringBuilder baseUrl = new StringBuilder(url.trim());
        // Adds a trailing slash only when missing, so a url ' svc ' becomes 'svc/' and one already
        // ending in a slash is kept; the request paths above start without a slash.
        if (!url.trim().endsWith("/")) { //$NON-NLS-1$
        	baseUrl.append("/"); //$NON-NLS-1$
        }

        RESTClient client = new RESTClient(baseUrl.toString(), j2cAlias);
        
        // Credentials are sent with the first request instead of waiting for an authentication
        // challenge.
        client.usePreemptiveAuthentication();
        
        // User and password are set only when a 'junit' entry exists; otherwise only the J2C alias
        // is given to the client.
        if(properties.get("junit") != null) { //$NON-NLS-1$
            client.setCredentials(user, password);            
        }

        return client;
    }
}
