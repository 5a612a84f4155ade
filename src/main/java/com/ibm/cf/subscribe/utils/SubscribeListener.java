/*
 * Forwards subscribed notifications to analysis as events, translating an external alert
 * stereotype into an event stereotype first. processNotification(Event, String) looks up the alert
 * stereotype in a map built from the subscription's alert entries, stamps the result on the event
 * as its type, and hands it to the single-event overload. That overload wraps the event in a list
 * for the list overload, which packs every event into one interactive AnalysisRequest and runs it.
 * Three lazily filled caches are shared across calls: id-to-stereotype lookups for alert and event
 * types, and the alert-to-event stereotype map derived from them.
 */
package com.ibm.cf.subscribe.utils;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.ImportPattern;
import com.ibm.cf.ObjectType;
import com.ibm.cf.analysis.message.AnalysisRequest;
import com.ibm.cf.common.message.SubmittedObject;
import com.ibm.cf.dao.common.GenericTypeDAO;
import com.ibm.cf.dao.common.pojo.GenericTypePOJO;
import com.ibm.cf.dao.common.pojo.StereotypeLookupType;
import com.ibm.cf.dao.config.pojo.SubscribeAlertPOJO;
import com.ibm.cf.dao.config.pojo.SubscribePOJO;
import com.ibm.cf.dao.event.pojo.Event;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.handlers.AnalysisRequestHandler;
import com.ibm.cf.handlers.HttpAnalysisResponse;
import com.ibm.cf.subscribe.IListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * @see IListener
 *
 */
public class SubscribeListener implements IListener {
    /**
     * The copyright statement.
     */
    public static final String COPYRIGHT =
            "\n\nLicensed Materials - Property of IBM\n\nPID 5725-P56\n\n" +
                    "(C) Copyright IBM Corp. 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\n" +
                    "disclosure restricted by GSA ADP Schedule Contract with\nIBM Corp." +
                    "\n\n";
    private static final String PKG = SubscribeListener.class.getPackage().getName();
    private static final String CLS = SubscribeListener.class.getName();
    private static final CFMLogger logger = CFMLogger.getLogger(PKG);

    /**
     * Null until the first successful load, and null again after a failed one; populateEventMap
     * uses that null as its "load needed" flag.
     */
    private HashMap<Long, String> eventMap = null; // cache event_id to stereotype mappings
    private HashMap<Long, String> alertMap = null; // cache alert_id to stereotype mappings
    /**
     * Each entry pairs an alert type id with the event type id it should become; null means no
     * alerts are configured, which yields an empty stereotype map.
     */
    List<SubscribeAlertPOJO> subAlerts = null; // list of event/alert type mappings for this subscribe.

    /**
     * A map of alert stereotypes (key)to counter fraud event stereotypes (value).
     * It is loaded the first time getExternalAlertStereotypeToCounterFraudStereotypeMap() is called.
     */
    private HashMap<String, String> alertStereoTypeToEventStereotypeMap = null;

    /**
     * Starts at -1 and is replaced by the constructor; nothing else in this class reads it.
     */
    Long subscriberId = -1L;

    /**
     * SubscribeListener constructor
     *
     */
    public SubscribeListener(SubscribePOJO pojo) {
        // The pojo is dereferenced here, so it must not be null; the alert list is kept as
        // returned by the pojo.
        subscriberId = pojo.getSubscribe_id();
        subAlerts = pojo.getSubscribe_alerts();
    }

    /**
     *
     * This method will populate cache of event_ids to event stereotypes
     *
     * @return false when some error occurs or true otherwise.
     */
    private boolean populateEventMap() {
        final String methodName = "populateEventMap";
        // The map is assigned before the query runs and is cleared again if loading fails, so
        // later calls retry the load.
        if (eventMap == null) {
            eventMap = new HashMap();
            try {
                // The DAO result is re-cast through a raw List, so the element type is not checked
                // here; a non-GenericTypePOJO element would only fail in the loop below. A
                // repeated id keeps the stereotype seen last.
                List<GenericTypePOJO> pojoList = (List<GenericTypePOJO>) (List) GenericTypeDAO.getAll(StereotypeLookupType.EVENT_TYPE);
                for (GenericTypePOJO e : pojoList) {
                    eventMap.put(e.getId(), e.getStereotype());
                }

            } catch (DAOException eDAO) {
                // The reason takes one argument, passed as an empty string; the DAO exception is
                // attached for the stack trace.
                CFReason.SUB_ERROR_DAO_EX.log(new Object[]{""}, eDAO, logger, CLS, methodName);
                eventMap = null;
                return false;
            }
        }
        return true;
    }


    /**
     *
     * This method will populate cache of alert_ids to alert stereotypes
     *
     * @return false when some error occurs or true otherwise
     */
    private boolean populateAlertMap() {
        final String methodName = "populateAlertMap";
        // The map is assigned before the query runs and is cleared again if loading fails, so
        // later calls retry the load.
        if (alertMap == null) {
            alertMap = new HashMap();
            try {
                // Same unchecked re-cast as for event types; a repeated alert id keeps the last
                // stereotype.
                List<GenericTypePOJO> pojoList = (List<GenericTypePOJO>) (List) GenericTypeDAO.getAll(StereotypeLookupType.ALERT_TYPE);
                for (GenericTypePOJO e : pojoList) {
                    alertMap.put(e.getId(), e.getStereotype());
                }

            } catch (DAOException eDAO) {
                CFReason.SUB_ERROR_DAO_EX.log(new Object[]{""}, eDAO, logger, CLS, methodName);
                alertMap = null;
                return false;
            }
        }
        return true;
    }


    /**
     * @see com.ibm.cf.subscribe.IListener#getExternalAlertStereotypeToCounterFraudStereotypeMap()
     */
    public Map<String, String> getExternalAlertStereotypeToCounterFraudStereotypeMap() {
        final String methodName = "getExternalAlertStereotypeToCounterFraudStereotypeMap";
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLS, methodName);
        }
        // The map is built once and cached. If no alerts are configured, the empty map is kept
        // and returned from then on. If loading fails, an empty map is returned and loading is
        // tried again on the next call.
        if (alertStereoTypeToEventStereotypeMap == null) {
            alertStereoTypeToEventStereotypeMap = new HashMap<String, String>();
            if (subAlerts == null) {
                logger.fine("No alerts configured. Returning empty map");
            }else{
                // The && short-circuits, so the event types are not loaded when the alert types
                // fail, and both must succeed before any mapping is built.
                if (populateAlertMap() && populateEventMap()) {

                    for (SubscribeAlertPOJO a : subAlerts) {
                        // For an entry with alert_type_id 7 (stereotype "A") and
                        // resulting_event_type_id 3 (stereotype "E"), the loop stores "A" -> "E".
                        // Two entries with the same alert stereotype leave the later event
                        // stereotype in place.
                        String eventStereotype = eventMap.get(a.getResulting_event_type_id());
                        String alertStereotype = alertMap.get(a.getAlert_type_id());
                        if (alertStereotype != null && eventStereotype != null) {
                            alertStereoTypeToEventStereotypeMap.put(alertStereotype, eventStereotype);
                        } else {
                            // An entry whose ids are missing from either lookup is skipped after
                            // logging, and the remaining entries are still mapped.
                            String message = "Failure looking up event or alert stereotype. " +
                                    "(alert_id=" + a.getAlert_type_id() + "," + "alert_stereotype=" + alertStereotype + ")," +
                                    "(event_id=" + a.getResulting_event_type_id() + "," + "event_stereotype=" +
                                    eventStereotype + ")," +
                                    "";

                            CFReason.SUB_ERROR_NO_MAPPING_FOUND.log(new Object[]{message}, logger, CLS,methodName);
                            logger.fine(message);
                        }
                    }
                }else{
                    logger.fine("Error occurred populating su-maps. Returning empty map.");
                    // Clearing the field makes the next call rebuild the map, and the caller gets
                    // a separate empty map rather than the cached field.
                    alertStereoTypeToEventStereotypeMap = null;
                    return new HashMap<String, String>();
                }
            }//end else
        }//end if
        if (logger.isLoggable(Level.FINER)){
            logger.exiting(CLS, methodName, alertStereoTypeToEventStereotypeMap);
        }
        return alertStereoTypeToEventStereotypeMap;
    }

    /**
     * @see com.ibm.cf.subscribe.IListener#processNotification(Event,String)
     */
    @Override
    public boolean processNotification(Event event, String alertStereotype) {
        boolean result = false;
        if (logger.isLoggable(Level.FINER)){
            logger.entering(CLS, "processNotification",event);
        }

        if (event == null) {
            CFReason.SUB_ERROR_NULL_EVENT.log(logger,CLS,"processNotification");
            return result;
        }
        if (alertStereotype == null) {
            CFReason.SUB_ERROR_UNKNOWN_EVENT_TYPE.log(new Object[] {event.getName(),
                    "alert_stereotype=="+"null"},
                    logger,CLS,"processNotification");
            return result;
        }
        // When the map is already cached, the field is read directly. A null field means the map
        // was never built or the last load failed, so the builder runs and may retry the database
        // load on every notification until it succeeds.
        Map<String, String> stereotypeMap = alertStereoTypeToEventStereotypeMap;
        if(stereotypeMap == null){
            stereotypeMap = getExternalAlertStereotypeToCounterFraudStereotypeMap();
        }
        // An alert stereotype with no mapping is logged and returns false, and the event is left
        // unchanged.
        String eventStereotype = stereotypeMap.get(alertStereotype);
        if(eventStereotype == null){
            CFReason.SUB_ERROR_UNKNOWN_EVENT_TYPE.log(new Object[] {event.getName(),
                    "alert_stereotype="+alertStereotype},
                    logger,CLS,"processNotification");
            return result;
        }
        // This overwrites the type on the caller's Event object, so the caller sees the mapped
        // stereotype even if sending later fails.
        event.setType(eventStereotype);

        return processNotification(event);
    }

    /**
     * @see com.ibm.cf.subscribe.IListener#processNotification(List<Event>)
     */
    @Override
    public boolean processNotification(List<Event> eventList) {
        boolean result = false;
        if (logger.isLoggable(Level.FINER)){
            logger.entering(CLS, "processNotification-list",eventList);
        }

        // An empty list is reported with the same null-event reason as a null list and returns
        // false without contacting the handler.
        if( eventList == null || eventList.size() == 0){
            CFReason.SUB_ERROR_NULL_EVENT.log(logger,CLS,"processNotification-list");
            return result;
        }
        List<SubmittedObject> objectList = new ArrayList<SubmittedObject>();
        // Each event becomes one SubmittedObject of type EVENT, in list order, all carried by the
        // single request below.
        for(Event event: eventList){
            SubmittedObject submittedObject = new SubmittedObject();
            submittedObject.setObjectData(event);
            submittedObject.setObjectType(ObjectType.EVENT);
            objectList.add(submittedObject);
        }

        AnalysisRequest request = new AnalysisRequest();
        // The request's message data list is filled in place through its getter, so the request's
        // own list receives the submitted objects.
        request.setImportPattern(ImportPattern.INTERACTIVE);
        request.getMessageData().addAll(objectList);

        AnalysisRequestHandler ai = new AnalysisRequestHandler();
        HttpAnalysisResponse response;

        try {
            // The handler returns the response directly, and success is decided from it before
            // this method returns; the second argument is passed as 0.
            response = ai.run(request, (long)0);
            if (response == null) {
                // Failure logs name only the first event, even when the list holds several.
                CFReason.SUB_ERROR_FAIL_SEND_EVENT.log(new Object[] {"null_response", eventList.get(0).getName()},
                        logger,CLS,"processNotification-list");

            } else if (response.getErrorCount() != null && response.getErrorCount() != 0) {
                CFReason.SUB_ERROR_FAIL_SEND_EVENT.log(new Object[] {response.getErrorCode(), eventList.get(0).getName()},
                        logger,CLS,"processNotification-list");
            } else {
                result = true;
            }
        } catch (Exception e) {
            CFReason.UNKNOWN_ERROR.log(new Object[] {e.getLocalizedMessage()},e,logger,CLS,
                    "processNotification-list");
            logger.logp(Level.FINE,CLS,"processNotification-list",
                    "exception processing event. Exception msg="+e.getLocalizedMessage()+", eventObject=",new Object[]{ eventList});
        }
        return result;
    }


    /**
     * @see com.ibm.cf.subscribe.IListener#processNotification(Event)
     */
    public boolean processNotification(Event e){
        // A one-element list is built so that single events follow the same submission and error
        // handling as batches.
        ArrayList<Event> eventList = new ArrayList<Event>();
        eventList.add(e);
        return processNotification(eventList);
    }
}
