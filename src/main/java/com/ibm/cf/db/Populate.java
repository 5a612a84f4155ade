/*
 * Loads type codes and their translations into a database in up to three phases. The phases are
 * base type codes from dbtranslations.csv, type code dependencies from the PopulateDB_2.sql
 * script, and per-language translations for the codes in languagelist.txt. Arguments and the
 * debugRunOnly system property choose which phases run. Each phase works through TypeCodeProcessor
 * or ScriptRunner with the same URL and credentials, and a thrown error in either of the first two
 * phases ends the run before the later phases.
 */
package com.ibm.cf.db;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Set;

/**
 * This class contains a main method that populates the types in a
 * CF database.
 * 
 *
 */
public class Populate {
	

	/**
	 * The main program flow
	 * @param args
	 *   -- "-cm" (optional)
	 *   -- the connection string
	 */
    public static void main(String[] args) {

		if (Utils.checkDBDriver() == false)
			return;
		
		// Accepts one argument (the URL), or two where the first is exactly -cm. For example,
		// [-cm, url] sets cm and takes the URL from args[1].
		if (args.length<1 || args.length>2 || (args.length==2 && !"-cm".equals(args[0]))) {
			System.out.println(Utils.getMessage("usage"));
			return;
		}
	
		boolean cm=args.length==2;
		String connectURL = cm?args[1]:args[0];

		// A debugRunOnly value of 1, 2 or 3 runs only that phase. When it is unset all three
		// phases run, and any other value runs none.
		String debugRunOnly=System.getProperty("debugRunOnly", null);

		String user=System.getProperty("User");
		String password=System.getProperty("Password");
		// With -cm the first two phases are skipped and only translations run. A false result from
		// a phase is not checked; only a thrown error stops the run.
		try{
			// Run service parts
			if (!cm && (debugRunOnly==null || "1".equals(debugRunOnly)))
				populateTypeCodes(connectURL, user, password);
            // If an exception occurs we can't continue with the processing
		}catch(Throwable e){
		    System.out.println(Utils.getMessage("tc_failed"));
		    return;}
		
		try{	
			if (!cm && (debugRunOnly==null || "2".equals(debugRunOnly)))
		    	populateTypeCodeDependencies(connectURL, user, password);
			// if an exception occurs we can't continue with the processing
		}catch(Throwable e){
			System.out.println(Utils.getMessage("tc_deps_failed"));
			return;}

		if (debugRunOnly==null || "3".equals(debugRunOnly))
			populateTypeCodeTranslations(connectURL,user,password, cm);
	}
	
	/**
	 * Returns false without doing any work when the base CSV is not on the classpath.
	 */
	private static boolean populateTypeCodes(String connectURL, String user, String password) throws Exception{
	    // Read the main translations file.
	    URL dbtranslations = Populate.class.getResource("/dbtranslations.csv");
	    
	    boolean bOK=false;
	    if (dbtranslations != null) {
		    TypeCodeProcessor proc = new TypeCodeProcessor(connectURL, user, password, dbtranslations);
		    bOK=proc.generateDefault();
	    }
	    
	    return bOK;
	}
	
	private static boolean populateTypeCodeDependencies(String connectURL, String user, String password) throws Exception{

		// Read the type code dependency script
	    URL table_dependency_script = Populate.class.getResource("/PopulateDB_2.sql");

	    boolean bOK=false;
	    if (table_dependency_script != null) {
		    ScriptRunner scr = new ScriptRunner(connectURL, user, password, table_dependency_script);
		    bOK=scr.run();
	    }
	    return bOK;	
	}
	
	private static boolean populateTypeCodeTranslations(String connectURL, String user, String password, boolean cm) {

		//Read the list of language codes
		boolean bOK=false;
		URL languages = Populate.class.getResource("/languagelist.txt");

		if (languages != null) {
			// Codes go into a HashSet, so duplicate lines collapse and languages are processed in
			// no fixed order.
			Set<String> languageCodes = new HashSet<String>();
			BufferedReader reader = null;

			try{
				reader = new BufferedReader(new InputStreamReader( languages.openStream(), "UTF-8"));

			    String line = null;
			    while((line=reader.readLine())!=null){
			    	languageCodes.add(line);
			    }
			}catch(Throwable t){
			    System.out.println(Utils.getMessage("lang_list_failure"));
			    return false;
			}finally{
			    if(reader!=null) try{reader.close();}catch(Throwable t){}
			}

			for(String code:languageCodes){
				//Load the dbtranslations.csv from the package
				URL dbLang = Populate.class.getResource("/"+code+"/dbtranslations.csv");
				// A language without its own CSV is reported and skipped; this does not fail the
				// run.
				if(dbLang==null){
			        System.out.println(MessageFormat.format(Utils.getMessage("missing_lang"), code));
			        continue;
				}

				try{
				    TypeCodeProcessor proc = new TypeCodeProcessor(connectURL, user, password, dbLang);
				    bOK=proc.generateTranslated(code, cm);
				    // The first language that fails ends the loop, and the remaining languages are
				    // not processed.
				    if (!bOK) {
				    	System.out.println(MessageFormat.format(Utils.getMessage("lang_failed"), code));
				    	return false;
				    }
				}catch(Throwable t){
			        System.out.println(MessageFormat.format(Utils.getMessage("lang_failed"), code));
				    return false;
			    }
			}
			// True even when every language was skipped. False comes only from a missing list
			// file, a read error or a failed language.
			return true;
		}
		return bOK;
	}
}
