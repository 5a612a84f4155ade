/*
 * REST entry point for publish requests. The POST handler checks the JSON body by mapping it to
 * PublishInputObjects, then sendMessage puts the unchanged text on the CF.PUBLISH.REQUEST queue in
 * its own committed session. The queue consumer does the actual publishing later. The method
 * returns an HTTP status code as an int: 200 once the message is committed, 400 for malformed or
 * mismatched JSON, 417 for other I/O or naming failures, and 500 otherwise.
 */
package com.ibm.cf.publish.rest.resources;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.JmsUtils;
import com.ibm.cf.common.util.QueueConnectionManager;
import com.ibm.cf.publish.pojo.PublishInputObjects;
import com.ibm.cf.rest.AbstractResource;

import java.io.IOException;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.NamingException;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.SecurityContext;

import org.apache.wink.common.http.HttpStatus;

@Path("/")
public class PublishObjects extends AbstractResource {
    @Context
    private SecurityContext sec;
    @Context
    private HttpHeaders httpHeaders;

    private static final String CLS = PublishObjects.class.getName();
    private static final String PKG = PublishObjects.class.getPackage().getName();
    private static final CFMLogger _logger = CFMLogger.getLogger(PKG);

    public static final String CF_PUBLISH_QUEUE = "/CF.PUBLISH.REQUEST";

    /**
     * Publish certain objects to external systems for processing
     *
     * @param inputObjects JSON of the objects to publish
     * @return the HTTP status code
     */
    @POST
    @Path("/publish_objects")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public int publishObjects(final String inputObjects) {
        final String methodName = "publishObjects";
        _logger.entering(CLS, methodName, inputObjects);
        // The default stays in force for JMS and unexpected exceptions, which are only logged, so
        // those calls return 500.
        int retStatus = HttpStatus.INTERNAL_SERVER_ERROR.getCode();
        Connection connection = null;
        try {
            ObjectMapper mapper = new ObjectMapper();
            // Validates that the input meets the expected object format
            mapper.readValue(inputObjects, PublishInputObjects.class);
            // Reached only when the JSON maps, so malformed input never reaches the queue.
            sendMessage(inputObjects);
            retStatus = HttpStatus.OK.getCode();
        }
        catch (JsonParseException e) {
            retStatus = HttpStatus.BAD_REQUEST.getCode();
            throwException(CLS, methodName, HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR, new Object[]{e.getLocalizedMessage()});
        }
        catch (JsonMappingException e) {
            retStatus = HttpStatus.BAD_REQUEST.getCode();
            throwException(CLS, methodName, HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR, new Object[]{e.getLocalizedMessage()});
        }
        catch (IOException e) {
            retStatus = HttpStatus.EXPECTATION_FAILED.getCode();
            throwException(CLS, methodName, HttpStatus.EXPECTATION_FAILED.getCode(), CFReason.JSON_ERROR, new Object[]{HttpStatus.BAD_REQUEST.getCode()});
        }
        catch (NamingException e) {
            // The status is set to 417 and the CFException is logged with the request queue name;
            // nothing is rethrown here.
            retStatus = HttpStatus.EXPECTATION_FAILED.getCode();
            CFException cfE = new CFException(CFReason.FAILED_TO_lOOKUP_QUEUE_JNDI, new Object[]{CF_PUBLISH_QUEUE}, e);
            cfE.log(_logger, CLS, methodName);
        }
        catch (JMSException e) {
			CFException cfE = new CFException(CFReason.UNKNOWN_ERROR, new Object[]{e.getLocalizedMessage()}, e);
			cfE.log(_logger, CLS, methodName);
		}
        catch (Exception e) {
			CFException cfE = new CFException(CFReason.UNKNOWN_ERROR, new Object[]{e.getLocalizedMessage()}, e);
			cfE.log(_logger, CLS, methodName);
		}
        finally {
        	JmsUtils.close(connection);
        }

        _logger.exiting(CLS, methodName, retStatus);
        return retStatus;
    }

    /**
     * Any exception triggers a rollback, ignoring rollback errors, and is then rethrown unchanged
     * so publishObjects can choose the status by exception type.
     */
    private void sendMessage(String inputObjects) throws Exception {
    	Connection connection = null;
    	Session session = null;
    	MessageProducer producer = null;
    	try {
    		connection = QueueConnectionManager.createConnection();
    		session = QueueConnectionManager.createSession(connection);
    		producer = session.createProducer(QueueConnectionManager.getQueue(CF_PUBLISH_QUEUE, true));
    		TextMessage msg = session.createTextMessage(inputObjects);
    		producer.send(msg);
    		QueueConnectionManager.commitSession(session);
    	} catch (Exception e) {
			try {
				QueueConnectionManager.rollbackSession(session);
			} catch (JMSException ex) {
			}
			CFReason.UNKNOWN_ERROR.log(new Object[] {e.getLocalizedMessage()}, e, _logger, CLS, "sendMessage");
			throw e;
    	} finally {
    		JmsUtils.close(producer);
    		JmsUtils.close(session);
    		JmsUtils.close(connection);
    	}
	}
}
