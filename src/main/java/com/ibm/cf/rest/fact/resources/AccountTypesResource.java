/*
 * Serves the account type lookup entries as a read-only JSON list. A GET on account_types loads
 * every entry of the ACCOUNT_TYPE stereotype through GenericTypeDAO and serializes the result with
 * Jackson. Failures are reported as HTTP 500 through the inherited throwException, and entry and
 * exit are traced on the shared logger.
 */
package com.ibm.cf.rest.fact.resources;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.cf.CFReason;
import com.ibm.cf.dao.common.GenericTypeDAO;
import com.ibm.cf.dao.common.pojo.StereotypeLookupType;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.rest.AbstractResource;
import com.ibm.cf.rest.annotations.OutputClass;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.apache.wink.common.http.HttpStatus;

/**
 * Root resource for account types response
 * 
 * 
 */
@Path("/account_types")
public class AccountTypesResource extends AbstractResource {
	public static final String COPYRIGHT = "\n\n" //$NON-NLS-1$
			+ "Licensed Materials - Property of Acme\n\n" //$NON-NLS-1$
			+ "PID 5725-P56\n\n" //$NON-NLS-1$
			+ "(C) Copyright Acme Ltd. 2013, 2015  All Rights Reserved\n\n" //$NON-NLS-1$
			+ "US Government Users Restricted Rights - Use, duplication or\n" //$NON-NLS-1$
			+ "disclosure restricted by GSA ADP Schedule Contract with\n" //$NON-NLS-1$
			+ "Acme Ltd.\n\n"; //$NON-NLS-1$

	private static final String CLS = AccountTypesResource.class.getName();

	/**
	 * Gets all account types
	 * 
	 * @return String that contains the list of all account types
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@OutputClass(value = "GenericTypePOJO", list = true)
	public String getAccountTypes() {
		final String METHOD = "getAccountTypes";
		_logger.entering(CLS, METHOD);
		// Stays empty text unless the lookup and serialization both complete; this is the value
		// traced on exit and returned.
		String result = "";

		try {
			// A fresh mapper is made per request, and writeValueAsString turns the DAO's list
			// straight into the response body.
			ObjectMapper mapper = new ObjectMapper();
			result = mapper.writeValueAsString(GenericTypeDAO
					.getAll(StereotypeLookupType.ACCOUNT_TYPE));
		} catch (JsonProcessingException jpe) {
			CFReason.JSON_ERROR.log(new Object[] { jpe.getLocalizedMessage() },
					_logger, CLS, METHOD);
			// Serialization problems are logged with their message and reported as a 500 that
			// carries JSON_ERROR and that message.
			throwException(CLS, METHOD,
					HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
					CFReason.JSON_ERROR, jpe.getLocalizedMessage());
		} catch (DAOException de) {
			// Data access failures become a generic 500, and the DAO's message is not passed on to
			// the client.
			throwException(CLS, METHOD,
					HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
					CFReason.INTERNAL_SERVER_ERROR);
		} catch (Exception e) {
			// Any other exception is logged with its stack trace before the same generic 500.
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() },
					e, _logger, CLS, METHOD);
			throwException(CLS, METHOD,
					HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
					CFReason.INTERNAL_SERVER_ERROR);
		}

		_logger.exiting(CLS, METHOD, result);
		return result;

	}
}
