/*
 * Removes the bootstrap metadata that several versions of this content-pack setup placed in a
 * content engine object store. main builds an instance whose settings come from JVM system
 * properties overlaid by an optional properties file. cleanup then connects, picks the object
 * store and, for each known version whose id does not exceed upToVersion, copies that version's
 * names into the settings and passes them to removeForAVersion. That method deletes the document
 * instances, folder, class, property templates and choice lists named for the version, skipping
 * any name that is blank. Missing connection settings end the program through printUsage.
 */
package com.ibm.cf.filenet.p8.util;

import com.filenet.api.core.ObjectStore;
import com.filenet.api.util.UserContext;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.Properties;

/**
 * A standalone main class to remove the CE bootstrap from the object store
 *
 */
public class ECMPurge {

	public static String copyrights = "Licensed Materials -- Property of Acme Software\n(c) Copyright Acme Software Inc. 2014\nUS Government Users Restricted Rights -Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Software Inc.";
	
	//these are ditto from the boot strap metadata
	private static final String PROP_VERSION_ID = "VersionId";  //internal
	private static final String PROP_CEURI 			= "ceuri";  //passed in
	private static final String PROP_PW 			= "pw";
	private static final String PROP_USER 			= "user";
	private static final String PROP_OS 			= "os";
	private static final String PROP_UPTOVERSION 	= "upToVersion"; //what version to jump to, e.g. 1, 2, 3 etc.
	
	//note: the following key names are informational to display what's the purged data and why, 
	//user does not have a means to pass those in.  They can only depend on what's defined below depending on version specified. 
	private static final String PROP_FOLDER 			= "metadata_folder";
	private static final String PROP_CLASS 				= "metadata_class";
	private static final String PROP_CHOICELIST 		= "metadata_choicelist";
	private static final String PROP_PROPERTY_TEMPLATES = "metadata_propertyTemplates";
	
	
	/**
	 * Each version table holds the same five keys: the version id, a folder path, a class name,
	 * one choice list name and a comma-separated list of property template names.
	 */
	private static final Properties V1PROPS = new Properties(); //-------------------------------V1---------------
	private static final Properties V2PROPS = new Properties(); //-------------------------------V2---------------
	private static final Properties V3PROPS = new Properties(); //-------------------------------V3---------------
	private static final Properties CURRENTPROPS = new Properties();
	
	/**
	 * cleanup walks this array in order, so older versions are purged first. V3PROPS and
	 * CURRENTPROPS both carry id 3, so any upToVersion of 3 or more processes both of them.
	 */
	private static final Properties[] ALL_VERSIONS = new Properties[] { V1PROPS, V2PROPS, V3PROPS, CURRENTPROPS }; 
	
	static {
		V1PROPS.put(PROP_VERSION_ID, "1");
		V1PROPS.put(PROP_FOLDER, "/IBM CFM ContentPacks");
		V1PROPS.put(PROP_CLASS, "IBM_CFM_IndustryUseCase");
		V1PROPS.put(PROP_CHOICELIST, "CFM Deploy Status");
		V1PROPS.put(PROP_PROPERTY_TEMPLATES, "IBM_CFM_AutodeployList,IBM_CFM_DeployResults,IBM_CFM_DeployStatus,IBM_CFM_DeployTime,IBM_CFM_DeployUser,IBM_CFM_Version");
		
		V2PROPS.put(PROP_VERSION_ID, "2");
		V2PROPS.put(PROP_FOLDER, "/IBM CFM Content Packs");
		V2PROPS.put(PROP_CLASS, "IBM_CFM_IndustryUseCase");
		V2PROPS.put(PROP_CHOICELIST, "CFM Deploy Status");
		V2PROPS.put(PROP_PROPERTY_TEMPLATES, "IBM_CFM_AutodeployList,IBM_CFM_DeployResults,IBM_CFM_DeployStatus,IBM_CFM_DeployTime,IBM_CFM_DeployUser,IBM_CFM_Version");
		
		V3PROPS.put(PROP_VERSION_ID, "3");
		V3PROPS.put(PROP_FOLDER, "/IBM Counter Fraud Content Packs");
		V3PROPS.put(PROP_CLASS, "IBM_Counter_Fraud_IndustryUseCase");
		V3PROPS.put(PROP_CHOICELIST, "CF_IUC Deploy Status");
		V3PROPS.put(PROP_PROPERTY_TEMPLATES, "CF_IUC_AutodeployList,CF_IUC_DeployResults,CF_IUC_DeployStatus,CF_IUC_DeployTime,CF_IUC_DeployUser,CF_IUC_Version");
	
		// Holds the same values as V3PROPS; the template list is built here by joining six names
		// with commas.
		CURRENTPROPS.setProperty(PROP_VERSION_ID, "3");
		CURRENTPROPS.setProperty(PROP_FOLDER, "/IBM Counter Fraud Content Packs");
		CURRENTPROPS.setProperty(PROP_CLASS, "IBM_Counter_Fraud_IndustryUseCase");
		CURRENTPROPS.setProperty(PROP_CHOICELIST, "CF_IUC Deploy Status");
		StringBuilder sb = new StringBuilder();
		sb.append("CF_IUC_AutodeployList").append(",");
		sb.append("CF_IUC_DeployResults").append(",");
		sb.append("CF_IUC_DeployStatus").append(",");
		sb.append("CF_IUC_DeployTime").append(",");
		sb.append("CF_IUC_DeployUser").append(",");
		sb.append("CF_IUC_Version");
		CURRENTPROPS.setProperty(PROP_PROPERTY_TEMPLATES, sb.toString());
		
	}
	
	
	/**
	 * Prints a sample input properties file.
	 * @param ps
	 */
	private static void printSampleProperties(PrintStream ps) {
		// The values go into a fresh Properties and list() writes them as key=value lines, the
		// format the constructor's load accepts.
		Properties p = new Properties();
		p.setProperty(PROP_CEURI, "http://host:port/wsi/FNCEWS40MTOM");
		p.setProperty(PROP_USER, "<username>");
		p.setProperty(PROP_PW, "<pw>");
		p.setProperty(PROP_OS, "<osName>");
		p.setProperty(PROP_UPTOVERSION, Integer.toString(3));
		p.list(ps);
	}
	
	private static void printVersionMetadata(PrintStream ps) {
		
		// For each table, prints a header with its id followed by every key=value pair. Properties
		// is hash based, so the pairs do not come out in insertion order.
		for (Properties p : ALL_VERSIONS) {
			ps.printf("%s =========================\n", p.getProperty(PROP_VERSION_ID));
			for (Iterator<?> iter = p.keySet().iterator(); iter.hasNext();) {
				String k = (String) iter.next();
				ps.printf("%s=%s\n", k, p.getProperty(k));
			}
			ps.println();
		}
	}
	
	//==========================================
	
	private Properties props = new Properties();
	
	
	/**
	 * 
	 * @param propfileName absolute or relative file path.
	 * @throws IOException If issues thrown while reading property file.
	 */
	protected ECMPurge(String propfileName) throws IOException {
	
		//we put what's in the systemProperties first.
		props.putAll(System.getProperties());
	
		// The file is loaded after the system properties, so a key set in both takes the file's
		// value. A null name leaves only the system properties.
		if (propfileName != null) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(propfileName);
				props.load(fis);
			} finally {
				try {
					fis.close();
				} catch (Exception ignore) {
				}
			}
		}
		
	} //end constructor.
	
	
	private static boolean isEmpty(String s) {
		// True for null or for a string of only whitespace; for example "  " gives true and " os1
		// " gives false.
		if (s == null || s.trim().length() == 0) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * Depends on the keys in the input properties.
	 * @param cec <code>CEConnection</code>.
	 * @param os <code>ObjectStore</code> to use.
	 * @param inputProps <code>Properties</code>
	 */
	protected void removeForAVersion(CEConnection cec, ObjectStore os, Properties inputProps, String vid) {
		// cleanup has just overwritten these keys in inputProps with one version's table. vid is
		// used only in the heading.
		String folderName 	= inputProps.getProperty(PROP_FOLDER);
		String className 	= inputProps.getProperty(PROP_CLASS);
		String choiceList 	= inputProps.getProperty(PROP_CHOICELIST);
		String propTemplates = inputProps.getProperty(PROP_PROPERTY_TEMPLATES);
		
		System.out.printf("\n********* Removing bootstrap info of %s\n", vid);
		
		// Document instances of the class are removed first, then the folder and the class, then
		// the property templates and choice lists the class may use.
		if (!isEmpty(className)) {
			cec.removeDocumentInstances(os, className);
		}
		
		System.out.println("-------------------------------");
		if (!isEmpty(folderName)) {
			cec.removeFolder(os, folderName.trim());
		}
		
		System.out.println("-------------------------------");
		if (!isEmpty(className)) {
			cec.removeClass(os, className.trim());
		}
		

		System.out.println("-------------------------------");
		if (!isEmpty(propTemplates)) {
			System.out.printf("Property Templates = %s\n", propTemplates);
			// Each comma-separated name becomes its own array element, giving six template names
			// for the V1 table. The elements are not trimmed.
			cec.removePropertyTemplates(os, propTemplates.split(","));
		}
		
		System.out.println("-------------------------------");
		if (!isEmpty(choiceList)) {
			System.out.printf("Choice Lists=%s\n", choiceList);
			// split(",") lets this entry name several choice lists, though each table names only
			// one.
			cec.removeChoiceLists(os, choiceList.split(",")); 
		}
		

	}
	
	protected void cleanup() {
		// props holds JVM system properties, overridden by the input file where both set a key.
		String ceuri = props.getProperty(PROP_CEURI);
		String pw	 = props.getProperty(PROP_PW);
		String user  = props.getProperty(PROP_USER);
		String osName = props.getProperty(PROP_OS);
		
		// printUsage ends the JVM with status 1, so the code below runs only when all four
		// settings are present.
		if (isEmpty(ceuri) || isEmpty(pw) || isEmpty(user) || isEmpty(osName)) {
			System.err.printf("No ceuri, user, pw or os was specified.  Done.");
			ECMPurge.printUsage();
		}
		
		CEConnection cec = new CEConnection(ceuri, user, pw);
		// The connection is tested before the user context is built, so a bad URI or bad
		// credentials fail here and main prints the stack trace.
		cec.testConnection();
		System.out.printf("Successfully connected to %s with user=%s\n", ceuri, user);
		
		UserContext uc = new UserContext();

		// The connection's subject is pushed onto the context set for this thread, so the object
		// store calls below run as that user.
		UserContext.set(uc);
		uc.pushSubject(cec.getSubject());
		ObjectStore os = cec.getObjectStore(cec.getLocalDomain(), osName);
		System.out.printf("Purging CF specifics from object store %s\n", osName);
		
		String upTo = props.getProperty(PROP_UPTOVERSION);
		// Without upToVersion the purge stops at version 2. A non-numeric value makes parseInt
		// throw, and main prints the stack trace. For example, upToVersion=2 purges V1PROPS and
		// V2PROPS and skips both tables with id 3.
		int currVersion = 2;
		if (upTo != null) {
			currVersion = Integer.parseInt(upTo);
		}
		
		for (int i = 0, len = ALL_VERSIONS.length; i < len; i++ ) {
			if (Integer.parseInt(ALL_VERSIONS[i].getProperty(PROP_VERSION_ID)) > currVersion) {
				continue;
			}
			// putAll overwrites all five metadata keys with this table's values, so names from an
			// earlier table or from the input file never carry into this pass.
			props.putAll(ALL_VERSIONS[i]); //override put what was already there..
			removeForAVersion(cec, os, props, ALL_VERSIONS[i].getProperty(PROP_VERSION_ID));
		}

		System.out.println("Done.");
	} //end cleanup


	private static void printUsage() {
		// Prints usage, a sample input file and every version table to standard error, then exits
		// with status 1; callers never get control back.
		System.err.println("Usage:  ECMRemoveBootstrap [inputfile]\n" + 
						"where inputfile is optional and is a .properties file, containing connection information.  If specified, the file should exist. A sample is given below.\n" +
						"JVM system properties can also be used to pass the properties, e.g.\n" +
						"-Dceuri=xx -Duser=xxx -Dpw=xxx -Dos=xxx -DupToVersion=#\n\n" 
						);
		
		System.err.printf("Current version=%d\n", 3);
		System.err.println("----------- sample input file --------------");
		printSampleProperties(System.err);
		printVersionMetadata(System.err);
		System.exit(1);
	}
	
	public static void main(String[] args) {
		//general help
		int len = args == null ? 0 : args.length;
		if (len == 1)  {
			String arg = args[0].trim().toLowerCase();
			// Only an argument that is exactly "/h" or "/?" prints usage and exits. Arguments
			// after the first are ignored.
			if (arg.equals("/h") || arg.equals("/?")) {
				ECMPurge.printUsage();
			}
		}
		
		try {
			// A single argument other than the help switches is taken as the properties file path.
			// With no arguments only system properties are used.
			ECMPurge r = new ECMPurge(len == 0 ? null : args[0]);
			r.cleanup();
		} catch (Exception e) {
			// Any failure, including a missing input file or a failed connection, is reported as a
			// stack trace rather than a non-zero exit status.
			e.printStackTrace();
		}
	}

}
