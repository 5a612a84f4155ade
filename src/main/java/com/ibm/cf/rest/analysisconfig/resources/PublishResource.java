/*
 * Serves the /publish collection as JSON: listing all publish targets, listing those for one
 * stereotype, inserting one from a JSON body and deleting one by numeric id. Each handler
 * delegates to a static PublishDAO call. The read handlers serialize the returned list with a
 * fresh ObjectMapper, and the write handlers answer 204 No Content. Errors go through the
 * inherited throwException: blank path arguments, JSON problems and DAO input errors map to 400, a
 * null lookup result maps to 404, and DAO or unexpected failures map to a generic 500. Since
 * /{stereotype} and /{publishId} share one path template, the HTTP method alone picks the handler.
 */
package com.ibm.cf.rest.analysisconfig.resources;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.cf.CFReason;
import com.ibm.cf.dao.publish.PublishDAO;
import com.ibm.cf.dao.publish.pojo.PublishPOJO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.rest.AbstractResource;
import com.ibm.cf.rest.RestException;
import com.ibm.cf.rest.annotations.InputClass;
import com.ibm.cf.rest.annotations.OutputClass;

import java.util.List;
import java.util.logging.Level;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.wink.common.http.HttpStatus;

@Path("/publish")
public class PublishResource extends AbstractResource {
	private static final String CLS = PublishResource.class.getName();

	/**
	 * getAllPublishTarget() - Return all the publish targets
	 * 
	 * GET /publish
	 * @return String : json representation of the array of PublishPOJO objects
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@OutputClass(value="PublishPOJO",list=true)
	public String getAllPublishTarget() {
		_logger.entering(CLS, "getAllPublishTarget");
		String obj = "";
		// If the DAO returns null, serialization is skipped and obj stays empty, which the check
		// below turns into [].
		List<PublishPOJO> list = null;
		try {
			list = PublishDAO.getAllPublishObjects();
		} catch (DAOException e) {
			throwException(CLS, "getAllPublishTarget",HttpStatus.INTERNAL_SERVER_ERROR.getCode(),CFReason.INTERNAL_SERVER_ERROR);
		}
		if (list != null) {
			ObjectMapper mapper = new ObjectMapper();
			try {
				obj = mapper.writeValueAsString(list);
			} catch (JsonProcessingException jpe) {
				CFReason.JSON_ERROR.log(new Object[] {jpe.getLocalizedMessage()},_logger, CLS, "getAllPublishTarget");
				throwException(CLS,"getAllPublishTarget", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),CFReason.INTERNAL_SERVER_ERROR);
			} catch (Exception e) {
				CFReason.UNKNOWN_ERROR.log(new Object[] {e.getLocalizedMessage()}, e, _logger, CLS, "getAllPublishTarget");
				throwException(CLS, "getAllPublishTarget", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),CFReason.INTERNAL_SERVER_ERROR);
			}
		}
		_logger.exiting(CLS, "getAllPublishTarget", obj);
		// A null list (obj still empty) and an empty list (serialized as []) both end up as the
		// body [], logged as NO_CONTENT but still sent with status 200 because the method returns
		// a String. The exit trace above runs first, so in the null case it records the empty
		// string.
		if (obj.length() == 0 || obj.equals("[]")) {
			CFReason.NO_CONTENT.log(_logger,CLS,"getAllPublishTarget");
			obj = "[]";
		}
		return obj;
	}

	/**
	 * getPublishTargetByStereoType() - Return publish targets for the specified stereotype
	 * 
	 * GET /publish/{stereotype}
	 * 
	 * @param stereotype : the stereotype of the publish targets requested
	 * @return String : json representation of the publish target array object (PublishPOJO)
	 */
	@GET
	@Path("/{stereotype}")
	@Produces(MediaType.APPLICATION_JSON)
	@OutputClass(value="PublishPOJO",list=false)
	public String getPublishTargetByStereoType(@PathParam ("stereotype") String stereotype) {
		_logger.entering(CLS, "getPublishTargetByStereoType", stereotype);
		String obj = "";
		// A whitespace-only stereotype, e.g. a segment %20 decoded to one space, trims to length 0
		// and is rejected as MISSING_ARG; the untrimmed value is what goes to the DAO otherwise.
		if (stereotype == null || stereotype.trim().length() == 0) {
			throwException(CLS, "getPublishTargetByStereoType", HttpStatus.BAD_REQUEST.getCode(),CFReason.MISSING_ARG,"stereotype");
		}
		List<PublishPOJO> list = null;
		try {
			list = PublishDAO.getPublishObjectByStereoType(stereotype);
		} catch (DAOException e) {
			throwException(CLS, "getPublishTargetByStereoType",HttpStatus.INTERNAL_SERVER_ERROR.getCode(),CFReason.INTERNAL_SERVER_ERROR);
		} catch (DAOInputException e) {
			// DAO-rejected input keeps the DAO's reason and arguments in the 400 response.
			throwException(CLS, "getPublishTargetByStereoType", HttpStatus.BAD_REQUEST.getCode(),e.getReason(), e.getArgs());
		}
		if (list != null) {
			ObjectMapper mapper = new ObjectMapper();
			try {
				obj = mapper.writeValueAsString(list);
			} catch (JsonProcessingException jpe) {
				CFReason.JSON_ERROR.log(new Object[] {jpe.getLocalizedMessage()},_logger, CLS, "getPublishTargetByStereoType");
				throwException(CLS,"getPublishTargetByStereoType", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),CFReason.INTERNAL_SERVER_ERROR);
			} catch (Exception e) {
				CFReason.UNKNOWN_ERROR.log(new Object[] {e.getLocalizedMessage()}, e, _logger, CLS, "getPublishTargetByStereoType");
				throwException(CLS, "getPublishTargetByStereoType", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),CFReason.INTERNAL_SERVER_ERROR);
			}
		} else {
			// Only a null list counts as not found; an empty list serializes to [] and returns
			// 200, so the two outcomes differ solely by what the DAO returns.
			throwException(CLS, "getPublishTargetByStereoType", HttpStatus.NOT_FOUND.getCode(),CFReason.OBJECT_NOT_FOUND,stereotype);
		}
		_logger.exiting(CLS, "getPublishTargetByStereoType", obj);
		return obj;
	}
	
	/**
	 * postPublishTarget() - Create a single entry in the publish collection for a stereotype
	 * 
	 * POST /publish/{stereotype}
	 * 
	 * @param jsonString : data to be posted, mapped into the PublishPOJO class
	 * @param stereotype : The stereotype of the insertion
	 * @return HTTP response (204 No Content)
	 */
	@POST
	@Path("/{stereotype}")
	@Consumes (MediaType.APPLICATION_JSON)
	@InputClass("PublishPOJO")
	public Response postPublishTarget(String jsonString, @PathParam ("stereotype") String stereotype) {
		// The entry trace is guarded by FINER, so the argument array is not built when that level
		// is off.
		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "postPublishTarget" ,new Object[] {jsonString, stereotype});
		}
		// The path stereotype is only checked for blankness here; insert receives just the POJO
		// parsed from the body.
		if (stereotype == null || stereotype.trim().length() == 0) {
			throwException(CLS,"postPublishTarget", HttpStatus.BAD_REQUEST.getCode(),CFReason.MISSING_ARG,"stereotype");
		}

		ObjectMapper mapper = new ObjectMapper();
		PublishPOJO pojo = null;
		try {
			// Parse and insert share one try, so a parse failure leaves before the DAO is called;
			// a mapping error such as an undeclared property under Jackson's defaults becomes 400.
			pojo = mapper.readValue(jsonString, PublishPOJO.class);
			PublishDAO.insert(pojo);
		} catch (JsonParseException jpe) {
			CFReason.JSON_ERROR.log(new Object[] {jpe.getLocalizedMessage()},_logger, CLS, "postPublishTarget");
			throwException(CLS,"postPublishTarget", HttpStatus.BAD_REQUEST.getCode(),CFReason.JSON_ERROR,jpe.getLocalizedMessage());
		} catch (JsonMappingException jme) {
			CFReason.JSON_ERROR.log(new Object[] {jme.getLocalizedMessage()},_logger, CLS, "postPublishTarget");
			throwException(CLS,"postPublishTarget", HttpStatus.BAD_REQUEST.getCode(),CFReason.JSON_ERROR,jme.getLocalizedMessage());
		} catch (DAOException e) {
			throwException(CLS,"postPublishTarget", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),CFReason.INTERNAL_SERVER_ERROR);
		} catch (DAOInputException e) {
			throwException(CLS,"postPublishTarget", HttpStatus.BAD_REQUEST.getCode(),e.getReason(), e.getArgs());
		} catch (RestException e) {
			// Rethrown ahead of the catch-all so it is not converted into a 500.
			throw e;
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] {e.getLocalizedMessage()}, e, _logger, CLS, "postPublishTarget");
			throwException(CLS,"postPublishTarget", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),CFReason.INTERNAL_SERVER_ERROR);
		} finally {
			// In finally, so the exit trace is written whether the try completes or leaves by an
			// exception; unlike the entry trace it is not guarded by FINER.
			_logger.exiting(CLS, "postPublishTarget");
		}
		return Response.noContent().build();
	}
	
	/**
	 * deletePublishTarget() - delete a single entry with id equal to the given publishId
	 * 
	 * DELETE /publish/{publishId}
	 * 
	 * @param publishId : The id of the publish object which will be deleted
	 * @return HTTP response (204 No Content)
	 */
	@DELETE
	@Path("/{publishId}")
	public Response deletePublishTarget(@PathParam("publishId") Long publishId) {
		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "deletePublishTarget" ,publishId);
		}

		// Null is tested first so the unboxing in publishId == 0 cannot throw; 0 counts as
		// missing, while negative ids pass on to the DAO. A non-numeric segment such as
		// /publish/abc fails Long conversion in JAX-RS before this method runs, which the standard
		// answers with 404.
		if (publishId == null || publishId == 0) {
			throwException(CLS,"deletePublishTarget", HttpStatus.BAD_REQUEST.getCode(),CFReason.MISSING_ARG,"publishId");
		}
		
		try {
			PublishDAO.delete(publishId);
		} catch (DAOException e) {
			// The DAO failure's detail is not passed on; the client gets only
			// INTERNAL_SERVER_ERROR.
			throwException(CLS, "deletePublishTarget", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),CFReason.INTERNAL_SERVER_ERROR);
		} catch (RestException e) {
			throw e;
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] {e.getLocalizedMessage()}, e, _logger, CLS, "deletePublishTarget");
			throwException(CLS, "deletePublishTarget", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),CFReason.INTERNAL_SERVER_ERROR);
		} finally {
			_logger.exiting(CLS, "deletePublishTarget");
		}
		// 204 is sent once delete returns without an exception; this method does not check whether
		// an entry with that id existed.
		return Response.noContent().build();
	}
}
