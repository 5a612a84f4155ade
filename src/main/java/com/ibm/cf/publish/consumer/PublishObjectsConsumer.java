/*
 * Consumes publish requests from the CF.PUBLISH.REQUEST queue and hands the listed objects to
 * PublishWork. onMessage calls readMessage to turn a text or UTF-8 bytes body into
 * PublishInputObjects, then lets PublishWork.run fill a failure list. When the request itself
 * cannot be processed, the whole original message goes to the ".ERROR" queue. When only some
 * entries fail, a new message holding just those entries goes there instead. If every entry fails,
 * or the error queue cannot be written, a RecommendShutdownException is thrown out of onMessage.
 */
package com.ibm.cf.publish.consumer;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.JmsUtils;
import com.ibm.cf.common.util.QueueConnectionManager;
import com.ibm.cf.publish.pojo.PublishInputObjects;
import com.ibm.cf.publish.pojo.PublishObjectInputData;
import com.ibm.cf.publish.rest.resources.PublishWork;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

import javax.ejb.ActivationConfigProperty;
import javax.ejb.MessageDriven;
import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;

/**
 * Message-Driven JMS client
 *
 */
@MessageDriven(activationConfig={@ActivationConfigProperty(propertyName="destinationType", propertyValue="javax.jms.Queue")}, mappedName="CF.PUBLISH.REQUEST")
public class PublishObjectsConsumer implements MessageListener {
	/** Copyright Constant */
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example\n\nPID 5725-P56\n\n(C) Copyright Example Corp. 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n";

    private static final String CLS = PublishObjectsConsumer.class.getName();
    private static CFMLogger logger = CFMLogger.getLogger(PublishObjectsConsumer.class.getPackage().getName());

    // Base name of the request queue; both error methods append ".ERROR" to it, giving
    // "/CF.PUBLISH.REQUEST.ERROR".
    public static final String CF_PUBLISH_QUEUE = "/CF.PUBLISH.REQUEST";

    /**
     * Constructor
     */
    public PublishObjectsConsumer() {
    }

    // Gets the body as a string, then maps it with Jackson; every failure is logged and rethrown
    // as a CFException so onMessage can forward the message to the error queue.
    private PublishInputObjects readMessage(final Message msg) throws JMSException, CFException {
        final String mthd = "readMessage";
        String json = null;
        try {
        	if (msg instanceof TextMessage) {
        		json = ((TextMessage)msg).getText();
        	}
        	else if (msg instanceof BytesMessage) {
        		BytesMessage bytesMsg = (BytesMessage)msg;
        		// The buffer is sized to the whole body so that the single readBytes call reads it
        		// all.
        		final byte[] buf = new byte[(int) bytesMsg.getBodyLength()];
        		bytesMsg.readBytes(buf);
        		try {
        			json = new String(buf, "UTF-8");
        		} catch (UnsupportedEncodingException e) {
        			CFReason.FAIL_READ_MSG_TEXT_ENCODING.log(new Object[0], e, logger, Level.WARNING, CLS, mthd);
        			throw new CFException(CFReason.FAIL_READ_MSG_TEXT_ENCODING, null, e);
        		}
        	}
        	else {
        		// Only text and bytes bodies are accepted; map, object and stream messages end up
        		// here.
        		logger.logp(Level.WARNING, CLS, mthd, CFReason.FAIL_READ_MSG_TEXT_JMS_MSG_TYPE_PUBLISH.getLocalizedMessage(Locale.getDefault(), null));
        		throw new CFException(CFReason.FAIL_READ_MSG_TEXT_JMS_MSG_TYPE_PUBLISH);
        	}
            final ObjectMapper objMapper = new ObjectMapper();
            PublishInputObjects inputRequest = objMapper.readValue(json, PublishInputObjects.class);
            return inputRequest;
        }
        catch (ClassCastException e) {
            // Passes the queue name and whatever text was read so far, which may still be null.
            logger.logp(Level.WARNING, CLS, mthd, CFReason.PUBLISH_INCORRECT_MESSAGE_TYPE.getLocalizedMessage(Locale.getDefault(), new String[] {CF_PUBLISH_QUEUE, json}));
            throw new CFException(CFReason.PUBLISH_INCORRECT_MESSAGE_TYPE, new String[] {CF_PUBLISH_QUEUE, json}, e);
        }
        catch (JsonParseException e) {
        	CFReason.JSON_ERROR.log(new Object[] {e.getLocalizedMessage()}, e, logger, CLS, mthd);
            throw new CFException(CFReason.JSON_ERROR, new String[] {json}, e);
        }
        catch (JsonMappingException e) {
        	CFReason.JSON_ERROR.log(new Object[] {e.getLocalizedMessage()}, e, logger, CLS, mthd);
            throw new CFException(CFReason.JSON_ERROR, new String[] {json}, e);
        }
        catch (IOException e) {
        	CFReason.JSON_ERROR.log(new Object[] {e.getLocalizedMessage()}, e, logger, CLS, mthd);
            throw new CFException(CFReason.JSON_ERROR, new String[] {json}, e);
        }
    }

    /**
     * @see javax.jms.MessageListener#onMessage(javax.jms.Message)
     */
    public void onMessage(final Message msg) {
        final String mthd = "onMessage";
        logger.entering(CLS, mthd);

    	try {
	        // A parse failure throws here and falls through to the generic catch, which forwards
	        // the original message.
	        PublishInputObjects obj = readMessage(msg);
	        List<PublishObjectInputData> failures = new ArrayList<PublishObjectInputData>();
	        // A null or empty object list means nothing to publish, and the message is consumed
	        // without any error output.
	        if (obj.getObjects() != null && obj.getObjects().size() > 0) {
	            // Do the publication work
	            PublishWork pubjob = new PublishWork();
	            pubjob.run(obj.getObjects(), failures);
	            if (failures.size() > 0) {
	            	// PublishWork can expand one entry into several, so failures may outnumber
	            	// inputs. For example, 3 inputs with 3 failures abort with a shutdown
	            	// exception, while 3 inputs with 1 failure send only that failed entry to the
	            	// error queue.
	            	if (failures.size() >= obj.getObjects().size()) {
	            		throw new RecommendShutdownException(CFReason.FAILED_TO_COMPLETE_PUBLICATION);
	            	}
		        	PublishInputObjects failedObjects = new PublishInputObjects();
		        	failedObjects.setObjects(failures);
	            	error(failedObjects);
	            }
	        }
    	} catch (RecommendShutdownException e) {
    		// Rethrown explicitly so the catch-all below does not swallow it and forward the
    		// message as an ordinary error.
    		throw e;
    	} catch (Exception e) {
    		// If forwarding itself fails, error throws RecommendShutdownException out of this
    		// catch block.
    		error(msg, CFReason.UNKNOWN_ERROR.getLocalizedMessage(Locale.getDefault(), new Object[] {e.getLocalizedMessage()}));
    	}

        logger.exiting(CLS, mthd);
    }

    // Opens its own connection, session and producer for this single send, commits it, and closes
    // all three in the finally block in reverse order of creation.
    private void error(Message msg, String errMsg) {
    	Connection connection = null;
    	Session session = null;
    	MessageProducer producer = null;
    	try {
    		connection = QueueConnectionManager.createConnection();
    		session = QueueConnectionManager.createSession(connection);
    		producer = session.createProducer(QueueConnectionManager.getQueue(CF_PUBLISH_QUEUE + ".ERROR", true));
    		// Received messages have read-only properties; clearing them makes the message
    		// writable again, so the property set below does not fail. It also drops all original
    		// properties.
    		msg.clearProperties();
    		if (errMsg != null)
    			msg.setStringProperty("CFException", errMsg);
    		producer.send(msg);
    		QueueConnectionManager.commitSession(session);
    		CFReason.CM_CASE_MESSAGE_MOVED_ON_ERROR.log(new Object[]{msg.getJMSMessageID(), Long.toString(msg.getJMSTimestamp()), CF_PUBLISH_QUEUE + ".ERROR"}, logger, CLS, "error");
    	} catch (Exception e) {
    		try {
				QueueConnectionManager.rollbackSession(session);
			} catch (JMSException ex) {
			}
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, logger, CLS, "error");
    		// Any send or commit failure is escalated after rollback, so onMessage cannot silently
    		// lose a message.
    		throw new RecommendShutdownException(CFReason.UNKNOWN_ERROR, new Object[] {e.getLocalizedMessage()});
    	} finally {
    		JmsUtils.close(producer);
    		JmsUtils.close(session);
    		JmsUtils.close(connection);
    	}
    }

    // Serializes only the failed entries to JSON and sends them as a fresh text message, tagged
    // with the FAILED_TO_COMPLETE_PUBLICATION text.
    private void error(PublishInputObjects failures) {
    	Connection connection = null;
    	Session session = null;
    	MessageProducer producer = null;
    	try {
    		connection = QueueConnectionManager.createConnection();
    		session = QueueConnectionManager.createSession(connection);
    		producer = session.createProducer(QueueConnectionManager.getQueue(CF_PUBLISH_QUEUE + ".ERROR", true));
    		final ObjectMapper objMapper = new ObjectMapper();
    		String json = objMapper.writeValueAsString(failures);
    		TextMessage outMsg = session.createTextMessage(json);
    		outMsg.setStringProperty("CFException", CFReason.FAILED_TO_COMPLETE_PUBLICATION.getLocalizedMessage(Locale.getDefault(), null));
    		producer.send(outMsg);
    		QueueConnectionManager.commitSession(session);
    	} catch (Exception e) {
    		try {
				QueueConnectionManager.rollbackSession(session);
			} catch (JMSException ex) {
			}
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, logger, CLS, "error");
    		throw new RecommendShutdownException(CFReason.UNKNOWN_ERROR, new Object[] {e.getLocalizedMessage()});
    	} finally {
    		JmsUtils.close(producer);
    		JmsUtils.close(session);
    		JmsUtils.close(connection);
    	}
    }
}
