/*
 * Exposes analysis elements over JAX-RS under /analysis_element: fetch one by id, list with
 * optional filters, create, update, change a deployment state and delete. The handlers that carry
 * JSON turn the request text into a POJO or a map with a Jackson ObjectMapper, call static
 * AnalysisElementDAO or DeploymentMetadataDAO methods, and serialize the result through a Jackson
 * JSON view. Failures are mapped to HTTP codes through the inherited throwException: malformed
 * JSON gives 400, DAO input errors give 400 where caught, and DAO or unexpected failures give 500.
 * Handlers share no mutable state; each relies only on the static CLS name and the inherited
 * logger and locale.
 */
package com.ibm.cf.rest.analysisconfig.resources;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.ibm.cf.CFReason;
import com.ibm.cf.dao.config.AnalysisElementDAO;
import com.ibm.cf.dao.config.DeploymentMetadataDAO;
import com.ibm.cf.dao.config.pojo.AnalysisElementJSONViews;
import com.ibm.cf.dao.config.pojo.AnalysisElementPOJO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.rest.AbstractResource;
import com.ibm.cf.rest.RestException;
import com.ibm.cf.rest.annotations.InputClass;
import com.ibm.cf.rest.annotations.OutputClass;

import java.util.HashMap;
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
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.wink.common.http.HttpStatus;

@Path("/analysis_element")
public class AnalysisElementResource extends AbstractResource
{

    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp.\n\nPID 0000-X00\n\n(C) Copyright Example Corp. 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n";
    /**
     * Class name given to every logger and throwException call, so trace records and errors
     * identify this resource.
     */
    private static final String CLS = AnalysisElementResource.class.getName();

    public AnalysisElementResource()
    {
    }

    /**
     * <b>Description:</b> <br>
     * GET operation to get a single analysis element. <br>
     * 
     * @param id the identifier of the analysis element to fetch.
     * @return the analysis element details, or "[]" if there is none
     * @see com.ibm.cf.rest.RestException
     */
    @GET
    @Path("/{id}")
    @Produces(MediaType.APPLICATION_JSON)
    @OutputClass(value = "AnalysisElementPOJO", view = "AnalysisElementJSONViews.DefaultView")
    public String getAnalysisElement(@PathParam("id") long id)
    {
        _logger.entering(CLS, "getAnalysisElement", id);
        String outString = "";
        AnalysisElementPOJO outJSON = null;
        try
        {
            // The caller's locale from getRequestULocale travels with the id to the DAO lookup.
            outJSON = AnalysisElementDAO.getElementById(id, getRequestULocale());
        }
        catch (DAOException e)
        {
            throwException(CLS, "getAnalysisElement", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
                    CFReason.INTERNAL_SERVER_ERROR);
        }
        // A null result from the DAO skips serialization and leaves outString empty, so the
        // fallback below returns [] with a normal status instead of an error.
        if (outJSON != null)
        {
            // Written through DefaultArrayView, so only properties tagged for that view are
            // emitted. Under Jackson's default view inclusion, untagged properties are emitted as
            // well.
            ObjectWriter ow = new ObjectMapper()
                    .writerWithView(AnalysisElementJSONViews.DefaultArrayView.class);
            try
            {
                outString = ow.writeValueAsString(outJSON);
            }
            catch (Exception e)
            {
                CFReason.UNKNOWN_ERROR.log(new Object[]
                { e.getLocalizedMessage() }, e, _logger, CLS, "getAnalysisElement");
                throwException(CLS, "getAnalysisElement",
                        HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
            }
        }
        // The exit trace is recorded before the empty-result substitution, so a missing element is
        // logged as an empty string rather than [].
        _logger.exiting(CLS, "getAnalysisElement", outString);
        // An empty result is logged as NO_CONTENT, but the client still receives the literal [] in
        // a successful response.
        if (outString.length() == 0)
        {
            CFReason.NO_CONTENT.log(_logger, CLS, "getAnalysisElement");
            outString = "[]";
        }
        return outString;
    }

    @PUT
    @Path("/{id}/state")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public Response updateState(String inString, @PathParam("id") long id)
    {
        // entering traces at FINER, so the guard avoids building the argument array when that
        // level is off.
        if (_logger.isLoggable(Level.FINER))
            _logger.entering(CLS, "updateState", new Object[]
            { id, inString });
        ObjectMapper mapper = new ObjectMapper();
        Long version = null;
        try
        {
            // Jackson turns a JSON integer into Integer when it fits in an int and into Long
            // otherwise. A quoted number stays a String, which is why the version is checked
            // against three types below.
            @SuppressWarnings("unchecked")
            HashMap<String, Object> inMap = mapper.readValue(inString, HashMap.class);
            // We get the version from the parameter. But we want to be certain it's a valid verion
            // number
            if (inMap.get("version") instanceof Integer)
            {
                // For example {"version": 7} yields Integer 7, stored as 7L.
                version = ((Integer) inMap.get("version")).longValue();
            }
            else if (inMap.get("version") instanceof String)
            {
                try
                {
                    // "42" becomes 42L. "4x" throws NumberFormatException, which is reported as
                    // INVALID_ANALYSIS_VERSION with the raw text as its argument.
                    version = Long.valueOf((String) inMap.get("version"));
                }
                catch (Exception e)
                {
                    throwException(CLS, "updateState", HttpStatus.BAD_REQUEST.getCode(),
                            CFReason.INVALID_ANALYSIS_VERSION, new String[]
                            { (String) inMap.get("version") });
                }
            }
            else if (inMap.get("version") instanceof Long)
            {
                // A value beyond int range, such as 3000000000, arrives as Long. Any other type,
                // such as 1.5 or true, leaves version null and is rejected by the check below.
                version = (Long) inMap.get("version");
            }

            // A state that is not a JSON string fails this cast with ClassCastException, which
            // reaches the general catch and gives a 500.
            String state = (String) inMap.get("state");
            // The body must have exactly two keys. {"version":1,"state":"active"} passes, while a
            // third key, a missing key, or a state that is JSON null gives
            // INVALID_ANALYSIS_STATE_PARAMETERS.
            if (inMap.size() != 2 || version == null || state == null)
            {
                throwException(CLS, "updateState", HttpStatus.BAD_REQUEST.getCode(),
                        CFReason.INVALID_ANALYSIS_STATE_PARAMETERS);
            }
            // setState receives the parsed version and state. A null return becomes a 400 with
            // UNKNOWN_ERROR and an empty argument array.
            if (DeploymentMetadataDAO.setState(version, state) == null)
            {
                throwException(CLS, "updateState", HttpStatus.BAD_REQUEST.getCode(),
                        CFReason.UNKNOWN_ERROR, new String[0]);
            }
        }
        catch (JsonParseException e)
        {
            // Malformed JSON is logged with the parser's message, and the same message is returned
            // as the argument of a 400.
            CFReason.JSON_ERROR.log(new Object[]
            { e.getLocalizedMessage() }, _logger, CLS, "updateState");
            throwException(CLS, "updateState", HttpStatus.BAD_REQUEST.getCode(),
                    CFReason.JSON_ERROR, new Object[]
                    { e.getLocalizedMessage() });
        }
        catch (JsonMappingException e)
        {
            CFReason.JSON_ERROR.log(new Object[]
            { e.getLocalizedMessage() }, _logger, CLS, "updateState");
            throwException(CLS, "updateState", HttpStatus.BAD_REQUEST.getCode(),
                    CFReason.JSON_ERROR, new Object[]
                    { e.getLocalizedMessage() });
        }
        catch (DAOInputException e)
        {
            // We throw the ReasonException via the e.getReason()
            throwException(CLS, "updateState", HttpStatus.BAD_REQUEST.getCode(), e.getReason(),
                    e.getArgs());
        }
        catch (DAOException e)
        {
            throwException(CLS, "updateState", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
                    CFReason.INTERNAL_SERVER_ERROR);
        }
        catch (RestException e)
        {
            // A RestException raised inside the try is rethrown as is, so the general Exception
            // handler below does not rewrap it as a 500.
            throw e;
        }
        catch (Exception e)
        {
            // Any other failure is logged with its stack trace and reported to the client only as
            // a generic 500.
            CFReason.UNKNOWN_ERROR.log(new Object[]
            { e.getLocalizedMessage() }, e, _logger, CLS, "updateState");
            throwException(CLS, "updateState", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
                    CFReason.INTERNAL_SERVER_ERROR);
        }

        // On success the response is 200 with no body.
        return Response.ok().build();
    }

    /**
     * <b>Description:</b> <br>
     * PUT operation to update an analysis element.
     * 
     * @param inString the JSON-encoded analysis element.
     * @param id the identifier of the analysis element to update.
     * @return the updated analysis element details
     * @see com.ibm.cf.rest.RestException
     */
    @PUT
    @Path("/{id}")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @InputClass("AnalysisElementPOJO")
    @OutputClass(value = "AnalysisElementPOJO", view = "AnalysisElementJSONViews.DefaultView")
    public String putAnalysisElement(String inString, @PathParam("id") long id)
    {
        if (_logger.isLoggable(Level.FINER))
            _logger.entering(CLS, "putAnalysisElement", new Object[]
            { inString, id });
        String outString = "";
        ObjectMapper mapper = new ObjectMapper();
        AnalysisElementPOJO inJSON = null;
        AnalysisElementPOJO outJSON = null;
        try
        {
            inJSON = mapper.readValue(inString, AnalysisElementPOJO.class);
            // Because the id is set after parsing, any id in the body is overwritten and cannot
            // redirect the update to another element.
            inJSON.setId(id); // Use the ID that was passed on the URI.
            // The response is built from the object returned by update, serialized with TerseView,
            // not from the submitted body.
            outJSON = AnalysisElementDAO.update(inJSON);
            ObjectWriter ow = mapper.writerWithView(AnalysisElementJSONViews.TerseView.class);
            try
            {
                outString = ow.writeValueAsString(outJSON);
            }
            catch (Exception e)
            {
                // A serialization failure here becomes a 500 carrying the exception message.
                // Unlike the outer general handler, it is not logged first.
                throwException(CLS, "putAnalysisElement",
                        HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.UNKNOWN_ERROR,
                        new String[]
                        { e.getLocalizedMessage() });
            }
        }
        catch (JsonParseException e)
        {
            CFReason.JSON_ERROR.log(new Object[]
            { e.getLocalizedMessage() }, _logger, CLS, "putAnalysisElement");
            throwException(CLS, "putAnalysisElement", HttpStatus.BAD_REQUEST.getCode(),
                    CFReason.JSON_ERROR, new Object[]
                    { e.getLocalizedMessage() });
        }
        catch (JsonMappingException e)
        {
            CFReason.JSON_ERROR.log(new Object[]
            { e.getLocalizedMessage() }, _logger, CLS, "putAnalysisElement");
            throwException(CLS, "putAnalysisElement", HttpStatus.BAD_REQUEST.getCode(),
                    CFReason.JSON_ERROR, new Object[]
                    { e.getLocalizedMessage() });
        }
        catch (DAOException e)
        {
            throwException(CLS, "putAnalysisElement", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
                    CFReason.INTERNAL_SERVER_ERROR);
        }
        catch (RestException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            CFReason.UNKNOWN_ERROR.log(new Object[]
            { e.getLocalizedMessage() }, e, _logger, CLS, "putAnalysisElement");
            throwException(CLS, "putAnalysisElement", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
                    CFReason.INTERNAL_SERVER_ERROR);
        }
        // If nothing was serialized, [] is returned with a NO_CONTENT log entry, as in the
        // single-element GET.
        if (outString.length() == 0)
        {
            CFReason.NO_CONTENT.log(_logger, CLS, "putAnalysisElement");
            outString = "[]";
        }
        _logger.exiting(CLS, "putAnalysisElement", outString);
        return outString;
    }

    /**
     * <b>Description:</b> <br>
     * POST operation to persist an analysis element and to return the stored analysis element.
     * 
     * @param inString the JSON-encoded analysis element.
     * @return the stored analysis element details
     * @see com.ibm.cf.rest.RestException
     */
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @InputClass("AnalysisElementPOJO")
    @OutputClass(value = "AnalysisElementPOJO", view = "AnalysisElementJSONViews.DefaultView")
    public String postAnalysisElement(String inString)
    {
        _logger.entering(CLS, "postAnalysisElement", inString);
        String outString = "";
        ObjectMapper mapper = new ObjectMapper();
        AnalysisElementPOJO inJSON = null;
        try
        {
            inJSON = mapper.readValue(inString, AnalysisElementPOJO.class);
            // The same object passed to insert is serialized below, so any fields insert sets on
            // it appear in the response.
            AnalysisElementDAO.insert(inJSON);
            // The created element is written with DefaultArrayView, the same view as the
            // single-element GET.
            ObjectWriter ow = mapper.writerWithView(AnalysisElementJSONViews.DefaultArrayView.class);
            try
            {
                outString = ow.writeValueAsString(inJSON);
            }
            catch (Exception e)
            {
                throwException(CLS, "postAnalysisElement",
                        HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.UNKNOWN_ERROR,
                        new String[]
                        { e.getLocalizedMessage() });
            }
        }
        catch (JsonParseException e)
        {
            CFReason.JSON_ERROR.log(new Object[]
            { e.getLocalizedMessage() }, _logger, CLS, "postAnalysisElement");
            throwException(CLS, "postAnalysisElement", HttpStatus.BAD_REQUEST.getCode(),
                    CFReason.JSON_ERROR, new Object[]
                    { e.getLocalizedMessage() });
        }
        catch (JsonMappingException e)
        {
            CFReason.JSON_ERROR.log(new Object[]
            { e.getLocalizedMessage() }, _logger, CLS, "postAnalysisElement");
            throwException(CLS, "postAnalysisElement", HttpStatus.BAD_REQUEST.getCode(),
                    CFReason.JSON_ERROR, new Object[]
                    { e.getLocalizedMessage() });
        }
        catch (DAOInputException e)
        {
            // We throw the ReasonException via the e.getReason()
            throwException(CLS, "postAnalysisElement", HttpStatus.BAD_REQUEST.getCode(),
                    e.getReason(), e.getArgs());
        }
        catch (DAOException e)
        {
            throwException(CLS, "postAnalysisElement", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
                    CFReason.INTERNAL_SERVER_ERROR);
        }
        catch (RestException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            CFReason.UNKNOWN_ERROR.log(new Object[]
            { e.getLocalizedMessage() }, e, _logger, CLS, "postAnalysisElement");
            throwException(CLS, "postAnalysisElement", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
                    CFReason.INTERNAL_SERVER_ERROR);
        }
        if (outString.length() == 0)
        {
            CFReason.NO_CONTENT.log(_logger, CLS, "postAnalysisElement");
            outString = "[]";
        }
        _logger.exiting(CLS, "postAnalysisElement", outString);
        return outString;
    }

    /**
     * <b>Description:</b> <br>
     * GET operation to get a list of analysis elements based on input criteria. <br>
     * 
     * @param state Filter on the state string
     * @param systemType Filter on the system type
     * @param actionType Filter on the action type
     * @param actionValue Filter on the action value
     * @return a list of JSON objects representing analysis elements in the repository
     * @see com.ibm.cf.rest.RestException
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @OutputClass(value = "AnalysisElementPOJO", view = "AnalysisElementJSONViews.DefaultView", list = true)
    public String getAnalysisElement(@QueryParam("state") String state,
            @QueryParam("systemType") String systemType,
            @QueryParam("actionType") Long actionType,
            @QueryParam("actionValue") Long actionValue)
    {
        _logger.entering(CLS, "getAnalysisElement", new Object[]
        { state, systemType, actionType, actionValue });
        String outString = "";
        try
        {
            ObjectMapper mapper = new ObjectMapper();
            // Query parameters absent from the URL arrive as null and are passed on unchanged.
            // actionType and actionValue are bound as Long, so a non-numeric value is rejected by
            // the JAX-RS runtime before this method runs.
            List<AnalysisElementPOJO> result = AnalysisElementDAO.getElements(state, systemType,
                    actionType, actionValue, getRequestULocale());

            ObjectWriter ow = mapper.writerWithView(AnalysisElementJSONViews.SummaryView.class);
            // Unlike the other handlers there is no [] fallback. Jackson already writes an empty
            // list as [], and SummaryView limits each element to the fields tagged for it.
            outString = ow.writeValueAsString(result);
        }
        catch (JsonParseException e)
        {
            CFReason.JSON_ERROR.log(new Object[]
            { e.getLocalizedMessage() }, _logger, CLS, "getAnalysisElement");
            throwException(CLS, "getAnalysisElement", HttpStatus.BAD_REQUEST.getCode(),
                    CFReason.JSON_ERROR, new Object[]
                    { e.getLocalizedMessage() });
        }
        catch (JsonMappingException e)
        {
            CFReason.JSON_ERROR.log(new Object[]
            { e.getLocalizedMessage() }, _logger, CLS, "getAnalysisElement");
            throwException(CLS, "getAnalysisElement", HttpStatus.BAD_REQUEST.getCode(),
                    CFReason.JSON_ERROR, new Object[]
                    { e.getLocalizedMessage() });
        }
        catch (DAOException e)
        {
            throwException(CLS, "getAnalysisElement", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
                    CFReason.INTERNAL_SERVER_ERROR);
        }
        catch (Exception e)
        {
            CFReason.UNKNOWN_ERROR.log(new Object[]
            { e.getLocalizedMessage() }, e, _logger, CLS, "getAnalysisElement");
            throwException(CLS, "getAnalysisElement", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
                    CFReason.INTERNAL_SERVER_ERROR);
        }
        _logger.exiting(CLS, "getAnalysisElement", outString);
        return outString;
    }

    @DELETE
    @Path("/{id}")
    public Response deleteAnalysisElement(@PathParam("id") Long id)
    {
        if (_logger.isLoggable(Level.FINER))
            _logger.entering(CLS, "deleteAnalysisElement", id);
        try
        {
            // A true result from the DAO gives 204 No Content.
            if (AnalysisElementDAO.deleteElement(id))
            {
                return Response.noContent().build();
            }
            // A false result becomes a 400 DELETE_FAILED, whose message says the deployment must
            // be in submitted status before it can be deleted.
            throwException(CLS, "deleteAnalysisElement", HttpStatus.BAD_REQUEST.getCode(),
                    CFReason.DELETE_FAILED, new String[]
                    { "Deployment status should be in " + ":submitted to be eligible for delete." });
        }
        catch (DAOException e)
        {
            throwException(CLS, "deleteAnalysisElement", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
                    CFReason.INTERNAL_SERVER_ERROR);
        }
        // throwException is an ordinary method call, so the compiler still requires a return on
        // this path after the catch.
        return Response.noContent().build();
    }
}
