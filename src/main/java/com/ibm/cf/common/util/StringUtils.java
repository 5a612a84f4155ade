/*
 * Static, stateless string helpers for time stamps, XML text, Base64 and length limits. The ISO
 * conversions create a new SimpleDateFormat on every call, because one shared instance cannot be
 * used by concurrent threads. Formatting always writes UTC, while parsing accepts several ISO 8601
 * shapes.
 */
package com.ibm.cf.common.util;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

import com.ibm.cf.CFException;
import com.ibm.cf.CFReason;

/**
 * String helpers: ISO 8601 time stamps, XML escaping, Base64, truncation.
 */
public class StringUtils {

	private static final String ISO_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";

	public static boolean isBlank(String s) {
		return s == null || s.trim().isEmpty();
	}

	public static String truncate(String s, int max) {
		// A negative max fails in substring with StringIndexOutOfBoundsException.
		return (s == null || s.length() <= max) ? s : s.substring(0, max);
	}

	/** The time in ISO 8601 form, UTC. */
	public static String convertToISOFormat(long millis) {
		SimpleDateFormat f = new SimpleDateFormat(ISO_FORMAT);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new java.util.Date(millis));
	}

	/** The time in ISO 8601 form, UTC; null for null. */
	public static String convertToISOFormat(java.util.Date date) {
		return date == null ? null : convertToISOFormat(date.getTime());
	}

	/**
	 * The time of an ISO 8601 value (date, date and time, with or without fraction and zone);
	 * null for a null or empty value.
	 * @param name of the field, named in the error
	 * @throws CFException INVALID_TIMESTAMP when the value is no ISO 8601 time
	 */
	public static Calendar convertFromISOFormat(String name, String value) throws CFException {
		if (isBlank(value)) {
			return null;
		}
		// Order matters: the full pattern is tried first, and a value without a zone is parsed in
		// the JVM's default time zone.
		String[] patterns = { ISO_FORMAT, "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd" };
		for (String p : patterns) {
			SimpleDateFormat f = new SimpleDateFormat(p);
			// Non-lenient, so out-of-range fields such as month 13 fail instead of rolling over.
			f.setLenient(false);
			java.text.ParsePosition pos = new java.text.ParsePosition(0);
			java.util.Date d = f.parse(value.trim(), pos);
			// The index check rejects a value with text left over that a shorter pattern would
			// otherwise accept, such as a full time stamp tried against yyyy-MM-dd.
			if (d != null && pos.getIndex() == value.trim().length()) {
				Calendar c = Calendar.getInstance();
				c.setTime(d);
				return c;
			}
		}
		throw new CFException(CFReason.INVALID_TIMESTAMP, new Object[] { value, name });
	}

	public static String toXMLString(String s) {
		if (s == null) {
			// Null gives an empty string, not null.
			return "";
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public static String b64Encode(String s) {
		return s == null ? null : Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	public static String b64Decode(String s) {
		// Surrounding whitespace is trimmed; invalid Base64 makes the decoder throw
		// IllegalArgumentException.
		return s == null ? null : new String(Base64.getDecoder().decode(s.trim()), StandardCharsets.UTF_8);
	}

	public static String toString(Map<?, ?> map) {
		return String.valueOf(map);
	}

	public static String toString(Object o) {
		return String.valueOf(o);
	}
}
