/*
 * Exposes a JSON REST resource under /subscribe that creates, updates, lists, reads and deletes
 * subscription records, and that starts, stops and reports on the running subscriber behind each
 * record. Record operations go through SubscribeDAO, and Jackson converts between request or
 * response text and SubscribePOJO. The control and status handlers first find a
 * SubscribeBeanInterface by a JNDI lookup of ejbLookupName, then check the stored record before
 * calling the bean. Create and update pass the parsed record through
 * verifyWithSideEffectsThrowIfError, which validates it and also fills in type ids and defaults,
 * so it must run before the DAO write. Handlers map DAO, JSON and lookup failures to HTTP codes
 * through throwException and let a RestException pass through unchanged.
 */
package com.ibm.cf.subscribe.resources;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.SubscribeBeanInterface;
import com.ibm.cf.dao.common.GenericTypeDAO;
import com.ibm.cf.dao.common.pojo.GenericTypePOJO;
import com.ibm.cf.dao.common.pojo.StereotypeLookupType;
import com.ibm.cf.dao.config.SubscribeDAO;
import com.ibm.cf.dao.config.pojo.SubscribeAlertPOJO;
import com.ibm.cf.dao.config.pojo.SubscribePOJO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.rest.AbstractResource;
import com.ibm.cf.rest.RestException;
import com.ibm.cf.rest.annotations.InputClass;

import java.util.List;
import java.util.logging.Level;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.wink.common.http.HttpStatus;

/**
 * Keeps no instance state. Every handler builds its own ObjectMapper and, where it needs one, its
 * own InitialContext, so requests share only the static logger and lookup name.
 */
@Path("/subscribe")
public class SubscribeResource extends AbstractResource {

	public static final String COPYRIGHT = "\n" //$NON-NLS-1$
			+ "\n" //$NON-NLS-1$
			+ "Licensed Materials - Property of Example Vendor\n" //$NON-NLS-1$
			+ "\n" //$NON-NLS-1$
			+ "PID 5725-P56\n" //$NON-NLS-1$
			+ "\n" //$NON-NLS-1$
			+ "(C) Copyright Example Vendor 2013, 2015  All Rights Reserved\n" //$NON-NLS-1$
			+ "\n" //$NON-NLS-1$
			+ "US Government Users Restricted Rights - Use, duplication or\n" //$NON-NLS-1$
			+ "disclosure restricted by GSA ADP Schedule Contract with\n" //$NON-NLS-1$
			+ "Example Vendor.\n" //$NON-NLS-1$
			+ "\n"; //$NON-NLS-1$

	private static final String PKG = SubscribeResource.class.getPackage().getName();
	/**
	 * Passed as the source class to every log and throwException call, so each error names this
	 * class together with the handler that raised it.
	 */
	private static final String CLS = SubscribeResource.class.getName();

	/**
	 * Keyed by the package name rather than the class name, so its level follows whatever is
	 * configured for the whole package.
	 */
	private static final CFMLogger logger = CFMLogger.getLogger(PKG);

	/**
	 * JNDI name of the local subscriber bean. The name is looked up again on each control, status
	 * and delete request and is never cached.
	 */
	private static String ejbLookupName = "ejblocal:com.ibm.cf.common.util.SubscribeBeanInterface";

	/**
	 * Maps the three "already" reasons that the bean can return to HTTP 409. Start and stop use it
	 * to tell a state conflict from other non-OK reasons, which they report as 404.
	 */
	private boolean is409code(CFReason reason) {
		if (reason == CFReason.SUB_ERROR_409_ALREADY_STARTED || reason == CFReason.SUB_ERROR_409_ALREADY_EXITED
				|| reason == CFReason.SUB_ERROR_409_ALREADY_STOPPED) {
			return true;
		}
		return false;
	}

	/**
	 * Reports whether a record with this id is stored. methodName only labels the log entry and
	 * the error, so a failure names the calling handler. Either kind of DAO failure is logged and
	 * turned into a 500 instead of a false result, so false means only that the lookup returned
	 * null.
	 */
	private boolean isSubProvisioned(String methodName, Long subscribeId) {
		SubscribePOJO pojo = null;
		try {
			pojo = SubscribeDAO.getBySubscribeId(subscribeId);
		} catch (DAOException e) {
			CFReason.SUB_ERROR_DAO_EX.log(new Object[] { subscribeId }, e, logger, CLS, methodName);
			throwException(CLS, methodName, HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
					CFReason.SUB_ERROR_DAO_EX, new Object[] { subscribeId });
		} catch (DAOInputException e) {
			CFReason.SUB_ERROR_DAO_INPUT_EX.log(new Object[] { subscribeId }, e, logger, CLS, methodName);
			throwException(CLS, methodName, HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
					CFReason.SUB_ERROR_DAO_INPUT_EX, new Object[] { subscribeId });
		}
		boolean exists = pojo != null ;
		logger.finest("Subscriber id="+subscribeId+" exists in DB="+exists);
		return exists;
	}

	/**
	 * Validates a parsed record before it is written and changes it in place. The stereotype
	 * strings on each alert are resolved to type ids, and a null audit, description, init string
	 * or name gets a default. Checks run in this order: null record, missing target, then alerts.
	 * The first failure is reported as 400.
	 */
	private void verifyWithSideEffectsThrowIfError(SubscribePOJO pojo) {

		if (pojo == null) {
			throwException(CLS, "verifyWithSideEffectsThrowIfError", HttpStatus.BAD_REQUEST.getCode(),
					CFReason.SUB_ERROR_FATAL, new Object[] { "null SubscriberPOJO" });
		}

		// right now all we really care about is that the subscribe target
		// class name isn't null or empty
		if (pojo.getSubscribe_target() == null || pojo.getSubscribe_target().length() < 1) {
			throwException(CLS, "verifyWithSideEffectsThrowIfError", HttpStatus.BAD_REQUEST.getCode(),
					CFReason.SUB_ERROR_MISSING_CLASSNAME, new Object[] { "" });
		}

		// Both type lists are loaded once per call, and only when alerts exist. Each alert is then
		// matched by a linear scan, so three alerts against ten alert types cost at most thirty
		// comparisons for the alert side.
		if (pojo.getSubscribe_alerts().size() > 0) {
			// One message serves both the unknown-alert and the unknown-event case, so the error
			// alone does not say which failed. The FINE log written just before it names the
			// rejected value.
			String unknownMessage = "unknown. One of the event or alert stereotype values is invalid";
			try {
				List<GenericTypePOJO> alertTypes = GenericTypeDAO.getAll(StereotypeLookupType.ALERT_TYPE);
				List<GenericTypePOJO> eventTypes = GenericTypeDAO.getAll(StereotypeLookupType.EVENT_TYPE);

				for (SubscribeAlertPOJO alert : pojo.getSubscribe_alerts()) {
					String alert_stereotype = alert.getAlert_stereotype();

					boolean found = false;
					for (GenericTypePOJO type : alertTypes) {
						// A null stereotype never matches, so an alert without one is rejected
						// like an unknown one. Example: stereotype "X" against types "A" and "X"
						// matches the second entry and takes that entry's id.
						if (alert_stereotype != null && alert_stereotype.equals(type.getStereotype())) {
							found = true;
							// side-effect: Assign the alert type id.
							alert.setAlert_type_id(type.getId());
							break;
						}
					}

					// Stops at the first unmatched alert. Type ids already set on earlier alerts
					// remain on the record object.
					if (!found) {
						// The guard avoids building the joined list of every stereotype unless
						// FINE logging is on.
						if (logger.isLoggable(Level.FINE)) {
							logger.fine("Alert stereotype \"" + alert_stereotype + "\""
									+ " was not found in system alert list:" + makeStringListOfStereotypeValues(alertTypes));
						}
						throwException(CLS, "verifyWithSideEffectsThrowIfError", HttpStatus.BAD_REQUEST.getCode(),
								CFReason.SUB_ERROR_NO_MAPPING_FOUND, new Object[] { unknownMessage });
					}

					// The event stereotype is resolved only after the alert stereotype has
					// matched, with the same null and first-match rules.
					String resulting_event_stereotype = alert.getResulting_event_stereotype();
					boolean foundEvent = false;
					for (GenericTypePOJO type : eventTypes) {
						if (resulting_event_stereotype != null && resulting_event_stereotype.equals(type.getStereotype())) {
							foundEvent = true;
							// side-effect: Assign the event type id.
							alert.setResulting_event_type_id(type.getId());
							break;
						}
					}
					if (!foundEvent) {
						if (logger.isLoggable(Level.FINE)) {
							logger.fine("Event stereotype \"" + resulting_event_stereotype + "\""
									+ " was not found in system event list:" + makeStringListOfStereotypeValues(eventTypes));
						}
						throwException(CLS, "verifyWithSideEffectsThrowIfError", HttpStatus.BAD_REQUEST.getCode(),
								CFReason.SUB_ERROR_NO_MAPPING_FOUND, new Object[] { unknownMessage });
					}
				}

			} catch (DAOException e) {
				// A failure while loading the type lists is reported as 400 with the generic
				// internal reason and no arguments.
				throwException(CLS, "verifyWithSideEffectsThrowIfError", HttpStatus.BAD_REQUEST.getCode(),
						CFReason.INTERNAL_SERVER_ERROR);
			}
		}

		// default the values
		if (pojo.getAudit() == null) {
			pojo.setAudit(1);
		}
		// Null text fields become empty strings. A field already set, even to an empty string, is
		// left as it is. Defaults are applied only after every check has passed.
		if (pojo.getDescription() == null) {
			pojo.setDescription("");
		}
		if (pojo.getInit_string() == null) {
			pojo.setInit_string("");
		}
		if (pojo.getName() == null) {
			pojo.setName("");
		}
	}

	/**
	 * Parses the body, validates and completes it, inserts it, and returns the record that insert
	 * hands back, not the request object. Parse and mapping errors become 400 with the parser's
	 * message. DAO errors become 400 carrying the DAO's own reason and arguments. Any other
	 * exception except RestException is logged and becomes 500.
	 */
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	@InputClass("SubscribePOJO")
	public String postSubscribe(String body) {

		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLS, "postSubscribe", body);
		}
		String result = "";

		try {
			ObjectMapper mapper = new ObjectMapper();
			// Jackson raises JsonParseException for malformed text and JsonMappingException for
			// text that does not fit SubscribePOJO; the catches below turn both into 400.
			SubscribePOJO pojo = mapper.readValue(body, SubscribePOJO.class);
			verifyWithSideEffectsThrowIfError(pojo);
			SubscribePOJO inserted = SubscribeDAO.insert(pojo);
			result = mapper.writeValueAsString(inserted);
		} catch (JsonParseException e) {
			CFReason.JSON_ERROR.log(new Object[] { e.getLocalizedMessage() }, logger, CLS, "postSubscribe");
			throwException(CLS, "postSubscribe", HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR,
					new Object[] { e.getLocalizedMessage() });
		} catch (JsonMappingException e) {
			CFReason.JSON_ERROR.log(new Object[] { e.getLocalizedMessage() }, logger, CLS, "postSubscribe");
			throwException(CLS, "postSubscribe", HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR,
					new Object[] { e.getLocalizedMessage() });
		} catch (DAOInputException e) {
			throwException(CLS, "postSubscribe", HttpStatus.BAD_REQUEST.getCode(), e.getReason(), e.getArgs());
		} catch (DAOException e) {
			throwException(CLS, "postSubscribe", HttpStatus.BAD_REQUEST.getCode(), e.getReason(), e.getArgs());
		} catch (RestException e) {
			throw e;
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, logger, CLS, "postSubscribe");
			throwException(CLS, "postSubscribe", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
					CFReason.INTERNAL_SERVER_ERROR);
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLS, "postSubscribe", result);
		}

		return result;
	}

	/**
	 * Unlike create, validation runs only when the body carries alerts, so an update without
	 * alerts skips the target check and the defaults. A null result from update means no record
	 * has that id, which gives 404. The response serializes the request record after validation,
	 * not the value that update returned.
	 */
	@PUT
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	@InputClass("SubscribePOJO")
	public String putSubscribe(String body) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLS, "putSubscribe", body);
		}
		String result = "";

		try {
			ObjectMapper mapper = new ObjectMapper();
			SubscribePOJO pojo = mapper.readValue(body, SubscribePOJO.class);
			if (pojo.getSubscribe_alerts().size() > 0) {
				verifyWithSideEffectsThrowIfError(pojo);
			}
			SubscribePOJO updated = SubscribeDAO.update(pojo);
			if (null == updated) {
				throwException(CLS, "putSubscribe", HttpStatus.NOT_FOUND.getCode(),
						CFReason.SUB_ERROR_404_SUB_ID_NOT_FOUND, new String[] { "" + pojo.getSubscribe_id() });
			}
			// Reached only when the record was found; its content includes any type ids filled in
			// by validation.
			result = mapper.writeValueAsString(pojo);
		} catch (JsonParseException e) {
			CFReason.JSON_ERROR.log(new Object[] { e.getLocalizedMessage() }, logger, CLS, "putSubscribe");
			throwException(CLS, "putSubscribe", HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR,
					new Object[] { e.getLocalizedMessage() });
		} catch (JsonMappingException e) {
			CFReason.JSON_ERROR.log(new Object[] { e.getLocalizedMessage() }, logger, CLS, "putSubscribe");
			throwException(CLS, "putSubscribe", HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR,
					new Object[] { e.getLocalizedMessage() });
		} catch (DAOInputException e) {
			throwException(CLS, "putSubscribe", HttpStatus.BAD_REQUEST.getCode(), e.getReason(), e.getArgs());
		} catch (DAOException e) {
			throwException(CLS, "putSubscribe", HttpStatus.BAD_REQUEST.getCode(), e.getReason(), e.getArgs());
		} catch (RestException e) {
			// Kept ahead of the catch-all so a RestException raised in the try, such as the 404
			// from a failed update, is not rewritten to 500.
			throw e;
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, logger, CLS, "putSubscribe");
			throwException(CLS, "putSubscribe", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
					CFReason.INTERNAL_SERVER_ERROR);
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLS, "putSubscribe", result);
		}

		return result;
	}

	/**
	 * Returns every stored record as a JSON array; an empty list is written as "[]". The JSON
	 * catches can only be reached by a serialization failure, since no input is parsed here.
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public String getAllSubscribe() {
		String result = "";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLS, "getAllSubscribe");
		}

		try {
			ObjectMapper mapper = new ObjectMapper();
			List<SubscribePOJO> allSubscriptions = SubscribeDAO.getAllSubscriptions();
			result = mapper.writer().writeValueAsString(allSubscriptions);
		} catch (JsonParseException e) {
			CFReason.JSON_ERROR.log(new Object[] { e.getLocalizedMessage() }, logger, CLS, "getAllSubscribe");
			throwException(CLS, "getAllSubscribe", HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR,
					new Object[] { e.getLocalizedMessage() });
		} catch (JsonMappingException e) {
			CFReason.JSON_ERROR.log(new Object[] { e.getLocalizedMessage() }, logger, CLS, "getAllSubscribe");
			throwException(CLS, "getAllSubscribe", HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR,
					new Object[] { e.getLocalizedMessage() });
		} catch (DAOInputException e) {
			throwException(CLS, "getAllSubscribe", HttpStatus.BAD_REQUEST.getCode(), e.getReason(), e.getArgs());
		} catch (DAOException e) {
			throwException(CLS, "getAllSubscribe", HttpStatus.BAD_REQUEST.getCode(), e.getReason(), e.getArgs());
		} catch (RestException e) {
			throw e;
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, logger, CLS, "getAllSubscribe");
			throwException(CLS, "getAllSubscribe", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
					CFReason.INTERNAL_SERVER_ERROR);
		}

		return result;
	}

	/**
	 * The path id binds to a primitive long, so the JAX-RS runtime rejects a non-numeric segment
	 * before this method runs.
	 */
	@GET
	@Path("/{id}")
	@Produces(MediaType.APPLICATION_JSON)
	public String getSubscribeById(@PathParam("id") long subscribeId) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLS, "getSubscribeById", subscribeId);
		}
		String result = "";
		try {
			ObjectMapper mapper = new ObjectMapper();
			SubscribePOJO bySubscribeId = SubscribeDAO.getBySubscribeId(subscribeId);
			// A null record means no such id, reported as 404 with the id turned into a string.
			if (bySubscribeId == null) {
				throwException(CLS, "getSubscribeById", HttpStatus.NOT_FOUND.getCode(),
						CFReason.SUB_ERROR_404_SUB_ID_NOT_FOUND, new String[] { "" + subscribeId });
			}
			result = mapper.writer().writeValueAsString(bySubscribeId);
		} catch (JsonParseException e) {
			CFReason.JSON_ERROR.log(new Object[] { e.getLocalizedMessage() }, logger, CLS, "getSubscribeById");
			throwException(CLS, "getSubscribeById", HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR,
					new Object[] { e.getLocalizedMessage() });
		} catch (JsonMappingException e) {
			CFReason.JSON_ERROR.log(new Object[] { e.getLocalizedMessage() }, logger, CLS, "getSubscribeById");
			throwException(CLS, "getSubscribeById", HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR,
					new Object[] { e.getLocalizedMessage() });
		} catch (DAOInputException e) {
			throwException(CLS, "getSubscribeById", HttpStatus.BAD_REQUEST.getCode(), e.getReason(), e.getArgs());
		} catch (DAOException e) {
			throwException(CLS, "getSubscribeById", HttpStatus.BAD_REQUEST.getCode(), e.getReason(), e.getArgs());
		} catch (RestException e) {
			throw e;
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, logger, CLS, "getSubscribeById");
			throwException(CLS, "getSubscribeById", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
					CFReason.INTERNAL_SERVER_ERROR);
		}
		return result;
	}

	/**
	 * Looks up the bean, confirms the record exists, stops the subscriber when its status
	 * stereotype is "3", then deletes the record. If the stop raises a RestException, such as a
	 * 409 from the bean, the record is not deleted. On success the response is an empty 200.
	 */
	@DELETE
	@Path("/{id}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response deleteSubscribeById(@PathParam("id") long subscribeId) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLS, "deleteSubscribeById", subscribeId);
		}
		SubscribeBeanInterface sbi = null;

		try {
			InitialContext ic = new InitialContext();
			// A lookup that returns null is handled like a NamingException: 503 with the lookup
			// name as its argument.
			sbi = (SubscribeBeanInterface) ic.lookup(ejbLookupName);
			if (sbi == null) {
				Object[] os = { ejbLookupName };
				CFReason.SUB_ERROR_SUB_RESOURCE_NOT_FOUND.log(os, logger, CLS, "deleteSubscribeById");
				throwException(CLS, "deleteSubscribeById", HttpStatus.SERVICE_UNAVAILABLE.getCode(),
						CFReason.SUB_ERROR_SUB_RESOURCE_NOT_FOUND, os);
			}
		} catch (NamingException e) {
			Object[] os = { ejbLookupName };
			CFReason.SUB_ERROR_SUB_RESOURCE_NOT_FOUND.log(os, logger, CLS, "deleteSubscribeById");
			throwException(CLS, "deleteSubscribeById", HttpStatus.SERVICE_UNAVAILABLE.getCode(),
					CFReason.SUB_ERROR_SUB_RESOURCE_NOT_FOUND, os);
		}

		// A separate try, so the 503s from the lookup above are not caught by this block's
		// catch-all and turned into 500.
		try {
			if (!isSubProvisioned("deleteSubscribeById", subscribeId )) {
				logger.fine("No subscriber id="+subscribeId+" found in DB.");
				throwException(CLS, "deleteSubscribeById", HttpStatus.NOT_FOUND.getCode(),
						CFReason.SUB_ERROR_404_SUB_ID_NOT_FOUND, new Object[] { Long.valueOf(subscribeId) });
			}
			// A null status, or any stereotype other than "3", skips the stop step and goes
			// straight to the delete.
			GenericTypePOJO status = sbi.getStatus(subscribeId);
			if (status != null && "3".equals(status.getStereotype())) {
				// Called as a plain method, so it repeats the bean lookup and the existence check
				// before calling stopSubscriber.
				stopSubscribeById(subscribeId);
			}
			// A false result from delete is also reported as 404, even though the existence check
			// has already passed.
			if (!SubscribeDAO.delete(subscribeId)) {
				throwException(CLS, "deleteSubscribeById", HttpStatus.NOT_FOUND.getCode(),
						CFReason.SUB_ERROR_404_SUB_ID_NOT_FOUND, new String[] { "" + subscribeId });
			}

		} catch (DAOInputException e) {
			throwException(CLS, "deleteSubscribeById", HttpStatus.BAD_REQUEST.getCode(), e.getReason(), e.getArgs());
		} catch (DAOException e) {
			throwException(CLS, "deleteSubscribeById", HttpStatus.BAD_REQUEST.getCode(), e.getReason(), e.getArgs());
		} catch (RestException e) {
			throw e;
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, logger, CLS, "deleteSubscribeById");
			throwException(CLS, "deleteSubscribeById", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
					CFReason.INTERNAL_SERVER_ERROR);
		}
		return Response.ok().build();
	}

	/**
	 * Requires a stored record (404 otherwise) before asking the bean to stop the subscriber. The
	 * bean's reason decides the reply: one of the three "already" reasons gives 409, any other
	 * reason except SUB_OK gives 404, and SUB_OK gives an empty 200. DAO failures are handled
	 * inside isSubProvisioned, so this method needs no DAO catches.
	 */
	@DELETE
	@Path("/control/{id}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response stopSubscribeById(@PathParam("id") Long subscribeId) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLS, "stopSubscribeById", subscribeId);
		}
		SubscribeBeanInterface sbi = null;

		try {
			InitialContext ic = new InitialContext();
			sbi = (SubscribeBeanInterface) ic.lookup(ejbLookupName);
			if (sbi == null) {
				Object[] os = { ejbLookupName };
				CFReason.SUB_ERROR_SUB_RESOURCE_NOT_FOUND.log(os, logger, CLS, "stopSubscribeById");
				throwException(CLS, "stopSubscribeById", HttpStatus.SERVICE_UNAVAILABLE.getCode(),
						CFReason.SUB_ERROR_SUB_RESOURCE_NOT_FOUND, os);
			}
		} catch (NamingException e) {
			Object[] os = { ejbLookupName };
			CFReason.SUB_ERROR_SUB_RESOURCE_NOT_FOUND.log(os, logger, CLS, "stopSubscribeById");
			throwException(CLS, "stopSubscribeById", HttpStatus.SERVICE_UNAVAILABLE.getCode(),
					CFReason.SUB_ERROR_SUB_RESOURCE_NOT_FOUND, os);
		}

		try {
			if (!isSubProvisioned("stopSubscribeById", subscribeId )) {
				logger.fine("No subscriber id="+subscribeId+" found in DB.");
				throwException(CLS, "stopSubscribeById", HttpStatus.NOT_FOUND.getCode(),
						CFReason.SUB_ERROR_404_SUB_ID_NOT_FOUND, new Object[] { subscribeId });
			}

			// A null reason is not SUB_OK and is not a 409 reason, so it also yields 404, with a
			// null reason.
			CFReason reason = sbi.stopSubscriber(subscribeId);

			if (is409code(reason)) {
				throwException(CLS, "stopSubscribeById", HttpStatus.CONFLICT.getCode(), reason,
						new Object[] { subscribeId });
			} else if (reason != CFReason.SUB_OK) {
				throwException(CLS, "stopSubscribeById", HttpStatus.NOT_FOUND.getCode(), reason,
						new Object[] { subscribeId });
			}

		} catch (RestException e) {
			throw e;
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, logger, CLS, "stopSubscribeById");
			throwException(CLS, "stopSubscribeById", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
					CFReason.INTERNAL_SERVER_ERROR);
		}

		return Response.ok().build();
	}

	/**
	 * Works like stopSubscribeById, with the same lookup, the same existence check and the same
	 * reason-to-status mapping, but calls startSubscriber.
	 */
	@POST
	@Path("/control/{id}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response startSubscribeById(@PathParam("id") Long subscribeId) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLS, "startSubscribeById", subscribeId);
		}
		SubscribeBeanInterface sbi = null;
		try {
			InitialContext ic = new InitialContext();
			sbi = (SubscribeBeanInterface) ic.lookup(ejbLookupName);
			if (sbi == null) {
				Object[] os = { ejbLookupName };
				CFReason.SUB_ERROR_SUB_RESOURCE_NOT_FOUND.log(os, logger, CLS, "startSubscribeById");
				throwException(CLS, "startSubscribeById", HttpStatus.SERVICE_UNAVAILABLE.getCode(),
						CFReason.SUB_ERROR_SUB_RESOURCE_NOT_FOUND, os);
			}
		} catch (NamingException e) {
			Object[] os = { ejbLookupName };
			CFReason.SUB_ERROR_SUB_RESOURCE_NOT_FOUND.log(os, logger, CLS, "startSubscribeById");
			throwException(CLS, "startSubscribeById", HttpStatus.SERVICE_UNAVAILABLE.getCode(),
					CFReason.SUB_ERROR_SUB_RESOURCE_NOT_FOUND, os);
		}

		try {
			if (!isSubProvisioned("startSubscribeById", subscribeId )) {
				logger.fine("No subscriber id="+subscribeId+" found in DB.");
				throwException(CLS, "startSubscribeById", HttpStatus.NOT_FOUND.getCode(),
						CFReason.SUB_ERROR_404_SUB_ID_NOT_FOUND, new Object[] { subscribeId });
			}

			CFReason reason = sbi.startSubscriber(subscribeId);

			if (is409code(reason)) {
				throwException(CLS, "startSubscribeById", HttpStatus.CONFLICT.getCode(), reason,
						new Object[] { subscribeId });
			} else if (CFReason.SUB_OK != reason) {
				throwException(CLS, "startSubscribeById", HttpStatus.NOT_FOUND.getCode(), reason,
						new Object[] { subscribeId });
			}

		} catch (RestException e) {
			throw e;
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, logger, CLS, "startSubscribeById");
			throwException(CLS, "startSubscribeById", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
					CFReason.INTERNAL_SERVER_ERROR);
		}

		return Response.ok().build();
	}

	@GET
	@Path("/status/{id}")
	@Produces(MediaType.APPLICATION_JSON)
	public String getStatusById(@PathParam("id") Long subscribeId) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLS, "getStatusById", subscribeId);
		}

		String result = "";
		SubscribeBeanInterface sbi = null;
		try {
			InitialContext ic = new InitialContext();
			sbi = (SubscribeBeanInterface) ic.lookup(ejbLookupName);
			if (sbi == null) {
				Object[] os = { ejbLookupName };
				CFReason.SUB_ERROR_SUB_RESOURCE_NOT_FOUND.log(os, logger, CLS, "getStatusById");
				throwException(CLS, "getStatusById", HttpStatus.SERVICE_UNAVAILABLE.getCode(),
						CFReason.SUB_ERROR_SUB_RESOURCE_NOT_FOUND, os);
			}
		} catch (NamingException e) {
			Object[] os = { ejbLookupName };
			CFReason.SUB_ERROR_SUB_RESOURCE_NOT_FOUND.log(os, logger, CLS, "getStatusById");
			throwException(CLS, "getStatusById", HttpStatus.SERVICE_UNAVAILABLE.getCode(),
					CFReason.SUB_ERROR_SUB_RESOURCE_NOT_FOUND, os);
		}

		try {

			GenericTypePOJO status = sbi.getStatus(subscribeId);
			if (status == null) {
				SubscribePOJO pojo = null;
				try {
					pojo = SubscribeDAO.getBySubscribeId(subscribeId);
				} catch (DAOException e) {
					// Here either kind of DAO failure becomes 404 and is not logged, unlike
					// isSubProvisioned, which reports it as 500.
					throwException(CLS, "getStatusById",HttpStatus.NOT_FOUND.getCode(),
							CFReason.SUB_ERROR_DAO_EX, new String[] { "id=" + subscribeId });
				} catch (DAOInputException e) {
					throwException(CLS, "getStatusById", HttpStatus.NOT_FOUND.getCode(),
							CFReason.SUB_ERROR_DAO_INPUT_EX, new String[] { "id=" + subscribeId });
				}

				// subscriber exists but is not running: report a synthetic stopped status
				if (pojo != null) {
					// The id is the subscription id and the name is the record's subscribe target,
					// so the reply has the same shape as a live status.
					GenericTypePOJO statusPojo = new GenericTypePOJO();
					statusPojo.setId(subscribeId);
					statusPojo.setDescription("not running");
					statusPojo.setStereotype("0");
					statusPojo.setName(pojo.getSubscribe_target());
					result = new ObjectMapper().writer().writeValueAsString(statusPojo);
				} else {
					logger.fine("No subscriber id="+subscribeId+" found in DB.");
					throwException(CLS, "getStatusById", HttpStatus.NOT_FOUND.getCode(),
							CFReason.SUB_ERROR_404_SUB_ID_NOT_FOUND, new Object[] { subscribeId });
				}
			} else {
				result = new ObjectMapper().writer().writeValueAsString(status);
			}

		} catch (RestException e) {
			throw e;
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, logger, CLS, "getStatusById");
			throwException(CLS, "getStatusById", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
					CFReason.INTERNAL_SERVER_ERROR);
		}

		return result;
	}

	/**
	 * Joins the stereotypes with commas inside brackets for log text. Example: types "A", "B", "C"
	 * give "[A,B,C]", while a null or empty list gives "[]". A null stereotype is appended as
	 * "null".
	 */
	private String makeStringListOfStereotypeValues(List<GenericTypePOJO> list) {
		StringBuffer buffer = new StringBuffer("[");
		if (list != null) {
			boolean first = true;
			for (GenericTypePOJO type : list) {
				// The first flag puts commas only between entries, never before the first one.
				if (!first)
					buffer.append(",");
				buffer.append(type.getStereotype());
				first = false;
			}
		}
		buffer.append("]");
		return buffer.toString();
	}
}
