/*
 * Exposes the deploy manager over REST. GET handlers report system checks, cached deployment
 * status, logs and the build version. POST handlers start a deployment, create a queue or deploy a
 * bar file. Most handlers map failures the same way. Known conditions become BAD_REQUEST through
 * throwException. Anything else is logged through CFReason and becomes INTERNAL_SERVER_ERROR. A
 * RestException is passed through unchanged, so it keeps its own status. JSON is read and written
 * with a new Jackson ObjectMapper on each call, and the injected UriInfo supplies the base for the
 * status link that postDeploy returns.
 */
package com.ibm.cf.rest.deploy.manager.resources;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.cf.CFBuildStamp;
import com.ibm.cf.CFReason;
import com.ibm.cf.dao.config.QueueManagerDAO;
import com.ibm.cf.dao.config.SystemPropertyDAO;
import com.ibm.cf.dao.config.pojo.SystemPropertyStereoTypePOJO;
import com.ibm.cf.rest.AbstractResource;
import com.ibm.cf.rest.RestException;
import com.ibm.cf.rest.annotations.InputClass;
import com.ibm.cf.rest.annotations.OutputClass;
import com.ibm.cf.rest.deploy.manager.work.DMMain;
import com.ibm.cf.rest.deploy.manager.work.DMSystemCheck;
import com.ibm.cf.rest.deploy.manager.work.DMSystemParams;
import com.ibm.cf.rest.deploy.manager.work.IIBAgent;
import com.ibm.cf.rest.deploy.manager.work.mq.MQUtils2;
import com.ibm.cf.unpack.DMLogger;
import com.ibm.cf.unpack.Utilities;
import com.ibm.cf.unpack.exception.DeploymentAlreadyStarted;
import com.ibm.cf.unpack.exception.NotFoundException;
import com.ibm.cf.unpack.pojo.DeployBarRequestPOJO;
import com.ibm.cf.unpack.pojo.DeployRequestPOJO;
import com.ibm.cf.unpack.pojo.DeploySystemStatusDetailPOJO;
import com.ibm.cf.unpack.pojo.DeploySystemStatusPOJO;

import java.io.File;
import java.net.URLEncoder;
import java.util.logging.Level;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.wink.common.http.HttpStatus;

@Path("/")
public class DeployManager extends AbstractResource {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Vendor\n\n" +
                                         "PID 5725-P56\n\n" +
                                         "(C) Copyright Acme Vendor Inc. 2013, 2015  All Rights Reserved\n\n" +
                                         "US Government Users Restricted Rights - Use, duplication or\n" +
                                         "disclosure restricted by GSA ADP Schedule Contract with\n" +
                                         "Acme Vendor Inc.\n\n";

	/**
	 * Used as the source class name in every log entry and throwException call.
	 */
	private static final String CLS = DeployManager.class.getName();

	/**
	 * Injected by JAX-RS for the current request. postDeploy reads the base URI from it to build
	 * the status link.
	 */
	@Context
	UriInfo uri;

	/**
	 * This API returns the environment status for the work manager (Status
	 * OK/NOOK...)
	 */
	@Path("system/check")
	@Produces(MediaType.APPLICATION_JSON)
	@GET
	@OutputClass(value = "DeploySystemStatusPOJO")
	public String getSystemCheck() {
		ObjectMapper mapper = new ObjectMapper();
		try {
			DeploySystemStatusPOJO status = new DeploySystemStatusPOJO();
			// The details list is passed in, so the check fills it with one entry per finding, and
			// the boolean it returns sets the overall ok flag.
			status.setOk(DMSystemCheck.checkRequiredSystemProperties(getRequestLocale(), status.getDetails()));
			return mapper.writeValueAsString(status);
		} catch (JsonProcessingException e) {
			CFReason.JSON_ERROR.log(new Object[] { e.getLocalizedMessage() }, _logger, CLS, "getSystemCheck");
			// A serialization failure here is on the server side, because nothing was parsed from
			// the client, so it maps to 500 rather than 400.
			throwException(CLS, "getSystemCheck", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),CFReason.INTERNAL_SERVER_ERROR);
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger, CLS, "getSystemCheck");
			throwException(CLS, "getSystemCheck", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),CFReason.INTERNAL_SERVER_ERROR);
		}
		// Returned only when a catch branch completes without throwing.
		return null;
	}

	@Path("status/{iucId}")
	@Produces({ MediaType.APPLICATION_XML })
	@GET
	public String getADeploymentStatus(@PathParam("iucId") String trxId) {
		_logger.entering(CLS, "getADeploymentStatus", trxId);

		try {
			// Returns the cached status text as DMMain produces it, sent as XML. The path segment
			// is named iucId but is bound to trxId.
			return DMMain.getADeploymentInCache(trxId);
		} catch (RestException e) {
			// re-throw
			throw e;
		} catch (NotFoundException nf) {
			// An unknown id is reported as 400 INVALID_REQUEST carrying the id, not as 404.
			throwException(CLS, "getADeploymentStatus", HttpStatus.BAD_REQUEST.getCode(),CFReason.INVALID_REQUEST, new String[] { trxId });
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger, CLS, "getADeploymentStatus");
			throwException(CLS, "getADeploymentStatus", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),CFReason.INTERNAL_SERVER_ERROR);
		}
		return null;
	}

	@Path("status/{iucId}/simple")
	@Produces({ MediaType.APPLICATION_JSON })
	@GET
	public String getADeploymentSimpleStatus(@PathParam("iucId") String iucId) {
		_logger.entering(CLS, "getADeploymentSimpleStatus", iucId);
		ObjectMapper mapper = new ObjectMapper();
		try {
			// Uses the same id lookup as the XML status call, but serializes the simple status
			// object to JSON here.
			return mapper.writeValueAsString(DMMain.getSimpleStatusForADeploymentInCache(iucId));
		} catch (JsonProcessingException e) {
			CFReason.JSON_ERROR.log(new Object[] { e.getLocalizedMessage() }, _logger, CLS, "getADeploymentSimpleStatus");
			throwException(CLS, "getADeploymentSimpleStatus", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),CFReason.INTERNAL_SERVER_ERROR);
		} catch (RestException e) {
			// re-throw
			throw e;
		} catch (NotFoundException nf) {
			throwException(CLS, "getADeploymentSimpleStatus", HttpStatus.BAD_REQUEST.getCode(),CFReason.INVALID_REQUEST, new String[] { iucId });
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger, CLS, "getADeploymentSimpleStatus");
			throwException(CLS, "getADeploymentSimpleStatus", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),CFReason.INTERNAL_SERVER_ERROR);
		}
		return null;
	}

	@Path("logs")
	@Produces({ MediaType.TEXT_PLAIN })
	@GET
	public String getLogs(@QueryParam("size") Integer size) {
		try {
			String logAndTraceLocation = null;
			// An explicit log directory property wins, but only when it exists and has a non-empty
			// value.
			SystemPropertyStereoTypePOJO logDP = SystemPropertyDAO.getSystemPropertyByStereoType("CF.DM.LogDirectory");
			if (null != logDP && null != logDP.getValue() && !logDP.getValue().isEmpty())
				logAndTraceLocation = logDP.getValue();
			else {
				// if no explicit property defined, get the location from the dir under
				// current working directory
				File logLoc = new File(System.getProperty("user.dir") + File.separator + "CF" + File.separator + "DM" + File.separator + "logs");
				// Creates the default folder if it is missing and ignores the result, so an
				// existing folder is fine. For example, a working directory of /opt/app gives
				// /opt/app/CF/DM/logs.
				logLoc.mkdirs();
				logAndTraceLocation = logLoc.getAbsolutePath();
			}
			// Trust the caller if the value 0 is passed
			if (size == null || size < 0) {
				// Only null or negative sizes fall back to 50000. Zero passes through as given.
				size = 50000;
			}
			// Hands the chosen directory and size to DMLogger, which decides what the size limits.
			return DMLogger.getLogFile(logAndTraceLocation, size);
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger, CLS, "getLogs");
			throwException(CLS, "getLogs", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),CFReason.INTERNAL_SERVER_ERROR);
			// Here the return sits inside the catch, so the method has no trailing fallback.
			return null;
		}
	}
	
	@Path("allstatus")
	@Produces({ MediaType.APPLICATION_XML })
	@GET
	public String getAllStatus() {
		_logger.entering(CLS, "getAllStatus");
		// There is no try here, so any exception from DMMain goes to the JAX-RS runtime without
		// CFReason logging.
		return DMMain.getAllDeploymentsInCache();
	}

	@Path("deploy")
	@Consumes(MediaType.APPLICATION_JSON)
	@POST
	@InputClass(value = "DeployRequestPOJO")
	public Response postDeploy(String input) {
		_logger.entering(CLS, "postDeploy", input);

		StringBuilder sb = new StringBuilder();
		// Starts the status link that is returned on success. The encoded id is appended after the
		// deployment starts.
		sb.append(uri.getBaseUri());

		ObjectMapper mapper = new ObjectMapper();
		DeployRequestPOJO request;
		// Set to null before the try so the catch blocks can still refer to it.
		request = null;

		try {
			// Malformed text raises JsonParseException, and a shape that does not match
			// DeployRequestPOJO raises JsonMappingException. Both are answered with 400 and the
			// parser's message.
			request = mapper.readValue(input, DeployRequestPOJO.class);

			// Rejects an id that is null, empty or only whitespace as a missing argument.
			if (request.getId() == null || request.getId().trim().length() == 0) {
				throwException(CLS, "postDeploy", HttpStatus.BAD_REQUEST.getCode(),CFReason.MISSING_ARG, new String[] { "id" });
			}

			// Only a null docId is rejected here. An empty value passes on to DMMain.
			if (request.getDocId() == null) {
				throwException(CLS, "postDeploy", HttpStatus.BAD_REQUEST.getCode(),CFReason.INVALID_REQUEST, new String[] { request.getId() });
			}

			// The deployment runs inside DMMain. If it raises DeploymentAlreadyStarted, the
			// request is answered with 400 DM_ERROR_DEPLOYMENT_STARTED.
			DMMain.startDeploy(getRequestLocale(), request, DMSystemParams.get(true));
		} catch (DeploymentAlreadyStarted da) {
			throwException(CLS, "postDeploy", HttpStatus.BAD_REQUEST.getCode(),CFReason.DM_ERROR_DEPLOYMENT_STARTED, new String[] { request.getId() });
		} catch (NotFoundException nf) {
			throwException(CLS, "postDeploy", HttpStatus.BAD_REQUEST.getCode(),CFReason.INVALID_REQUEST, new String[] { request.getId() });
		} catch (JsonParseException e) {
			CFReason.JSON_ERROR.log(new Object[] { e.getLocalizedMessage() }, _logger, CLS, "postDeploy");
			throwException(CLS, "postDeploy", HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR,new Object[] { e.getLocalizedMessage() });
		} catch (JsonMappingException e) {
			CFReason.JSON_ERROR.log(new Object[] { e.getLocalizedMessage() }, _logger, CLS, "postDeploy");
			throwException(CLS, "postDeploy", HttpStatus.BAD_REQUEST.getCode(),CFReason.JSON_ERROR,new Object[] { e.getLocalizedMessage() });
		}  catch (RestException e) {
			throw e;
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger, CLS, "postDeploy");
			throwException(CLS, "postDeploy", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),CFReason.INTERNAL_SERVER_ERROR);
		}

		// only for good cases
		sb.append("status/").append(URLEncoder.encode(request.getId()));
		// URLEncoder turns a space into a plus sign, so an id "a b" gives the base URI followed by
		// "status/a+b". That matches the status/{iucId} path.
		String res = sb.toString();
		// The guard skips building the exit log record unless FINER is enabled.
		if (_logger.isLoggable(Level.FINER))
			_logger.exiting(CLS, "postDeploy", res);
		// Returns 202 Accepted with the status link as the body, so the caller polls that link for
		// progress.
		return Response.status(HttpStatus.ACCEPTED.getCode()).entity(res).build();
	}

	/**
	 * Just a quick REST ping for availability
	 * 
	 * @return Returns a JSON formatted Version string
	 */
	@Path("ping")
	@Produces(MediaType.APPLICATION_JSON)
	@GET
	public String getPing() {
		ObjectMapper mapper = new ObjectMapper();
		try {
			// Wraps the build version in a status detail at level INFO, giving the same JSON shape
			// used by the system check details.
			return mapper.writeValueAsString(DeploySystemStatusDetailPOJO.get("INFO", CFBuildStamp.getVersion()));
		} catch (JsonProcessingException e) {
			CFReason.JSON_ERROR.log(new Object[] { e.getLocalizedMessage() }, _logger, CLS, "getPing");
			throwException(CLS, "getPing", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),CFReason.INTERNAL_SERVER_ERROR);
		}
		// Returned only when the catch branch completes without throwing.
		return "{\"error\":\"unknown\"}";
	}

	@Path("create_queue")
	@Produces({ MediaType.TEXT_PLAIN })
	@POST
	public String postCreateQueue(@QueryParam("queue_name") String queueName) {
		try {
			// Creates a single queue, using the queue manager name and home path stored in
			// QueueManagerDAO.
			MQUtils2.createQueue(new String[] { queueName }, QueueManagerDAO.getQueueManagerName(),
			                                                 QueueManagerDAO.getMQHomePath());
			return "OK";
		} catch (Exception e) {
			// A failure is reported in the body text with the normal success status, so the caller
			// must read the text to tell "OK" from an error.
			return "Failed to create " + queueName + ", Ex=" + e;
		}
	}
	
	@Path("deploy_bar")
	@Consumes(MediaType.APPLICATION_JSON)
	@POST
	@InputClass(value = "DeployBarRequestPOJO")
	@Produces({ MediaType.TEXT_PLAIN })
	public String postDeployBar(String input) {
		_logger.entering(CLS, "postDeployBar", input);

		try {
			String mqHomePath = QueueManagerDAO.getMQHomePath();
			String mqsiPathHome = DMSystemParams.getMQSIPathHome();
			String mqsijrePathHome = DMSystemParams.getMQSIJREPathHome();

			ObjectMapper mapper = new ObjectMapper();
			// The input is parsed only after the three install paths have been read, so a failure
			// in either step goes to the same generic catch.
			DeployBarRequestPOJO request = mapper.readValue(input, DeployBarRequestPOJO.class);
			StringBuilder output = new StringBuilder();
			// The location of DeployManager's classes is passed to the standalone deploy as
			// jarFileName.
			String jarFileName = DMSystemParams.getMyClassesDir(DeployManager.class);
			if (_logger.isLoggable(Level.FINEST))
				_logger.logp(Level.FINEST,CLS, "postDeployBar",jarFileName);
			// The deploy writes its output into the builder, and that text becomes the response
			// body.
			IIBAgent.executeDeployBarViaStandalone(mqHomePath, mqsiPathHome, mqsijrePathHome, request.getHost(),request.getPort(), request.getQueueManager(), request.getExecutionGroup(), request.getBarFileName(), request.getConnectionFileName(), 30L , jarFileName, output);
			return output.toString();

		} catch (Exception e) {
			// Logs the Throwable that Utilities.getRealCause returns, instead of the exception
			// that was caught.
			Throwable cause = Utilities.getRealCause(e);
			CFReason.UNKNOWN_ERROR.log(new Object[] { cause.getLocalizedMessage() }, cause, _logger, CLS, "postDeployBar");
			throwException(CLS, "postDeployBar", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),CFReason.INTERNAL_SERVER_ERROR);

		}
		// Returned only when the catch branch completes without throwing.
		return "OK";
	}
}
