/*
 * Handles fraud assessment values under /fraud_assessment_values: GET lists them, POST creates
 * one, PUT /{id} updates one and DELETE /{id} removes one. Each handler converts between JSON text
 * and FraudAssessmentValue objects with a new Jackson ObjectMapper, and passes the request's
 * locale from getRequestULocale to FraudAssessmentValueDAO. Errors are sorted by exception type.
 * Unreadable request JSON and DAO input errors map to 400, while other DAO and unexpected failures
 * map to 500. A RestException raised inside a handler is rethrown unchanged. The handlers share no
 * state except the static CLS name used in traces.
 */
package com.ibm.cf.rest.fact.resources;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.cf.CFReason;
import com.ibm.cf.dao.common.pojo.FraudAssessmentValue;
import com.ibm.cf.dao.fraudassessment.FraudAssessmentValueDAO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.rest.AbstractResource;
import com.ibm.cf.rest.RestException;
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

import org.apache.wink.common.http.HttpStatus;

@Path("/fraud_assessment_values")
public class FraudAssessmentValuesResource extends AbstractResource {
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n\n(C) Copyright Example Vendor  All Rights Reserved\n\n";
    /**
     * Class name used as the source class in every trace and throwException call.
     */
    private static final String CLS = FraudAssessmentValuesResource.class.getName();

    /**
     * Get all Fraud Assessment Values in the system
     * 
     * @return A list of Fraud Assessment Values
     */
    @GET
    @Produces({ MediaType.APPLICATION_JSON })
    @OutputClass(value = "FraudAssessmentValuePOJO", list = true)
    public String getFraudAssessmentValues() {
        _logger.entering(CLS, "getFraudAssessmentValues");
        // Pre-set so it has a value on every path after the try, as the exit trace requires.
        String ret = "";
        try {
            ObjectMapper mapper = new ObjectMapper();
            // The DAO receives the request locale, and the list it returns is serialized as a
            // single JSON array.
            ret = mapper.writeValueAsString(FraudAssessmentValueDAO.getFraudAssessmentValues(this.getRequestULocale()));
        } catch (JsonProcessingException jpe) {
            // Here a JSON failure comes from writing the response, not from reading client input,
            // so it is a 500 rather than the 400 used by POST and PUT.
            CFReason.JSON_ERROR.log(new Object[] { jpe.getLocalizedMessage() }, _logger, CLS, "getFraudAssessmentValues");
            throwException(CLS, "getFraudAssessmentValues", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
                    CFReason.JSON_ERROR, new Object[] { jpe.getLocalizedMessage() });
        } catch (DAOException dex) {
            throwException(CLS, "getFraudAssessmentValues", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
                    CFReason.INTERNAL_SERVER_ERROR);
        } catch (Exception ex) {
            CFReason.UNKNOWN_ERROR.log(new Object[] { ex.getLocalizedMessage() }, ex, _logger,
                    CLS, "getFraudAssessmentValues");
            throwException(CLS, "getFraudAssessmentValues", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
                    CFReason.INTERNAL_SERVER_ERROR);
        }

        _logger.exiting(CLS, "getFraudAssessmentValues", ret);
        return ret;
    }
    
    /**
     * Create a new Fraud Assessment Value
     */
    @POST
    @Produces({ MediaType.APPLICATION_JSON })
    @Consumes({ MediaType.APPLICATION_JSON })
    @InputClass("FraudAssessmentValuePOJO")
    @OutputClass("FraudAssessmentValuePOJO")
    public Response postFraudAssessmentValue(String ipt) {
        // The raw request body is recorded as the parameter of the entry trace.
        _logger.entering(CLS, "postFraudAssessmentValue", new Object[] { ipt });
        String ret = "";
        ObjectMapper mapper = new ObjectMapper();
        FraudAssessmentValue poj = null;
        try {
            // Jackson raises JsonParseException for malformed syntax, for example a body of
            // "{id:", and JsonMappingException for valid JSON that does not fit
            // FraudAssessmentValue. Both subtypes of JsonProcessingException are caught below and
            // become 400 JSON_ERROR.
            poj = mapper.readValue(ipt, FraudAssessmentValue.class);
            FraudAssessmentValueDAO.insert(this.getRequestULocale(), poj);
            // Serialized after the insert, so the response reflects whatever state the DAO left on
            // the object.
            ret = mapper.writeValueAsString(poj);
        } catch (JsonParseException jpe) {
            CFReason.JSON_ERROR.log(new Object[] { jpe.getLocalizedMessage() }, _logger, CLS, "postFraudAssessmentValue");
            throwException(CLS, "postFraudAssessmentValue", HttpStatus.BAD_REQUEST.getCode(),
                    CFReason.JSON_ERROR, new Object[] { jpe.getLocalizedMessage() });
        } catch (JsonMappingException jmpe) {
            CFReason.JSON_ERROR.log(new Object[] { jmpe.getLocalizedMessage() }, _logger, CLS, "postFraudAssessmentValue");
            throwException(CLS, "postFraudAssessmentValue", HttpStatus.BAD_REQUEST.getCode(),
                    CFReason.JSON_ERROR, new Object[] { jmpe.getLocalizedMessage() });
        } catch (DAOInputException diex) {
            // Input errors found by the DAO keep their own reason and arguments and are returned
            // as 400.
            throwException(CLS, "postFraudAssessmentValue", HttpStatus.BAD_REQUEST.getCode(),
                    diex.getReason(), diex.getArgs());
        } catch (DAOException dex) {
            throwException(CLS, "postFraudAssessmentValue", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
                    CFReason.INTERNAL_SERVER_ERROR);
        } catch (RestException rex) {
            // Caught ahead of the general Exception clause, so a RestException passes through
            // unchanged instead of being logged as UNKNOWN_ERROR and turned into a 500.
            throw rex;
        } catch (Exception ex) {
            CFReason.UNKNOWN_ERROR.log(new Object[] { ex.getLocalizedMessage() }, ex, _logger,
                    CLS, "postFraudAssessmentValue");
            throwException(CLS, "postFraudAssessmentValue", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
                    CFReason.INTERNAL_SERVER_ERROR);
        }

        _logger.exiting(CLS, "postFraudAssessmentValue", ret);
        // A successful create returns 200 with the serialized object as the body.
        return Response.ok(ret).build();
    }

    /**
     * Delete an existing Fraud Assessment Value.
     */
    @DELETE
    @Path("/{id}")
    public Response deleteFraudAssessmentValue(@PathParam("id") Long entityId) {
    	// java.util.logging records entering at FINER, so the call is skipped when that level is
    	// off.
    	if (_logger.isLoggable(Level.FINER)) {
    		_logger.entering(CLS, "deleteFraudAssessmentValue", entityId);
    	}
    	// A null id is rejected as MISSING_ARG with status 400 before any DAO call is attempted.
    	if (entityId == null) {
            throwException(CLS, "deleteFraudAssessmentValue", HttpStatus.BAD_REQUEST.getCode(),
            		CFReason.MISSING_ARG, new Object[]{"id"});
        }
        try {
            // Deletes by id in the request's locale. Nothing is read back from the DAO.
            FraudAssessmentValueDAO.delete(this.getRequestULocale(), entityId);
        } catch (DAOException dex) {
            throwException(CLS, "deleteFraudAssessmentValue", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
                    CFReason.INTERNAL_SERVER_ERROR);
        } catch (RestException rex) {
            // Keeps a RestException out of the catch-all below so its original status survives.
            throw rex;
        } catch (Exception ex) {
            CFReason.UNKNOWN_ERROR.log(new Object[] { ex.getLocalizedMessage() }, ex, _logger,
                    CLS, "deleteFraudAssessmentValue");
            throwException(CLS, "deleteFraudAssessmentValue", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
                    CFReason.INTERNAL_SERVER_ERROR);
        } finally {
        	// Placed in finally so the exit trace is written on every path, including when an
        	// exception leaves the method.
        	_logger.exiting(CLS, "deleteFraudAssessmentValue");
        }
        // A successful delete answers 204 No Content with no body.
        return Response.noContent().build();
    }


    /**
     * Update the Fraud Assessment Value with id
     */
	@PUT
    @Path("/{id}")
    @Consumes({ MediaType.APPLICATION_JSON })
    @InputClass("FraudAssessmentValuePOJO")
    public Response putFraudAssessmentValue(String ipt, @PathParam("id") Long entityId) {
		// The guard also avoids building the Object[] of id and body when FINER tracing is off.
		if (_logger.isLoggable(Level.FINER)) {
    		_logger.entering(CLS, "putFraudAssessmentValue", new Object[] { entityId, ipt });
    	}
		if (entityId == null) {
            throwException(CLS, "putFraudAssessmentValue", HttpStatus.BAD_REQUEST.getCode(),
            		CFReason.MISSING_ARG, new Object[]{"id"});
        }
		ObjectMapper mapper = new ObjectMapper();
        FraudAssessmentValue poj = null;
        try {
            poj = mapper.readValue(ipt, FraudAssessmentValue.class);
            // The id from the path replaces any id in the body. For example, body {"id":5} sent to
            // PUT /fraud_assessment_values/7 updates record 7.
            poj.setId(entityId);
            FraudAssessmentValueDAO.update(this.getRequestULocale(), poj);
        } catch (JsonParseException jpe) {
            CFReason.JSON_ERROR.log(new Object[] { jpe.getLocalizedMessage() }, _logger, CLS, "putFraudAssessmentValue");
            throwException(CLS, "putFraudAssessmentValue", HttpStatus.BAD_REQUEST.getCode(),
                    CFReason.JSON_ERROR, new Object[] { jpe.getLocalizedMessage() });
        } catch (JsonMappingException jmpe) {
            CFReason.JSON_ERROR.log(new Object[] { jmpe.getLocalizedMessage() }, _logger, CLS, "putFraudAssessmentValue");
            throwException(CLS, "putFraudAssessmentValue", HttpStatus.BAD_REQUEST.getCode(),
                    CFReason.JSON_ERROR, new Object[] { jmpe.getLocalizedMessage() });
        } catch (DAOInputException diex) {
            // DAO input errors become 400 with the DAO's own reason and arguments, matching POST.
            throwException(CLS, "putFraudAssessmentValue", HttpStatus.BAD_REQUEST.getCode(),
                    diex.getReason(), diex.getArgs());
        } catch (DAOException dex) {
            throwException(CLS, "putFraudAssessmentValue", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
                    CFReason.INTERNAL_SERVER_ERROR);
        } catch (RestException rex) {
            // Rethrown so the status chosen where the RestException was raised is kept.
            throw rex;
        } catch (Exception ex) {
            CFReason.UNKNOWN_ERROR.log(new Object[] { ex.getLocalizedMessage() }, ex, _logger,
                    CLS, "putFraudAssessmentValue");
            throwException(CLS, "putFraudAssessmentValue", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
                    CFReason.INTERNAL_SERVER_ERROR);
        } finally {
        	// Runs on every exit from the try, so each traced entry has a matching exit.
        	_logger.exiting(CLS, "putFraudAssessmentValue");
        }
        // A successful update answers 204 No Content and does not echo the object back.
        return Response.noContent().build();
    }
}
