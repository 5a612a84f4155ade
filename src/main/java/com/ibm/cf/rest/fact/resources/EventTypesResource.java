/*
 * Serves GET /event_types by loading every generic type of the event-type stereotype through
 * GenericTypeDAO and returning the result as one JSON string, so the client receives an array of
 * types. Any failure is reported through throwException with an HTTP 500 status.
 */
package com.ibm.cf.rest.fact.resources;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.cf.CFReason;
import com.ibm.cf.dao.common.GenericTypeDAO;
import com.ibm.cf.dao.common.pojo.StereotypeLookupType;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.rest.AbstractResource;
import com.ibm.cf.rest.annotations.OutputClass;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.apache.wink.common.http.HttpStatus;

/**
 * This will retrieve Event Types
 */

@Path("/event_types")
public class EventTypesResource extends AbstractResource {
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n\n(C) Copyright Example Vendor  All Rights Reserved\n\n";

    /**
     * Fully qualified class name, used as the source class in every logger trace and
     * throwException call in this resource.
     */
    private static final String CLS = EventTypesResource.class.getName();

    /**
     * Get all Event Types in the system
     *
     * @return A list of Event Types
     */
    @GET
    @Produces({ MediaType.APPLICATION_JSON })
    @OutputClass(value = "GenericTypePOJO", list = true)
    public String getEventTypes() {
        _logger.entering(CLS, "getEventTypes");
        // Starts as an empty string because the compiler treats throwException as an ordinary
        // call, so ret must already hold a value when the exit trace reads it after the catch
        // blocks.
        String ret = "";
        try {
            ObjectMapper mapper = new ObjectMapper();
            ret = mapper.writeValueAsString(GenericTypeDAO.getAll(StereotypeLookupType.EVENT_TYPE));
        } catch (JsonProcessingException jpe) {
            // A serialization failure is logged with Jackson's message, and the same message is
            // also passed as the argument of the JSON_ERROR reason.
            CFReason.JSON_ERROR.log(new Object[] { jpe.getLocalizedMessage() }, _logger, CLS, "getEventTypes");
            throwException(CLS, "getEventTypes", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
                    CFReason.JSON_ERROR, new Object[] { jpe.getLocalizedMessage() });
        } catch (DAOException dex) {
            // DAO failures pass only the generic INTERNAL_SERVER_ERROR reason, so no DAO detail
            // goes into the call.
            throwException(CLS, "getEventTypes", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
                    CFReason.INTERNAL_SERVER_ERROR);
        } catch (Exception ex) {
            // Any other exception is passed to the log call itself, along with its message, before
            // it is mapped to a 500.
            CFReason.UNKNOWN_ERROR.log(new Object[] { ex.getLocalizedMessage() }, ex, _logger,
                    CLS, "getEventTypes");
            throwException(CLS, "getEventTypes", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
                    CFReason.INTERNAL_SERVER_ERROR);
        }

        _logger.exiting(CLS, "getEventTypes", ret);
        return ret;
    }

}
