/*
 * Builds a localized string list for a message key, with one entry for each locale code in
 * SUPPORTED_LOCALES. Each entry's text is read from MessageResources for the matching
 * java.util.Locale. The definition classes call it for the display names and descriptive texts of
 * the objects they create.
 */
package com.ibm.cf.filenet.p8.definition;

import com.filenet.api.admin.LocalizedString;
import com.filenet.api.collection.LocalizedStringList;
import com.filenet.api.core.Factory;
import com.ibm.cf.filenet.p8.definition.nls.MessageResources;

import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Generates the localized strings for supported Locales for the common fields in entities
 */
public class LocalizedHelper {
	public static String copyrights = "Licensed Materials -- Property of Examplesoft\n(c) Copyright Examplesoft Corp. 2014\nUS Government Users Restricted Rights -Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp.";

	/**
	 * There are 28 codes. Codes with an underscore carry a country part, and the raw code, not the
	 * Locale object, is stored as the entry's locale name.
	 */
	private final static String[] SUPPORTED_LOCALES = { "ar", "cs", "da", "de", "el", "en", "es", "fi", "fr", "he",
			"hu", "it", "iw", "ja", "ko", "nb", "nl", "no", "pl", "pt", "pt_BR", "ro", "ru", "sk", "sv", "tr", "zh",
			"zh_TW" };

	public static LocalizedStringList createLocalizedStringList(String messageKey, String duplicateValue) {
		LocalizedStringList localizedStringList = Factory.LocalizedString.createList();
		for (String currentLocale : SUPPORTED_LOCALES) {
			Locale locale = null;
			String language = null;
			String countryTemp = null;
			// For example, "pt_BR" splits into language "pt" and country "BR", giving new
			// Locale("pt", "BR"), while "pt" alone gives a language-only Locale.
			if (currentLocale.indexOf("_") > -1) {
				StringTokenizer st = new StringTokenizer(currentLocale, "_.");
				language = st.nextToken();
				countryTemp = st.nextToken();
				locale = new Locale(language, countryTemp);
			} else {
				locale = new Locale(currentLocale);
			}
			LocalizedString localizedString = Factory.LocalizedString.createInstance();
			localizedString.set_LocaleName(currentLocale);
			// Every code passes through this lookup and add, so the returned list always has 28
			// entries in the array's order.
			localizedString.set_LocalizedText(MessageResources.getMessage(locale, messageKey));
			localizedStringList.add(localizedString);
		}
		return localizedStringList;
	}
}
