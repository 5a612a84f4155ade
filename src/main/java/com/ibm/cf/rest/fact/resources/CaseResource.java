/*
 * Exposes case data under the case path. A full case (as XML or JSON) and its core state are read
 * by numeric id, and the related objects of a case named by its external reference are listed,
 * added and deleted. A PUT creates or updates a case's reference data and returns the resulting
 * case. Every handler traces entry and exit with CLS and METHOD, delegates storage to the case and
 * related-object DAOs, and maps failures through throwException: DAO input errors and bad JSON to
 * 400, CASE_NOT_FOUND or an absent case to 404, and the rest to 500.
 */
package com.ibm.cf.rest.fact.resources;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.CFXmlObject;
import com.ibm.cf.common.util.StringUtils;
import com.ibm.cf.dao.audit.CaseReferenceDAO;
import com.ibm.cf.dao.audit.pojo.CaseReference;
import com.ibm.cf.dao.cases.CaseDAO;
import com.ibm.cf.dao.cases.RelatedObjectsDAO;
import com.ibm.cf.dao.common.pojo.RelatedObject;
import com.ibm.cf.dao.common.pojo.RelatedObjectsList;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.rest.AbstractResource;
import com.ibm.cf.rest.RestException;
import com.ibm.cf.rest.RestUtil;
import com.ibm.cf.rest.annotations.InputClass;
import com.ibm.cf.rest.annotations.OutputClass;

import java.util.logging.Level;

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
import javax.xml.bind.JAXBException;
import javax.xml.bind.MarshalException;

import org.apache.wink.common.http.HttpStatus;

@Path("/case")
public class CaseResource extends AbstractResource {
	public static final String COPYRIGHT = "\n\n" //$NON-NLS-1$
			+ "Licensed Materials - Property of Acme\n\n" //$NON-NLS-1$
			+ "PID 5725-P56\n\n" //$NON-NLS-1$
			+ "(C) Copyright Acme Ltd. 2013, 2015  All Rights Reserved\n\n" //$NON-NLS-1$
			+ "US Government Users Restricted Rights - Use, duplication or\n" //$NON-NLS-1$
			+ "disclosure restricted by GSA ADP Schedule Contract with\n" //$NON-NLS-1$
			+ "Acme Ltd.\n\n"; //$NON-NLS-1$

	/**
	 * Class name passed as the source class to the logger's entering and exiting calls and to
	 * throwException.
	 */
	private static final String CLS = CaseResource.class.getName();

	/**
	 * <strong>Basic Use Case</strong><br> This resource gets the Case by case
	 * ID, as XML or JSON depending on the response media type.<br>
	 * 
	 * @param caseId
	 * @return String
	 */
	@GET
	@Path("/{id}")
	@Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	@OutputClass(value = "Case", list = true)
	public String getCase(@PathParam("id") Long caseId) throws Exception,
			MarshalException, JAXBException {

		final String METHOD = "getCase";

		_logger.entering(CLS, METHOD, caseId);

		String result = null;
		// Written fully qualified because the Case pojo is not imported. A null value after the
		// lookup leads to the 404 branch below.
		com.ibm.cf.dao.cases.pojo.Case casePojo = null;

		try {
			// The request locale is handed to the DAO along with the id.
			casePojo = CaseDAO.getCaseById(getRequestULocale(), caseId);
			if (_logger.isLoggable(Level.FINER))
				_logger.fine("FactStore.getCase(), after called CaseDAO.getCaseById(caseId. casePojo = "
						+ casePojo);

		} catch (DAOException e) {
			// Any data access failure during the lookup becomes a generic 500.
			throwException(CLS, METHOD,
					HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
					CFReason.INTERNAL_SERVER_ERROR);
		}

		if (casePojo != null) {
			// The output format is chosen from the request headers: XML when the media type is
			// equivalent to application/xml, and JSON in every other case.
			MediaType responseMediaType = RestUtil
					.getResponseMediaType(httpHeaders);

			if (RestUtil.isEquivalent(MediaType.APPLICATION_XML_TYPE,
					responseMediaType)) {
				try {
					// CFXmlObject performs the JAXB marshalling of the Case into XML text.
					result = CFXmlObject.marshal(casePojo);
					if (_logger.isLoggable(Level.FINE))
						_logger.fine("FactStore.getCase(), XML result string = "
								+ result);
				} catch (MarshalException me) {
					// MarshalException is a subclass of JAXBException, so it has to be caught
					// before it. Both handlers log the error code at FINE and then report a
					// generic 500.
					if (_logger.isLoggable(Level.FINE))
						_logger.fine("FactStore.getCase(), in MarshalException, error code = "
								+ me.getErrorCode()
								+ ", e.toString() = "
								+ me.toString());

					CFReason.UNKNOWN_ERROR.log(
							new Object[] { me.getLocalizedMessage() }, me, _logger,
							CLS, METHOD);
					throwException(CLS, METHOD,
							HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
							CFReason.INTERNAL_SERVER_ERROR);
				} catch (JAXBException jbe) {
					if (_logger.isLoggable(Level.FINE))
						_logger.fine("FactStore.getCase(), in JAXBException, error code = "
								+ jbe.getErrorCode()
								+ ", e.toString() = "
								+ jbe.toString());

					CFReason.UNKNOWN_ERROR.log(
							new Object[] { jbe.getLocalizedMessage() }, jbe,
							_logger, CLS, METHOD);
					throwException(CLS, METHOD,
							HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
							CFReason.INTERNAL_SERVER_ERROR);
				} catch (Exception e) {
					// Any other marshalling failure is logged with its stack trace and also turned
					// into a 500.
					if (_logger.isLoggable(Level.FINE))
						_logger.fine("FactStore.getCase(), in Exception, error message = "
								+ e.getMessage() + ", e.toString() = " + e.toString());

					CFReason.UNKNOWN_ERROR.log(
							new Object[] { e.getLocalizedMessage() }, e, _logger,
							CLS, METHOD);
					throwException(CLS, METHOD,
							HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
							CFReason.INTERNAL_SERVER_ERROR);
				}
			} else {
				// RestUtil.toJson receives the security context and the headers along with the
				// pojo to produce the JSON text.
				result = RestUtil.toJson(sec, httpHeaders, casePojo);
			}
		} else {
			// An id with no case gives a 404 with OBJECT_NOT_FOUND and the id as text; for
			// example, id 42 is reported as "42".
			throwException(CLS, METHOD,
					HttpStatus.NOT_FOUND.getCode(),
					CFReason.OBJECT_NOT_FOUND, String.valueOf(caseId));
		}

		_logger.exiting(CLS, METHOD, result);

		return result;
	}

	/**
	 * <strong>Basic Use Case</strong><br> This resource get the state of the
	 * CaseCore by case ID.<br>
	 * 
	 * @param caseId
	 * @return String
	 */
	@GET
	@Path("/{id}/core")
	@Produces({ MediaType.APPLICATION_JSON })
	@OutputClass(value = "Case", list = true)
	public String getCaseCore(@PathParam("id") Long caseId) throws Exception,
			MarshalException, JAXBException {

		final String METHOD = "getCaseCore";

		_logger.entering(CLS, METHOD, caseId);

		String result = null;
		com.ibm.cf.dao.cases.pojo.Case casePojo = null;

		try {
			// Follows the same flow as getCase, but the DAO loads only the core state and the
			// answer is always JSON.
			casePojo = CaseDAO.getCaseCoreById(getRequestULocale(), caseId);
			if (_logger.isLoggable(Level.FINER))
				_logger.fine("FactStore.getCase(), after called CaseDAO.getCaseById(caseId. casePojo = "
						+ casePojo);

		} catch (DAOException e) {
			throwException(CLS, METHOD,
					HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
					CFReason.INTERNAL_SERVER_ERROR);
		}

		if (casePojo != null) {
			result = RestUtil.toJson(sec, httpHeaders, casePojo);
		} else {
			// A missing case core is a 404 with the id in the reason arguments, just as in
			// getCase.
			throwException(CLS, METHOD,
					HttpStatus.NOT_FOUND.getCode(),
					CFReason.OBJECT_NOT_FOUND, String.valueOf(caseId));
		}

		_logger.exiting(CLS, METHOD, result);

		return result;
	}

	/**
	 * Lists the related objects of the case whose external reference is in the path, serialized by
	 * RestUtil.toJson.
	 */
	@GET
	@Path("/{case_ref}/relatedObjects")
	@Produces(MediaType.APPLICATION_JSON)
	@OutputClass(value = "RelatedObjectsList", list = false)
	public String getRelatedObjectByCaseExternalRef(
			@PathParam("case_ref") String caseExternalRef) {

		final String METHOD = "getRelatedObjectByCaseExternalRef";

		_logger.entering(CLS, METHOD, caseExternalRef);

		RelatedObjectsList relatedObjectsList = null;
		String json;

		// Input Validation
		if (null == caseExternalRef)
			throwException(CLS, METHOD, HttpStatus.BAD_REQUEST.getCode(),
					CFReason.MISSING_ARG, "caseExternalRef");

		try {
			// The DAO looks up the case by its external reference and returns all of its related
			// objects.
			relatedObjectsList = RelatedObjectsDAO.getAll(caseExternalRef);
		} catch (DAOException de) {
			// Only the CASE_NOT_FOUND reason is mapped to 404, keeping the DAO's reason and
			// arguments. Any other DAO reason is hidden behind a generic 500.
			if (de.getReason().equals(CFReason.CASE_NOT_FOUND)) {
				throwException(CLS, METHOD, HttpStatus.NOT_FOUND.getCode(),
						de.getReason(), de.getArgs());
			} else {
				throwException(CLS, METHOD,
						HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
						CFReason.INTERNAL_SERVER_ERROR);
			}
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() },
					e, _logger, CLS, METHOD);
			throwException(CLS, METHOD,
					HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
					CFReason.INTERNAL_SERVER_ERROR);
		}

		// Serialization happens outside the try, so a failure here is not turned into a 500 by the
		// handlers above.
		json = RestUtil.toJson(sec, httpHeaders, relatedObjectsList);

		_logger.exiting(CLS, METHOD, json);

		return json;
	}

	/**
	 * Removes one related object, identified by type, id and system id, from the case named by its
	 * external reference, and answers 204 No Content.
	 */
	@DELETE
	@Path("/{case_ref}/relatedObjects/{objectType}/{objectId}/{systemId}")
	public Response deleteCaseRelatedObject(
			@PathParam("case_ref") String caseRef,
			@PathParam("objectType") String objectType,
			@PathParam("objectId") Long objectId,
			@PathParam("systemId") Long systemId

	) {
		final String METHOD = "deleteCaseRelatedObject";

		// The entry trace with its argument array is built only when FINER is enabled. The exit
		// trace in the finally block runs on every path.
		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, METHOD, new Object[] { caseRef, objectType,
					objectId, systemId });
		}

		// Input Validation
		if (null == caseRef) {
			// Each null path parameter is reported as a 400 with MISSING_ARG naming that
			// parameter, and the same check repeats for objectType, objectId and systemId.
			throwException(CLS, METHOD, HttpStatus.BAD_REQUEST.getCode(),
					CFReason.MISSING_ARG, "case_ref");
		}

		if (null == objectType) {
			throwException(CLS, METHOD, HttpStatus.BAD_REQUEST.getCode(),
					CFReason.MISSING_ARG, "objectType");
		}

		if (null == objectId) {
			throwException(CLS, METHOD, HttpStatus.BAD_REQUEST.getCode(),
					CFReason.MISSING_ARG, "objectId");
		}

		if (null == systemId) {
			throwException(CLS, METHOD, HttpStatus.BAD_REQUEST.getCode(),
					CFReason.MISSING_ARG, "systemId");
		}

		try {
			// DAO input errors give a 400 with their own reason, CASE_NOT_FOUND gives a 404, and
			// other DAO failures give a 500, mirroring the listing endpoint.
			RelatedObjectsDAO.delete(caseRef, objectType, objectId, systemId);
		} catch (DAOInputException dao) {
			throwException(CLS, METHOD, HttpStatus.BAD_REQUEST.getCode(),
					dao.getReason(), dao.getArgs());
		} catch (DAOException de) {
			if (de.getReason().equals(CFReason.CASE_NOT_FOUND)) {
				throwException(CLS, METHOD, HttpStatus.NOT_FOUND.getCode(),
						de.getReason(), de.getArgs());
			} else {
				throwException(CLS, METHOD,
						HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
						CFReason.INTERNAL_SERVER_ERROR);
			}
		} catch (RestException re) {
			// intentionally rethrow exceptions
			throw re;
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() },
					e, _logger, CLS, METHOD);
			throwException(CLS, METHOD,
					HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
					CFReason.INTERNAL_SERVER_ERROR);
		} finally {
			_logger.exiting(CLS, METHOD);
		}
		return Response.noContent().build();
	}

	/**
	 * Adds related objects, sent as a JSON RelatedObjectsList, to the case named by its external
	 * reference, and answers 204 No Content.
	 */
	@POST
	@Path("/{case_ref}/relatedObjects")
	@Consumes(MediaType.APPLICATION_JSON)
	public Response addCaseRelatedObjects(
			@PathParam("case_ref") String caseRef, String body) {

		final String METHOD = "addCaseRelatedObjects";

		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, METHOD, new Object[] { caseRef, body });
		}

		// Input Validation
		if (null == caseRef) {
			throwException(CLS, METHOD, HttpStatus.BAD_REQUEST.getCode(),
					CFReason.MISSING_ARG, "case_ref");
		}

		// A missing body becomes empty text so that it passes through the mapper and the JSON
		// error handling below.
		if (body == null) {
			body = "";
		}

		try {

			ObjectMapper mapper = new ObjectMapper();

			RelatedObjectsList relObjList = mapper.readValue(body,
					RelatedObjectsList.class);
			// When the body yields no list, or a list without objects, nothing is inserted and the
			// answer is still 204.
			if (relObjList != null && relObjList.getObjectList() != null) {

				for (RelatedObject obj : relObjList.getObjectList()) {
					// the 'permanent' value is never taken from the request
					obj.setPermanent(null);
				}
				// All objects of the list go to the DAO in a single insert call together with the
				// case reference.
				RelatedObjectsDAO.insert(relObjList.getObjectList(), caseRef);
			}

		} catch (DAOInputException dao) {
			throwException(CLS, METHOD, HttpStatus.BAD_REQUEST.getCode(),
					dao.getReason(), dao.getArgs());
		} catch (DAOException de) {
			if (de.getReason().equals(CFReason.CASE_NOT_FOUND)) {
				throwException(CLS, METHOD, HttpStatus.NOT_FOUND.getCode(),
						de.getReason(), de.getArgs());
			} else {
				throwException(CLS, METHOD,
						HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
						CFReason.INTERNAL_SERVER_ERROR);
			}
		} catch (RestException re) {
			// intentionally rethrow exceptions
			throw re;
		} catch (JsonProcessingException jpe) {
			CFReason.JSON_ERROR.log(new Object[] { jpe.getLocalizedMessage() },
					jpe, _logger, CLS, METHOD);
			// Jackson parse and mapping failures are JsonProcessingException subclasses. They land
			// here as a 400 with JSON_ERROR, logged with the stack trace.
			throwException(CLS, METHOD,
					HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR,
					jpe.getLocalizedMessage());
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() },
					e, _logger, CLS, METHOD);
			throwException(CLS, METHOD,
					HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
					CFReason.INTERNAL_SERVER_ERROR);
		} finally {
			_logger.exiting(CLS, METHOD);
		}
		return Response.noContent().build();
	}

	/**
	 * Creates or updates the reference data of a case from a JSON Case body and returns the stored
	 * case as JSON.
	 */
	@PUT
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	@InputClass(value = "Case")
	@OutputClass(value = "Case")
	public String putCase(String body) {
		String result = "";
		final String METHOD = "putCase";
		_logger.entering(CLS, METHOD, body);
		// The same mapper reads the request Case and later writes the resulting Case.
		ObjectMapper mapper = new ObjectMapper();
		try {
			// Convert input body to case object
			com.ibm.cf.dao.cases.pojo.Case inputCase = mapper.readValue(body,
					com.ibm.cf.dao.cases.pojo.Case.class);

			// Map case object attributes to case reference ONLY
			// fields of interest are: externalCaseReference, name, description
			CaseReference inputCaseReference = new CaseReference();
			// A blank external reference is rejected before anything is stored. The RestException
			// thrown here passes untouched through the RestException handler below.
			if (!StringUtils.isBlank(inputCase.getCaseExternalReference())) {
				inputCaseReference.setCaseExternalRef(inputCase.getCaseExternalReference());
			} else {
				throw new RestException(sec, httpHeaders,
						HttpStatus.BAD_REQUEST.getCode(),
						CFReason.CASE_REFERENCE_MISSING_REQUIRED_CASE_EXTERNAL_REF);
			}
			inputCaseReference.setName(inputCase.getName());
			inputCaseReference.setDescription(inputCase.getDescription());

			// Save CaseReference to db
			CaseReferenceDAO.insertUpdate(inputCaseReference);

			// Find inserted or updated Case using the caseId from the
			// CaseReference
			com.ibm.cf.dao.cases.pojo.Case caseObject = CaseDAO
					.getCaseById(getRequestULocale(), inputCaseReference.getCaseId());

			// The case id read back from inputCaseReference depends on insertUpdate having set it
			// on that object. The reloaded Case is serialized with the plain mapper rather than
			// with RestUtil.toJson.
			result = mapper.writeValueAsString(caseObject);

		} catch (JsonParseException e) {
			CFReason.JSON_ERROR.log(new Object[] { e.getLocalizedMessage() },
					_logger, CLS, METHOD);
			throwException(CLS, METHOD, HttpStatus.BAD_REQUEST.getCode(),
					CFReason.JSON_ERROR, e.getLocalizedMessage());
		} catch (JsonMappingException jme) {
			CFReason.JSON_ERROR.log(new Object[] { jme.getLocalizedMessage() },
					_logger, CLS, METHOD);
			throwException(CLS, METHOD, HttpStatus.BAD_REQUEST.getCode(),
					CFReason.JSON_ERROR, jme.getLocalizedMessage());
		} catch (DAOInputException dae) {
			throwException(CLS, METHOD, HttpStatus.BAD_REQUEST.getCode(),
					dae.getReason(), dae.getArgs());
		} catch (DAOException de) {
			// Data access failures during the save or the reload are reported as a generic 500.
			throwException(CLS, METHOD,
					HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
					CFReason.INTERNAL_SERVER_ERROR);
		} catch (RestException re) {
			// intentionally rethrow exceptions
			throw re;
		} catch (Exception e) {
			// Any other exception is logged with its stack trace and reported as a generic 500.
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
