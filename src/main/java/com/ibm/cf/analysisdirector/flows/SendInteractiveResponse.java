/*
 * Builds an analysis response from the context's run details and posts it as XML to the response
 * endpoint queue. The response carries the success flag, the run id and a copy of the result data.
 * The message is sent in a session that is committed on success and rolled back on any failure,
 * and the producer, session and connection are closed in every case.
 */
package com.ibm.cf.analysisdirector.flows;

import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.analysisdirector.AnalysisResponseContext;
import com.ibm.cf.common.util.CFXmlObject;
import com.ibm.cf.common.util.JmsUtils;
import com.ibm.cf.common.util.QueueConnectionManager;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;

public class SendInteractiveResponse extends FlowAction<AnalysisResponseContext> {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Northwind Systems\n\nPID 5725-P56\n\n(C) Copyright Northwind Systems 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nNorthwind Systems.\n\n";

	private static final String CLS = SendInteractiveResponse.class.getName();
	private static final CFMLogger logger = CFMLogger.getLogger(SendInteractiveResponse.class.getPackage().getName());

	/**
	 * This sends the analysis response to the response endpoint
	 */
	@Override
	public void run(AnalysisResponseContext ctx) throws CFException {
		logger.entering(CLS, "run");

		String ep = ctx.getResponseEndpoint();
		try {
			Connection con = null;
			Session session = null;
			MessageProducer producer = null;
			try {
				com.ibm.cf.analysis.message.AnalysisResponse response = new com.ibm.cf.analysis.message.AnalysisResponse();
				response.setSuccess(ctx.getAnalysisRunDetails().isSuccess());
				response.setAnalysisRunID(ctx.getAnalysisRunDetails().getAnalysisRunID());
				// addAll appends the run's result data to the response's own list rather than
				// replacing that list.
				response.getResultData().addAll(ctx.getAnalysisRunDetails().getResultData());
				
				con = QueueConnectionManager.createConnection();
				session = QueueConnectionManager.createSession(con);
				producer = session.createProducer(QueueConnectionManager.getQueue(ep, false));
				// One-hour (3600000 ms) expiry, the same as the acknowledgement.
				producer.setTimeToLive(3600000);
				TextMessage txMsg = session.createTextMessage(CFXmlObject.marshal(response));
				txMsg.setJMSCorrelationID(ctx.getConversationId());
				// cf_type "result" separates this message from acknowledgements on the same
				// endpoint, and cf_run_id repeats the run id as a property, which lets a consumer
				// select on it without parsing the XML.
				txMsg.setStringProperty("cf_type", "result");
				txMsg.setLongProperty("cf_run_id", ctx.getAnalysisRunDetails().getAnalysisRunID());
				producer.send(txMsg);
				QueueConnectionManager.commitSession(session);
			} catch(Exception cause) {
				QueueConnectionManager.rollbackSession(session);
				// The cause is rethrown unchanged so the outer handlers can tell JMS failures from
				// other failures.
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
