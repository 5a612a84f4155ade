/*
 * Exposes one read-only endpoint, GET /assessment_action_type/action_handlers, which returns the
 * assessment action handlers that AssessmentActionHandlerDAO.getAll yields, as a JSON array. The
 * list is serialized with a plain ObjectMapper, so no JSON view filters its properties. A
 * serialization error is reported as 400 with JSON_ERROR, and a data-access error is reported as
 * 500.
 */
package com.ibm.cf.rest.analysisconfig.resources;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.cf.CFReason;
import com.ibm.cf.dao.config.AssessmentActionHandlerDAO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.rest.AbstractResource;
import com.ibm.cf.rest.annotations.OutputClass;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

import org.apache.wink.common.http.HttpStatus;

@Path("/assessment_action_type")
public class AssessmentActionTypeResource
	extends AbstractResource
{
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Examplesoft\n\nPID 5725-P56\n\n(C) Copyright Examplesoft Corp. 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExamplesoft Corp.\n\n";
	/**
	 * Class name used as the source class in this resource's logging and error calls.
	 */
	private static final String CLS = AssessmentActionTypeResource.class.getName();

	@GET
	@Path("/action_handlers")
	@Produces("application/json")
	@OutputClass("AssessmentActionHandler")
	public String getAllAssessmentActionHandlers()
	{
		_logger.entering(CLS, "getAllAssessmentActionHandlers");
		String rval = "";
		List<?> handlers = null;

		try
		{
			// getAll is typed List<?>, so Jackson serializes each element according to its runtime
			// class rather than a declared type.
			handlers = AssessmentActionHandlerDAO.getAll();

			ObjectMapper mapper = new ObjectMapper();
			rval = mapper.writeValueAsString(handlers);
		}
		catch (JsonProcessingException e)
		{
			CFReason.JSON_ERROR.log(new Object[] { e.getLocalizedMessage() }, _logger, CLS, "getAllAssessmentActionHandlers");
			throwException(CLS, "getAllAssessmentActionHandlers", HttpStatus.BAD_REQUEST.getCode(), 
					CFReason.JSON_ERROR, e.getLocalizedMessage());
		}
		catch (DAOException e1)
		{
			// A failure to read the handlers hides the DAO detail and is reported only as a
			// generic 500.
			throwException(CLS, "getAllAssessmentActionHandlers", HttpStatus.INTERNAL_SERVER_ERROR.getCode(), 
					CFReason.INTERNAL_SERVER_ERROR);
		}

		_logger.exiting(CLS, "getAllAssessmentActionHandlers", rval);
		return rval;
	}
}
