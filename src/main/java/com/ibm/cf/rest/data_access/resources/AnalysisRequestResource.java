/*
 * Exposes a POST endpoint at /analysis_request that takes a JSON analysis request and returns the
 * handler's response as JSON. Jackson parses the body into an AnalysisRequest, a new
 * AnalysisRequestHandler runs it with the wait time from the query string, and RestUtil serializes
 * the HttpAnalysisResponse. Bad input is reported as a 400 through the inherited throwException,
 * and unexpected failures as a 500.
 */
package com.ibm.cf.rest.data_access.resources;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.analysis.message.AnalysisRequest;
import com.ibm.cf.handlers.AnalysisRequestHandler;
import com.ibm.cf.handlers.HttpAnalysisResponse;
import com.ibm.cf.rest.AbstractResource;
import com.ibm.cf.rest.RestException;
import com.ibm.cf.rest.RestUtil;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.apache.wink.common.http.HttpStatus;

@Path("/analysis_request")
public class AnalysisRequestResource extends AbstractResource
{
    public static final String COPYRIGHT =
            "\n\nLicensed Materials - Property of Examplesoft\n\nPID 5725-P56\n\n(C) Copyright Examplesoft Ltd. 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExamplesoft Ltd.\n\n";
    private static final String CLS = AnalysisRequestResource.class.getName();
    /**
     * Logs under the package name, while CLS still names the source class in entry, exit and error
     * records.
     */
    private static final CFMLogger _logger = CFMLogger
            .getLogger(AnalysisRequestResource.class.getPackage().getName());

    /**
     * Start the analysis.
     *
     * @param body The JSON analysis request.
     * @param waitTime The time to wait for the analysis; must be positive.
     * @return The response to the request as JSON.
     */
    @SuppressWarnings("nls")
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public String startAnalysis(String body,
            @QueryParam("waitTime") @DefaultValue("30") long waitTime)
    {
        _logger.entering(CLS, "startAnalysis", body);
        String resultMessage = ""; //$NON-NLS-1$

        AnalysisRequest request = null;

        // A waitTime of 0 or less, such as -5, is reported as a 400 with INVALID_REQUEST and that
        // value as its argument; when the parameter is absent, the default of 30 applies.
        if (waitTime <= 0)
        {
            throwException(CLS, "startAnalysis", //$NON-NLS-1$
                    HttpStatus.BAD_REQUEST.getCode(), CFReason.INVALID_REQUEST,
                    new Object[] { waitTime });
        }

        ObjectMapper mapper = new ObjectMapper();

        try
        {
            request = mapper.readValue(body, AnalysisRequest.class);

            // Create the request handler to start the analysis.
            AnalysisRequestHandler requestHandler = new AnalysisRequestHandler();
            HttpAnalysisResponse response = requestHandler.run(request,
                    waitTime);

            // The handler's response is turned into the returned string, passing along the
            // inherited sec and httpHeaders fields.
            resultMessage = RestUtil.toJson(sec, httpHeaders, response);
        }
        catch (JsonParseException e)
        {
            // Malformed JSON, such as a truncated body, is logged with JSON_ERROR and reported as
            // a 400 carrying the parser's message.
            CFReason.JSON_ERROR.log(new Object[] { e.getLocalizedMessage() },
                    _logger, CLS, "startAnalysis");
            throwException(CLS, "startAnalysis",
                    HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR,
                    new Object[] { e.getLocalizedMessage() });
        }
        catch (JsonMappingException e)
        {
            // A body that parses but does not map onto AnalysisRequest, such as a wrong field
            // type, gets the same JSON_ERROR 400 treatment.
            CFReason.JSON_ERROR.log(new Object[] { e.getLocalizedMessage() },
                    _logger, CLS, "startAnalysis");
            throwException(CLS, "startAnalysis",
                    HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR,
                    new Object[] { e.getLocalizedMessage() });
        }
        catch (RestException e)
        {
            // Pass through a RestException.
            throw e;
        }
        catch (Exception e)
        {
            // Any other failure is logged with its stack and reported as a 500 without the
            // exception message, which appears only in the log.
            CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() },
                    e, _logger, CLS, "startAnalysis");
            throwException(CLS, "startAnalysis",
                    HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
                    CFReason.INTERNAL_SERVER_ERROR);
        }

        _logger.exiting(CLS, "startAnalysis", resultMessage);
        return resultMessage;
    }
}
