/*
 * Serves read-only JSON endpoints under /error_log for the error log of one data import job. Both
 * handlers first confirm the job exists through DataImportDAO, then read from
 * DataImportErrorLogDAO and return the result as a string. Failures become REST errors through the
 * inherited throwException. DAO failures become 400 with the DAO's own reason and arguments, any
 * RestException raised inside the try passes through unchanged, and anything else is logged and
 * becomes a 500.
 */
package com.ibm.cf.dataimport.resources;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.dao.audit.DataImportDAO;
import com.ibm.cf.dao.audit.DataImportErrorLogDAO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.rest.AbstractResource;
import com.ibm.cf.rest.RestException;
import com.ibm.json.java.JSONObject;

import java.util.List;
import java.util.logging.Level;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.apache.wink.common.http.HttpStatus;

@Path("/error_log")
public class ErrorLogResource extends AbstractResource {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Systems\n\nPID 5725-P56\n\n(C) Copyright Acme Systems 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Systems.\n\n";
	/**
	 * The package name selects the shared logger, and the class name tags entry and error log
	 * records.
	 */
	private static final String PKG = ErrorLogResource.class.getPackage().getName();
	private static final String CLS = ErrorLogResource.class.getName();
	private static final CFMLogger logger = CFMLogger.getLogger(PKG);

	@GET
	@Path("/{id}")
	@Produces(MediaType.APPLICATION_JSON)
	public String getErrorListByImportJobId(@PathParam(value = "id") long id,
			@DefaultValue("-1") @QueryParam(value = "count") long count) {
		// The guard avoids building the argument array when FINER tracing is off.
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLS, "getByImportId",
					new Object[] { Long.valueOf(id), Long.valueOf(count) });
		}

		String result = "";
		try {
			// check to see if the data import job exist
			if (null == DataImportDAO.getByID(id)) {
				throwException(CLS, "getByImportId",
						HttpStatus.NOT_FOUND.getCode(),
						CFReason.OBJECT_NOT_FOUND, new String[] { "id=" + id });
			}

			// Only -1, which is the default when count is absent, or a positive value passes. For
			// example, count=0 or count=-3 gives 400, while count=5 or no count at all goes on to
			// the DAO.
			if (count < 1 && count != -1) {
				throwException(CLS, "getByImportId",
						HttpStatus.BAD_REQUEST.getCode(),
						CFReason.INVALID_REQUEST, new String[] { "count=" + count });
			}

			ObjectMapper mapper = new ObjectMapper();
			// The validated count is passed straight to the DAO along with the job id.
			List<?> masterList = DataImportErrorLogDAO.getByImportId(id, count);
			result = mapper.writer().writeValueAsString(masterList);

		} catch (JsonParseException e) {
			// Jackson parse and mapping errors are logged and reported as 400 with JSON_ERROR and
			// the exception message.
			CFReason.JSON_ERROR.log(new Object[] { e.getLocalizedMessage() },
					logger, CLS, "getByImportId");
			throwException(CLS, "getByImportId",
					HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR,
					e.getLocalizedMessage());
		} catch (JsonMappingException e) {
			CFReason.JSON_ERROR.log(new Object[] { e.getLocalizedMessage() },
					logger, CLS, "getByImportId");
			throwException(CLS, "getByImportId",
					HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR,
					e.getLocalizedMessage());
		} catch (DAOException e) {
			throwException(CLS, "getByImportId", HttpStatus.BAD_REQUEST
					.getCode(), e.getReason(), e.getArgs());
		} catch (RestException e) {
			// It is rethrown as is so that an error raised above, such as the 404 or 400, is not
			// caught by the general handler below and turned into a 500.
			throw e;
		} catch (Exception e) {
			// Unexpected failures are logged with the stack trace, and the client gets only a
			// generic 500.
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() },
					e, logger, CLS, "getByImportId");
			throwException(CLS, "getByImportId",
					HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
					CFReason.INTERNAL_SERVER_ERROR);
		}

		return result;
	}

	@GET
	@Path("/{id}/error_count")
	@Produces(MediaType.APPLICATION_JSON)
	public String getErrorCount(@PathParam(value = "id") long import_id) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLS, "getErrorCount", Long.valueOf(import_id));
		}

		String result = "";
		try {

			// check to see if the data import job exist
			if (null == DataImportDAO.getByID(import_id)) {
				// Unlike the list endpoint, a missing job here gives 400 with
				// DATAIMPORT_JOB_NOT_FOUND and the bare id, not 404.
				throwException(CLS, "getErrorCount",
						HttpStatus.BAD_REQUEST.getCode(),
						CFReason.DATAIMPORT_JOB_NOT_FOUND, import_id);
			}

			long errorCount = DataImportErrorLogDAO.getErrorCount(import_id);
			
			// The body is a single object holding import_id and error_count. For example, job 7
			// with three logged errors gives import_id 7 and error_count 3.
			JSONObject jsonResult = new JSONObject();
			jsonResult.put("import_id", import_id);
			jsonResult.put("error_count", errorCount);
			
			result = jsonResult.toString();
			
		} catch (DAOException e) {
			throwException(CLS, "getErrorCount", HttpStatus.BAD_REQUEST
					.getCode(), e.getReason(), e.getArgs());
		} catch (RestException e) {
			throw e;
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() },
					e, logger, CLS, "getErrorCount");
			throwException(CLS, "getErrorCount",
					HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
					CFReason.INTERNAL_SERVER_ERROR);
		}

		return result;
	}
}
