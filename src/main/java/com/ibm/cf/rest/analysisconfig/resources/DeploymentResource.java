/*
 * Exposes JSON REST endpoints under /deployment that create and update deployment metadata and add
 * or remove deployment lookup entries tied to a version id. The body-reading handlers parse the
 * request with a fresh Jackson ObjectMapper into a POJO and hand it to a static
 * DeploymentMetadataDAO or DeploymentLookupDAO call. The metadata handlers then serialize the
 * resulting object back as the response body. Failures become HTTP statuses through the inherited
 * throwException: JSON syntax or mapping problems and DAO input errors map to 400, and other DAO
 * or unexpected failures map to 500 with a generic reason.
 */
package com.ibm.cf.rest.analysisconfig.resources;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.cf.CFException;
import com.ibm.cf.CFReason;
import com.ibm.cf.dao.config.DeploymentLookupDAO;
import com.ibm.cf.dao.config.DeploymentMetadataDAO;
import com.ibm.cf.dao.config.pojo.DeploymentLookupPOJO;
import com.ibm.cf.dao.config.pojo.DeploymentMetadataPOJO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.rest.AbstractResource;
import com.ibm.cf.rest.RestException;
import com.ibm.cf.rest.annotations.InputClass;
import com.ibm.cf.rest.annotations.OutputClass;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.wink.common.http.HttpStatus;

@Path("/deployment")
public class DeploymentResource extends AbstractResource {
	/**
	 * Class name passed as the source class to every logger and throwException call in this
	 * resource.
	 */
	private static final String CLS = DeploymentResource.class.getName();
	
	/**
	 * Creates a deployment metadata record from the JSON body, then serializes the same POJO after
	 * insert, so any change insert makes to that object shows up in the response.
	 */
	@POST
	@Produces (MediaType.APPLICATION_JSON)
	@Consumes (MediaType.APPLICATION_JSON)
	@InputClass("DeploymentMetadataPOJO")
	@OutputClass("DeploymentMetadataPOJO")
	public String postDeploymentMetadata(String jsonString) {
		_logger.entering(CLS, "postDeploymentMetadata", jsonString);
		// Stays empty unless serialization succeeds; it is both the value traced on exit and the
		// value returned.
		String obj = "";
		try {
			// New mapper per request with Jackson's default settings; under those defaults a
			// property the POJO does not declare makes readValue fail with a JsonMappingException
			// unless the POJO is annotated to ignore it.
			ObjectMapper mapper = new ObjectMapper();
			DeploymentMetadataPOJO deploymentMetadata = mapper.readValue(jsonString, 
					DeploymentMetadataPOJO.class);
			// The analysis element id is the only field checked here; a body of {} parses fine but
			// is answered with 400 NO_ANALYSIS_ELEMENT_PROVIDED.
			if (deploymentMetadata.getAnalysisElementId() == null) {
				throwException(CLS,"postDeploymentMetadata", HttpStatus.BAD_REQUEST.getCode(),CFReason.NO_ANALYSIS_ELEMENT_PROVIDED);
			}
			DeploymentMetadataDAO.insert(deploymentMetadata);
			obj = mapper.writeValueAsString(deploymentMetadata);
		} catch (JsonParseException jpe) {
			/**
			 * Data format is not as expected.  Give a BAD REQUEST back
			 */
			CFReason.JSON_ERROR.log(new Object[] {jpe.getLocalizedMessage()},_logger, CLS, "postDeploymentMetadata");
			// Malformed JSON, e.g. an object missing its closing brace, is logged and answered
			// with 400 carrying the parser's message.
			throwException(CLS,"postDeploymentMetadata", HttpStatus.BAD_REQUEST.getCode(),CFReason.JSON_ERROR,jpe.getLocalizedMessage());
		} catch (JsonMappingException jme) {
			/**
			 * Can't map the data to an object.  Give a BAD REQUEST back
			 */
			CFReason.JSON_ERROR.log(new Object[] {jme.getLocalizedMessage()},_logger, CLS, "postDeploymentMetadata");
			// Well-formed JSON of the wrong shape, such as text where a numeric field is expected,
			// also maps to 400 with the mapper's message.
			throwException(CLS,"postDeploymentMetadata", HttpStatus.BAD_REQUEST.getCode(),CFReason.JSON_ERROR,jme.getLocalizedMessage());
		} catch (DAOInputException e) {
			// DAO-rejected input keeps the DAO's own reason and arguments in the 400 response,
			// whereas the DAOException branch below reports only a generic 500 and drops the
			// cause.
			throwException(CLS,"postDeploymentMetadata", HttpStatus.BAD_REQUEST.getCode(),e.getReason(), e.getArgs());
		} catch (DAOException e) {
			/**
			 * Something went wrong in the back-end.
			 */
			throwException(CLS,"postDeploymentMetadata", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),CFReason.INTERNAL_SERVER_ERROR);
		} catch (RestException e) {
			// Sits ahead of the catch-all so a RestException raised inside the try reaches the
			// framework unchanged instead of being recast as a 500.
			throw e;
		} catch (Exception e) {
			// Only this branch hands the exception object itself to the logger; the client still
			// sees just INTERNAL_SERVER_ERROR.
			CFReason.UNKNOWN_ERROR.log(new Object[] {e.getLocalizedMessage()}, e, _logger, CLS, "postDeploymentMetadata");
			throwException(CLS, "postDeploymentMetadata", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),CFReason.INTERNAL_SERVER_ERROR);
		}
		_logger.exiting(CLS, "postDeploymentMetadata", obj);
		return obj;
	}

	/**
	 * Updates deployment metadata from the JSON body; unlike the POST handler it does not check
	 * the analysis element id before calling the DAO.
	 */
	@PUT
	@Produces (MediaType.APPLICATION_JSON)
	@Consumes (MediaType.APPLICATION_JSON)
	@InputClass("DeploymentMetadataPOJO")
	@OutputClass("DeploymentMetadataPOJO")
	public String putDeploymentMetadata(String jsonString) {
		_logger.entering(CLS, "putDeploymentMetadata", jsonString);
		String obj = "";
		try {
			ObjectMapper mapper = new ObjectMapper();
			DeploymentMetadataPOJO deploymentMetadata;
			deploymentMetadata = mapper.readValue(jsonString, 
					DeploymentMetadataPOJO.class);
			
			DeploymentMetadataDAO.update(deploymentMetadata);
			/**
			 * After the update, read the object back by its version and
			 * return it as the result of the HTTP PUT operation.
			 */
			deploymentMetadata = DeploymentMetadataDAO.getByVersion(deploymentMetadata.getVersion());
			// Serializes the record read back, not the request body; if getByVersion returned
			// null, Jackson writes the text null as the body.
			obj = mapper.writeValueAsString(deploymentMetadata);
		} catch (JsonParseException jpe) {
			/**
			 * Data format is not as expected.  Give a BAD REQUEST back
			 */
			CFReason.JSON_ERROR.log(new Object[] {jpe.getLocalizedMessage()},_logger, CLS, "putDeploymentMetadata");
			throwException(CLS,"putDeploymentMetadata", HttpStatus.BAD_REQUEST.getCode(),CFReason.JSON_ERROR,jpe.getLocalizedMessage());
		} catch (JsonMappingException jme) {
			/**
			 * Can't map the data to an object.  Give a BAD REQUEST back
			 */
			CFReason.JSON_ERROR.log(new Object[] {jme.getLocalizedMessage()},_logger, CLS, "putDeploymentMetadata");
			throwException(CLS,"putDeploymentMetadata", HttpStatus.BAD_REQUEST.getCode(),CFReason.JSON_ERROR,jme.getLocalizedMessage());
		} catch (DAOInputException e) {
			throwException(CLS,"putDeploymentMetadata", HttpStatus.BAD_REQUEST.getCode(), e.getReason(), e.getArgs());
		} catch (DAOException e) {
			/**
			 * Something went wrong in the back-end.
			 */
			throwException(CLS,"putDeploymentMetadata", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),CFReason.INTERNAL_SERVER_ERROR);
		} catch (RestException e) {
			throw e;
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] {e.getLocalizedMessage()}, e, _logger, CLS, "putDeploymentMetadata");
			throwException(CLS, "putDeploymentMetadata", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),CFReason.INTERNAL_SERVER_ERROR);
		}
		_logger.exiting(CLS, "putDeploymentMetadata", obj);
		return obj;
	}

	/**
	 * @param jsonString
	 * @return HTTP response
	 */
	@POST
	@Path("/{versionuuid}/deployment_lookup")
	@Produces (MediaType.APPLICATION_JSON)
	@Consumes (MediaType.APPLICATION_JSON)
	@InputClass("DeploymentLookupPOJO")
	@OutputClass("DeploymentLookupPOJO")
	public Response postDeploymentLookup(String jsonString,@PathParam("versionuuid") long versionuuid) {
		// The version id comes from the path and is passed to the DAO separately from the parsed
		// body. A segment that is not a valid long fails JAX-RS conversion before this method
		// runs, which the standard answers with 404. On success the reply is 200 with an empty
		// body rather than an echo of the entry.
		_logger.entering(CLS, "postDeploymentLookup", jsonString);
		try {
			ObjectMapper mapper = new ObjectMapper();
			DeploymentLookupPOJO deploymentLookup = mapper.readValue(jsonString, 
					DeploymentLookupPOJO.class);
			DeploymentLookupDAO.insert(deploymentLookup,versionuuid);
		} catch (JsonParseException jpe) {
			/**
			 * Data format is not as expected.  Give a BAD REQUEST back
			 */
			CFReason.JSON_ERROR.log(new Object[] {jpe.getLocalizedMessage()},_logger, CLS, "postDeploymentLookup");
			throwException(CLS,"postDeploymentLookup", HttpStatus.BAD_REQUEST.getCode(),CFReason.JSON_ERROR,jpe.getLocalizedMessage());
		} catch (JsonMappingException jme) {
			/**
			 * Can't map the data to an object.  Give a BAD REQUEST back
			 */
			CFReason.JSON_ERROR.log(new Object[] {jme.getLocalizedMessage()},_logger, CLS, "postDeploymentLookup");
			throwException(CLS,"postDeploymentLookup", HttpStatus.BAD_REQUEST.getCode(),CFReason.JSON_ERROR,jme.getLocalizedMessage());
		} catch (DAOInputException die) {
			throwException(CLS,"postDeploymentLookup", HttpStatus.BAD_REQUEST.getCode(),die.getReason(), die.getArgs());
		} catch (CFException pe) {
			// Any CFException not matched above is reported as 400 using its own reason code and
			// arguments.
			throwException(CLS,"postDeploymentLookup",HttpStatus.BAD_REQUEST.getCode(),pe.getReasonCode(), pe.getArgs());
		} catch (DAOException e) {
			/**
			 * Something went wrong in the back-end.
			 */
			throwException(CLS,"postDeploymentLookup", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),CFReason.INTERNAL_SERVER_ERROR);
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] {e.getLocalizedMessage()}, e, _logger, CLS, "postDeploymentLookup");
			throwException(CLS, "postDeploymentLookup", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),CFReason.INTERNAL_SERVER_ERROR);
		}
		return Response.ok().build();
	}
	
	/**
	 * Removes one lookup identified by the version id and lookup id in the path and answers 200
	 * with an empty body. Both catches turn any failure into a generic 500 and log under the name
	 * deleteDeploymentLookup.
	 */
	@DELETE
	@Path("/{versionId}/deployment_lookup/{lookupId}")
	public Response deleteLookup(@PathParam("versionId")Long versionId,@PathParam("lookupId")Long lookupId) throws DAOException, DAOInputException {
		try {
			DeploymentLookupDAO.delete(versionId,lookupId);
		} catch (DAOException e) {
			throwException(CLS, "deleteDeploymentLookup", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),CFReason.INTERNAL_SERVER_ERROR);
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] {e.getLocalizedMessage()}, e, _logger, CLS, "deleteDeploymentLookup");
			throwException(CLS, "deleteDeploymentLookup", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),CFReason.INTERNAL_SERVER_ERROR);
		}
		return Response.ok().build();
	}
	

}
