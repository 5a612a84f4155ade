package com.ibm.cf.jms.mdb;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.filenet.api.collection.PropertyDescriptionList;
import com.filenet.api.meta.PropertyDescription;
import com.ibm.casemgmt.api.Case;
import com.ibm.casemgmt.api.CaseType;
import com.ibm.casemgmt.api.DeployedSolution;
import com.ibm.casemgmt.api.DocumentType;
import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.casemgr.util.CFProperties.CFProp;
import com.ibm.cf.casemgr.util.CFSolutionContext;
import com.ibm.cf.casemgr.util.CaseMgrUtils;
import com.ibm.cf.common.util.StringUtils;
import com.ibm.cf.dao.config.SystemPropertyDAO;
import com.ibm.cf.dao.config.pojo.SystemPropertyPOJO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.node.caseMessage.CaseDetails;
import com.ibm.cf.node.caseMessage.internal.CaseDocumentRef;
import com.ibm.cf.node.caseMessage.internal.Checklist;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.stream.StreamSource;

/**
 * Static utility class to perform various required processing.
 */
public class CaseUtils {

	public static final String COPYRIGHT = "\n" +
			"\n" +
			"Licensed Materials - Property of Example Corp\n" +
			"\n" +
			"PID 5725-P56\n" +
			"\n" +
			"(C) Copyright Example Corp. 2013, 2015  All Rights Reserved\n" +
			"\n" +
			"US Government Users Restricted Rights - Use, duplication or\n" +
			"disclosure restricted by GSA ADP Schedule Contract with\n" +
			"Example Corp.\n" +
			"\n";

	/**
	 * Provides access to classname for logging
	 */
	private static final String CLS = CaseUtils.class.getName();
	
	/**
	 * Logger for this class.
	 */
	private static CFMLogger logger = CFMLogger.getLogger(CLS);
	
	/**
	 * Caches the JAXBContext so that it a new one does not need to be allocated each
	 * time an unmarshaller is run.  The context is assumed to be thread-safe while
	 * the unmarshaller is not.
	 */
	protected static JAXBContext jaxbCaseMsgContext = null;
	static {
		try {
			// On failure this is only logged and the context stays null, so the parse methods
			// cannot create unmarshallers.
			jaxbCaseMsgContext = JAXBContext.newInstance("com.ibm.cf.node.caseMessage");
		} catch (JAXBException e) {
			new CFException(CFReason.JAXB_CONTEXT_FAIL, new String[]{}, e)
					.log(logger, Level.WARNING, CLS, "static initializer");
		}
	}
	
	/**
	 * Timeout value for the CF_PROPS. Set when the CF_PROPS is reloaded.
	 */
	private static final long CF_PROPS_CACHE_TIMEOUT = 60 * 1000;
	
	/**
	 * Last time the CF_PROPS was reloaded
	 */
	private static volatile long CF_PROPS_CACHE_LASTCHECKED = 0;
	
	/**
	 * Lock obj for the CF_PROPS cache synchronization
	 */
	private static final Object CF_PROPS_CACHE_LOCK = new Object();
	
	/**
	 * Cached values for the Case Federation properties 
	 */
	private static  Map<String,String> CF_PROPS = new ConcurrentHashMap<String,String>(30);
	
	/**
	 * Used to retrieve a cached value for a given CF_PROPS property.
	 * 
	 * @param key the name of the property
	 * 
	 * @return the value or null if not found
	 */
	public static String getCFProp(String key) {
		Object value = getCF_PROPS().get(key);
		
		return (value == null) ? null : value.toString();
	}
	
	/**
	 * Used to retrieve a cached value for a given CF_PROPS property.
	 * 
	 * @param key the name of the property
	 * @param defaultVal the value returned if the property is not found
	 * 
	 * @return the value or defaultVal if not found
	 */
	public static int getCFProp(String key, int defaultVal) {
		String value = getCF_PROPS().get(key);
		
		// Integer.parseInt throws NumberFormatException on a non-numeric value. Database values
		// are trimmed on load, but system property overrides are stored as given.
		return (value == null) ? defaultVal : Integer.parseInt(value.toString());
	}
	
	/**
	 * Returns the cached Case Federation properties, reloading them when the cache has expired.
	 * 
	 * @return the cached properties
	 */
	public static Map<String,String> getCF_PROPS() {
		// Just read from the cache if we are synchronized with DB
		if (0 == CF_PROPS_CACHE_LASTCHECKED  ||
				(System.currentTimeMillis() - CF_PROPS_CACHE_LASTCHECKED) >= CF_PROPS_CACHE_TIMEOUT) {
			
			// Threads that find the cache expired all wait on the lock, and each one reloads in
			// turn.
			try {			
				synchronized(CF_PROPS_CACHE_LOCK) {
					Map <String,String> props = getCFProperties();
					
					// Add the loaded properties to the map.  Do not clear out the map because
					// the system properties values need to be persisted.
					CF_PROPS.putAll(props);
					// The timestamp is set even when the load returned only part of the properties
					// after a DAOException, so no reload is tried for the next 60 seconds.
					CF_PROPS_CACHE_LASTCHECKED = System.currentTimeMillis();
					
					// Allow the embedded or integration test bootstrap to override
					// properties.
					Map<String, String> sysProperties = CF_PROPS;
					// getFromSystemProperty removes a key when the system property is absent.
					// setFromSystemProperty only overwrites when present, so database values for
					// those keys survive.
					String unittest = getFromSystemProperty("junit", sysProperties);
					if (unittest != null) {
						getFromSystemProperty("junit.rest.user", sysProperties);
						getFromSystemProperty("junit.rest.pw", sysProperties);
						getFromSystemProperty("junit.case.user", sysProperties);
						getFromSystemProperty("junit.case.pw", sysProperties);
						
						setFromSystemProperty("CF.ICM.DATA.CaseDesc",sysProperties);
						setFromSystemProperty("CF.ICM.DATA.CaseName",sysProperties);
						setFromSystemProperty("CF.ICM.DATA.CaseType",sysProperties);
						setFromSystemProperty("CF.ICM.DATA.SystemKey",sysProperties);
						setFromSystemProperty("CF.ICM.DATA.DocumentType",sysProperties);
						setFromSystemProperty("CF.ICM.DATA.SolutionName",sysProperties);
						setFromSystemProperty("CF.ICM.DATA.SolutionPrefix",sysProperties);
						setFromSystemProperty("CF.ICM.DATA.TargetObjectStores",sysProperties);
						setFromSystemProperty("CF.ICM.IIM.REST.URL",sysProperties);
						setFromSystemProperty("CF.ICM.DATA.CaseSearchStatusList",sysProperties);
						setFromSystemProperty("CF.ICM.SYS.RetryAttempts",sysProperties);
						setFromSystemProperty("CF.ICM.SYS.RetryWaitTimeInSeconds",sysProperties);
					} else {
						// Outside of tests the test credentials must not stay in the cache.
						CF_PROPS.remove("junit.rest.user");
						CF_PROPS.remove("junit.rest.pw");
						CF_PROPS.remove("junit.case.user");
						CF_PROPS.remove("junit.case.pw");
					}
				}
			} catch (CFException e) {
				e.log(logger, Level.SEVERE, CLS, "getCF_PROPS");
			}
		}
		return CF_PROPS;
	}
	
	/**
	 * Get the value of the system property and if it exists add it to the map,
	 * otherwise remove it from the map.
	 * 
	 * @param propName the name of the property
	 * @return the property value or null if not retrieved
	 */
	private static String getFromSystemProperty(String propName, Map<String,String> props) {
		String propValue = System.getProperty(propName);
		if (propValue == null) {
			props.remove(propName);
		} else {
			props.put(propName, propValue);
		}
		return propValue;
	}
	
	/**
	 * Get the value of the system property and if it exists add it to the map.
	 * 
	 * @param propName the name of the property
	 */
	private static void setFromSystemProperty(String propName, Map<String,String> props) {
		String propValue = System.getProperty(propName);
		if (propValue != null) {
			props.put(propName, propValue);
		}
	}
	
	/**
	 * Loads the Case Federation related system properties from the database.
	 * 
	 * @return the loaded properties with trimmed values
	 */
	private static Map<String,String> getCFProperties() throws CFException {
		Map<String,String> props = new HashMap<String,String>(16);
		// A DAOException is only logged, so the map returned holds whatever prefixes were read
		// before the failure. Entries with null values are skipped.
		try {
			Map<String, SystemPropertyPOJO> sysProps;
			sysProps = SystemPropertyDAO.getSystemPropertiesWithStereotypePrefix("CF.ICM.");
			if (sysProps != null) {
				for (String key : sysProps.keySet()) {
					SystemPropertyPOJO p = sysProps.get(key);
					if (p != null && p.getValue() != null) {
						String value = p.getValue().trim();
						props.put(key, value);	
					}
				}
			}
			
			sysProps = SystemPropertyDAO.getSystemPropertiesWithStereotypePrefix("CF.REST.");
			if (sysProps != null) {
				for (String key : sysProps.keySet()) {
					SystemPropertyPOJO p = sysProps.get(key);
					if (p != null && p.getValue() != null) {
						String value = p.getValue().trim();
						props.put(key, value);	
					}
				}
			}
			
			sysProps = SystemPropertyDAO.getSystemPropertiesWithStereotypePrefix("CF.DM.ODM.");
			if (sysProps != null) {
				for (String key : sysProps.keySet()) {
					SystemPropertyPOJO p = sysProps.get(key);
					if (p != null && p.getValue() != null) {
						String value = p.getValue().trim();
						props.put(key, value);	
					}
				}
			}
			
			sysProps = SystemPropertyDAO.getSystemPropertiesWithStereotypePrefix("CF.ODM.");
			if (sysProps != null) {
				for (String key : sysProps.keySet()) {
					SystemPropertyPOJO p = sysProps.get(key);
					if (p != null && p.getValue() != null) {
						String value = p.getValue().trim();
						props.put(key, value);	
					}
				}
			}
		} catch (DAOException e) {
			logger.logp(Level.SEVERE,CLS,"getCFProperties",e.getLocalizedMessage());
		} 
		return props;
	}
	
	/**
	 * Processes the input XML string to create the expected POJO.
	 * 
	 * @param msg the XML message string to process
	 * @return the POJO populated with the message details
	 * @throws CFException if the processing is unsuccessful or the message is in error.
	 */
	public static CaseDetails getCaseDetailsFromString(String msg) throws CFException {
		logger.entering(CLS, "getCaseDetailsFromString", msg);
		
		JAXBElement<CaseDetails> xmlDetails = null;
		Unmarshaller um = null;
		
		try {
			// This depends on the static initializer having built the context. A new unmarshaller
			// is made per call because unmarshallers are not shared across threads.
			um = jaxbCaseMsgContext.createUnmarshaller();
			// Parse without DTDs or external entities
			XMLInputFactory xif = XMLInputFactory.newInstance();
			// Turning off DTDs and external entities keeps the message text from pulling in
			// outside content or expanding entities while it is parsed.
			xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			XMLStreamReader xsr = xif.createXMLStreamReader(new StringReader(msg));
			
			// Unmarshalling against the declared type means the root element name does not decide
			// the result type.
			xmlDetails = um.unmarshal(xsr, CaseDetails.class);
		}
		catch (JAXBException | XMLStreamException e) {
			throw new CFException(CFReason.UNABLE_TO_PARSE_MESSAGE, new Object[] {msg}, e)
					.log(logger, CLS, "getCaseDetailsFromString"); 
		}
		
		return xmlDetails.getValue();
	}
	
	/**
	 * Processes the input XML file to create the expected POJO.
	 * 
	 * @param filename the name of input file to process
	 * @return the POJO populated with the message details
	 * @throws JAXBException if the file content cannot be unmarshalled
	 * @throws FileNotFoundException if the file cannot be opened
	 */
	public static CaseDetails getCaseDetailsFromFile(String filename) throws FileNotFoundException, JAXBException  {
		logger.entering(CLS, "getCaseDetailsFromFile", filename);
		
		JAXBElement<CaseDetails> xmlDetails = null;
		Unmarshaller um = null;
		FileReader fr = null;
		
		um = jaxbCaseMsgContext.createUnmarshaller();
		// The file is read through a plain stream source, without the DTD and entity settings used
		// for message strings.
		fr = new FileReader(filename);
		 
		StreamSource ss = new StreamSource(fr);
		try {
			xmlDetails = um.unmarshal(ss, CaseDetails.class);
		} finally {
			try {
				fr.close();
			} catch (IOException e) {
				logger.logp(Level.FINE, CLS, "getCaseDetailsFromFile", e.getLocalizedMessage());
			}
		}
		
		return xmlDetails.getValue();
	}
	
	/**
	 * Processes the input Json string to create the expected POJO.
	 * 
	 * @param msg the JSON message string to process
	 * @return the POJO populated with the message details
	 * @throws CFException if the processing is unsuccessful or the message is in error.
	 */
	public static CaseDocumentRef getCaseDocumentRefFromString(String msg) throws CFException {
		logger.entering(CLS, "getCaseDocumentRefFromString", msg);

		CaseDocumentRef docRef = null;
		ObjectMapper mapper = null;
		
		try {
			mapper = new ObjectMapper();
			docRef = mapper.readValue(msg, CaseDocumentRef.class);
		} catch (Exception e) {
			throw new CFException(CFReason.UNABLE_TO_PARSE_MESSAGE, new Object[] {msg}, e)
					.log(logger, CLS, "getCaseDocumentRefFromString");
		}			
		//Process the document title, use the content ref filename if title isn't present
		String docTitle = docRef.getDocumentTitle();
		if (docTitle == null || docTitle.length() == 0) {
			if (!docRef.getContentReference().isEmpty()) {
				// Only the first content reference is used. The title is the text after the last
				// '/', so "/a/b/report.pdf" gives "report.pdf", and a value with no '/' is used
				// whole.
				String value = docRef.getContentReference().get(0).getValue();
				int pos = value.lastIndexOf('/');
				docTitle = value.substring(pos+1);				
				docRef.setDocumentTitle(docTitle);
				if (logger.isLoggable(Level.FINER)) {
					logger.logp(Level.FINER, CLS, "getCaseDocumentRefFromString", "Setting Document Title={0}", new String[] {docTitle});
				}
			}
			else if (logger.isLoggable(Level.FINER)) {
				logger.logp(Level.FINER, CLS, "getCaseDocumentRefFromString", "Unable to set Document Title, content reference is missing.");
			}
		}

		//Process the document class, use the configured document type if class isn't present
		String docClass = docRef.getDocumentClass();
		if (docClass == null || docClass.length() == 0) {
			// This may still be null when the document type property is not configured.
			docClass = getCFProp(CFProp.DOC_TYPE_UID.getPropName());
			docRef.setDocumentClass(docClass);
			if (logger.isLoggable(Level.FINER)) {
				logger.logp(Level.FINER, CLS, "getCaseDocumentRefFromString", "Setting Document Class={0}", new String[] {docClass});
			}
		}
		return docRef;
	}
	
	/**
	 * Processes the input Json string to create the expected POJO.
	 * 
	 * @param msg the JSON message string to process
	 * @return the POJO populated with the message details
	 * @throws CFException if the processing is unsuccessful or the message is in error.
	 */
	public static Checklist getChecklistFromString(String msg) throws CFException {
		logger.entering(CLS, "getChecklistFromString", msg);
		
		Checklist checklist = null;
		ObjectMapper mapper = null;
		
		try {
			mapper = new ObjectMapper();
			checklist = mapper.readValue(msg, Checklist.class);			
		} catch (Exception e) {
			throw new CFException(CFReason.UNABLE_TO_PARSE_MESSAGE, new Object[] {msg}, e)
					.log(logger, CLS, "getChecklistFromString");
		}			
		return checklist;
	}

	/**
	 * Checks whether the provided flag is enabled within the string of
	 * flags separated by commas.
	 * <br>
	 * E.g.  "IS_IN_PROCESS,  IS_DELETED " ==> true for IS_DELETED; false for any other flag name-
	 * 
	 * @param fgs the string of inclusion/exclusion flags.
	 * @param fp the flag name to check
	 * 
	 * @return true if the property contains the flag; false otherwise.
	 */
	public static boolean isSearchFlagEnabled(String fgs, String fp) {
		logger.entering(CLS, "isSearchFlagEnabled", new Object[] {fgs,fp});
		boolean result = false;

		// Null check
		if (fgs == null || fp == null) {
			// The early returns here and below skip the exiting log entry.
			return false;
		}

		//Trim it and return false if value missing
		fgs = fgs.trim();
		fp = fp.trim();
		if (fgs.isEmpty() || fp.isEmpty()) {
			return false;
		}

		StringTokenizer stk = new StringTokenizer(fgs,",");
		// StringTokenizer skips empty tokens, so "A,,B" yields only A and B. Matching ignores case
		// and surrounding spaces, and the loop stops at the first match.
		while (result == false && stk.hasMoreElements()) {
			String token = stk.nextToken().trim();
			if (fp.equalsIgnoreCase(token)) {
				result = true;
			}
		}
		logger.exiting(CLS, "isSearchFlagEnabled", result);
		return result;
	}
	
	/**
	 * Validate the system properties related to a case against the deployed solution.
	 * @param csctx the solution context used to look up the deployed solutions
	 * 
	 * @throws CFException if a property isn't found or value is invalid.
	 */
	public static void validateRequiredCaseProps(CFSolutionContext csctx) throws CFException {
		
		// Verify the solution name is set and has a deployed solution.
		String keyname = CFProp.SOLUTION_NAME.getPropName();
		String solName = getCFProp(keyname);
		if (StringUtils.isBlank(solName)) {
			throw new CFException(CFReason.PROPERTY_NOT_FOUND_CF_PROPS, new String[] {keyname});
		}
		
		// The solution is looked up first because every check after it reads the case types,
		// document types and prefix from this solution.
		List<DeployedSolution> solutions = CaseMgrUtils.getDeployedSolutions(csctx);
		DeployedSolution targetSolution = CaseMgrUtils.findSolution(solutions, solName);
		if (targetSolution == null) {
			StringBuilder sb = new StringBuilder();
			if (solutions != null) {
				for (DeployedSolution s : solutions) {
					sb.append(s.getSolutionName()).append(",");
				}
			}
			// The second argument lists the deployed solution names, each followed by a comma, to
			// show what was available.
			throw new CFException(CFReason.DEPLOYED_SOLUTION_NOT_FOUND, new String[] {solName,sb.toString()});
		} 
		
		//CaseType 
		keyname = CFProp.CASE_TYPE_UID.getPropName();
		String ctypeUid = getCFProp(keyname);
		if (StringUtils.isBlank(ctypeUid)) 
			throw new CFException(CFReason.PROPERTY_NOT_FOUND_CF_PROPS, new String[] {keyname});

		boolean found = false;
		List<CaseType> types = targetSolution.getCaseTypes();
		// The case type must match the case type name exactly, and case matters. The document type
		// below is matched against its symbolic name instead.
		for (CaseType ct : types) {
			if (ctypeUid.compareTo(ct.getName()) == 0) {
				found = true;
				break;
			}
		}

		//verify it
		if (found == false) {
			throw new CFException(CFReason.CASE_TYPE_NOT_FOUND, new String[] {ctypeUid});
		}

		//DocumentType 
		keyname = CFProp.DOC_TYPE_UID.getPropName();
		String dtypeUid = getCFProp(keyname);
		if (StringUtils.isBlank(dtypeUid)) 
			throw new CFException(CFReason.PROPERTY_NOT_FOUND_CF_PROPS, new String[] {keyname});

		//verify the document type is defined in the solution
		found = false;
		List<DocumentType> doctypes = targetSolution.getDocumentTypes();
		for (DocumentType dt: doctypes) {
			if (dtypeUid.compareTo(dt.getSymbolicName()) == 0) {
				found = true;
				break;
			}
		}
		//verify it
		if (found == false) {
			throw new CFException(CFReason.PROPERTY_INVALID_CF_PROPS, new String[] {CFProp.DOC_TYPE_UID.getPropName(), dtypeUid});
		}

		// Verify the solution prefix is set and matches the deployed solution.
		keyname = CFProp.SOLUTION_PREFIX.getPropName();
		String solPrefix = getCFProp(keyname);
		if (StringUtils.isBlank(solPrefix)) {
			throw new CFException(CFReason.PROPERTY_NOT_FOUND_CF_PROPS, new String[] {keyname});
		} else if (solPrefix.compareTo(targetSolution.getPrefix()) != 0)  {
			throw new CFException(CFReason.PROPERTY_INVALID_CF_PROPS, new String[] {keyname, solPrefix});
		}
	
		//Properties attached onto all cases
		CFProp [] caseProps = {CFProp.CASE_NAME_PROP, CFProp.CASE_DESC_PROP, CFProp.CASE_SYSTEMKEY_PROP};
		List<String> coreCasePropNames = new ArrayList<String>();
		for (CFProp cp : caseProps ) {
			keyname = cp.getPropName();
			String pname = getCFProp(keyname);
			if (StringUtils.isBlank(pname)) {
				throw new CFException(CFReason.PROPERTY_NOT_FOUND_CF_PROPS, new String[] {keyname});
			}
			coreCasePropNames.add(pname);
		}

		//verify caseProperties against list of widget properties definedn in target solution, cannot validate all its for User input dependent
		List<PropertyDescription> widgets = CaseMgrUtils.getCaseTypePropDescs(targetSolution, ctypeUid);
		for (PropertyDescription pd : widgets) {
			// List.remove drops only the first match. If two of the configured properties name the
			// same symbolic name, one copy stays and is reported as missing.
			coreCasePropNames.remove(pd.get_SymbolicName());
		}

		//All properties should be set.  Report the missing ones.
		if (!coreCasePropNames.isEmpty()) {
			throw new CFException(CFReason.PROPERTY_NOT_FOUND_FOR_CASE, new String[] {coreCasePropNames.toString()});
		}
	}
	
	/**
	 * Validate that all required Case Federation properties are set.
	 * @param props Map of props to validate or null to validate the cached properties
	 * 
	 * @throws CFException if a required property isn't found.
	 */
	public static void validateRequiredCFProps(Map<String,String> props) throws CFException {
		if (props == null) {
			// A null argument means the cached properties are checked, and that may trigger a
			// reload.
			props = getCF_PROPS();
		}
		
		StringBuilder sb = new StringBuilder();
		for (CFProp cfp : CFProp.values()) {
			String keyname = cfp.getPropName();
			Object o = props.get(keyname);
			// Blank values count as missing. All missing required names are gathered into one
			// comma-terminated list before anything is thrown.
			if ((o == null || o.toString().trim().isEmpty()) && cfp.isRequired()) {
				sb.append(keyname).append(",");
			}
		}
		if (sb.length() != 0)
			throw new CFException(CFReason.PROPERTY_NOT_FOUND_CF_PROPS,
					new String[] {sb.toString()}).log(logger, Level.SEVERE, CLS, "validateRequiredCFProps");
	}
	
	/**
	 * Check the specified class for its code source and class loader information
	 * and print it so that any problems can easily be detected.
	 * 
	 * @param className the fully qualified class name to check
	 */
	public static void checkClassLoader(String className) {
		System.out.printf("Attempting to load %s\n",className);
		String code=null;
		String p=null;
		String loader=null;
		try {
			// Catching Throwable below means a missing or broken class is printed with its stack
			// trace rather than thrown to the caller.
			ProtectionDomain pd = Class.forName(className).getProtectionDomain();

			if(pd!=null){
				CodeSource cs = pd.getCodeSource();
			
				if(cs!=null)
					code= cs.toString();
				else
					p="No CodeSource found!";
				
				// The class loader is null for classes from the bootstrap loader. When there is no
				// protection domain, the loader stays null in the output.
				ClassLoader cl = Class.forName(className).getClassLoader();
				if (cl!=null)
					loader = cl.toString();
				else
					loader ="No ClassLoader found!";
			}else{
				p="No ProtectionDomain found!";
			}
			System.out.printf("%s:  loc=%s, clsLoader=%s, err=%s\n",className,code,loader,p);
		} catch (Throwable t) {
		    t.printStackTrace(System.out);
		}
	}
	
	/**
	 * Used to generate a string the best way for log or display purpose.
	 * 
	 * @param aCase the Case to process
	 * @return the string form.
	 */
	public static String CaseToString(Case aCase) {
		// A null case is returned as the text "null" so that log calls need no check of their own.
		return aCase == null ? "null" : aCase.getIdentifier();
	}	
	
	/**
	 * Used to generate a string representation of the list of propertyDescription 
	 * for the very custom case properties (prefixed by the intended symName prefix)
	 * 
	 * Also used for debug purpose to dump out this data
	 * @param pdList The list of property descriptions to process
	 * @param symbolicNamePrefix the prefix to filter the data result with
	 * @return the String representation
	 */
	public static String propertyDescriptionsToString(PropertyDescriptionList pdList, String symbolicNamePrefix) {
		// A null list returns null rather than an empty string. An empty prefix matches every
		// property.
		if (pdList == null) return null;

		StringBuilder sb = new StringBuilder();
		for (Object o : pdList) {
			PropertyDescription pd = (PropertyDescription) o;
			if (pd.get_SymbolicName().startsWith(symbolicNamePrefix)) {
				sb.append("[")
					.append(pd.get_SymbolicName())
					.append(",")
					.append(pd.get_DisplayName())
					.append(",")
					.append(pd.get_DataType())
					.append("]\n");
			}
		}

		return sb.toString();
	}

	/**
	 * Replaces the dots in a property name with underscores.
	 * 
	 * @param propName the property name
	 * @return the cleaned up property name
	 */
	public static String cleanupPropName(String propName){
		String cleanedUpPropName;
		// For example, "CF.ICM.X" becomes "CF_ICM_X". A null propName throws NullPointerException.
		if(propName.indexOf(".") >= 0){
			cleanedUpPropName = propName.replace('.', '_');
		}else{
			cleanedUpPropName = propName;
		}
		return cleanedUpPropName;
	}
	
	/**
	 * Generates a random time between three quarters of the maximum passed in and the maximum.
	 * 
	 * @param maxTime the upper limit of the generated time, in milliseconds
	 * 
	 * @return the generated time.
	 */
	public static long generateRandomTime(long maxTime) {
		long retryTime = 0;

		Random r = new Random();
		
		// The random span is a quarter of maxTime, and the result is the remaining three quarters
		// plus a random amount below that span. For example, maxTime 1000 gives a span of 250 and
		// a result from 750 to 999, so the result never reaches maxTime itself. Random.nextInt
		// needs a positive bound, so a maxTime below 4 (span 0) or a negative maxTime throws
		// IllegalArgumentException.
		retryTime = maxTime >> 2;
		maxTime = maxTime - (retryTime);
		// This cap keeps the int cast from wrapping to a negative bound. For very large maxTime it
		// also narrows the random span to Integer.MAX_VALUE above the three-quarter mark.
		if (retryTime > Integer.MAX_VALUE) retryTime = Integer.MAX_VALUE;
		retryTime = maxTime + r.nextInt((int) retryTime);
		
		return retryTime;
	}
}
