/*
 * Message-driven bean that reads case messages from the /CF.CASE queue and turns their JSON text
 * into a CaseDetails. The text comes from either a TextMessage or a BytesMessage decoded as UTF-8.
 * The CaseDetails is passed to CaseMgrUpdaterCore.doWork. If that path throws a CFException, the
 * message is copied to /CF.CASE.ERROR with its exception chain attached as a string property.
 * onMessage then throws an EJBException only when the failure is judged fatal: too many
 * consecutive failures, or a show-stopper reason on the direct cause. The consecutive-failure
 * counter is static, so it is shared by every instance of the bean in the class loader and is
 * reset by any successful message.
 */
package com.ibm.cf.jms.mdb;

import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.casemgr.util.CFProperties;
import com.ibm.cf.common.util.JmsUtils;
import com.ibm.cf.common.util.Timer;
import com.ibm.cf.jms.mdb.CaseMgrUpdaterCore.PROGRESS_STATE;
import com.ibm.cf.node.caseMessage.CaseDetails;

import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import javax.ejb.ActivationConfigProperty;
import javax.ejb.EJBException;
import javax.ejb.MessageDriven;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;
import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.InitialContext;

//@formatter:off
@MessageDriven(activationConfig = {
        @ActivationConfigProperty(propertyName = "destinationType", propertyValue = "javax.jms.Queue")
        }, mappedName = "/CF.CASE")
//@formatter:on
@TransactionManagement(TransactionManagementType.BEAN)
public class CaseMgrUpdaterMDB implements MessageListener {
    public static final String COPYRIGHT = "\n" + //
            "\n" + //
            "Licensed Materials - Property of Examplesoft\n" + //
            "\n" + //
            "PID 5725-P56\n" + //
            "\n" + //
            "(C) Copyright Examplesoft Inc. 2013, 2015  All Rights Reserved\n" + //
            "\n" + //
            "US Government Users Restricted Rights - Use, duplication or\n" + //
            "disclosure restricted by GSA ADP Schedule Contract with\n" + //
            "Examplesoft Inc.\n" + //
            "\n";

    // Fully qualified names of the class
    private final static String CLS = CaseMgrUpdaterMDB.class.getName();

    // Logger instance
    private static CFMLogger logger = CFMLogger.getLogger(//
            CaseMgrUpdaterMDB.class.getCanonicalName());

    // Failure count against exceptions
    private static AtomicInteger failureCount = new AtomicInteger(0);

    // Reason codes that make onMessage throw even below the failure threshold. The check applies
    // only to the reason of the exception's direct cause.
    private static final ShowStopperCFReasonsSet ShowStopperCFReasons = new ShowStopperCFReasonsSet();

    // Only membership is ever checked. The set is filled once, in its constructor.
    private static final class ShowStopperCFReasonsSet extends
            HashSet<CFReason> {
        private static final long serialVersionUID = 1L;

        public ShowStopperCFReasonsSet() {
            super();
            this.add(CFReason.NO_CM_CONNECTION);
            this.add(CFReason.DEPLOYED_SOLUTION_NOT_FOUND);
            this.add(CFReason.UNABLE_TO_RETRIEVE_DEPLOYED_SOLUTIONS);
            this.add(CFReason.CASE_TYPE_NOT_FOUND);
            this.add(CFReason.PROPERTY_INVALID_CF_PROPS);
            this.add(CFReason.PROPERTY_NOT_FOUND_CF_PROPS);
            this.add(CFReason.PROPERTY_NOT_FOUND_FOR_CASE);
            this.add(CFReason.ODM_RULE_EXECUTION_ERROR);
            this.add(CFReason.REST_REQUEST_FAILED_AUTHORIZATION);
            this.add(CFReason.REST_REQUEST_FAILED_FORBIDDEN);
        }

    }

    public CaseMgrUpdaterMDB() {
    }

    // A CFException is always routed to the error queue first; the decision to throw comes after
    // that. If decoding returns null, the message is neither moved nor counted, and the failure
    // counter is not reset.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public void onMessage(final Message message) {
        logger.entering(CLS, "onMessage");

        Timer timer = null;
        // The timer exists only when FINE logging is on. The finally block logs the final state
        // and elapsed time only in that case.
        if (logger.isLoggable(Level.FINE))
            timer = new Timer("CaseMgrUpdaterMDB.onMessage:"
                    + Thread.currentThread().getName());

        PROGRESS_STATE state = PROGRESS_STATE.UNKNOWN;
        CaseMgrUpdaterCore cmUpdaterCore = null;
        try {
            // The state stays INIT if parsing or doWork throws, because the result of doWork is
            // never assigned. The timing log therefore shows where processing stopped.
            state = PROGRESS_STATE.INIT;
            CaseDetails caseDetails = getCaseDetailsFromMsg(message);
            if (caseDetails == null) {
                logger.log(Level.FINE,//
                        "Could not get case details from message. See logs");
                return;
            }

            cmUpdaterCore = new CaseMgrUpdaterCore(caseDetails);
            state = cmUpdaterCore.doWork();
            /*
             * clear failure count
             */
            failureCount.set(0);
        } catch (CFException cfe) {
            // If the move itself fails, the EJBException wraps the original case failure, not the
            // move error. That exception leaves before the failure counter is incremented.
            try {
                moveMessageToQueue("/CF.CASE.ERROR", message, cfe);
            } catch (CFException ex) {
                throw new EJBException(cfe);
            }

            // For example, with a threshold of 3, the third consecutive failure throws. Each later
            // failure throws too, because the counter is not reset until a message succeeds.
            int threshold = CaseUtils
                    .getCFProp(
                            CFProperties.CFProp.CONSECUTIVE_FAILURE_THRESHOLD
                                    .getPropName(),
                            Integer.parseInt(CFProperties.CFProp.CONSECUTIVE_FAILURE_THRESHOLD
                                    .getDefaultValue()));
            if (failureCount.incrementAndGet() >= threshold) {
                throw new EJBException(cfe);
            }
            // Only the immediate cause is examined. A show-stopper reason deeper in the chain, or
            // on cfe itself, does not trigger the throw.
            Throwable ex = cfe.getCause();
            if (null != ex && ex instanceof CFException) {
                CFException cause = (CFException) ex;
                if (ShowStopperCFReasons.contains(cause.getReasonCode()))
                    throw new EJBException(cfe);
            }
        } finally {
            if (null != timer) {
                logger.logp(Level.FINE, CLS, "onMessage",
                        state.name() + ", " + timer.elapsed());
            }
        }

        logger.exiting(CLS, "onMessage");
        return;
    }

    /**
     * @param message the received JMS message
     * @return the case details, or null if the message bytes could not be decoded
     * @throws CFException if the message type is unsupported or its body cannot be read
     */
    private CaseDetails getCaseDetailsFromMsg(final Message message)
            throws CFException {
        /*
         * The client application has saved the JSON string such as
         * "{\"caseProperties\": [ {\"type\": \"subform1~AnnualIncome\", \"form\": \"FORM1\", \"value\": \"10000\"
         * }], \"caseName\": \"Case 1\",\"caseDescription\": \"Test Case Example\"}"
         * Since the client may deliver message as String and Bytes type, we need to handle both.
         */
        if (!(message instanceof TextMessage)
                && !(message instanceof BytesMessage))
            throw new CFException(CFReason.FAIL_READ_MSG_TEXT_JMS_MSG_TYPE)
                    .log(logger, CLS, "getCaseDetailsFromMsg");

        String msgText = null;
        try {
            // Both supported message types end up as a single String, which CaseUtils parses.
            if (message instanceof TextMessage)
                msgText = ((TextMessage) message).getText();
            else {
                BytesMessage bytesMessage = (BytesMessage) message;
                // The body length is cast to int, and the whole body is read in one call before
                // decoding as UTF-8.
                byte[] b = new byte[(int) bytesMessage.getBodyLength()];
                bytesMessage.readBytes(b);
                try {
                    msgText = new String(b, "UTF-8");
                } catch (UnsupportedEncodingException uee) {
                    CFReason.FAIL_READ_MSG_TEXT_ENCODING//
                            .log(new Object[] {}, uee, logger, Level.WARNING,
                                    CLS, "getCaseDetailsFromMsg");
                    // Returning null rather than throwing makes onMessage log at FINE and drop the
                    // message.
                    return null;
                }

            }
        } catch (JMSException jmse) {
            // Any JMS read failure becomes a CFException, so onMessage sends the message to the
            // error queue.
            throw new CFException(CFReason.FAIL_READ_MSG_TEXT_JMS,
                    new Object[] {}, jmse).log(logger, Level.SEVERE, CLS,
                    "getCaseDetailsFromMsg");
        }
        return CaseUtils.getCaseDetailsFromString(msgText);
    }

    /**
     * Move the message to moveToQueue
     * 
     * @param moveToQueue JNDI name of the target queue
     * @param message the message to move
     * @param cfe the failure, stored with its causes in the "CFException" property
     * @throws CFException if the message could not be moved
     */
    private void moveMessageToQueue(final String moveToQueue,
            final Message message, final CFException cfe) throws CFException {

        Connection connection = null;
        Session session = null;
        MessageProducer messageProducer = null;

        try {
            // A fresh JNDI context and connection are created for every move. The session is
            // non-transacted with auto-acknowledge, so the send does not join any surrounding
            // transaction.
            InitialContext ctx = new InitialContext();
            QueueConnectionFactory cf = (QueueConnectionFactory) ctx
                    .lookup("java:comp/env/jms/CounterFraudCF");
            connection = cf.createConnection();
            session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            Queue errorDestination = (Queue) ctx
                    .lookup(moveToQueue);
            messageProducer = session.createProducer(errorDestination);
            // Properties of a received JMS message are read-only until cleared. Clearing them is
            // needed before setStringProperty, and it discards every original property.
            message.clearProperties();
            // For example, a chain cfe → IOException("x") → null builds the text "<cfe
            // message>\nCaused By: x".
            StringBuffer exBuff = new StringBuffer(cfe.getLocalizedMessage());
            Throwable ex = cfe.getCause();
            while (null != ex) {
                exBuff.append("\nCaused By: ").append(ex.getLocalizedMessage());
                ex = ex.getCause();
            }
            message.setStringProperty("CFException", exBuff.toString());
            // The received message object itself is re-sent, keeping its body.
            messageProducer.send(message);
            CFReason.CM_CASE_MESSAGE_MOVED_ON_ERROR.log(new Object[] {
                    message.getJMSMessageID(),
                    Long.toString(message.getJMSTimestamp()), moveToQueue },
                    logger, CLS, "moveMessageToQueue");
        } catch (Exception ex) {
            throw new CFException(CFReason.UNKNOWN_ERROR,
                    new Object[] { ex.getLocalizedMessage() }, ex).log(logger,
                    Level.WARNING, CLS, "moveMessageToQueue");
        } finally {
            // Resources are closed in reverse order of creation, in finally, so they are released
            // on failure as well. Each one may still be null if setup stopped before it was
            // created.
            JmsUtils.close(messageProducer);
            JmsUtils.close(session);
            JmsUtils.close(connection);
        }
        return;
    }
}
