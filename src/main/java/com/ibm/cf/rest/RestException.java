/*
 * WebApplicationException whose response is built in the constructor from the status and the
 * localized reason text.
 */
package com.ibm.cf.rest;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

import com.ibm.cf.CFReason;

/**
 * Unchecked exception of the REST resources: answers the request with the HTTP status and, as
 * plain text body, the CFReason text in the request's language.
 */
public class RestException extends WebApplicationException {

	private static final long serialVersionUID = 1L;

	public RestException(SecurityContext sec, HttpHeaders headers, int status, CFReason reason, Object... args) {
		// The body language is the first usable Accept-Language entry, as RestUtil.requestLocale
		// picks it.
		super(Response.status(status).type("text/plain; charset=UTF-8")
				.entity(reason.getLocalizedMessage(RestUtil.requestLocale(headers), args)).build());
	}

	@Override
	public String getMessage() {
		// Returns the response body, so logs show the same text the client receives.
		return String.valueOf(getResponse().getEntity());
	}
}
