/*
 * Serves GET /transaction_types by fetching every generic type of the transaction-type stereotype
 * from GenericTypeDAO and returning them serialized as a JSON array string. Every failure leads to
 * a throwException call with HTTP 500.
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
 * This returns the list of Transaction Types.
 */
@Path("/transaction_types")
public class TransactionTypesResource extends AbstractResource {
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n\n(C) Copyright Example Vendor  All Rights Reserved\n\n";

    /**
     * Fully qualified class name, used as the source class in the logger traces and the
     * throwException calls.
     */
    private static final String CLS = TransactionTypesResource.class.getName();

    /**
     * Get all Transaction Types in the system
     *
     * @return A list of Transaction Types
     */
    @GET
    @Produces({ MediaType.APPLICATION_JSON })
    @OutputClass(value = "GenericTypePOJO", list = true)
    public String getTransactionTypes() {
        _logger.entering(CLS, "getTransactionTypes");
        // Initialized because the exit trace reads ret after the catch blocks, and the compiler
        // cannot tell that throwException never returns normally.
        String ret = "";
        try {
            ObjectMapper mapper = new ObjectMapper();
            // A new ObjectMapper is built on each request, and the DAO list is written out whole
            // as one JSON string.
            ret = mapper.writeValueAsString(GenericTypeDAO.getAll(StereotypeLookupType.TRANSACTION_TYPE));
        } catch (JsonProcessingException jpe) {
            // The Jackson message is both logged and passed as the JSON_ERROR argument in the 500
            // response.
            CFReason.JSON_ERROR.log(new Object[] { jpe.getLocalizedMessage() }, _logger, CLS, "getTransactionTypes");
            throwException(CLS, "getTransactionTypes", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
                    CFReason.JSON_ERROR, new Object[] { jpe.getLocalizedMessage() });
        } catch (DAOException dex) {
            // DAO failures carry only the generic INTERNAL_SERVER_ERROR reason, with no DAO
            // message.
            throwException(CLS, "getTransactionTypes", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
                    CFReason.INTERNAL_SERVER_ERROR);
        } catch (Exception ex) {
            // Any other exception is passed to the log call itself, not just its message, and then
            // mapped to a 500.
            CFReason.UNKNOWN_ERROR.log(new Object[] { ex.getLocalizedMessage() }, ex, _logger,
                    CLS, "getTransactionTypes");
            throwException(CLS, "getTransactionTypes", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
                    CFReason.INTERNAL_SERVER_ERROR);
        }

        // The exit trace records the returned JSON string.
        _logger.exiting(CLS, "getTransactionTypes", ret);
        return ret;
    }
}
