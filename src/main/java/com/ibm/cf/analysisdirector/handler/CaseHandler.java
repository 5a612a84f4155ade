/*
 * Turns one "case" assessment action into a case message and posts it as XML to the /CF.CASE
 * queue. run fills CaseDetails from the action's values and its analytic result properties. The
 * name and description may hold ${name} placeholders, which are resolved against the result
 * properties. Related objects come from the focal object, marked permanent, and from the analytic
 * object refs, marked non-permanent. Properties are merged in a map keyed by type, so later
 * sources replace earlier ones. The getValue helpers remove each entry they look up from working
 * copies, so consumed settings are not sent again as properties.
 */
package com.ibm.cf.analysisdirector.handler;

import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.G11NUtils;
import com.ibm.cf.action.ActionHandler;
import com.ibm.cf.analysis.message.ResultProperty;
import com.ibm.cf.common.message.Property;
import com.ibm.cf.common.util.CFXmlObject;
import com.ibm.cf.common.util.JmsUtils;
import com.ibm.cf.common.util.QueueConnectionManager;
import com.ibm.cf.dao.common.pojo.ObjectRef;
import com.ibm.cf.dao.common.pojo.RelatedObject;
import com.ibm.cf.dao.config.pojo.AssessmentActionPOJO;
import com.ibm.cf.dao.config.pojo.AssessmentActionValue;
import com.ibm.cf.node.caseMessage.CaseDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.Session;

/**
 * Action handler that handles the processing of "case" type actions by
 * sending a case message to the /CF.CASE queue.
 */
public class CaseHandler extends ActionHandler {

    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n\nPID 5725-P56\n\n(C) Copyright Example Vendor Inc. 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor Inc.\n\n";

    /**
     * Form given to every property that has no form of its own.
     */
    private static final String PROPERTY_FORM_STRING = "string";
    /**
     * Resolved from localized messages once, when the class is initialized, and used when an
     * action supplies no caseName or caseDescription.
     */
    private static String DEFAULT_CASE_NAME;
    private static String DEFAULT_CASE_DESC; 
    
    // Constants
    private static final String CLS = CaseHandler.class.getName();
    /**
     * Loggers are named after the package rather than the class.
     */
    private static CFMLogger logger = CFMLogger.getLogger(CaseHandler.class.getPackage().getName());

    static {
        DEFAULT_CASE_NAME = G11NUtils.getMessage("DEFAULT_CASE_NAME");
        DEFAULT_CASE_DESC = G11NUtils.getMessage("DEFAULT_CASE_DESC");
    }
    
    /**
     * {@inheritDoc}
     * 
     * @see com.ibm.cf.action.ActionHandler#run(long,
     *      com.ibm.cf.dao.config.pojo.AssessmentActionPOJO)
     */
    @Override
    public void run(long analysisRunId, AssessmentActionPOJO action) throws Exception {
        logger.entering(CLS, "run");

        try {
            CaseDetails cd = new CaseDetails();

            // Set values, falling back to defaults
            List<AssessmentActionValue> actionValuesList = new ArrayList<AssessmentActionValue>(action.getValues());
            // Copies of both lists are made so that removals by getValue change only the working
            // lists, leaving the action's own lists intact.
            List<ResultProperty> resultPropertiesList = new ArrayList<ResultProperty>(action.getAnalyticDetails().getResultProperties());
            // Formatting runs before systemKey, caseSearchFlag and caseID are removed from the
            // result list, so placeholders can still refer to them.
            cd.setCaseName(format(getValue(actionValuesList, "caseName", DEFAULT_CASE_NAME), resultPropertiesList));
            cd.setCaseDescription(format(getValue(actionValuesList, "caseDescription", DEFAULT_CASE_DESC), resultPropertiesList));
            cd.setAnalysisRunID(String.valueOf(analysisRunId));
            cd.setAssessmentResultID(String.valueOf(action.getAssessmentResultId()));
            // Without a caseTypeName value the case type stays null, as there is no default.
            cd.setCaseTypeName(getValue(actionValuesList, "caseTypeName", null));

            // systemKey is always removed when present, so it is sent only as the
            // cf.caseprop.systemkey property added below, never under its raw type.
            String sysKey = getValue(resultPropertiesList, "systemKey");
            String caseSearchFlag = getValue(resultPropertiesList, "caseSearchFlag");
            // caseID is looked up and removed only when caseSearchFlag is present. Otherwise a
            // caseID result property stays in the list and is copied as an ordinary case property.
            if (caseSearchFlag != null) {
                cd.setCaseSearchFlag(caseSearchFlag);
                cd.setCaseID(getValue(resultPropertiesList, "caseID"));
                cd.setSystemKey(sysKey);
            }
            // The focal object, if any, is added first and is the only related object marked
            // permanent.
            ObjectRef oRef = action.getFocalObjectRef();
            if (oRef != null) {
                RelatedObject ro = new RelatedObject();
                ro.setPermanent(true);
                ro.setObjectID(oRef.getObjectID());
                ro.setSystemID(oRef.getSystemId());
                ro.setObjectType(oRef.getObjectType());
                cd.getCaseRelatedObjects().add(ro);
            }

            populateObjectRefs(cd, action.getAnalyticDetails().getObjectRefs());

            // Load Properties using a map so any properties defined using the same type
            // will be overriden by the final value assigned
            Map<String, Property> _map = new HashMap<String, Property>();
            if (sysKey != null)
                addProperty(_map, "cf.caseprop.systemkey", sysKey);

            // Results go in before action values, so an action value with the same type wins. For
            // example, if both set "priority", the action's value is sent.
            populatePropertiesFromAnalysis(_map, resultPropertiesList);
            populatePropertiesFromAction(_map, actionValuesList);

            // These three go in last and override any same-typed entry; null ones are skipped, so
            // they never remove an earlier value.
            addProperty(_map, "cf.caseprop.context", action.getContext());
            addProperty(_map, "cf.caseprop.value", action.getValue());
            addProperty(_map, "cf.caseprop.score", action.getAssessmentScore());

            // load properties to case
            cd.getCaseProperties().addAll(_map.values());

            // The message is sent only after every field and property has been filled in.
            sendMessage(cd);
        } catch (Exception e) {
            // Any failure, including a failed send, is wrapped as UNKNOWN_ERROR carrying the
            // cause's message.
            CFException ex = new CFException(CFReason.UNKNOWN_ERROR, new Object[] { e.getLocalizedMessage() }, e);
            ex.log(logger, CLS, "run");
            logger.throwing(CLS, "run", e);
            throw ex;
        }

        logger.exiting(CLS, "run");
    }

    /**
     * Marshals the case details to XML and sends them to the /CF.CASE queue.
     * 
     * @param cd the case details to send
     * @throws Exception if marshalling or sending fails
     */
    private void sendMessage(CaseDetails cd) throws Exception {
        // Marshalling happens before any JMS resource is opened, so a marshalling failure leaves
        // nothing to roll back or close.
        String xml = CFXmlObject.marshal(cd);

        Connection conn = null;
        Session sess = null;
        MessageProducer prod = null;
        try {
            conn = QueueConnectionManager.createConnection();
            sess = QueueConnectionManager.createSession(conn);
            // The queue name is fixed here, unlike the analysis start message, whose destination
            // comes from deployment metadata.
            Queue queue = QueueConnectionManager.getQueue("/CF.CASE", true);
            prod = sess.createProducer(queue);
            prod.send(sess.createTextMessage(xml));
            QueueConnectionManager.commitSession(sess);

        }

        catch (Exception e) {
            // Rolls back on any failure, then rethrows the original exception to run.
            QueueConnectionManager.rollbackSession(sess);
            throw e;
        } finally {
            JmsUtils.close(prod);
            JmsUtils.close(sess);
            JmsUtils.close(conn);
        }
    }

    /**
     * Adds one non-permanent related object per ref, in list order; an empty list adds none.
     */
    private void populateObjectRefs(CaseDetails cd, List<ObjectRef> objectRefs) {

        for (ObjectRef oRef : objectRefs) {
            RelatedObject ro = new RelatedObject();
            ro.setPermanent(false);
            ro.setObjectID(oRef.getObjectID());
            ro.setSystemID(oRef.getSystemId());
            ro.setObjectType(oRef.getObjectType());
            cd.getCaseRelatedObjects().add(ro);
        }
    }

    /**
     * Null values are skipped. Other values are stored through toString with form "string",
     * replacing any entry of the same type.
     */
    private void addProperty(Map<String, Property> map, String type, Object value) {
        if (value != null) {
            Property property = new Property();
            property.setType(type);
            property.setValue(value.toString());
            property.setForm(PROPERTY_FORM_STRING);
            map.put(property.getType(), property);
        }
    }

    /**
     * Copies each result property as a case property, keeping its form when it has one.
     */
    private void populatePropertiesFromAnalysis(
            Map<String, Property> map,
            List<ResultProperty> propertyList) {

        for (ResultProperty rp : propertyList) {
            Property caseProperty = new Property();
            caseProperty.setType(rp.getPropertyType());
            caseProperty.setValue(rp.getPropertyValue());

            if (rp.getPropertyForm() != null) {
                caseProperty.setForm(rp.getPropertyForm());
            } else {
                caseProperty.setForm(PROPERTY_FORM_STRING);
            }

            map.put(caseProperty.getType(), caseProperty);
        }
    }

    /**
     * Action values have no form of their own, so each one is sent with form "string".
     */
    private void populatePropertiesFromAction(Map<String, Property> map, List<AssessmentActionValue> actionValues) {
        for (AssessmentActionValue value : actionValues) {
            Property caseProperty = new Property();
            caseProperty.setType(value.getType());
            caseProperty.setValue(value.getValue());
            caseProperty.setForm(PROPERTY_FORM_STRING);

            map.put(caseProperty.getType(), caseProperty);
        }
    }

    /**
     * Replaces each ${name} with the value of the first result property of that type. Unknown
     * names stay as written, and an unclosed "${" leaves the rest of the text unchanged. Example:
     * with acct=42, "Case ${acct} ${zz} ${x" becomes "Case 42 ${zz} ${x".
     */
    private String format(String text, List<ResultProperty> properties) {
        // With no properties, or no "${" in the text, nothing can be substituted, so the text is
        // returned as it is.
        if (properties.size() == 0)
            return text;
        if (text.indexOf("${", 0) == -1)
            return text;

        int start = 0;
        int startParm = 0;
        int endParm = 0;
        // The extra 50 characters are only a capacity hint for replacement values longer than
        // their placeholders.
        StringBuilder outBuf = new StringBuilder(text.length() + 50);
        do {
            startParm = text.indexOf("${", start);
            if (startParm == -1) {
                // Append remainder of string
                outBuf.append(text.substring(start));
                break;
            }

            // Finds the first '}' after the opening "${". With a nested "${a${b}", the name
            // becomes "a${b".
            endParm = text.indexOf('}', startParm);
            if (endParm == -1) {
                // ill formed parameter name - just append remainder of string
                outBuf.append(text.substring(start));
                break;
            }
            // Append up to start of parameter name
            outBuf.append(text.substring(start, startParm));

            // Set up for next go around
            start = endParm + 1;

            // Extract parm name and append replacement value...if not found, then restore parm name
            String pName = text.substring(startParm + 2, endParm);
            // After this check, scanning resumes just past the closing brace whether or not the
            // name matched.
            boolean foundIt = false;
            // The first property of a matching type wins; later duplicates are ignored here.
            for (ResultProperty rp : properties) {
                if (pName.equals(rp.getPropertyType())) {
                    foundIt = true;
                    outBuf.append(rp.getPropertyValue());
                    break;
                }
            }
            // Restore parm name
            if (!foundIt)
                outBuf.append(text.substring(startParm, endParm + 1));

        } while (true); // Break sets out of loop

        // Text after the last placeholder was appended when the loop found no further "${".
        return outBuf.toString();
    }

    /**
     * Get the value for the specified key from the provided list of assessment action values<br>
     * and remove the key/value set from the list.<br>
     * 
     * @param values
     * @param propertyName
     * @param defaultValue
     * @return the matching value, or defaultValue if none matches
     */
    private String getValue(List<AssessmentActionValue> values, String propertyName, String defaultValue) {
        // Only the first entry with a matching type is returned and removed; any later duplicates
        // stay in the list and are later copied as case properties.
        logger.entering(CLS, "getValue", propertyName);

        String retVal = defaultValue;
        for (Iterator<AssessmentActionValue> iter = values.iterator(); iter.hasNext();) {
            AssessmentActionValue _obj = iter.next();

            // The call is made on propertyName, so an entry with a null type simply does not
            // match.
            if (propertyName.equals(_obj.getType())) {
                iter.remove();
                retVal = _obj.getValue();
                break;
            }
        }

        logger.exiting(CLS, "getValue", retVal);
        return retVal;
    }

    /**
     * Get the value for the specified key from the provided list of result properties<br>
     * and remove the key/value set from the list.<br>
     * 
     * @param values
     * @param propertyName
     * @return the matching value, or null if none matches
     */
    private String getValue(List<ResultProperty> values, String propertyName) {
        // Works like the overload above, but on result properties and with null as the fallback.
        logger.entering(CLS, "getValue", propertyName);

        String retVal = null;
        for (Iterator<ResultProperty> iter = values.iterator(); iter.hasNext();) {
            ResultProperty _obj = iter.next();

            if (propertyName.equals(_obj.getPropertyType())) {
                // Removing the match keeps it out of the later copy of result properties into the
                // case property map.
                iter.remove();
                retVal = _obj.getPropertyValue();
                break;
            }
        }

        logger.exiting(CLS, "getValue", retVal);
        return retVal;
    }
}
