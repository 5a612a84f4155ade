/*
 * Accepts a PUT on fraud_assessment whose body is a JSON array of fraud assessment scores. The
 * body is parsed with Jackson into a list and stored through FraudAssessmentDAO together with the
 * request's locale. JSON parse or mapping errors and DAO input errors become 400 responses, while
 * other DAO and unexpected errors become 500, all reported through throwException. A successful
 * store answers 200 with no entity.
 */
package com.ibm.cf.rest.fact.resources;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.cf.CFReason;
import com.ibm.cf.dao.common.FraudAssessmentDAO;
import com.ibm.cf.dao.common.pojo.FraudAssessmentScore;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.rest.AbstractResource;
import com.ibm.cf.rest.RestException;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.wink.common.http.HttpStatus;

@Path("/fraud_assessment")
public class AssessmentResource extends AbstractResource {
	public static final String COPYRIGHT = "\n\n" //$NON-NLS-1$
			+ "Licensed Materials - Property of Acme\n\n" //$NON-NLS-1$
			+ "PID 5725-P56\n\n" //$NON-NLS-1$
			+ "(C) Copyright Acme Ltd. 2013, 2015  All Rights Reserved\n\n" //$NON-NLS-1$
			+ "US Government Users Restricted Rights - Use, duplication or\n" //$NON-NLS-1$
			+ "disclosure restricted by GSA ADP Schedule Contract with\n" //$NON-NLS-1$
			+ "Acme Ltd.\n\n"; //$NON-NLS-1$

	private static final String CLS = AssessmentResource.class.getName();

	/**
	 * Save an array of fraud assessment scores
	 * 
	 * @param body
	 *            The JSON object representing the body of the request
	 * @return Response object
	 */
	@PUT
	@Consumes({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	@Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	public Response putFraudAssessment(String body) {
		String METHOD = "putFraudAssessment";
		_logger.entering(CLS, METHOD, body);

		// A missing body is swapped for empty text, so it goes through the mapper and its JSON
		// error handling instead of being handed over as null.
		if (body == null) {
			body = "";
		}

		ObjectMapper mapper = new ObjectMapper();
		try {
			// The anonymous TypeReference keeps the generic element type, so Jackson binds each
			// array element to FraudAssessmentScore rather than to a map.
			List<FraudAssessmentScore> scores = mapper.readValue(body,
					new TypeReference<ArrayList<FraudAssessmentScore>>() {
					});
			// insert into DB
			FraudAssessmentDAO.insert(getRequestULocale(), scores);
		} catch (JsonParseException jpe) {
			CFReason.JSON_ERROR.log(new Object[] { jpe.getLocalizedMessage() },
					_logger, CLS, METHOD);
			// Malformed JSON is the client's fault, so it becomes a 400 with JSON_ERROR and the
			// parser's message.
			this.throwException(CLS, METHOD,
					HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR,
					jpe.getLocalizedMessage());
		} catch (JsonMappingException jme) {
			CFReason.JSON_ERROR.log(new Object[] { jme.getLocalizedMessage() },
					_logger, CLS, METHOD);
			// JSON that parses but does not fit the score fields is likewise reported as a 400
			// with the mapping message.
			this.throwException(CLS, METHOD,
					HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR,
					jme.getLocalizedMessage());
		} catch (DAOInputException dae) {
			// Input rejected by the DAO keeps the DAO's own reason and arguments in the 400.
			this.throwException(CLS, METHOD,
					HttpStatus.BAD_REQUEST.getCode(), dae.getReason(),
					dae.getArgs());
		} catch (DAOException de) {
			// Other data access failures are hidden behind a generic 500.
			this.throwException(CLS, METHOD,
					HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
					CFReason.INTERNAL_SERVER_ERROR);
		} catch (RestException re) {
			// intentionally rethrow exceptions
			throw re;
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() },
					e, _logger, CLS, METHOD);
			// Anything else is logged with its stack trace and reported as a generic 500. Because
			// RestException is caught first, it escapes this handler unchanged.
			this.throwException(CLS, METHOD,
					HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
					CFReason.INTERNAL_SERVER_ERROR);
		}

		_logger.exiting(CLS, METHOD);
		// A successful insert ends with a plain 200 and no entity.
		return Response.ok().build();
	}
}
