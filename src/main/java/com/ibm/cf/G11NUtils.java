/*
 * Looks up a text by key in the CFReason.BUNDLE resource bundle for the given locale, or the
 * default locale when it is null. Either a missing bundle or a missing key yields the key itself,
 * so getMessage("party") returns "party" when no entry exists.
 */
package com.ibm.cf;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import com.ibm.icu.util.ULocale;

/**
 * Texts of the counter fraud back end other than reason texts (object type names, defaults),
 * read from the Messages bundle.
 */
public class G11NUtils {

	public static String getMessage(String key) {
		return getMessage(Locale.getDefault(), key);
	}

	public static String getMessage(Locale locale, String key) {
		try {
			return ResourceBundle.getBundle(CFReason.BUNDLE, locale == null ? Locale.getDefault() : locale).getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	public static String getMessage(ULocale locale, String key) {
		return getMessage(locale == null ? null : locale.toLocale(), key);
	}
}
