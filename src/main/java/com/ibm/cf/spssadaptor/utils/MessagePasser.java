/*
 * Posts analysis results to a response queue. sendMessageToOutQueue wraps a Result in a new
 * SPSSInvoke envelope, marshals it to XML through XmlUtils and sends it as a JMS text message.
 * sendFailMessageToQueue builds a result marked unsuccessful and sends it the same way. Errors are
 * logged as CFException rather than thrown, so callers learn of a failure only from the false
 * return value.
 */
package com.ibm.cf.spssadaptor.utils;

import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.JmsUtils;
import com.ibm.cf.common.util.QueueConnectionManager;
import com.ibm.cf.spssadaptor.invoke.model.Result;
import com.ibm.cf.spssadaptor.invoke.model.SPSSInvoke;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;

public class MessagePasser {


    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n\nPID 5725-P56\n\n(C) Copyright Example Corp. 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n";

    private static final String CLS = MessagePasser.class.getName();

    /**
     * This name is passed to QueueConnectionManager.getQueue, and into the error reason when
     * posting fails.
     */
    private static final String OUTPUT_QUEUE = "/CF.SPSS.RESPONSE";

    private static CFMLogger logger = CFMLogger.getLogger(MessagePasser.class
	    .getPackage().getName());

   

    public static boolean sendMessageToOutQueue(Result res) {

	final String methodName = "sendMessageToOutQueue";

	logger.entering(CLS, methodName);
	// Only the result element is set, so the other envelope fields stay null in the XML.
	SPSSInvoke invoke = new SPSSInvoke();
	invoke.setResult(res);

	Connection connection = null;
	Session session = null;
	MessageProducer producer = null;
	boolean sent = false;
	
	try {
	    connection = QueueConnectionManager.createConnection();
	    session = QueueConnectionManager.createSession(connection);
	    producer = session.createProducer(QueueConnectionManager.getQueue(OUTPUT_QUEUE, true));

	    // build the response message
	    TextMessage message = session.createTextMessage(XmlUtils.marshal(invoke));

	    // send the response message
	    producer.send(message);
	    QueueConnectionManager.commitSession(session);
	    // This is set only after the commit returns. Any exception while connecting, marshalling,
	    // sending or committing leaves the method returning false.
	    sent = true;
	} catch (JMSException e) {
		CFException cfe = new CFException(CFReason.UNABLE_TO_POST_ANALYSIS_RESPONSE, new Object[] { OUTPUT_QUEUE }, e);
    	cfe.log(logger, CLS, methodName);
    	logger.throwing(CLS, methodName, cfe);
	} catch (Exception e) {
		CFException cfe = new CFException(CFReason.UNKNOWN_ERROR, new Object[] { e.getLocalizedMessage() }, e);
    	cfe.log(logger, CLS, methodName);
    	logger.throwing(CLS, methodName, cfe);
	} finally {
        try {
			// This runs on every path. A JMSException from it is swallowed so that the producer,
			// session and connection are still closed, in the reverse order of their creation.
			QueueConnectionManager.rollbackSession(session);
		} catch (JMSException e) {
			// ignore
		}
        JmsUtils.close(producer);
        JmsUtils.close(session);
        JmsUtils.close(connection);
    }
    logger.exiting(CLS, methodName);
	return sent;

    }

    public static boolean sendFailMessageToQueue() {

	final String methodName = "sendFailMessageToQueue";
	logger.entering(CLS, methodName);

	// Only the successful flag is set, so the response carries no other result data.
	Result res = new Result();
	res.setSuccessful(false);
	// Delivery failures are logged inside sendMessageToOutQueue and reported by its return value.
	boolean sent = sendMessageToOutQueue(res);

	logger.exiting(CLS, methodName);
	return sent;
    }


}
