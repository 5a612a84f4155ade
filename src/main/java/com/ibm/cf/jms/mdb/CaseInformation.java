/*
 * Sorts the properties of a CaseDetails into three collections, skipping any entry whose type,
 * value or form is missing or blank: document references, checklists, and a map from type to value
 * for everything else. The constructor then adds the case name and the case description to that
 * map, each under a property name read from configuration. When a solution prefix is configured,
 * it removes the prefixed or unprefixed twin of that name so only one key remains. The getters
 * hand out the live collections, and toString prints all three.
 */
package com.ibm.cf.jms.mdb;

import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.casemgr.util.CFProperties;
import com.ibm.cf.common.message.Property;
import com.ibm.cf.node.caseMessage.CaseDetails;
import com.ibm.cf.node.caseMessage.internal.CaseDocumentRef;
import com.ibm.cf.node.caseMessage.internal.Checklist;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CaseInformation {
    public static final String COPYRIGHT = "\n" + //
            "\n" + //
            "Licensed Materials - Property of Examplesoft\n" + //
            "\n" + //
            "PID 5725-P56\n" + //
            "\n" + //
            "(C) Copyright Examplesoft Inc. 2013, 2015  All Rights Reserved\n" + //
            "\n" + //
            "US Government Users Restricted Rights - Use, duplication or\n" + //
            "disclosure restricted by GSA ADP Schedule Contract with\n" + //
            "Examplesoft Inc.\n" + //
            "\n";

    // Fully qualified names of the class
    private final static String CLS = CaseInformation.class.getName();

    // Logger instance
    private static CFMLogger logger = CFMLogger.getLogger(//
            CaseInformation.class.getPackage().getName());

    /*
     * Case data collected from the case details.
     */
    private Map<String, String> caseProperties;
    private List<CaseDocumentRef> caseDocumentRefs;
    private List<Checklist> checkLists;

    /**
     * Each property goes to exactly one collection, chosen by its trimmed form. If the same type
     * appears twice among the plain properties, the later value replaces the earlier one in the
     * map.
     */
    CaseInformation(CaseDetails caseDetails) throws CFException {
        logger.entering(CLS, "<constructor>", caseDetails);

        caseProperties = new HashMap<String, String>();
        caseDocumentRefs = new ArrayList<CaseDocumentRef>();
        checkLists = new ArrayList<Checklist>();

        List<Property> caseProperties = caseDetails.getCaseProperties();
        for (Property property : caseProperties) {
            String propType = property.getType();
            String propValue = property.getValue();
            String propForm = property.getForm();
            // A property is dropped if any one of the three fields is null or only whitespace, so
            // a partly filled property never reaches any collection.
            if (propType == null || propValue == null || propForm == null
                    || propType.trim().isEmpty() || propValue.trim().isEmpty()
                    || propForm.trim().isEmpty())
                continue;

            propType = propType.trim();
            propValue = propValue.trim();
            propForm = propForm.trim();
            // The form match is exact and case-sensitive after trimming. For example, form "FORM1"
            // with type "subform1~AnnualIncome" and value "10000" becomes the map entry
            // subform1~AnnualIncome=10000.
            if (propForm.equals("CaseDocument")) {
                CaseDocumentRef caseDocumentRef = CaseUtils
                        .getCaseDocumentRefFromString(propValue);
                this.caseDocumentRefs.add(caseDocumentRef);
            } else if (propForm.equals("CheckList")) {
                Checklist checkList = CaseUtils.getChecklistFromString(propValue);
                this.checkLists.add(checkList);
            } else {
                this.caseProperties.put(propType, propValue);
            }
        }

        // retrieve CF Prop parameters and cleanup Case Properties
        String PROP_SOLUTION_PREFIX = CaseUtils//
                .getCFProp(CFProperties.CFProp.SOLUTION_PREFIX.getPropName());
        // An empty prefix turns off the twin removal below. A configured prefix " ABC " becomes
        // "ABC_".
        String SOLUTION_PREFIX = "";
        if (PROP_SOLUTION_PREFIX != null
                && !PROP_SOLUTION_PREFIX.trim().isEmpty()) {
            SOLUTION_PREFIX = PROP_SOLUTION_PREFIX.trim() + "_";
        }

        String PROP_CASE_NAME_PROP = CaseUtils
                .getCFProp(CFProperties.CFProp.CASE_NAME_PROP.getPropName());
        String propCaseName = caseDetails.getCaseName();
        if (PROP_CASE_NAME_PROP != null && propCaseName != null
                && !PROP_CASE_NAME_PROP.trim().isEmpty()
                && !propCaseName.trim().isEmpty()) {
            String propertyName = PROP_CASE_NAME_PROP.trim();
            String propertyValue = propCaseName.trim();
            // The put comes before the removals, so it overwrites any case property that already
            // has this exact name.
            this.caseProperties.put(propertyName, propertyValue);
            if (!SOLUTION_PREFIX.isEmpty()) {
                // With prefix "ABC_", a configured name "ABC_CaseName" removes the key "CaseName",
                // and a configured name "CaseName" removes the key "ABC_CaseName". The name just
                // stored is kept in both cases.
                if (propertyName.startsWith(SOLUTION_PREFIX)) {
                    String tmp = propertyName.substring(SOLUTION_PREFIX
                            .length());
                    this.caseProperties.remove(tmp);
                } else {
                    String tmp = SOLUTION_PREFIX + propertyName;
                    this.caseProperties.remove(tmp);
                }
            }
        }

        String PROP_CASE_DESC_PROP = CaseUtils
                .getCFProp(CFProperties.CFProp.CASE_DESC_PROP.getPropName());
        String propCaseDesc = caseDetails.getCaseDescription();
        // The same steps as for the case name, applied to the description. They run afterwards, so
        // if both configured names are equal the description value wins.
        if (PROP_CASE_DESC_PROP != null && propCaseDesc != null
                && !PROP_CASE_DESC_PROP.trim().isEmpty()
                && !propCaseDesc.trim().isEmpty()) {
            String propertyName = PROP_CASE_DESC_PROP.trim();
            String propertyValue = propCaseDesc.trim();
            this.caseProperties.put(propertyName, propertyValue);
            if (!SOLUTION_PREFIX.isEmpty()) {
                if (propertyName.startsWith(SOLUTION_PREFIX)) {
                    String tmp = propertyName.substring(SOLUTION_PREFIX
                            .length());
                    this.caseProperties.remove(tmp);
                } else {
                    String tmp = SOLUTION_PREFIX + propertyName;
                    this.caseProperties.remove(tmp);
                }
            }
        }

        logger.exiting(CLS, "<constructor>", this);
    }

    /**
     * Returns the internal map itself, so changes a caller makes are visible through this object
     * and its toString.
     */
    public Map<String, String> getProperties() {
        return this.caseProperties;
    }

    public List<CaseDocumentRef> getCaseDocumentRefs() {
        return this.caseDocumentRefs;
    }

    public List<Checklist> getCaseCheckLists() {
        return this.checkLists;
    }

    @Override
    public String toString() {
        StringBuilder retVal = new StringBuilder();
        retVal.append("Case Properties Map: [").append(this.caseProperties)
                .append("]");
        retVal.append(", Case Document References: [")
                .append(this.caseDocumentRefs).append("]");
        retVal.append(", Check List: [").append(this.checkLists).append("]");
        return retVal.toString();
    }

}
