/*
 * Static helpers shared by the REST resources and RestException: comparing media types, choosing
 * the input and output types, resolving the request's languages, and writing JSON with one shared
 * ObjectMapper.
 */
package com.ibm.cf.rest;

import java.util.List;
import java.util.Locale;

import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.SecurityContext;

import org.apache.wink.common.http.HttpStatus;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.icu.util.ULocale;

/**
 * Media type and language handling of the REST resources, and JSON output through Jackson.
 */
public class RestUtil {
	private static final String CLS = RestUtil.class.getName();
	private static final String PKG = RestUtil.class.getPackage().getName();
	private static final CFMLogger _logger = CFMLogger.getLogger(PKG);
	/**
	 * One mapper serves every call; ObjectMapper is safe to share once configured, and it is
	 * configured nowhere here.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper();

	/** True when both types name the same type and subtype; parameters such as charset do not count. */
	public static boolean isEquivalent(MediaType a, MediaType b) {
		// Example: application/json;charset=UTF-8 and APPLICATION/JSON match; null on either side
		// gives false.
		return a != null && b != null && a.getType().equalsIgnoreCase(b.getType())
				&& a.getSubtype().equalsIgnoreCase(b.getSubtype());
	}

	/** Content-Type of the request body; JSON when the request names none. */
	public static MediaType getInputMediaType(HttpHeaders headers) {
		MediaType mt = headers == null ? null : headers.getMediaType();
		return mt == null ? MediaType.APPLICATION_JSON_TYPE : mt;
	}

	/**
	 * The type to answer in: the first Accept entry (in quality order) that JSON or XML fits, JSON
	 * for a wildcard or no Accept header; else the first entry as asked, which callers refuse.
	 */
	public static MediaType getResponseMediaType(HttpHeaders headers) {
		// JAX-RS returns the Accept entries sorted by quality, highest first.
		List<MediaType> accepted = headers == null ? null : headers.getAcceptableMediaTypes();
		if (accepted == null || accepted.isEmpty()) {
			return MediaType.APPLICATION_JSON_TYPE;
		}
		for (MediaType mt : accepted) {
			if (mt.isCompatible(MediaType.APPLICATION_JSON_TYPE)) {
				return MediaType.APPLICATION_JSON_TYPE;
			}
			if (mt.isCompatible(MediaType.APPLICATION_XML_TYPE)) {
				return MediaType.APPLICATION_XML_TYPE;
			}
		}
		// Example: Accept text/html alone returns text/html; Accept text/html,
		// application/xml;q=0.9 returns XML.
		return accepted.get(0);
	}

	/** Language the request body is written in (Content-Language), else the request's language. */
	public static ULocale getContentLanguage(HttpHeaders headers) {
		Locale l = headers == null ? null : headers.getLanguage();
		// An empty language, as from a blank Content-Language, also falls back.
		if (l == null || l.getLanguage().length() == 0) {
			l = requestLocale(headers);
		}
		return l == null ? null : ULocale.forLocale(l);
	}

	/** Serialises obj as JSON; a failure answers 500 INTERNAL_SERVER_ERROR. */
	public static String toJson(SecurityContext sec, HttpHeaders headers, Object obj) {
		try {
			return MAPPER.writeValueAsString(obj);
		} catch (Exception e) {
			// The failure is logged with its cause; the client sees only the generic 500 text.
			CFReason.JSON_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger, CLS, "toJson");
			throw new RestException(sec, headers, HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
					CFReason.INTERNAL_SERVER_ERROR);
		}
	}

	/** First language of Accept-Language, null when there is none or only the wildcard. */
	static Locale requestLocale(HttpHeaders headers) {
		List<Locale> langs = headers == null ? null : headers.getAcceptableLanguages();
		if (langs != null) {
			for (Locale l : langs) {
				// Entries with no language and the wildcard are skipped, so "*, fr" yields fr.
				if (l != null && l.getLanguage().length() > 0 && !"*".equals(l.getLanguage())) {
					return l;
				}
			}
		}
		return null;
	}
}
