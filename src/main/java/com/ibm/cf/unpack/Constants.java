/*
 * Holds fixed file names and default values used when generating deployment metadata, plus a
 * status enum that converts between constants and stored strings. IUC_CONTEXT_SAMPLE is a single
 * shared FraudAssessmentContext that the static block fills in once at class load, so every caller
 * receives the same mutable object.
 */
package com.ibm.cf.unpack;

import com.ibm.cf.iuc.schema.FraudAssessmentContext;

public class Constants
{
    static public String copyrights = "Licensed Materials -- Property of Sample Vendor\n(c) Copyright Sample Vendor 2014\nUS Government Users Restricted Rights -Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";

    public static final String CP_XML_FILENAME = "cfm_cp.xml";
    public static final String IUC_XML_FILENAME = "cfm15_industryuc.xml";
    public static final String IUC_FIXTAG_SAMPLE = "IBM_Counter-Fraud_Management_1.5_ContentPack_XXX_1.0.fxtag";
    public static final String IUC_SWTAG_SAMPLE = "IBM_Counter-Fraud_Management-1.5.0.x.swtag";


    public static final String IUC_NAME_SAMPLE = "auto generated name";
    public static final String IUC_DESCRIPTION_SAMPLE = "auto generated description";
    public static final String IUC_ANNOTATION_SAMPLE = "@iuc-tag@";
    public static final Boolean IUC_AUTODEPLOY_SAMPLE = Boolean.TRUE;
    public static final Boolean IUC_FAILONERROR_SAMPLE = Boolean.TRUE;
    public static final String IUC_SYSREF_SAMPLE = "Queue_Placeholder";
    public static final FraudAssessmentContext IUC_CONTEXT_SAMPLE = new FraudAssessmentContext();

    /**
     * Runs after the field initializers above it, so IUC_CONTEXT_SAMPLE already exists when its
     * setters are called.
     */
    static
    {
        IUC_CONTEXT_SAMPLE.setType("Context_Placeholder");
        IUC_CONTEXT_SAMPLE.setName("context:auto generated name");
        IUC_CONTEXT_SAMPLE.setDescription("context:auto generated description");
    }

    public enum DeployStatus
    {
        /**
         * Each constant carries a string value; all but NO_AUTODEPLOYABLE use their own name as
         * that value.
         */
        STARTED("STARTED"), DEPLOYED_OK("DEPLOYED_OK"), DEPLOYED_FAILED("DEPLOYED_FAILED"), NO_AUTODEPLOYABLE("No_AUTODEPLOYABLE"),
        FAILED_REGISTER("FAILED_REGISTER"),
        FAILED_UPDATING_DEPLOY_STATUS("FAILED_UPDATING_DEPLOY_STATUS");
        private final String value;

        DeployStatus(String v)
        {
            value = v;
        }

        public String value()
        {
            return value;
        }

        /**
         * Scans every constant and compares the stored value, not the enum name, so
         * NO_AUTODEPLOYABLE matches only "No_AUTODEPLOYABLE"; fromValue("NO_AUTODEPLOYABLE") or
         * fromValue(null) throws IllegalArgumentException.
         */
        public static DeployStatus fromValue(String v)
        {
            for (DeployStatus c : DeployStatus.values())
            {
                if (c.value.equals(v))
                {
                    return c;
                }
            }
            throw new IllegalArgumentException(v);
        }

    }

}
