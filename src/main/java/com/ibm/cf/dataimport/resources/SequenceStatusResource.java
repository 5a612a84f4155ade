/*
 * Serves a read-only JSON endpoint under /sequence_status that returns the sequence status records
 * of one import id. The handler loads the list from SeqStatusDAO, answers 404 when the list is
 * empty, and otherwise serialises it with Jackson into the response string. Errors become REST
 * errors through the inherited throwException. JSON and DAO failures become 400, a RestException
 * passes through unchanged, and anything else is logged and becomes a 500.
 */
package com.ibm.cf.dataimport.resources;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.dao.audit.SeqStatusDAO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.rest.AbstractResource;
import com.ibm.cf.rest.RestException;

import java.util.List;
import java.util.logging.Level;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.apache.wink.common.http.HttpStatus;

@Path("/sequence_status")
public class SequenceStatusResource extends AbstractResource {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Systems\n\nPID 5725-P56\n\n(C) Copyright Acme Systems 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Systems.\n\n";
	private static final String PKG = SequenceStatusResource.class.getPackage().getName();
	private static final String CLS = SequenceStatusResource.class.getName();
	private static final CFMLogger logger = CFMLogger.getLogger(PKG);

	@GET
	@Path("/{id}")
	@Produces(MediaType.APPLICATION_JSON)
	public String getSequenceStatust(@PathParam(value = "id") long id) {
		// Entry is traced only at FINER, under the same method label used by every log call in
		// this handler.
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLS, "getSubscribeById", Long.valueOf(id));
		}

		String result = "";
		try {

			ObjectMapper mapper = new ObjectMapper();
			List<?> masterList = SeqStatusDAO
					.getByImportId(id);

			// The import itself is not looked up first, so an empty result is the only 404 signal.
			// An unknown id and an id with no status rows look the same to the client.
			if (0 == masterList.size()) {
				throwException(CLS, "getSubscribeById", HttpStatus.NOT_FOUND
						.getCode(), CFReason.OBJECT_NOT_FOUND, new String[] { "id=" + id });
			}
			
			result = mapper.writer().writeValueAsString(masterList);
		} catch (JsonParseException e) {
			CFReason.JSON_ERROR.log(new Object[] { e.getLocalizedMessage() },
					logger, CLS, "getSubscribeById");
			throwException(CLS, "getSubscribeById",
					HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR,
					e.getLocalizedMessage());
		} catch (JsonMappingException e) {
			CFReason.JSON_ERROR.log(new Object[] { e.getLocalizedMessage() },
					logger, CLS, "getSubscribeById");
			throwException(CLS, "getSubscribeById",
					HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR,
					e.getLocalizedMessage());
		} catch (DAOInputException e) {
			// Input errors and general DAO errors both become 400, each carrying the reason and
			// arguments from the DAO exception.
			throwException(CLS, "getSubscribeById", HttpStatus.BAD_REQUEST
					.getCode(), e.getReason(), e.getArgs());
		} catch (DAOException e) {
			throwException(CLS, "getSubscribeById", HttpStatus.BAD_REQUEST
					.getCode(), e.getReason(), e.getArgs());
		} catch (RestException e) {
			// This catch sits ahead of the general one so that the 404 raised above reaches the
			// client instead of becoming a 500.
			throw e;
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() },
					e, logger, CLS, "getSubscribeById");
			throwException(CLS, "getSubscribeById",
					HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
					CFReason.INTERNAL_SERVER_ERROR);
		}

		return result;
	}

}
