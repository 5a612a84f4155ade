/*
 * Receives analysis requests from the /CF.ANALYSIS.REQUEST queue and turns each text or bytes
 * message into an AnalysisRequest. It then runs an AnalysisRequestFlow over a new
 * AnalysisRequestContext. onMessage calls readMessage first. A failure there, or a FAILURE state
 * left in the context after the flow, makes error copy the original message to
 * /CF.ANALYSIS.REQUEST.ERROR with the reason as a property. Interactive requests are checked for a
 * response endpoint and given a conversation id and an acknowledgement before the flow runs. A
 * RecommendShutdownException from the flow skips the error queue and is rethrown as an
 * EJBException.
 */
package com.ibm.cf.analysisdirector;

import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.ImportPattern;
import com.ibm.cf.analysis.message.AnalysisRequest;
import com.ibm.cf.analysis.message.InteractiveAcknowledgement;
import com.ibm.cf.analysisdirector.flows.AnalysisRequestFlow;
import com.ibm.cf.common.util.CFXmlObject;
import com.ibm.cf.common.util.JmsUtils;
import com.ibm.cf.common.util.QueueConnectionManager;
import com.ibm.cf.common.util.StringUtils;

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
 * Message receiver for analysis message. This message should be a 
 * com.ibm.cf.analysis.message.AnalysisRequest object.
 * 
 */
@MessageDriven(activationConfig= {
	@ActivationConfigProperty(propertyName="destinationType", propertyValue="javax.jms.Queue")},
	mappedName="/CF.ANALYSIS.REQUEST")
@TransactionManagement(TransactionManagementType.BEAN)
public class AnalysisRequestMessageReceiver implements MessageListener {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp.\n\nPID 5725-P56\n\n(C) Copyright Example Corp. 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n";

	// The class name is passed as the source class to every entering, exiting and logp call.
	private static final String CLS = AnalysisRequestMessageReceiver.class.getName();
	
	private static CFMLogger logger = CFMLogger.getLogger(AnalysisRequestMessageReceiver.class.getPackage().getName());
	
	public AnalysisRequestMessageReceiver() {
	}
	
	/**
	 * Process received message from /CF.ANALYSIS.REQUEST queue
	 */
	@Override
	public void onMessage(Message message) {
		logger.entering(CLS, "onMessage");

		// Read the message and get data out
		AnalysisRequest mo = null;
		try {
			// When readMessage throws, mo stays null and the flow block below is skipped, so an
			// unreadable message is only forwarded to the error queue.
			mo = readMessage(message);
		} catch (CFException ex) {
			// Reason logged in readMessage, just stick error on JMS queue
			error(message, ex.getLocalizedMessage(), FlowContext.State.FAILURE);
		} catch (Exception ex) {
            logger.logp(Level.WARNING, CLS, "onMessage", CFReason.UNKNOWN_ERROR.getLocalizedMessage(Locale.getDefault(), new Object[] {ex.getLocalizedMessage()}), ex);
            
			// Other exceptions, such as a JMSException raised while reading the body, are logged
			// and forwarded with the UNKNOWN_ERROR text wrapping the exception message.
			error(message, CFReason.UNKNOWN_ERROR.getLocalizedMessage(Locale.getDefault(), new Object[] {ex.getLocalizedMessage()}), FlowContext.State.FAILURE);
		}
		
		// Create the flow, assign jms message to it and run
		if (mo != null) {
			AnalysisRequestContext context = new AnalysisRequestContext(mo);
			// The state starts as SUCCESS. The message is forwarded in finally only if a flow step
			// sets FAILURE or the generic catch below does.
			context.setErrorState(FlowContext.State.SUCCESS);
			boolean noErrorQueue = false;
			try {
				// Interactive requests need a response endpoint
				if (ImportPattern.INTERACTIVE.equals(mo.getImportPattern()) && StringUtils.isBlank(mo.getResponseEndpoint())) {
					// For example, an INTERACTIVE request with a blank endpoint sets FAILURE here
					// and never reaches the flow. The CFException thrown below is caught and
					// ignored, and finally sends the message to the error queue with this reason.
					context.setErrorState(FlowContext.State.FAILURE);
					context.setErrorReason( CFReason.AD_INTERACTIVE_NO_ENDPOINT.getLocalizedMessage(Locale.getDefault(),null));
					throw new CFException(CFReason.AD_INTERACTIVE_NO_ENDPOINT);                	
				} 
				
				if (ImportPattern.INTERACTIVE.equals(mo.getImportPattern())){
					// The JMS message id of the incoming message is used as the conversation id
					// for this interactive exchange.
					context.setConversationId(message.getJMSMessageID());
					context.setResponseEndpoint( mo.getResponseEndpoint());
					context.setInteractiveAck(new InteractiveAcknowledgement());
				}
				// The flow reports problems by setting the context's error state and reason. If it
				// throws a CFException without setting FAILURE, the message is not forwarded.
				new AnalysisRequestFlow().run(context);
			} catch (RecommendShutdownException ex) {
				// The flag is set before rethrowing because finally still runs when the
				// EJBException propagates, and it must not forward the message.
				noErrorQueue = true;
				throw new EJBException(ex);
			} catch (CFException ex) {
				// A failure state in the context is handled in finally
			} catch (Exception ex) {
				logger.logp(Level.WARNING, CLS, "onMessage", CFReason.UNKNOWN_ERROR.getLocalizedMessage(Locale.getDefault(), new Object[] {ex.getLocalizedMessage()}), ex);
				context.setErrorState(FlowContext.State.FAILURE);
				context.setErrorReason(CFReason.UNKNOWN_ERROR.getLocalizedMessage(Locale.getDefault(), new Object[] {ex.getLocalizedMessage()}));
			} finally {
				if (!noErrorQueue && FlowContext.State.FAILURE.equals(context.getErrorState())) {
					error(message, context.getErrorReason(), context.getErrorState());
				}
			}
		}
				
		logger.exiting(CLS, "onMessage");
	}
	
	/**
	 * Read a message and extract the message data from it
	 * 
	 * @param message the received JMS message
	 * @return the analysis request read from the message
	 * @throws CFException
	 * @throws JMSException
	 */
	private AnalysisRequest readMessage(Message message) throws JMSException, CFException {
		//
		// Get the AnalysisRequest out of the JMS message object
		//
		String txt = null;
		AnalysisRequest mo = null;
		try {
			// Text messages are used as they are. Bytes messages are read whole, into a buffer
			// sized by the body length cast to int, and decoded as UTF-8. Any other message type
			// is rejected.
			if (message instanceof TextMessage) {
				TextMessage textMessage = (TextMessage)message;
				txt = textMessage.getText();
			} else if (message instanceof BytesMessage) {
				BytesMessage bytesMessage = (BytesMessage)message;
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
			
			mo = CFXmlObject.unmarshal(txt, AnalysisRequest.class);
		} catch (ClassCastException ex) {
			// A ClassCastException anywhere in this block is reported as an incorrect message
			// type. The report includes the queue name and the text read so far, which is null if
			// the failure came before reading.
			logger.logp(Level.WARNING, CLS, "readMessage", CFReason.AD_INCORRECT_MESSAGE_TYPE.getLocalizedMessage(Locale.getDefault(),
					new String[] { "/CF.ANALYSIS.REQUEST", txt }));
			throw new CFException(CFReason.AD_INCORRECT_MESSAGE_TYPE,
				new String[] { "/CF.ANALYSIS.REQUEST", txt }, ex);
		} catch (JAXBException ex) {
			// A JAXB parse failure is logged with the raw text and rethrown as a CFException, so
			// onMessage forwards the message to the error queue.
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
			// reverse order of creation.
			connection = QueueConnectionManager.createConnection();
			session = QueueConnectionManager.createSession(connection);
			errorQueueSender = session.createProducer(QueueConnectionManager.getQueue("/CF.ANALYSIS.REQUEST.ERROR", true));

			//
			// Clear all previous properties set by other modules.
			//
			message.clearProperties();
			// Because the properties were cleared first, only CFException and PartialSuccess
			// travel with the forwarded message. CFException is left off when the reason is null.
			if (reason != null) {
				message.setStringProperty("CFException", reason);
			}
			// Every call in this class passes FAILURE, so PartialSuccess is written as false.
			message.setBooleanProperty("PartialSuccess", FlowContext.State.PARTIAL_SUCCESS == errorState);
			
			errorQueueSender.send(message);
			
			// The move is logged before commitSession. If the commit throws, the catch below rolls
			// back and also logs UNKNOWN_ERROR.
			CFReason.CM_CASE_MESSAGE_MOVED_ON_ERROR.log(
				new Object[] { message.getJMSMessageID(), Long.toString(message.getJMSTimestamp()), "/CF.ANALYSIS.REQUEST.ERROR" },
				logger, CLS, "error");
			
			QueueConnectionManager.commitSession(session);
		} catch (Exception ex) {
			try {
				// A failure during rollback is ignored so that the original exception is still
				// logged.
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
