/*
 * Receives analysis run results from /CF.ANALYSIS.RESPONSE and parses each text or bytes message
 * into AnalysisRunDetails. It then runs an AnalysisResponseFlow over a new
 * AnalysisResponseContext. Read failures, and a FAILURE state left in the context after the flow,
 * send the original message to /CF.ANALYSIS.RESPONSE.ERROR with the reason in a CFException
 * property. A RecommendShutdownException skips the error queue and is rethrown as an EJBException.
 * Unlike the request receiver, there is no interactive endpoint check.
 */
package com.ibm.cf.analysisdirector;

import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.analysis.message.AnalysisRunDetails;
import com.ibm.cf.analysisdirector.flows.AnalysisResponseFlow;
import com.ibm.cf.common.util.CFXmlObject;
import com.ibm.cf.common.util.JmsUtils;
import com.ibm.cf.common.util.QueueConnectionManager;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.logging.Level;

import javax.ejb.ActivationConfigProperty;
import javax.ejb.EJBException;
import javax.ejb.MessageDriven;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;
import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.xml.bind.JAXBException;

/**
 * Message receiver for analysis run response message. This message should be an
 * com.ibm.cf.analysis.message.AnalysisRunDetails object.
 * 
 */
@MessageDriven(activationConfig= {
	@ActivationConfigProperty(propertyName="destinationType", propertyValue="javax.jms.Queue")},
	mappedName="/CF.ANALYSIS.RESPONSE")
@TransactionManagement(TransactionManagementType.BEAN)
public class AnalysisResponseMessageReceiver implements MessageListener {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp.\n\nPID 5725-P56\n\n(C) Copyright Example Corp. 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n";

	// The class name is passed as the source class to every entering, exiting and logp call.
	private static final String CLS = AnalysisResponseMessageReceiver.class.getName();
	
	private static CFMLogger logger = CFMLogger.getLogger(AnalysisResponseMessageReceiver.class.getPackage().getName());
	
	public AnalysisResponseMessageReceiver() {
	}

	/**
	 * Process received message from /CF.ANALYSIS.RESPONSE queue
	 */
	public void onMessage(Message message) {
		logger.entering(CLS, "onMessage");

		// Read the message
		AnalysisRunDetails mo = null;
		try {
			// When readMessage throws, mo stays null and the flow is not run.
			mo = readMessage(message);
		} catch (CFException ex) {
			// Reason logged in readMessage, just stick error on JMS queue
			error(message, ex.getLocalizedMessage(), FlowContext.State.FAILURE);
		} catch (Exception ex) {
			logger.logp(Level.WARNING, CLS, "onMessage", CFReason.UNKNOWN_ERROR.getLocalizedMessage(Locale.getDefault(), new Object[] {ex.getLocalizedMessage()}), ex);
			// Here the raw exception message is forwarded as the reason, while the log line wraps
			// it in UNKNOWN_ERROR.
			error(message, ex.getLocalizedMessage(), FlowContext.State.FAILURE);
		}

		// Create the flow and run it
		if (mo != null) {
			AnalysisResponseContext context = new AnalysisResponseContext(mo);
			// The state starts as SUCCESS, so the message is forwarded in finally only when the
			// flow or the generic catch sets FAILURE.
			context.setErrorState(FlowContext.State.SUCCESS);
			boolean noErrorQueue = false;
			try {
				// The flow reports problems by setting the context's error state. A CFException
				// thrown without FAILURE set leaves the message off the error queue.
				new AnalysisResponseFlow().run(context);
			} catch (RecommendShutdownException ex) {
				// The flag is set before rethrowing because finally still runs when the
				// EJBException propagates, and it must not forward the message.
				noErrorQueue = true;
				throw new EJBException(ex);
			} catch (CFException ex){
				// A failure state in the context is handled in finally
			} catch (Exception ex) {
				// Any other exception is logged and marks the context as failed, so the message is
				// forwarded in finally.
				logger.logp(Level.WARNING, CLS, "onMessage", CFReason.UNKNOWN_ERROR.getLocalizedMessage(Locale.getDefault(), new Object[] {ex.getLocalizedMessage()}), ex);
				context.setErrorState(FlowContext.State.FAILURE);
				context.setErrorReason(CFReason.UNKNOWN_ERROR.getLocalizedMessage(Locale.getDefault(), new Object[] {ex.getLocalizedMessage()}));
			} finally { 
				if (!noErrorQueue && FlowContext.State.FAILURE.equals(context.getErrorState())) {
					error(message, context.getErrorReason(), context.getErrorState() );				
				}
			}
		}
		
		logger.exiting(CLS, "onMessage");
	}
	
	/**
	 * Read a message and extract the message data from it
	 * 
	 * @param message the received JMS message
	 * @return the analysis run details read from the message
	 * @throws CFException
	 * @throws JMSException
	 */
	private AnalysisRunDetails readMessage(Message message) throws JMSException, CFException {
		//
		// Get the AnalysisRunDetails out of the JMS message object
		//
		String txt = null;
		AnalysisRunDetails mo = null;
		try {
			if (message instanceof TextMessage) {
				TextMessage textMessage = (TextMessage)message;
				txt = textMessage.getText();
			} else if (message instanceof BytesMessage) {
				BytesMessage bytesMessage = (BytesMessage)message;
				// The whole body is read into a buffer sized by the body length cast to int, then
				// decoded as UTF-8.
				byte[] bytes = new byte[(int)bytesMessage.getBodyLength()];
				bytesMessage.readBytes(bytes);
				try {
					txt = new String(bytes, "UTF-8");
				} catch (UnsupportedEncodingException ex1) {
					CFReason.FAIL_READ_MSG_TEXT_ENCODING.log(new Object[0], ex1, logger, Level.WARNING, CLS, "readMessage");
					throw new CFException(CFReason.FAIL_READ_MSG_TEXT_ENCODING, (String[])null, ex1);
				}
			} else {
				logger.logp(Level.WARNING, CLS, "readMessage", CFReason.FAIL_READ_MSG_TEXT_JMS_MSG_TYPE_AD.getLocalizedMessage(Locale.getDefault(), null));
				throw new CFException(CFReason.FAIL_READ_MSG_TEXT_JMS_MSG_TYPE_AD);
			}
			
			// The full message body is logged only at FINEST level.
			logger.logp(Level.FINEST, CLS, "readMessage", "Incoming Message: {0}", txt);
			
			mo = CFXmlObject.unmarshal(txt, AnalysisRunDetails.class);
		} catch (ClassCastException ex) {
			// A ClassCastException in this block is reported with the response queue name and the
			// text read so far, which may be null.
			logger.logp(Level.WARNING, CLS, "readMessage", CFReason.AD_INCORRECT_MESSAGE_TYPE.getLocalizedMessage(Locale.getDefault(),
					new String[] { "/CF.ANALYSIS.RESPONSE", txt }));
			throw new CFException(CFReason.AD_INCORRECT_MESSAGE_TYPE,
				new String[] { "/CF.ANALYSIS.RESPONSE", txt }, ex);
		} catch (JAXBException ex) {
			// A JAXB parse failure is rethrown as a CFException, which onMessage forwards to the
			// error queue.
			logger.logp(Level.WARNING, CLS, "readMessage", CFReason.UNABLE_TO_PARSE_MESSAGE.getLocalizedMessage(Locale.getDefault(), new String[] {txt}), ex);
			throw new CFException(CFReason.UNABLE_TO_PARSE_MESSAGE, new String[] {txt}, ex);
		}
		return mo;
	}
	
	/**
	 * Puts the failed message on the error queue
	 * 
	 * @param message
	 */
	private void error(Message message, String reason, FlowContext.State errorState) {
		Connection connection = null;
		Session session = null;
		MessageProducer errorQueueSender = null;
		try {
			// Each call opens its own connection, session and producer, and finally closes them in
			// reverse order.
			connection = QueueConnectionManager.createConnection();
			session = QueueConnectionManager.createSession(connection);
			errorQueueSender = session.createProducer(QueueConnectionManager.getQueue("/CF.ANALYSIS.RESPONSE.ERROR", true));

			//
			// Clear all previous properties set by other modules.
			//
			message.clearProperties();
			// Because the properties were cleared first, only CFException and PartialSuccess go
			// with the message. CFException is omitted for a null reason.
			if (reason != null) {
				message.setStringProperty("CFException", reason);
			}
			// Every call in this class passes FAILURE, so PartialSuccess is written as false.
			message.setBooleanProperty("PartialSuccess", FlowContext.State.PARTIAL_SUCCESS == errorState);
			
			errorQueueSender.send(message);
			
			// Here the commit comes before the move is logged, so the log entry is written only
			// after a successful commit.
			QueueConnectionManager.commitSession(session);
			
			CFReason.CM_CASE_MESSAGE_MOVED_ON_ERROR.log(
				new Object[] { message.getJMSMessageID(), Long.toString(message.getJMSTimestamp()), "/CF.ANALYSIS.RESPONSE.ERROR" },
				logger, CLS, "error");
		} catch (Exception ex) {
			try {
				// A failure during rollback is ignored so that the original exception is still
				// logged as UNKNOWN_ERROR.
				QueueConnectionManager.rollbackSession(session);
			} catch (JMSException ex2) {
			}
			CFReason.UNKNOWN_ERROR.log(new Object[] { ex.getLocalizedMessage() }, ex, logger, CLS, "error");
		} finally {
			JmsUtils.close(errorQueueSender);
			JmsUtils.close(session);
			JmsUtils.close(connection);
		}
	}
}
