/*
 * Base class whose subclasses get the request headers and security context by injection. The
 * request language is taken from Accept-Language through RestUtil, and errors are reported by
 * throwing RestException after logging it.
 */
package com.ibm.cf.rest;

import java.util.Locale;

import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.SecurityContext;

import org.apache.wink.common.http.HttpStatus;

import com.ibm.cf.CFConstants;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.icu.util.ULocale;

/**
 * Base of the REST resources: the request headers and security context injected per request,
 * the request's language, and the error answer of every resource.
 */
public abstract class AbstractResource {
	private static final String PKG = AbstractResource.class.getPackage().getName();
	protected static final CFMLogger _logger = CFMLogger.getLogger(PKG);

	/**
	 * Set by the JAX-RS runtime for each request, so they are filled only while a request is being
	 * handled.
	 */
	@Context
	protected HttpHeaders httpHeaders;
	@Context
	protected SecurityContext sec;

	/** Always throws a RestException answering status with the reason's text. */
	protected void throwException(String cls, String method, int status, CFReason reason, Object... args) {
		RestException e = new RestException(sec, httpHeaders, status, reason, args);
		_logger.throwing(cls, method, e);
		throw e;
	}

	/** First language the request accepts; as the server's request locale, the default one when it names none. */
	protected Locale getRequestLocale() {
		Locale l = RestUtil.requestLocale(httpHeaders);
		return l == null ? Locale.getDefault() : l;
	}

	/** First language the request accepts, null when it names none. */
	protected ULocale getRequestULocale() {
		Locale l = RestUtil.requestLocale(httpHeaders);
		return l == null ? null : ULocale.forLocale(l);
	}

	/**
	 * System id from the optional path segment "/id" of the fact routes; the local federation
	 * when the segment is empty, 400 INVALID_REQUEST when it is not a number.
	 */
	protected Long getSystemId(String systemIdStr) {
		// Trimmed before the slash is dropped, so " /42" gives 42, while "/ 42" keeps a space and
		// fails to parse.
		String s = systemIdStr == null ? "" : systemIdStr.trim();
		if (s.startsWith("/")) {
			s = s.substring(1);
		}
		// null, empty and "/" all reach this branch.
		if (s.length() == 0) {
			return CFConstants.LOCAL_FEDERATION_ID;
		}
		try {
			return Long.valueOf(s);
		} catch (NumberFormatException e) {
			// Gives 400 for text such as "/abc"; the raw argument goes into the message.
			throwException(AbstractResource.class.getName(), "getSystemId", HttpStatus.BAD_REQUEST.getCode(),
					CFReason.INVALID_REQUEST, systemIdStr);
			// Never reached, since throwException always throws; Java still requires a return
			// here.
			return null;
		}
	}
}
