/*
 * Exposes GET /deployment_lookup/deployment_lookup_types, which fetches every deployment lookup
 * type from DeploymentLookupTypeDAO and returns the list as a JSON array built with a plain
 * ObjectMapper. Errors are turned into HTTP statuses. Jackson parse or mapping errors become 400
 * with JSON_ERROR, and DAO errors become 500. Any other exception is logged and becomes 500, while
 * a RestException passes through unchanged.
 */
package com.ibm.cf.rest.analysisconfig.resources;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.cf.CFReason;
import com.ibm.cf.dao.config.DeploymentLookupTypeDAO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.rest.AbstractResource;
import com.ibm.cf.rest.RestException;
import com.ibm.cf.rest.annotations.OutputClass;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

import org.apache.wink.common.http.HttpStatus;

@Path("/deployment_lookup")
public class DeploymentLookupResource
	extends AbstractResource
{
	// Logger information
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Examplesoft\n\nPID 5725-P56\n\n(C) Copyright Examplesoft Corp. 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExamplesoft Corp.\n\n";
	private static final String CLS = DeploymentLookupResource.class.getName();

	@Path("/deployment_lookup_types")
	@GET
	@Produces("application/json")
	@OutputClass("DeploymentLookupTypePOJO")
	public String getDeploymentLookupTypes()
	{
		_logger.entering(CLS, "getDeploymentLookupTypes");
		
		String rval = "";
		
		try
		{
			ObjectMapper mapper = new ObjectMapper();
			List<?> list = DeploymentLookupTypeDAO.getAll();
			// writeValueAsString declares JsonProcessingException. Subtypes other than the two
			// caught below, such as a generation error, fall through to the final catch and give
			// 500 instead of 400.
			rval = mapper.writeValueAsString(list);
		}
		catch (JsonParseException e)
		{
			CFReason.JSON_ERROR.log(new Object[] { e.getLocalizedMessage() }, _logger, CLS, "getDeploymentLookupTypes");
			throwException(CLS, "getDeploymentLookupTypes", HttpStatus.BAD_REQUEST.getCode(), 
					CFReason.JSON_ERROR, e.getLocalizedMessage());
		}
		catch (JsonMappingException e)
		{
			CFReason.JSON_ERROR.log(new Object[] { e.getLocalizedMessage() }, _logger, CLS, "getDeploymentLookupTypes");
			throwException(CLS, "getDeploymentLookupTypes", HttpStatus.BAD_REQUEST.getCode(), 
					CFReason.JSON_ERROR, e.getLocalizedMessage());
		} 
		catch (DAOException e1)
		{
			// A data-access failure is reported as a generic 500 without the DAO's detail.
			throwException(CLS, "getDeploymentLookupTypes", HttpStatus.INTERNAL_SERVER_ERROR.getCode(), 
					CFReason.INTERNAL_SERVER_ERROR);
		}
		catch (RestException re)
		{
			// Rethrown as it is, so the catch-all below does not turn an already chosen status
			// into 500.
			throw re;
		}
		catch (Exception e)
		{
			// Unexpected exceptions are logged with their stack before being reported as 500.
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger, CLS, "getDeploymentLookupTypes");
			throwException(CLS, "getDeploymentLookupTypes", HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
		}
		
		_logger.exiting(CLS, "getDeploymentLookupTypes", rval);
		return rval;
	}
}
