/*
 * Exposes REST endpoints under /assessment_action/{context} that list, add and update in bulk the
 * assessment actions of one fraud assessment context. Each method first looks up the context name
 * through GenericTypeDAO as a FRAUD_ASSESSMENT_CONTEXT stereotype and reports 400 when it is
 * unknown. The two writing methods also require each submitted action to name that same context.
 * Reads go through AssessmentActionDAO and are serialized with the AssessmentActionsView JSON
 * view. Writes parse the request body with Jackson and pass the POJOs to
 * AssessmentActionDAO.insert or update, and failures become HTTP status codes and CFReason values
 * through the inherited throwException helper.
 */
package com.ibm.cf.rest.analysisconfig.resources;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.ibm.cf.CFReason;
import com.ibm.cf.dao.common.GenericTypeDAO;
import com.ibm.cf.dao.common.pojo.GenericTypePOJO;
import com.ibm.cf.dao.common.pojo.StereotypeLookupType;
import com.ibm.cf.dao.config.AssessmentActionDAO;
import com.ibm.cf.dao.config.pojo.AnalysisElementJSONViews;
import com.ibm.cf.dao.config.pojo.AssessmentActionPOJO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.rest.AbstractResource;
import com.ibm.cf.rest.RestException;
import com.ibm.cf.rest.annotations.InputClass;
import com.ibm.cf.rest.annotations.OutputClass;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import org.apache.wink.common.http.HttpStatus;

@Path("/assessment_action")
public class AssessmentActionResource
	extends AbstractResource
{
	// Logger information
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Examplesoft\n\nPID 5725-P56\n\n(C) Copyright Examplesoft Corp. 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExamplesoft Corp.\n\n";
	/**
	 * Fully qualified class name, passed as the source class to every logger call and every
	 * throwException call here, so log records and errors point back to this resource.
	 */
	private static final String CLS = AssessmentActionResource.class.getName();
 
	/**
	 * Get all of the assessment actions for a particular context
	 * 
	 * @param context The fraud assessment context
	 * @return a json string containing all of the assessment actions
	 */
    @GET
    @Path("/{context}")
    @Produces("application/json")
	@OutputClass("AssessmentActionPOJO")
	public String getAllAssessmentActions(
			@PathParam("context") String context)
	{
		_logger.entering(CLS, "getAllAssessmentActions", new Object[]  { context } );
		
		String rval = null;
		List<AssessmentActionPOJO> list = null;
		try 
		{
			// Turns the path segment into its stored GenericTypePOJO; only the id of that object
			// is used afterwards, to query the actions that belong to the context.
			GenericTypePOJO contextPOJO = GenericTypeDAO.getByStereotype(StereotypeLookupType.FRAUD_ASSESSMENT_CONTEXT, context);
			
			// A null result means no FRAUD_ASSESSMENT_CONTEXT entry has that name. The error
			// carries both the name and the lookup table, so the client can see which value was
			// rejected and where it was looked for.
			if (contextPOJO == null)
			{
				throwException(CLS, "getAllAssessmentActions", HttpStatus.BAD_REQUEST.getCode(), 
						CFReason.UNKNOWN_STEREOTYPE, context, StereotypeLookupType.FRAUD_ASSESSMENT_CONTEXT.getTable());
			}
			
			list = AssessmentActionDAO.getAssessmentActionsByContextId(contextPOJO.getId());
		}
		catch (DAOException e1)
		{
			// Any data-access failure during the lookup or the query is reported as a generic 500,
			// and the DAO detail is not passed to the client.
			throwException(CLS, "getAllAssessmentActions", HttpStatus.INTERNAL_SERVER_ERROR.getCode(), 
					CFReason.INTERNAL_SERVER_ERROR);
		}
		
		// The view limits the output to properties allowed for AssessmentActionsView, so fields
		// tagged only for other views in AnalysisElementJSONViews are left out of this listing.
		ObjectWriter writer = new ObjectMapper().writerWithView(AnalysisElementJSONViews.AssessmentActionsView.class);
		
		try
		{
			rval = writer.writeValueAsString(list);
		}
		catch (Exception e)
		{
			// A serialization failure is logged together with its exception before it is reported
			// as 500.
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger, CLS, "getAllAssessmentActions");
			throwException(CLS, "getAllAssessmentActions", HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
		}
		
		_logger.exiting(CLS, "getAllAssessmentActions", rval);
		return rval;
	}

    /**
     * Add an individual assessment action
     * 
     * @param json Information containing the assessment action details
     * @param context The fraud assessment context
     * @return 200 OK or an error
     */
    @POST
    @Path("/{context}")
    @Produces("application/json")
    @Consumes("application/json")
	@InputClass("AssessmentActionPOJO")
	@OutputClass("AssessmentActionPOJO")
	public Response postAssessmentAction(
			String json, 
			@PathParam("context") String context)
	{
		_logger.entering(CLS, "postAssessmentAction", new Object[]  { json, context } );
		
		ObjectMapper mapper = new ObjectMapper();
		AssessmentActionPOJO rval = null;
		try
		{
			// The body is parsed before the context is looked up, so malformed JSON is rejected
			// with 400 even when the context is also unknown.
			rval = mapper.readValue(json, AssessmentActionPOJO.class);
			GenericTypePOJO contextPOJO = GenericTypeDAO.getByStereotype(StereotypeLookupType.FRAUD_ASSESSMENT_CONTEXT, context);
			
			if (contextPOJO == null)
			{
				throwException(CLS, "postAssessmentAction", HttpStatus.BAD_REQUEST.getCode(), 
						CFReason.UNKNOWN_STEREOTYPE, context, StereotypeLookupType.FRAUD_ASSESSMENT_CONTEXT.getTable());
			}
			
			// The path context and the context inside the body must match exactly, because
			// String.equals is case-sensitive. For example, a path of "Claims" with a body context
			// of "claims" is rejected with 400. A body with no context also compares false and is
			// rejected the same way.
			if (!context.equals(rval.getContext()))
			{
				throwException(CLS, "postAssessmentAction", HttpStatus.BAD_REQUEST.getCode(), 
						CFReason.INVALID_FRAUD_ASSESSMENT_CONTEXT, rval.getContext());
			}
			
			// Reached only after both checks pass; insert receives the parsed POJO as it is.
			AssessmentActionDAO.insert(rval);
		}
		catch (JsonParseException e)
		{
			CFReason.JSON_ERROR.log(new Object[] { e.getLocalizedMessage() }, _logger, CLS, "postAssessmentAction");
			throwException(CLS, "postAssessmentAction", HttpStatus.BAD_REQUEST.getCode(), 
					CFReason.JSON_ERROR, e.getLocalizedMessage());
		}
		catch (JsonMappingException e)
		{
			CFReason.JSON_ERROR.log(new Object[] { e.getLocalizedMessage() }, _logger, CLS, "postAssessmentAction");
			throwException(CLS, "postAssessmentAction", HttpStatus.BAD_REQUEST.getCode(), 
					CFReason.JSON_ERROR, e.getLocalizedMessage());
		} 
		catch (DAOInputException dae)
		{
			// Input problems found by the DAO are returned as 400 with the DAO's own reason and
			// arguments, whereas other DAOException failures become a generic 500.
			throwException(CLS, "postAssessmentAction", HttpStatus.BAD_REQUEST.getCode(), 
					dae.getReason(), dae.getArgs());
		}
		catch (DAOException e1)
		{
			throwException(CLS, "postAssessmentAction", HttpStatus.INTERNAL_SERVER_ERROR.getCode(), 
					CFReason.INTERNAL_SERVER_ERROR);
		}
		catch (RestException re)
		{
			// A RestException that reaches this point is rethrown unchanged, so the catch-all
			// below cannot replace its status with 500.
			throw re;
		}
		catch (Exception e)
		{
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger, CLS, "postAssessmentAction");
			throwException(CLS, "postAssessmentAction", HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
		}
		
		_logger.exiting(CLS, "postAssessmentAction");
		// On success the method answers 200 with no entity; the stored action is not sent back.
		return Response.ok().build();
	}

    /**
     * Accepts a JSON array of assessment actions for one context and passes them to
     * AssessmentActionDAO.update together with the context name, answering 204 No Content on
     * success. The context of every element is checked before update is called. A single
     * mismatching element therefore rejects the whole request with 400, and update is never
     * reached for that request.
     */
    @PUT
    @Path("/{context}")
    @Consumes("application/json")
	@InputClass("AssessmentActionsPOJO")
	public Response putAssessmentAction(
			String json, 
			@PathParam("context") String context)
	{
		// Logger.entering logs at FINER, so this guard skips building the argument array when
		// FINER tracing is off.
		if (_logger.isLoggable(Level.FINER))
		{
			_logger.entering(CLS, "putAssessmentAction", new Object[]  { json, context } );
		}
		
		ObjectMapper mapper = new ObjectMapper();
		List<AssessmentActionPOJO> rval = null;
		try
		{
			// Read in each individual assessment action
			AssessmentActionPOJO[] aa = mapper.readValue(json, AssessmentActionPOJO [].class);
			// Arrays.asList wraps the parsed array in a fixed-size list backed by it. An empty
			// JSON array gives an empty list: the loop below then does nothing, and update is
			// still called with that empty list.
			rval = Arrays.asList(aa);
			
			GenericTypePOJO contextPOJO = GenericTypeDAO.getByStereotype(StereotypeLookupType.FRAUD_ASSESSMENT_CONTEXT, context);
			
			if (contextPOJO == null)
			{
				throwException(CLS, "putAssessmentAction", HttpStatus.BAD_REQUEST.getCode(), 
						CFReason.UNKNOWN_STEREOTYPE, context, StereotypeLookupType.FRAUD_ASSESSMENT_CONTEXT.getTable());
			}
			
			for (AssessmentActionPOJO pojo : rval)
			{
				if (!context.equals(pojo.getContext()))
				{
					throwException(CLS, "putAssessmentAction", HttpStatus.BAD_REQUEST.getCode(), 
							CFReason.INVALID_FRAUD_ASSESSMENT_CONTEXT, pojo.getContext());
				}
			}
			
			// The context name from the path, not its id, is what the DAO receives here.
			AssessmentActionDAO.update(context, rval);
		}
		catch (JsonParseException e)
		{
			CFReason.JSON_ERROR.log(new Object[] { e.getLocalizedMessage() }, _logger, CLS, "putAssessmentAction");
			throwException(CLS, "putAssessmentAction", HttpStatus.BAD_REQUEST.getCode(), 
					CFReason.JSON_ERROR, e.getLocalizedMessage());
		}
		catch (JsonMappingException e)
		{
			CFReason.JSON_ERROR.log(new Object[] { e.getLocalizedMessage() }, _logger, CLS, "putAssessmentAction");
			throwException(CLS, "putAssessmentAction", HttpStatus.BAD_REQUEST.getCode(), 
					CFReason.JSON_ERROR, e.getLocalizedMessage());
		} 
		catch (DAOException e1)
		{
			throwException(CLS, "putAssessmentAction", HttpStatus.INTERNAL_SERVER_ERROR.getCode(), 
					CFReason.INTERNAL_SERVER_ERROR);
		}
		catch (RestException re)
		{
			throw re;
		}
		catch (Exception e)
		{
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger, CLS, "putAssessmentAction");
			throwException(CLS, "putAssessmentAction", HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
		}
		finally
		{
			_logger.exiting(CLS, "putAssessmentAction");
		}
		
		_logger.exiting(CLS, "putAssessmentAction");
		return Response.noContent().build();
	}
}
