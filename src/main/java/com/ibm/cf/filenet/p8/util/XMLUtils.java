package com.ibm.cf.filenet.p8.util;

/**
 * The utils for xml
 *
 */
public class XMLUtils{
	public static String copyrights = "Licensed Materials -- Property of Example Vendor\n" +
			"(c) Copyright Example Vendor 2014\n" +
			"US Government Users Restricted Rights -" +
			"Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
	/**
	 * Convert a java String to a valid xml string
	 */
	public static String toXMLString(String s) {
		// A null input yields an empty string, never null.
		if (s==null)
			return "";
		boolean needToEscape = false;
		// This first pass only detects whether escaping is needed, so plain text comes back as the
		// same instance with no copy. Its case list must match the second switch.
		for (int i=0; i<s.length() && !needToEscape; i++) {
			switch (s.charAt(i)) {
			case '<':
			case '>':
			case '&':
			case '\'':
			case '"':
			case '\r':
			case '\t':
			case '\n':
				needToEscape = true;
				break;
			default:
				break;
			}	
		}
		if (!needToEscape) {
			return s;
		}
		StringBuilder sbu = new StringBuilder();
		for (int i=0; i<s.length(); i++) {
			switch (s.charAt(i)) {
			case '<':
				sbu.append("&lt;");
				break;
			case '>':
				sbu.append("&gt;");
				break;
			case '&':
				sbu.append("&amp;");
				break;
			case '\'':
				sbu.append("&apos;");
				break;
			case '"':
				sbu.append("&quot;");
				break;
			// Tab, newline and carriage return become numeric references so they keep their value
			// inside attribute values, where XML parsers would turn them into spaces. For example,
			// "a<b\n" becomes "a&lt;b&#10;".
			case '\t':
				sbu.append("&#09;");
				break;
			case '\n':
				sbu.append("&#10;");
				break;
			case '\r':
				sbu.append("&#13;");
				break;
			default:
				sbu.append(s.charAt(i));
				break;
			}
		}
		return sbu.toString();
	}

}
