/*
 * Exposes the deploy agent over HTTP with JSON bodies: a ping that reports the build version, a
 * system check, a deploy call and a status query. Each POST handler parses the raw body into
 * DeployAgentRequestPOJO with a new ObjectMapper, validates it for its own operation, hands it to
 * DMAgentSystemCheck or DMAgentMain and serializes the returned POJO back into the response
 * string. Failures are logged with a CFReason and turned into HTTP errors through throwException,
 * with bad input mapped to 400 and other failures to 500. A deploy runs synchronously in its
 * request thread, so its progress can only be read by a separate status request with the same type
 * and use case id.
 */
package com.ibm.cf.rest.deploy.agent.resources;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.cf.CFBuildStamp;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.StringUtils;
import com.ibm.cf.rest.AbstractResource;
import com.ibm.cf.rest.RestException;
import com.ibm.cf.rest.annotations.InputClass;
import com.ibm.cf.rest.annotations.OutputClass;
import com.ibm.cf.rest.deploy.agent.work.DMAgentMain;
import com.ibm.cf.rest.deploy.agent.work.DMAgentSystemCheck;
import com.ibm.cf.rest.deploy.agent.work.DMAgentSystemParams;
import com.ibm.cf.unpack.pojo.DeployAgentRequestPOJO;
import com.ibm.cf.unpack.pojo.DeployAgentResponsePOJO;
import com.ibm.cf.unpack.pojo.DeploySystemStatusDetailPOJO;
import com.ibm.cf.unpack.pojo.DeploySystemStatusPOJO;

import java.util.List;
import java.util.Properties;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.apache.wink.common.http.HttpStatus;

@Path("/")
public class DeployAgent extends AbstractResource {

    /**
     * CLS is passed as the class name with every trace, log and error call in this resource.
     */
    private static CFMLogger logger = CFMLogger.getLogger(DeployAgent.class.getCanonicalName());
    public final static String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n\nPID 5725-P56\n\n(C) Copyright Example Corp. 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n";
    private final static String CLS = DeployAgent.class.getName();

    public DeployAgent() {
    }

    @GET
    @Path("ping")
    @Produces({ MediaType.APPLICATION_JSON })
    public String getPing() {
        ObjectMapper mapper = new ObjectMapper();
        try {
            return mapper.writeValueAsString(DeploySystemStatusDetailPOJO.get("INFO", CFBuildStamp.getVersion()));
        } catch (JsonProcessingException e) {
            CFReason.JSON_ERROR.log(new Object[] { e.getLocalizedMessage() }, logger, CLS, "getPing");
            throwException(CLS, "getPing", HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        }
        return "{\"error\":\"unknown\"}";
    }

    @POST
    @Path("system/check")
    @InputClass("DeployAgentRequestPOJO")
    @Consumes({ MediaType.APPLICATION_JSON })
    @Produces({ MediaType.APPLICATION_JSON })
    @OutputClass("DeploySystemStatusPOJO")
    public String getSystemCheck(String strInput) {
        logger.entering(CLS, "getSystemCheck", strInput);
        ObjectMapper mapper = new ObjectMapper();
        try {
            DeployAgentRequestPOJO obj = mapper.readValue(strInput, DeployAgentRequestPOJO.class);
            // A system check needs requestType exactly "system_check" (case-sensitive), a non-null
            // type and at least one system property; anything else gets 400 with the original body
            // as its argument.
            if (obj.getRequestType() == null || !obj.getRequestType().equals("system_check") || obj.getType() == null
                    || obj.getSysProps() == null || obj.getSysProps().size() == 0) {
                throwException(CLS, "getSystemCheck", HttpStatus.BAD_REQUEST.getCode(), CFReason.INVALID_REQUEST,
                               new String[] { strInput });
            }
            DeploySystemStatusPOJO resp = new DeploySystemStatusPOJO();

            // checkRequiredConfig appends its findings to the response's own details list and
            // returns the overall verdict, which becomes ok, so resp must exist before this call.
            resp.setOk(DMAgentSystemCheck.checkRequiredConfig(this.getRequestLocale(), obj, resp.getDetails()));

            return mapper.writeValueAsString(resp);
        } catch (JsonProcessingException e) {
            CFReason.JSON_ERROR.log(new Object[] { e.getLocalizedMessage() }, logger, CLS, "getSystemCheck");
            throwException(CLS, "getSystemCheck", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
                           CFReason.INTERNAL_SERVER_ERROR);
        } catch (RestException e) {
            throw e;
        } catch (Exception e) {
            CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, logger, CLS, "getSystemCheck");
            throwException(CLS, "getSystemCheck", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
                           CFReason.INTERNAL_SERVER_ERROR);
        }
        // Reached only when a catch block's throwException call returns.
        return null;
    }

    /**
     * Copies the caller's Basic credentials into sysProps as PROP_CUR_USER and PROP_CUR_PW; a
     * missing header or any other scheme leaves sysProps untouched, while a malformed Basic header
     * throws IllegalArgumentException, which postDeploy answers with 500.
     */
    private void extractBasicAuthenticationHeader(Properties sysProps, String authzHeader) {
        if (authzHeader != null && authzHeader.startsWith("Basic ")) // "Basic " must be the first characters in the
                                                                   // authorization header if it is present.
        {
            String[] s = authzHeader.split(" ");
            // The header must split on single spaces into exactly two parts: "Basic  xyz" with two
            // spaces yields three parts and is rejected.
            if (s.length == 2) {
                String decodedChallenge = StringUtils.b64Decode(s[1]);
                // The split is at the first colon, so the password may itself contain colons:
                // decoded text "user:pa:ss" gives user "user" and password "pa:ss".
                int colonInd = decodedChallenge.indexOf(':');
                if (colonInd == -1) {
                    throw new IllegalArgumentException("Invalid header");
                }
                sysProps.setProperty(DMAgentMain.PROP_CUR_USER, decodedChallenge.substring(0, colonInd));
                sysProps.setProperty(DMAgentMain.PROP_CUR_PW, decodedChallenge.substring(colonInd + 1));
            } else {
                throw new IllegalArgumentException("Invalid header");
            }
        }
    }

    @POST
    @Path("deploy")
    @Consumes({ MediaType.APPLICATION_JSON })
    @Produces({ MediaType.APPLICATION_JSON })
    @InputClass("DeployAgentRequestPOJO")
    @OutputClass("DeployAgentResponsePOJO")
    public String postDeploy(String strInput) {
        logger.entering(CLS, "postDeploy", strInput);
        // Stays empty and is returned as is only if a catch block's throwException call returns.
        String rstStr = "";
        ObjectMapper mapper = new ObjectMapper();
        try {
            DeployAgentRequestPOJO obj = mapper.readValue(strInput, DeployAgentRequestPOJO.class);
            // What a deploy request must contain is decided by validateInputForDeploy; failing it
            // gives 400 with the body as argument.
            if (!obj.validateInputForDeploy()) {
                throwException(CLS, "postDeploy", HttpStatus.BAD_REQUEST.getCode(), CFReason.INVALID_REQUEST,
                               new String[] { strInput });
            }
            // The properties are derived from the request first and then extended with the
            // caller's credentials, so the header has to be applied after this line.
            Properties sysProps = DMAgentSystemParams.get(obj);

            List<String> authzHeaderList = this.httpHeaders.getRequestHeader("Authorization");
            // Only the first Authorization header counts; with none, no current-user properties
            // are set.
            String authzHeader = (authzHeaderList == null || authzHeaderList.size() == 0) ? null : authzHeaderList.get(0);

            extractBasicAuthenticationHeader(sysProps, authzHeader);

            // Blocks until the whole deployment has run; a missing id, type or asset list, and a
            // deployment already running for the same type and use case id, come back as
            // RuntimeException and are answered with 500 below.
            DeployAgentResponsePOJO resp = DMAgentMain.deploy(this.getRequestLocale(), obj, sysProps);

            rstStr = mapper.writeValueAsString(resp);
        } catch (JsonParseException e) {
            CFReason.JSON_ERROR.log(new Object[] { e.getLocalizedMessage() }, logger, CLS, "postDeploy");
            throwException(CLS, "postDeploy", HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR,
                           new Object[] { e.getLocalizedMessage() });
        } catch (JsonMappingException e) {
            CFReason.JSON_ERROR.log(new Object[] { e.getLocalizedMessage() }, logger, CLS, "postDeploy");
            throwException(CLS, "postDeploy", HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR,
                           new Object[] { e.getLocalizedMessage() });
        } catch (RestException e) {
            throw e;
        } catch (Exception e) {
            CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, logger, CLS, "postDeploy");
            throwException(CLS, "postDeploy", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
                           CFReason.INTERNAL_SERVER_ERROR);
        }
        // Logged only when no exception leaves the try block.
        logger.exiting(CLS, "postDeploy", rstStr);
        return rstStr;
    }

    @POST
    @Path("status")
    @Consumes({ MediaType.APPLICATION_JSON })
    @Produces({ MediaType.APPLICATION_JSON })
    @InputClass("DeployAgentRequestPOJO")
    @OutputClass("DeployAgentResponsePOJO")
    public String postStatus(String strInput) {
        logger.entering(CLS, "postStatus", strInput);
        String rstStr = "";
        ObjectMapper mapper = new ObjectMapper();
        try {
            DeployAgentRequestPOJO obj = mapper.readValue(strInput, DeployAgentRequestPOJO.class);
            // A status query is checked by validateInputForStatus, a separate rule from the deploy
            // validation.
            if (!obj.validateInputForStatus()) {
                throwException(CLS, "postStatus", HttpStatus.BAD_REQUEST.getCode(), CFReason.INVALID_REQUEST,
                               new String[] { strInput });
            }
            // While a deploy runs this is the live response it is filling in; once it has
            // finished, or if none was started, getStatus returns null and
            // writeValueAsString(null) yields the JSON text null.
            DeployAgentResponsePOJO resp = DMAgentMain.getStatus(obj);
            rstStr = mapper.writeValueAsString(resp);
        } catch (JsonParseException e) {
            CFReason.JSON_ERROR.log(new Object[] { e.getLocalizedMessage() }, logger, CLS, "postStatus");
            throwException(CLS, "postStatus", HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR,
                           new Object[] { e.getLocalizedMessage() });
        } catch (JsonMappingException e) {
            CFReason.JSON_ERROR.log(new Object[] { e.getLocalizedMessage() }, logger, CLS, "postStatus");
            throwException(CLS, "postStatus", HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR,
                           new Object[] { e.getLocalizedMessage() });
        } catch (RestException e) {
            throw e;
        } catch (Exception e) {
            CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, logger, CLS, "postStatus");
            throwException(CLS, "postStatus", HttpStatus.INTERNAL_SERVER_ERROR.getCode(),
                           CFReason.INTERNAL_SERVER_ERROR);
        }
        logger.exiting(CLS, "postStatus", rstStr);

        return rstStr;
    }
}
