package com.ibm.cf.filenet.p8.definition.nls;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class MessageResources {
	
	/**
	 * base name of the message bundle
	 */
	private static final String CFIUC_BUNDLE =
			 "com.ibm.cf.filenet.p8.definition.nls.resources.CFIUCMessages";
			
	
	
	private MessageResources() {
        // to prevent instantiating
    }

	/**
	 * Returns the given message string for the given locale
	 * <p>
	 * If no value is found for the given key returns the value of 
	 * the key.
	 * 
	 * @param locale user locale
	 * @param key value key
	 * @return the value corresponding to the given value key in the appropriate 
	 * 			message bundle
	 */
	public static String getMessage(Locale locale, String key) {
		
		// The key is the fallback: if the bundle or key is missing, the exception is printed and
		// the key itself is returned.
		String msg = key;
		
		try {
			msg = ResourceBundle.getBundle(CFIUC_BUNDLE, locale).getString(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Every lookup is echoed to standard output, fallbacks included.
		System.out.printf("Locale=%s, %s=%s\n", locale, key, msg);
		return msg;
	}
	
	/**
	 * Returns the message corresponding the given message bundle key;
	 * if no value is found for the given key returns the value of
	 * the key. If the message contains place holders for parameters
	 * substitutes the given parameters and return the resulted string.
	 * 
	 * @param locale user locale
	 * @param key message bundle key
	 * @param params message place holders values
	 * 
	 * @return message corresponding to the given message bundle key
	 */
	public static String getMessage(Locale locale, String key, Object[] params) {
		
		// obtain the message containing place holders {#} [0-9]
		String unformattedMsg = getMessage(locale, key);
		
		// Placeholders are filled by position, e.g. "Deleted {0} items" with {5} gives "Deleted 5
		// items"; a single quote in the message must be doubled to appear.
		return MessageFormat.format(unformattedMsg, params);
	}
}
