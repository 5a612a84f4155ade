/*
 * Serves subscription-alert records as REST endpoints: two GET handlers read lists from
 * SubscribeAlertDAO and serialize them to JSON with Jackson, and two DELETE handlers remove
 * records by subscription id or by alert type id. Every handler has the same error mapping.
 * Jackson and DAO exceptions go through the inherited throwException with an HTTP status and a
 * reason. A RestException is rethrown unchanged, and any other exception is logged with its stack
 * and reported as a generic internal server error.
 */
package com.ibm.cf.subscribe.resources;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.dao.config.SubscribeAlertDAO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.rest.AbstractResource;
import com.ibm.cf.rest.RestException;

import java.util.List;
import java.util.logging.Level;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.wink.common.http.HttpStatus;

@Path("/subscribe_alert")
public class SubscribeAlertResource extends AbstractResource {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n\nPID 5725-P56\n\n(C) Copyright IBM Corp. 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n";
	
	private final static String PKG = SubscribeAlertResource.class.getPackage().getName();
	private final static String CLS = SubscribeAlertResource.class.getName();
	/**
	 * The logger is shared by the whole package, while CLS names this class in the entering traces
	 * and reason logs below.
	 */
	private final static CFMLogger logger = CFMLogger.getLogger(PKG);
	
	


	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public String getAllSubscribeAlert() {
		// The guard skips building the trace record unless FINER is enabled; the id handlers also
		// avoid boxing the id this way.
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLS, "getAllSubscribeAlert");
		}
		
		String jsonResp = "";

		try {

			// A new mapper is created per request and nothing else in the class touches it. An
			// empty list from the DAO is written as "[]".
			ObjectMapper mapper = new ObjectMapper();
			List<?> alerts = SubscribeAlertDAO.getAllSubscriptions();
			jsonResp =  mapper.writer().writeValueAsString(alerts);
		} catch (JsonParseException e) {
			// Jackson failures are logged with their message and then reported to the client as
			// 400, with the same message passed as the reason argument.
			CFReason.JSON_ERROR.log(new Object[]{e.getLocalizedMessage()}, logger, CLS, "getAllSubscribeAlert");
			throwException(CLS, "getAllSubscribeAlert", HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR, new Object[]{e.getLocalizedMessage()});
		} catch (JsonMappingException e) {
			CFReason.JSON_ERROR.log(new Object[]{e.getLocalizedMessage()}, logger, CLS, "getAllSubscribeAlert");
			throwException(CLS, "getAllSubscribeAlert", HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR, new Object[]{e.getLocalizedMessage()});
		} catch (DAOInputException e) {
			throwException(CLS, "getAllSubscribeAlert", HttpStatus.BAD_REQUEST.getCode(), e.getReason(), e.getArgs());
		} catch (DAOException e) {
			throwException(CLS, "getAllSubscribeAlert", HttpStatus.BAD_REQUEST.getCode(), e.getReason(), e.getArgs());
		} catch (RestException e) {
			throw e;
		} catch (Exception e) {
			// The full exception is logged on the server, but the client gets only the generic
			// INTERNAL_SERVER_ERROR reason with no message.
			CFReason.UNKNOWN_ERROR.log(new Object[]{e.getLocalizedMessage()}, e, logger, CLS, "getAllSubscribeAlert");
			throwException(CLS, "getAllSubscribeAlert", HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
		}
		// HTTP 200
		return jsonResp;
	}

	@GET
	@Path("/{id}")
	@Produces(MediaType.APPLICATION_JSON)
	public String getSubscribeById(@PathParam("id") long id) {

		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLS, "getSubscribeById", id);
		}

		String jsonResp = "";

		try {

			ObjectMapper mapper = new ObjectMapper();
			// The DAO returns a list even for one id, so the response body is a JSON array and not
			// a single object.
			List<?> alerts=SubscribeAlertDAO.getBySubscribeId(id);
			jsonResp =  mapper.writer().writeValueAsString(alerts);

		}catch (JsonParseException e) {
			CFReason.JSON_ERROR.log(new Object[]{e.getLocalizedMessage()}, logger, CLS, "getSubscribeById");
			throwException(CLS, "getSubscribeById", HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR, new Object[]{e.getLocalizedMessage()});
		} catch (JsonMappingException e) {
			CFReason.JSON_ERROR.log(new Object[]{e.getLocalizedMessage()}, logger, CLS, "getSubscribeById");
			throwException(CLS, "getSubscribeById", HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR, new Object[]{e.getLocalizedMessage()});
		} catch (DAOInputException e) {
			throwException(CLS, "getSubscribeById", HttpStatus.BAD_REQUEST.getCode(), e.getReason(), e.getArgs());
		} catch (DAOException e) {
			throwException(CLS, "getSubscribeById", HttpStatus.BAD_REQUEST.getCode(), e.getReason(), e.getArgs());
		} catch (RestException e) {
			throw e;
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[]{e.getLocalizedMessage()}, e, logger, CLS, "getSubscribeById");
			throwException(CLS, "getSubscribeById", HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
		}
		
	
		
		// HTTP 200
		return jsonResp;
	}

	@DELETE
	@Path("/subscribe_id/{id}")
	public Response deleteSubscribeAlertBySubscribeById(@PathParam("id") long id) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLS, "deleteSubscribeAlertBySubscribeById", id);
		}
		try {
			final boolean isDeleted = SubscribeAlertDAO.deleteBySubscribeId(id);
			// A false result means nothing was deleted. For id 5 this gives 404 OBJECT_NOT_FOUND
			// with the argument "id=5".
			if (!isDeleted) {
				throwException(CLS, "deleteSubscribeAlertBySubscribeById", HttpStatus.NOT_FOUND.getCode(), CFReason.OBJECT_NOT_FOUND,
						new String[] {"id=" + id});
			}
		} catch (DAOInputException e) {
			throwException(CLS, "deleteSubscribeAlertBySubscribeById", HttpStatus.BAD_REQUEST.getCode(), e.getReason(), e.getArgs());
		} catch (DAOException e) {
			throwException(CLS, "deleteSubscribeAlertBySubscribeById", HttpStatus.BAD_REQUEST.getCode(), e.getReason(), e.getArgs());
		} catch (RestException e) {
			throw e;
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[]{e.getLocalizedMessage()}, e, logger, CLS, "deleteSubscribeAlertBySubscribeById");
			throwException(CLS, "deleteSubscribeAlertBySubscribeById", HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
		}
		
	
		// Reached only when the delete reported true, so success is a 200 with an empty entity.
		return Response.ok().build();
	}

	@DELETE
	@Path("/alert_type_id/{id}")
	public Response deleteSubscribeAlertByAlertTypeId(@PathParam("id") long id) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLS, "deleteSubscribeAlertByAlertTypeId", id);
		}
		
		try {
			final boolean isDeleted = SubscribeAlertDAO.deleteByAlertTypeId(id);
			if (!isDeleted) {
				throwException(CLS, "deleteSubscribeAlertByAlertTypeId", HttpStatus.NOT_FOUND.getCode(), CFReason.OBJECT_NOT_FOUND,
						new String[] {"id=" + id});
			}
		} catch (DAOInputException e) {
			throwException(CLS, "deleteSubscribeAlertByAlertTypeId", HttpStatus.BAD_REQUEST.getCode(), e.getReason(), e.getArgs());
		} catch (DAOException e) {
			throwException(CLS, "deleteSubscribeAlertByAlertTypeId", HttpStatus.BAD_REQUEST.getCode(), e.getReason(), e.getArgs());
		} catch (RestException e) {
			throw e;
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[]{e.getLocalizedMessage()}, e, logger, CLS, "deleteSubscribeAlertByAlertTypeId");
			throwException(CLS, "deleteSubscribeAlertByAlertTypeId", HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
		}
		
	
		return Response.ok().build();
	}
}
