package com.ibm.ecm.extension.cf.smc.nls;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Looks up localized messages in the CFSMC resource bundle.
 * 
 */

public class MessageResources {

	private static final String CFSMC_BUNDLE = "com.ibm.ecm.extension.cf.smc.nls.resources.CFSMCMessages";

	/**
	 * Static-only utility, never instantiated.
	 */
	private MessageResources() {

	}

	// Falls back to the key itself when the bundle or key cannot be found
	public static String getMessage(Locale locale, String key) {
		String msg = null;
		try {
			msg = ResourceBundle.getBundle(CFSMC_BUNDLE, locale).getString(key);
		} catch (Exception iae) {
			msg = key;
		}
		return msg;

	}

	/**
	 * Also formats the fallback key; single quotes escape text, so a lone apostrophe is dropped
	 * from the output.
	 */
	public static String getMessage(Locale locale, String key, Object[] args) {
		return MessageFormat.format(getMessage(locale, key), args);
	}

}
