/*
 * Posts the context's interactive acknowledgement as an XML text message to the queue named by the
 * context's response endpoint. A connection, session and producer are opened, the message is sent
 * and the session committed; on failure the session is rolled back and the error rethrown, and all
 * three resources are closed in every case.
 */
package com.ibm.cf.analysisdirector.flows;

import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.analysisdirector.FlowContext;
import com.ibm.cf.common.util.CFXmlObject;
import com.ibm.cf.common.util.JmsUtils;
import com.ibm.cf.common.util.QueueConnectionManager;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;

public class SendInteractiveAcknowledgement extends FlowAction<FlowContext> {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Northwind Systems\n\nPID 5725-P56\n\n(C) Copyright Northwind Systems 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nNorthwind Systems.\n\n";

	private static final String CLS = SendInteractiveAcknowledgement.class.getName();
	private static final CFMLogger logger = CFMLogger.getLogger(SendInteractiveAcknowledgement.class.getPackage().getName());

	/**
	 * This sends an acknowledgement to the response endpoint
	 */
	@Override
	public void run(FlowContext ctx) throws CFException {
		logger.entering(CLS, "run");

		// Read outside the try so the endpoint name can go into the error reported when posting
		// fails.
		String ep = ctx.getResponseEndpoint();
		try {
			Connection con = null;
			Session session = null;
			MessageProducer producer = null;
			try {
				con = QueueConnectionManager.createConnection();
				session = QueueConnectionManager.createSession(con);
				producer = session.createProducer(QueueConnectionManager.getQueue(ep, false));
				// 3600000 ms is one hour, after which an unconsumed message expires.
				producer.setTimeToLive(3600000);
				TextMessage txMsg = session.createTextMessage(CFXmlObject.marshal(ctx.getInteractiveAck()));
				// Using the conversation id as correlation id ties the acknowledgement to its
				// request, and cf_type "ack" tells it apart from the "result" messages
				// SendInteractiveResponse sends.
				txMsg.setJMSCorrelationID(ctx.getConversationId());
				txMsg.setStringProperty("cf_type", "ack");
				producer.send(txMsg);
				QueueConnectionManager.commitSession(session);
			} catch(Exception cause) {
				QueueConnectionManager.rollbackSession(session);
				throw cause;
			} finally {
				// clean up 
				JmsUtils.close(producer);
				JmsUtils.close(session);
				JmsUtils.close(con);
			}
		} catch(JMSException cause) {
			CFException ex = new CFException(CFReason.UNABLE_TO_POST_ANALYSIS_RESPONSE, new Object[]{ep}, cause).log(logger, CLS, "run");
			logger.throwing(CLS, "run", ex);
			throw ex;
		} catch(Exception cause) {
			CFException ex = new CFException(CFReason.UNKNOWN_ERROR, new Object[]{cause.getLocalizedMessage()}, cause);
			ex.log(logger, CLS, "run");
			logger.throwing(CLS, "run", ex);
			throw ex;
		} 
		logger.exiting(CLS, "run");
	}
}
