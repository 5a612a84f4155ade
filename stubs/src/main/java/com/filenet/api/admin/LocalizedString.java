// Stands in for the content engine API: a text in one locale.
package com.filenet.api.admin;

import com.filenet.api.collection.LocalizedStringList;

import java.io.Serializable;
import java.util.Locale;

public class LocalizedString implements Serializable {
	private String localeName;
	private String text;

	public void set_LocaleName(String name) {
		localeName = name;
	}

	public void set_LocalizedText(String text) {
		this.text = text;
	}

	/** The text of the default locale's language, else English, else the first, else the fallback. */
	static String pick(LocalizedStringList list, String fallback) {
		String first = null;
		String english = null;
		for (LocalizedString s : list == null ? new LocalizedStringList() : list) {
			if (Locale.getDefault().getLanguage().equals(s.localeName)) {
				return s.text;
			}
			english = "en".equals(s.localeName) ? s.text : english;
			first = first == null ? s.text : first;
		}
		return english != null ? english : first != null ? first : fallback;
	}
}
