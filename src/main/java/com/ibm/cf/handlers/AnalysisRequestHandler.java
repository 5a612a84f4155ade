/*
 * Sends an analysis request over JMS and collects its replies into an HttpAnalysisResponse. run
 * marks the request interactive, fills in a default response endpoint and sends the request. It
 * then reads the replies correlated to the sent message's id until the acknowledgement's analytic
 * count of results has arrived or the wait time runs out. The connection, session, producer and
 * consumer exist only within one call and are closed in reverse order of creation.
 */
package com.ibm.cf.handlers;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.ImportPattern;
import com.ibm.cf.analysis.message.AnalysisRequest;
import com.ibm.cf.analysis.message.AnalysisResponse;
import com.ibm.cf.analysis.message.InteractiveAcknowledgement;
import com.ibm.cf.common.util.CFXmlObject;
import com.ibm.cf.common.util.JmsUtils;
import com.ibm.cf.common.util.QueueConnectionManager;
import com.ibm.cf.common.util.StringUtils;

import javax.jms.Connection;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;

/**
 * Runs an analysis request synchronously: puts it as an interactive request on /CF.ANALYSIS.REQUEST
 * and waits for the acknowledgement and the results the analysis director sends back to the
 * response endpoint under the request's message id.
 */
public class AnalysisRequestHandler {
	private static final String CLS = AnalysisRequestHandler.class.getName();
	private static final CFMLogger logger = CFMLogger.getLogger(AnalysisRequestHandler.class.getPackage().getName());
	/** Response endpoint of requests that name none. */
	public static final String RESPONSE_QUEUE = "CF.ANALYSIS.INTERACTIVE.RESPONSE";

	/**
	 * @param request the request; it is made interactive
	 * @param waitTime seconds to wait for the acknowledgement and the results; 0 only sends
	 */
	public HttpAnalysisResponse run(AnalysisRequest request, long waitTime) throws Exception {
		logger.entering(CLS, "run", new Object[] { request, waitTime });
		// Set on the caller's own object before marshalling, so the caller sees the change after
		// run returns.
		request.setImportPattern(ImportPattern.INTERACTIVE);
		if (StringUtils.isBlank(request.getResponseEndpoint()))
			request.setResponseEndpoint(RESPONSE_QUEUE);
		HttpAnalysisResponse response = new HttpAnalysisResponse();
		Connection conn = null;
		Session sess = null;
		MessageProducer prod = null;
		MessageConsumer cons = null;
		try {
			conn = QueueConnectionManager.createConnection();
			sess = QueueConnectionManager.createSession(conn);
			prod = sess.createProducer(QueueConnectionManager.getQueue("/CF.ANALYSIS.REQUEST", true));
			TextMessage msg = sess.createTextMessage(CFXmlObject.marshal(request));
			prod.send(msg);
			// The consumer is created only after the send, because its selector needs the id that
			// send assigns to msg.
			QueueConnectionManager.commitSession(sess);
			cons = sess.createConsumer(QueueConnectionManager.getQueue(request.getResponseEndpoint(), false),
					"JMSCorrelationID = '" + msg.getJMSMessageID() + "'");
			// Example: waitTime 30 gives a deadline 30000 ms from now; waitTime 0 makes left
			// non-positive on the first pass, so the loop exits without receiving.
			long deadline = System.currentTimeMillis() + waitTime * 1000;
			// The acknowledgement tells how many results to wait for.
			int expected = -1;
			// expected stays -1 until the acknowledgement arrives, so results that come before it
			// are still collected; an analytic count of 0 ends the loop right after the ack.
			while (expected < 0 || response.getResults().size() < expected) {
				long left = deadline - System.currentTimeMillis();
				// receive(0) would block without a limit, hence the check that time is left.
				Message m = left > 0 ? cons.receive(left) : null;
				if (m == null)
					break;
				QueueConnectionManager.commitSession(sess);
				// A reply that is not a TextMessage raises ClassCastException, which the catch
				// below rolls back and rethrows.
				String xml = ((TextMessage) m).getText();
				if ("ack".equals(m.getStringProperty("cf_type"))) {
					InteractiveAcknowledgement ack = CFXmlObject.unmarshal(xml, InteractiveAcknowledgement.class);
					response.setErrorCode(ack.getErrorCode());
					response.setErrorCount(ack.getErrorCount());
					response.setRecordCount(ack.getRecordCount());
					response.setAnalyticCount(ack.getAnalyticCount());
					response.getAnalysisRunIDs().addAll(ack.getAnalysisRunIDs());
					expected = ack.getAnalyticCount();
				} else {
					response.getResults().add(CFXmlObject.unmarshal(xml, AnalysisResponse.class));
				}
			}
		} catch (Exception e) {
			// Rolls back the uncommitted work of the session before the exception leaves run.
			QueueConnectionManager.rollbackSession(sess);
			logger.throwing(CLS, "run", e);
			throw e;
		} finally {
			JmsUtils.close(cons);
			JmsUtils.close(prod);
			JmsUtils.close(sess);
			JmsUtils.close(conn);
		}
		logger.exiting(CLS, "run");
		return response;
	}
}
