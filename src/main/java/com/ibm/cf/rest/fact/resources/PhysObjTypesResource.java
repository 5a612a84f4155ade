/*
 * Serves GET /phys_object_types by loading every generic type of the physical-object-type
 * stereotype through GenericTypeDAO and returning it as a JSON array string. Failures are mapped
 * to HTTP 500 through throwException.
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

@Path("/phys_object_types")
public class PhysObjTypesResource extends AbstractResource {
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n\n(C) Copyright Example Vendor  All Rights Reserved\n\n";

    /**
     * Fully qualified class name, given as the source class in each trace and throwException call.
     */
    private static final String CLS = PhysObjTypesResource.class.getName();

    /**
     * Get all Physical Object Types in the system
     *
     * @return A list of Physical Object Types
     */
    @GET
    @Produces({ MediaType.APPLICATION_JSON })
    @OutputClass(value = "GenericTypePOJO", list = true)
    public String getPhysObjTypes() {
        _logger.entering(CLS, "getPhysObjTypes");
        // Given a starting value because the compiler does not know throwException ends the
        // method, and the exit trace reads ret after the catch blocks.
        String ret = "";
        try {
            ObjectMapper mapper = new ObjectMapper();
            // The lookup and the serialization run inside one try, so a failure in either one
            // lands in the catch blocks below.
            ret = mapper.writeValueAsString(GenericTypeDAO.getAll(StereotypeLookupType.PHYSICAL_OBJECT_TYPE));
        } catch (JsonProcessingException jpe) {
            // A serialization failure is logged, and its message also becomes the JSON_ERROR
            // argument of the 500.
            CFReason.JSON_ERROR.log(new Object[] { jpe.getLocalizedMessage() }, _logger, CLS, "getPhysObjTypes");
            throwException(CLS, "getPhysObjTypes", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
                    CFReason.JSON_ERROR, new Object[] { jpe.getLocalizedMessage() });
        } catch (DAOException dex) {
            // DAO failures are reported with only the generic INTERNAL_SERVER_ERROR reason.
            throwException(CLS, "getPhysObjTypes", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
                    CFReason.INTERNAL_SERVER_ERROR);
        } catch (Exception ex) {
            // Unexpected exceptions are handed to the log call together with their message before
            // they become a 500.
            CFReason.UNKNOWN_ERROR.log(new Object[] { ex.getLocalizedMessage() }, ex, _logger,
                    CLS, "getPhysObjTypes");
            throwException(CLS, "getPhysObjTypes", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
                    CFReason.INTERNAL_SERVER_ERROR);
        }

        _logger.exiting(CLS, "getPhysObjTypes", ret);
        return ret;
    }

}
