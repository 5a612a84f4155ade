/*
 * Defines the fixed names and values for Counter Fraud industry use case metadata: a folder name,
 * a metadata version, a document class symbolic name, six property symbolic names, a choice list
 * name, deploy status strings, a MIME type and string length limits. Two enums, one for the
 * document class and one for the property templates, pair each symbolic name with a localization
 * key and default text for its display name and description. PT_INFO can also be searched by
 * symbolic name, so a property symbolic name read at run time can be mapped back to its
 * localization data.
 */
package com.ibm.cf.filenet.p8.util;

public class CFMetadataConstants {
    public final static String copyrights = "Licensed Materials -- Property of Example Corp.\n(c) Copyright Example Corp. 2014\nUS Government Users Restricted Rights -Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    // the folder containing content packs
    public static final String CF_CONTENTPACK_FOLDER = "IBM Counter Fraud Content Packs";

    // version of the CFM metadata
    public static final int CF_METADATA_VERSION = 3;
    
    // metadata category name
    public static final String CF_METADATA_CATEGORY = "IBM Counter Fraud Management";

    // document type
    public static final String CF_DOCTYPE_INDUSTRY_USE_CASE = "IBM_Counter_Fraud_IndustryUseCase";

    // property symbolic names
    public static final String CF_PROPTYPE_VERSION = "CF_IUC_Version";
    /**
     * Each property symbolic name below is used as the first argument of exactly one PT_INFO
     * constant, so getPTInfo finds an entry for all six.
     */
    public static final String CF_PROPTYPE_DEPLOY_STATUS = "CF_IUC_DeployStatus";
    public static final String CF_PROPTYPE_DEPLOY_RESULTS = "CF_IUC_DeployResults";
    public static final String CF_PROPTYPE_DEPLOY_USER = "CF_IUC_DeployUser";
    /**
     * The stored symbolic name ends in DeployTime even though the constant says TIMESTAMP;
     * matching uses the string value, not the constant name.
     */
    public static final String CF_PROPTYPE_DEPLOY_TIMESTAMP = "CF_IUC_DeployTime";
    public static final String CF_PROPTYPE_AUTODEPLOY_LIST = "CF_IUC_AutodeployList";
    
    // Choice list
    public static final String CF_CHOICELIST_DEPLOY_STATUS = "CF_IUC Deploy Status";
    
    // property values
    /**
     * New IUC deployment object
     */
    public static final String PROP_DEPLOY_STATUS_NEW = "New";
    /**
     * In-progress deployment of  an IUC
     */
    public static final String PROP_DEPLOY_STATUS_DEPLOYING = "Deployment in-progress";
    /**
     * Successful deployment of an IUC
     */
    public static final String PROP_DEPLOY_STATUS_DEPLOYED = "Deployment successful";
    /**
     * Newly registered IUC with no newly registered autodeployable
     */
    public static final String PROP_DEPLOY_STATUS_NO_AUTODEPLOYABLE = "No autodeployable";
    /**
     * Deployment failed
     */
    public static final String PROP_DEPLOY_STATUS_FAILEDDEPLOY = "Deployment failed";
    /**
     * Registration failed
     */
    public static final String PROP_DEPLOY_STATUS_FAILED_REGISTER = "Registration failed";

    // CF IUC mime type
    public static final String CF_MIMETYPE_INDUSTRY_USE_CASE = "application/cf-iuc-archive";
    
    // max length for strings
    public static final int PROP_LENGTH_CF_DEPLOY_USER = 128;
    /**
     * Length limits only; nothing in this class checks or trims values against them.
     */
    public static final int PROP_LENGTH_CF_DEPLOY_RESULTS = 1024;
    public static final int PROP_LENGTH_CF_VERSION = 16;
  
    /**
     * Document types information.
     * 
     */
    public enum DT_INFO
    {
        /**
         * Reusing CF_DOCTYPE_INDUSTRY_USE_CASE keeps this entry's symbolic name equal to the
         * standalone constant, so changing one changes both.
         */
        DT_CF_INDUSTRY_USECASE (CF_DOCTYPE_INDUSTRY_USE_CASE, 
                "CF_IUC_docclass_displayName",
                "Counter Fraud Industry UseCase documents",
                "CF_IUC_docclass_description",
                "The IBM Counter Fraud Industry UseCase document type");
        
        /**
         * Each entry holds its symbolic name plus two key and text pairs: one for the display name
         * and one for the description.
         */
        private final String symName;
        private final String name_key;
        private final String name_value;
        private final String desc_key;
        private final String desc_value;

        /**
         * Argument order is symbolic name, name key, name text, description key, description text;
         * since all five are Strings, swapping two compiles but makes the getters return the wrong
         * values.
         */
        private DT_INFO (String SymName, String name_key, String name_value, String desc_key, String desc_value) {
            this.symName = SymName;
            this.name_key = name_key;
            this.name_value = name_value;
            this.desc_key = desc_key;
            this.desc_value = desc_value;
        }
        
        public String getSymbolicName() {
            return this.symName; };
        public String getNameKey() {
            return this.name_key; };
        public String getNameValue() {
            return this.name_value; };
        public String getDescKey() {
            return this.desc_key; };
        public String getDescValue() {
            return this.desc_value; };
    };

    /**
     * Property templates information.
     */
    public enum PT_INFO
    {
        /**
         * The first argument of each entry is the symbolic name that getPTInfo compares against;
         * declaration order sets the order of values() and so the search order.
         */
        PT_AUTODEPLOY_LIST( CF_PROPTYPE_AUTODEPLOY_LIST,
                "CF_IUC_Autodeploy_List_displayName",
                "CF IUC Autodeploy List",
                "CF_IUC_Autodeploy_List_description",
                "The list of the autodeploy assets"),

        PT_DEPLOY_RESULTS (CF_PROPTYPE_DEPLOY_RESULTS,
                "CF_IUC_Deploy_Results_displayName",
                "CF IUC Deploy Results",
                "CF_IUC_Deploy_Results_description",
                "The deployment results the industry use case"),

        PT_DEPLOY_STATUS (CF_PROPTYPE_DEPLOY_STATUS,
                "CF_IUC_Deploy_Status_displayName",
                "CF IUC Deploy Status",
                "CF_IUC_Deploy_Status_description",
                "The deploy status of the industry use case"),

        PT_DEPLOY_TIMESTAMP (CF_PROPTYPE_DEPLOY_TIMESTAMP, 
                "CF_IUC_DeployTimestamp_displayName",
                "CF IUC Deploy timestamp",
                "CF_IUC_DeployTimestamp_description",
                "Timestamp when the industry use case is deployed."),

        PT_DEPLOY_USER (CF_PROPTYPE_DEPLOY_USER,
                "CF_IUC_Deploy_User_displayName",
                "CF IUC Deploy User",
                "CF_IUC_Deploy_User_description",
                "User deploy the Industry UseCase"),

        PT_VERSION (CF_PROPTYPE_VERSION, 
                "CF_IUC_Version_displayName",
                "CF IUC Version",
                "CF_IUC_Version_description",
                "Version for the Counter Fraud industry use case");


        private final String symName;
        private final String name_key;
        private final String name_value;
        private final String desc_key;
        private final String desc_value;

        private PT_INFO (String SymName, String name_key, String name_value, String desc_key, String desc_value) {
            this.symName = SymName;
            this.name_key = name_key;
            this.name_value = name_value;
            this.desc_key = desc_key;
            this.desc_value = desc_value;
        }
        
        public String getSymbolicName() {
            return this.symName; };
        public String getNameKey() {
            return this.name_key; };
        public String getNameValue() {
            return this.name_value; };
        public String getDescKey() {
            return this.desc_key; };
        public String getDescValue() {
            return this.desc_value; };
        /**
         * Does a linear scan over values() with an exact, case-sensitive equals, returning the
         * first match. For example, "CF_IUC_DeployTime" gives PT_DEPLOY_TIMESTAMP, while
         * "cf_iuc_deploytime" or a null argument finds nothing, because symName.equals(null) is
         * false.
         */
        public static PT_INFO getPTInfo(String SymName) {
            for (PT_INFO pt_info: PT_INFO.values()) {
                if (pt_info.symName.equals(SymName))
                        return pt_info;
            }
            // Reached for any name not in the enum, such as a property template of another
            // application, so callers must check for null and skip the entry.
            return null;
        }
    };
}
