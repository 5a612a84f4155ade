package com.ibm.cf.rest.analysisconfig.resources;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.ibm.cf.CFReason;
import com.ibm.cf.dao.config.DeploymentStatusDAO;
import com.ibm.cf.dao.config.pojo.AnalysisElementJSONViews;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.rest.AbstractResource;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.apache.wink.common.http.HttpStatus;

/**
 * Read-only endpoint listing deployment status entries.
 */
@Path("/deployment_status")
public class DeploymentStatusResource extends AbstractResource {
	
	private static final String CLS = DeploymentStatusResource.class.getName();

	/**
	 * getDeploymentStatus() - Return the deployment status entries, optionally
	 * filtered by the given status stereotype.
	 * 
	 * @param status
	 *            : optional stereotype of the deployment status to return
	 * @return String : json of the list of deployment status entries
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public String getDeploymentStatus(@QueryParam ("status") String status) {
		_logger.entering(CLS, "getDeploymentStatus", status);
		String obj = "";
		List deploymentStatusList = null;
		try {
			/** 
			 * The status filter is optional, so processing has to handle:
			 * - String status is missing
			 * - String status is found, but it does not match a filter (not found)
			 * - String status is found, names a filter, and it is found
			 */
			if (status == null) {
				// With no status parameter, every entry is returned unfiltered.
				deploymentStatusList = DeploymentStatusDAO.getAllStatus();
			} else {
				// obtain the stereoType -- if it is found, then we can use it
				// if it is not found, then we have a BAD REQUEST
				long statusId = DeploymentStatusDAO.getIdByStereotype(status);
				// A negative id from the lookup means the stereotype is unknown. The request is
				// then answered with 400 rather than an empty list.
				if (statusId < 0) {
					throwException(CLS,"getDeploymentStatus", HttpStatus.BAD_REQUEST.getCode(),CFReason.NO_DEPLOYMENT_STATUS,new String[] {Long.toString(statusId)});
				}
				deploymentStatusList = DeploymentStatusDAO.getStatusById(statusId);
			}

		} catch (DAOException e) {
			throwException(CLS, "getDeploymentStatus",HttpStatus.INTERNAL_SERVER_ERROR.getCode(),CFReason.INTERNAL_SERVER_ERROR);
		} 
		// The list stays null only when the DAO returned null. In that case the body is an empty
		// string, not "[]".
		if (deploymentStatusList != null) {
			ObjectWriter viewWriter = null;
			ObjectMapper mapper = new ObjectMapper();
			// The view limits output to properties tagged for DefaultArrayView. With Jackson's
			// default view inclusion, properties that have no view also appear.
			viewWriter = mapper.writerWithView(AnalysisElementJSONViews.DefaultArrayView.class);
			
			try {
				obj = viewWriter.writeValueAsString(deploymentStatusList);
			} catch (JsonProcessingException jpe) {
				CFReason.JSON_ERROR.log(new Object[] {jpe.getLocalizedMessage()},_logger, CLS, "getDeploymentStatus");
				throwException(CLS, "getDeploymentStatus", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),CFReason.INTERNAL_SERVER_ERROR);
			} catch (Exception e) {
				CFReason.UNKNOWN_ERROR.log(new Object[] {e.getLocalizedMessage()}, e, _logger, CLS, "getDeploymentStatus");
				throwException(CLS, "getDeploymentStatus", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),CFReason.INTERNAL_SERVER_ERROR);
			}
		}
		_logger.exiting(CLS, "getDeploymentStatus", obj);
		return obj;
	}
}
