/*
 * Provides create, read, update and delete over system properties keyed by a stereotype taken from
 * the URL path, plus a listing of all of them. Each handler checks the stereotype where there is
 * one, calls a static SystemPropertyDAO method, and turns Jackson, DAO and unexpected failures
 * into HTTP errors through throwException with a CFReason. Reads serialize POJOs to JSON strings.
 * Writes bind the body through a create or update JSON view, put the path stereotype onto the
 * object, and answer 204 No Content. No state is kept between requests, and each handler that
 * reads or writes JSON builds its own ObjectMapper.
 */
package com.ibm.cf.rest.analysisconfig.resources;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.ibm.cf.CFReason;
import com.ibm.cf.dao.config.SystemPropertyDAO;
import com.ibm.cf.dao.config.pojo.SystemPropertyJSONViews;
import com.ibm.cf.dao.config.pojo.SystemPropertyPOJO;
import com.ibm.cf.dao.config.pojo.SystemPropertyStereoTypePOJO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.rest.AbstractResource;
import com.ibm.cf.rest.RestException;
import com.ibm.cf.rest.annotations.InputClass;
import com.ibm.cf.rest.annotations.OutputClass;

import java.util.List;
import java.util.logging.Level;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import org.apache.wink.common.http.HttpStatus;

@Path("/system_property")
public class SystemPropertiesResource extends AbstractResource {
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme\n\nPID 5725-P56\n\n(C) Copyright Acme Inc. 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Inc.\n\n";
    private static final String CLS = SystemPropertiesResource.class.getName();

    @GET
    @Produces({"application/json"})
    @OutputClass(value = "SystemPropertyPOJO", view = "SystemPropertyJSONViews.RecordView", list = true)
    public String getAllSystemProperties() {
        // Entering is logged only at FINER, while the exiting call below is not guarded; the level
        // test only avoids building the entering record.
        boolean isFiner = _logger.isLoggable(Level.FINER);
        String restReturn = "";
        if (isFiner) _logger.entering(CLS, "getAllSystemProperties");

        List result = null;
        try {
            // Passes the locale of the current request, obtained from the base resource, to the
            // DAO.
            result = SystemPropertyDAO.getAllSystemProperties(getRequestULocale());
        }
        catch (DAOException deao) {
            throwException(CLS, "getAllSystemProperties",
                    HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
                    CFReason.INTERNAL_SERVER_ERROR);
        }

        // A null list skips serialization and leaves restReturn empty. This happens only when the
        // DAO returns null or the error handler above returns normally.
        if (result != null) {
            ObjectMapper mapper = new ObjectMapper();
            // With a fresh mapper's default view inclusion, RecordView writes properties tagged
            // for it plus untagged ones, and drops those tagged only for other views.
            ObjectWriter writer =
                    mapper.writerWithView(SystemPropertyJSONViews.RecordView.class);
            try {
                restReturn = writer.writeValueAsString(result);
            } catch (JsonProcessingException e) {
                CFReason.JSON_ERROR.log(new Object[]{e.getLocalizedMessage()}, _logger, CLS,
                        "getAllSystemProperties");
                throwException(CLS, "getAllSystemProperties",
                        HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
                        CFReason.INTERNAL_SERVER_ERROR);
            } catch (Exception e) {
                CFReason.UNKNOWN_ERROR.log(
                        new Object[]{e.getLocalizedMessage()},
                        e, _logger, CLS, "getAllSystemProperties");
                throwException(
                        CLS,
                        "getAllSystemProperties",
                        HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
                        CFReason.INTERNAL_SERVER_ERROR);
            }

        }

        // Logged before the empty-result normalization below, so the trace can show an empty
        // string while "[]" is returned.
        _logger.exiting(CLS, "getAllSystemProperties", restReturn);

        // Normalizes both a skipped serialization ("") and an empty list ("[]") to "[]" and logs
        // NO_CONTENT. For example, a DAO returning an empty list yields body "[]" with status 200,
        // not 204.
        if (restReturn.length() == 0 || restReturn.equals("[]")) {
            CFReason.NO_CONTENT.log(_logger, CLS, "getAllSystemProperties");
            restReturn = "[]";
        }

        return restReturn;
    }

    @GET
    @Path("/{stereotype}")
    @Produces({"application/json"})
    @OutputClass(value = "SystemPropertyPOJO", view = "SystemPropertyJSONViews.StereoTypeView", list = false)
    public String getSystemProperty(
            @PathParam("stereotype") String stereotype) {

        String restReturn = "";
        _logger.entering(CLS, "getSystemProperty", stereotype);

        // Rejects null, empty and whitespace-only values such as "  " as a missing stereotype
        // argument with 400.
        if ((stereotype == null) || (stereotype.trim().length() == 0)) {
            throwException(CLS, "getSystemProperty", HttpStatus.BAD_REQUEST.getCode(), CFReason.MISSING_ARG, new Object[]{"stereotype"});
        }

        SystemPropertyStereoTypePOJO result = null;
        try {
            result = SystemPropertyDAO.getSystemPropertyByStereoType(stereotype);
        } catch (DAOException deao) {
            throwException(CLS, "getSystemProperty", HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        }

        // No record for the stereotype is reported as 404 OBJECT_NOT_FOUND naming the stereotype.
        if (result != null) {
            ObjectMapper mapper = new ObjectMapper();
            try {
                // Written with a plain mapper, so no JSON view filters the stereotype record.
                restReturn = mapper.writeValueAsString(result);
            } catch (JsonProcessingException e) {
                CFReason.JSON_ERROR.log(new Object[]{e.getLocalizedMessage()}, _logger, CLS, "getSystemProperty");
                throwException(CLS, "getSystemProperty", HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
            } catch (Exception e) {
                CFReason.UNKNOWN_ERROR.log(new Object[]{e.getLocalizedMessage()}, e, _logger, CLS, "getSystemProperty");
                throwException(CLS, "getSystemProperty", HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
            }
        } else {
            throwException(CLS, "getSystemProperty", HttpStatus.NOT_FOUND.getCode(), CFReason.OBJECT_NOT_FOUND, new Object[]{stereotype});
        }

        _logger.exiting(CLS, "getSystemProperty", restReturn);

        // Only logs NO_CONTENT when nothing was serialized; the returned value stays empty in that
        // case.
        if (restReturn.trim().length() == 0) {
            CFReason.NO_CONTENT.log(_logger, CLS, "getSystemProperty");
            restReturn = "";
        }

        return restReturn;
    }

    @POST
    @Path("/{stereotype}")
    @Consumes({"application/json"})
    @InputClass(value = "AnalysisElementPOJO", view = "SystemPropertyJSONViews.CreateView")
    public Response postSystemProperty(String body,
                                       @PathParam("stereotype") String stereotype) {

        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, "postSystemProperty", new Object[]{stereotype, body});

        }

        if ((stereotype == null) || (stereotype.trim().length() == 0)) {
            throwException(CLS, "postSystemProperty", HttpStatus.BAD_REQUEST.getCode(), CFReason.MISSING_ARG, new Object[]{"stereotype"});
        }

        ObjectMapper mapper = new ObjectMapper();

        try {
            // Only properties permitted by CreateView are bound from the body; fields outside that
            // view are skipped.
            SystemPropertyPOJO analysisElement =
                    mapper.readerWithView(SystemPropertyJSONViews.CreateView.class).withType(SystemPropertyPOJO.class).readValue(body);

            // Set after reading, so the path stereotype overwrites any stereotype sent in the
            // body.
            analysisElement.setStereotype(stereotype);
            SystemPropertyDAO.insert(null, analysisElement);

            // Success answers 204 with no body.
            return Response.noContent().build();

        } catch (JsonParseException e) {

            CFReason.JSON_ERROR.log(new Object[]{e.getLocalizedMessage()}, _logger, CLS, "postSystemProperty");
            throwException(CLS, "postSystemProperty", HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR, new Object[]{e.getLocalizedMessage()});

        } catch (JsonMappingException e) {

            CFReason.JSON_ERROR.log(new Object[]{e.getLocalizedMessage()}, _logger, CLS, "postSystemProperty");
            throwException(CLS, "postSystemProperty", HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR, new Object[]{e.getLocalizedMessage()});

        } catch (DAOInputException e) {

            // DAO input errors keep the DAO's own reason and arguments but are reported as 400.
            throwException(CLS, "postSystemProperty", HttpStatus.BAD_REQUEST.getCode(), e.getReason(), e.getArgs());

        } catch (DAOException e) {

            // Compares the reason by its string form. An oversized input is still a 500 but
            // carries DATABASE_INPUT_TOO_LARGE_ERROR with "SystemProperty" as argument, while any
            // other DAO failure becomes a generic 500.
            if (e != null && e.getReason() != null && e.getReason().toString().equals("DATABASE_INPUT_TOO_LARGE_ERROR")) {
                throwException(CLS, "postSystemProperty", HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.DATABASE_INPUT_TOO_LARGE_ERROR, new Object[]{"SystemProperty"});
            } else {
                throwException(CLS, "postSystemProperty", HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
            }

        } catch (RestException e) {
            // Rethrown as-is so the catch-all below does not turn a RestException raised in the
            // try into a generic 500.
            throw e;
        } catch (Exception e) {
            CFReason.UNKNOWN_ERROR.log(new Object[]{e.getLocalizedMessage()}, e, _logger, CLS, "postSystemProperty");
            throwException(CLS, "postSystemProperty", HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        } finally {

            // Runs on every exit path, including the success return and thrown errors.
            _logger.exiting(CLS, "postSystemProperty");
        }

        // Reached only if a catch block finishes without throwing; the caller then gets the same
        // 204 as on success.
        return Response.noContent().build();
    }

    @PUT
    @Path("/{stereotype}")
    @Consumes({"application/json"})
    @InputClass(value = "SystemPropertyPOJO", view = "SystemPropertyJSONViews.UpdateView")
    public Response putSystemProperty(String body,
                                      @PathParam("stereotype") String stereotype) {

        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, "putSystemProperty", new Object[]{stereotype, body});
        }

        if ((stereotype == null) || (stereotype.trim().length() == 0)) {
            throwException(CLS, "putSystemProperty", HttpStatus.BAD_REQUEST.getCode(), CFReason.MISSING_ARG, new Object[]{"stereotype"});
        }

        ObjectMapper mapper = new ObjectMapper();

        try {
            SystemPropertyPOJO analysisElement =
                    mapper.readerWithView(SystemPropertyJSONViews.UpdateView.class).withType(SystemPropertyPOJO.class).readValue(body);
            // The path stereotype replaces any value from the body before the DAO update.
            analysisElement.setStereotype(stereotype);
            SystemPropertyDAO.update(analysisElement);

            return Response.noContent().build();

        } catch (JsonParseException e) {

            CFReason.JSON_ERROR.log(new Object[]{e.getLocalizedMessage()}, _logger, CLS, "putSystemProperty");
            throwException(CLS, "putSystemProperty", HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR, new Object[]{e.getLocalizedMessage()});

        } catch (JsonMappingException e) {

            CFReason.JSON_ERROR.log(new Object[]{e.getLocalizedMessage()}, _logger, CLS, "putSystemProperty");
            throwException(CLS, "putSystemProperty", HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR, new Object[]{e.getLocalizedMessage()});

        } catch (DAOInputException e) {

            throwException(CLS, "putSystemProperty", HttpStatus.BAD_REQUEST.getCode(), e.getReason(), e.getArgs());

        } catch (DAOException e) {

            // Unlike create, every non-input DAO failure here becomes a generic 500, with no
            // special reason for oversized input.
            throwException(CLS, "putSystemProperty", HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);

        } catch (RestException e) {
            throw e;

        } catch (Exception e) {

            CFReason.UNKNOWN_ERROR.log(new Object[]{e.getLocalizedMessage()}, e, _logger, CLS, "putSystemProperty");
            throwException(CLS, "putSystemProperty", HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        } finally {
            _logger.exiting(CLS, "putSystemProperty");
        }

        // Reached only when a catch block completes without throwing, giving the same 204 as
        // success.
        return Response.noContent().build();
    }

    @DELETE
    @Path("/{stereotype}")
    public Response deleteSystemProperty(
            @PathParam("stereotype") String stereotype) {
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, "deleteSystemProperty", stereotype);
        }

        if ((stereotype == null) || (stereotype.trim().length() == 0)) {
            throwException(CLS, "deleteSystemProperty", HttpStatus.BAD_REQUEST.getCode(), CFReason.MISSING_ARG, new Object[]{"stereotype"});
        }

        try {
            // The DAO result is not inspected, so a delete that raises no exception answers 204
            // whether or not a record matched.
            SystemPropertyDAO.delete(null, stereotype);

        } catch (DAOException deao) {
            // DAO failures become a generic 500 without being logged here.
            throwException(CLS, "deleteSystemProperty", HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        } catch (RestException e) {
            throw e;
        } catch (Exception e) {
            CFReason.UNKNOWN_ERROR.log(new Object[]{e.getLocalizedMessage()}, e, _logger, CLS, "deleteSystemProperty");
            throwException(CLS, "deleteSystemProperty", HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        } finally {
            // Logged on every path, although the matching entry record only appears at FINER.
            _logger.exiting(CLS, "deleteSystemProperty");
        }

        return Response.noContent().build();
    }
}
