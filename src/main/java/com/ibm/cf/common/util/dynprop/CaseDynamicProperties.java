package com.ibm.cf.common.util.dynprop;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.casemgmt.api.Case;
import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.RESTClient;
import com.ibm.cf.common.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Creates or replaces case dynamic properties over REST. It never deletes one, and properties not
 * named in a call are left as they are.
 */
public class CaseDynamicProperties {
	
	public static final String COPYRIGHT = 
			"\n\nLicensed Materials - Property of Acme\n\n" +
					"PID 5725-P56\n\n" +
					"(C) Copyright Acme Corp. 2013, 2015  All Rights Reserved\n\n" +
					"US Government Users Restricted Rights - Use, duplication or\n" +
					"disclosure restricted by GSA ADP Schedule Contract with\n" +
					"Acme Corp.\n\n";
	
	private static final String CLS = CaseDynamicProperties.class.getName();
	private static  CFMLogger logger = CFMLogger.getLogger(CaseDynamicProperties.class.getPackage().getName());

	
	// IIM REST URL Context Root and dynamic properties request
	private final static  String	 IIM_DYNPROP_REQUEST = 
			"CFCaseMgmtRest/rest/v1/" +
					"dynamicproperties/";

    // Public service properties
    public static String PROP_OS = "targetOS";  		       // Case Object Store Name
    public static String PROP_IIM_URL = "CF.ICM.IIM.REST.URL";  // IIM REST URL  ( http://host:port/CFCaseMgmtRest/rest/v1 )
    public static String PROP_IIM_ALIAS = "CF.ICM.IIM.REST.J2CAlias"; // IIM REST J2C Alias
    
    // internal properties for JUNIT testing only
    public static String PROP_IIM_USER  = "junit.case.user"; // IIM REST Userid
    public static String PROP_IIM_PW    = "junit.case.pw";   // IIM REST Password
    
	//------------------------------------------------------------------------------
	//                  Utility api to manage dynamic properties
	//
	// This utility can be used to perform create/replace functions only for Case dynamic properties
	//------------------------------------------------------------------------------
	
	// Get the dynamic property POJO with the given property name 
	private static DynamicPropertyPOJO getExistingProp(String pn, GetDynamicPropertiesPOJO dps) {
		
		// no existing properties found
		if((pn == null) || (dps == null) || (dps.getDynamicPropertyObjectList() == null) 
				|| (dps.getDynamicPropertyObjectList().length == 0)) {
			return null;
		}
			
		// find existing property
		for(DynamicPropertyPOJO existingDP : dps.getDynamicPropertyObjectList()) {
			// Exact, case-sensitive match. If two entries share a name, the first one in the list
			// wins.
			if(pn.equals(existingDP.getPropertyName()) ) {
				return existingDP;
			}
		}
		
		// A null result makes the caller create the property instead of replacing it.
		return null;		
	}
	
	
	/**
	 * Add dynamic properties to a case (create a new property or update the value of existing property)
	 * @param caseObject The Case object to which dynamic properties must be associated
	 * @param propertyNames  List of dynamic property names that should be associated with a case
	 * @param mapU The map of dynamic property values keyed by property name
	 * @param mapS The map of service properties, required for case dynamic properties access credentials, case object store and others
	 */
	public static void addDynamicProperties(Case caseObject, List<String> propertyNames, Map<String, String> mapU, Map<String, String> mapS) throws CFException{
		
		if( logger.isLoggable(Level.FINER) ) {
			
			String caseInfo = "Null";
			
			if(caseObject != null) {
				caseInfo = caseObject.getId() + "," + caseObject.getIdentifier();  // guid and identifier
			}
			
			logger.entering(CLS, "addDynamicProperties", "Case:" + caseInfo + ", " +
					"dynamicProps="    + StringUtils.toString( propertyNames ) + ", " +
					"caseProps="       + StringUtils.toString( mapU ) + ", " +
					"sysProps="        + StringUtils.toString( mapS ) );
		}
		
		// nothing to do if the case, the requested property names,
		// the property values or the service properties are missing
		if( (caseObject == null) || (propertyNames == null) || propertyNames.isEmpty() ||
				(mapU == null) || mapU.isEmpty() || (mapS == null) || mapS.isEmpty() ){
			logger.exiting(CLS, "addDynamicProperties", "Nothing to do ..Missing input!");
		    return;
		}
		
		// get case object id
		try {
			
			// The case GUID is used both to read the existing properties and as the path for any
			// new ones.
			String cgi = caseObject.getId().toString();
			
			// get the current set of case dynamic properties
			GetDynamicPropertiesPOJO dps = getDynamicPropertiesForCase( cgi, mapS );
			
			// iterate through the list of property names
			for(String pn : propertyNames) {
				
				// get existing case property of this name
				DynamicPropertyPOJO existingDP = getExistingProp(pn, dps);
				
				// get value of this property
				String pv = mapU.get(pn);
				
				// if existing property is found, update its value
				if(existingDP != null) {
					// pv is null when mapU has no entry for pn, and it is still sent. A failing
					// PUT or POST throws, so the remaining names are not processed.
					putDynamicProperty( existingDP, pv, mapS);
					
			   // create new property
				} else {
					// This also runs for every name when the GET returned null, for example when
					// targetOS or the URL is missing.
					postDynamicProperty(cgi, pn, pv, mapS);
				}
			}		

		} catch ( JsonProcessingException e ) {
			CFException cfe = new CFException( CFReason.JSON_ERROR, 
					new String[] { e.getLocalizedMessage() }, e );
			cfe.log(logger, Level.SEVERE, CLS, "addDynamicProperties");
			throw cfe;
		}
	
		logger.exiting(CLS, "addDynamicProperties");
	}
	
	
	// construct the REST client from the current service properties
	private static RESTClient getRESTClient ( Map<String, String> mapS ) {
		
		// get service properties
		String iimURL      = mapS.get(PROP_IIM_URL);                        // REQUIRED
		
		// The alias may be null, and it is passed on as is.
		String iimAlias = mapS.get(PROP_IIM_ALIAS);
		
	    String iimUser = mapS.get(PROP_IIM_USER);       // may not be set
		
		String iimPW   = mapS.get(PROP_IIM_PW);         // may not be set
		
		// Without a URL, every caller skips its request without raising an error.
		if(iimURL == null) {
			return null;
		}

		// construct the valid URL (ending with /)
		String rootURL;
		
		iimURL = iimURL.trim();
		
		if(!iimURL.endsWith("/")) {
			rootURL = iimURL + "/";
		} else {
			rootURL = iimURL;
		}

		// create REST client
        RESTClient rc = new RESTClient( rootURL, iimAlias);  // alias may be null
		
		// enable preemptive authentication
  		rc.usePreemptiveAuthentication();
		
		// set credentials for internal case dynamic properties testing only
		 if( mapS.get("junit") != null){
        	  // Credentials are set only when a "junit" key is present, whatever its value.
        	  // Otherwise user and pw are read but never used.
        	  rc.setCredentials(iimUser, iimPW);
		 }
	
		return rc;
	}
	
	// Utility to replace a dynamic property
	// The value of a property is replaced with new input parameter value
	public static void putDynamicProperty( DynamicPropertyPOJO existingProp, String pv, Map<String, String> mapS) throws JsonProcessingException,
	        CFException 
	{

		if( logger.isLoggable(Level.FINER) ) {
			logger.entering(CLS, "putDynamicProperty", 
					new Object[] {existingProp == null ? "null" : existingProp.getPropertyName(), pv});
		}

		RESTClient rc =null;
		try{
		
		// get Object Store 
		String os = mapS.get(PROP_OS);         // required
		
		// Without a target object store or an existing property, nothing is sent.
		if( os == null || existingProp ==null){
			
			return;
		}
		// get the java REST client
		 rc = getRESTClient (mapS  );
		
		if(rc == null) {
			return ;
		}

		// construct URL
		String url = IIM_DYNPROP_REQUEST + 
				URLEncoder.encode(existingProp.getDynamicPropertyObjectId(), "UTF-8")  + "?TargetObjectStore=" + URLEncoder.encode( os, "UTF-8" );
		
		// construct JSON to replace the property value
		existingProp.setPropertyValue(pv);
		String json = null;
		// The caller's POJO is changed in place before it is serialized. UpdateView writes name,
		// description, value and UniqueSequenceNumber, but not the object id, which travels only
		// in the URL.
		json = new ObjectMapper().writerWithView(DynamicPropertyPOJOViews.UpdateView.class).writeValueAsString( existingProp );
		
		// debug
		if( logger.isLoggable(Level.FINEST) ) {
			logger.logp(Level.FINEST, CLS, "putDynamicProperty", 
					"PUT " + rc + url + ", targetOS=" + os + ", json=" + json);
		}
		
		// PUT (replace) single dynamic property
		rc.issueRESTPut(url, json, null);
		
		
	} catch ( Exception e){
       // Encoding, JSON and REST failures end here. They are logged and passed on to the caller.
       logger.throwing( CLS, "putDynamicProperty", e);
       throw e instanceof CFException ? (CFException) e : new CFException(CFReason.UNKNOWN_ERROR, new Object[] { e.getLocalizedMessage() }, e);
	}
		
		logger.exiting(CLS, "putDynamicProperty");
	}
	
	
	
	// Utility to add a new dynamic property to a case
	public static void postDynamicProperty(String caseId, String propName, String pv, Map<String, String> mapS) throws JsonProcessingException,
	        CFException 
	{
		if( logger.isLoggable(Level.FINER) ) {
			logger.entering(CLS, "postDynamicProperty", new Object[] {caseId, propName, pv});
		}
		
		RESTClient rc = null ;
		// get Object Store 
		String os = mapS.get(PROP_OS);  
		try{
		// With no target object store or case id, the method returns without a request.
		if( os == null || caseId ==null){
			return;
		}
		// get the java REST client
		 rc = getRESTClient (mapS  );
		
		if(rc == null) {
			return ;
		}
		
		// construct URL
		String url = IIM_DYNPROP_REQUEST + 
				URLEncoder.encode(caseId, "UTF-8")  + "?TargetObjectStore=" + URLEncoder.encode( os, "UTF-8" );
		
		// construct JSON for the new property
		DynamicPropertyPOJO newDP = new DynamicPropertyPOJO();
		newDP.setPropertyName( propName );
		newDP.setPropertyValue( pv );
		// An empty string rather than null is sent as the description.
		newDP.setPropertyDescription("");
		
		// get JSON
		
		String json = null;
			// CreateView writes only name, description and value. No sequence number is sent for a
			// new property.
			json = new ObjectMapper().writerWithView(DynamicPropertyPOJOViews.CreateView.class).writeValueAsString( newDP );
			
		// debug
		if( logger.isLoggable(Level.FINEST) ) {
			logger.logp(Level.FINEST, CLS, "postDynamicProperty", 
					"POST " + rc + url + ", targetOS=" + os + ", json=" + json);
		}
		
		// POST new dynamic property
		rc.issueRESTPost( url, json, null );
		
		} catch (Exception e){
		       logger.throwing( CLS, "postDynamicProperty", e);
		       throw e instanceof CFException ? (CFException) e : new CFException(CFReason.UNKNOWN_ERROR, new Object[] { e.getLocalizedMessage() }, e);
		}
		
		logger.exiting( CLS, "postDynamicProperty" );
	}
	
	
	/**
	 * Returns null when targetOS, caseId or the REST URL is missing. Callers treat null as "no
	 * existing properties".
	 */
	public static GetDynamicPropertiesPOJO getDynamicPropertiesForCase( String caseId , Map<String, String> mapS) throws CFException {
		if( logger.isLoggable(Level.FINER) ) {
			logger.entering(CLS, "getDynamicPropertiesForCase", new Object[] {caseId});
		}
		

		// get Object Store 
		RESTClient rc =null;
		GetDynamicPropertiesPOJO ret= null;
		String os = mapS.get(PROP_OS);  

		if( os == null || caseId ==null){
		
			logger.exiting(CLS, "getDynamicPropertiesForCase", ret);
			return ret;
		}
		// get the java REST client
		 rc = getRESTClient (mapS  );
		
		if(rc == null) {
	
			logger.exiting(CLS, "getDynamicPropertiesForCase", ret);
			return ret;
		}
		// construct URL
		try{
		// URLEncoder uses form encoding, so a store named "My OS" is sent as "My+OS".
		String url = IIM_DYNPROP_REQUEST + 
				URLEncoder.encode(caseId, "UTF-8")  +  "?TargetObjectStore=" + URLEncoder.encode( os, "UTF-8" );
		
		// debug
		if( logger.isLoggable(Level.FINEST) ) {
			logger.logp(Level.FINEST, CLS, "getDynamicPropertiesForCase", 
					"GET " + rc + url + ", targetOS=" + os);
		}
		
		// GET all case dynamic properties
		
			return (GetDynamicPropertiesPOJO)rc.issueRESTGet(url, null, GetDynamicPropertiesPOJO.class);
		
		
		
		}catch(UnsupportedEncodingException e){
			// encoding failure: no properties are returned
		}	
		logger.exiting(CLS, "getDynamicPropertiesForCase", ret);
		return ret;
		
		
	}
}
