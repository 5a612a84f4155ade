package com.ibm.cf.db;

import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Utils {
	
	/**
	 * Loaded once when the class initializes. If the bundle is missing, the class cannot
	 * initialize.
	 */
	private static ResourceBundle bundle = ResourceBundle.getBundle("com.ibm.cf.db.messages");
	
	/**
	 * Utility method to get name out of URL 
	 * returns entire URL if name can not be found
	 * 
	 * @param url URL with name
	 * @return Name
	 */
	public static String getName(URL url) {
		String surl = url.toExternalForm();
		int bangPos = surl.lastIndexOf('!');
		if (bangPos == -1) {
			return surl;
		}
		// Keeps the entry path after a jar URL's '!'. jar:file:/a.jar!/x/y.sql gives /x/y.sql.
		return surl.substring(bangPos + 1);
	}
	
	public static boolean checkDBDriver() {
		try {
			Class.forName("com.ibm.db2.jcc.DB2Driver");
			return true;
		}
		catch (Throwable t) {
			System.out.println(getMessage("missing_db_driver"));
			return false;
		}
	}
	
	public static String getMessage(String key) {
		String val = null;
		try {
			val = bundle.getString(key);
		}
		catch (MissingResourceException ex) {
			// An unknown key yields "!key!" instead of an exception, so callers can still format
			// and print it.
			val = "!" + key + "!";
		}
		return val;
	}	

}
