/*
 * Builds the run parameters for the selected analysis from the request context, marshals them to
 * XML and posts them as one JMS text message to the queue named by the analysis's first deployment
 * metadata entry, committing the session after the send. JMS failures become an
 * UNABLE_TO_POST_ANALYSIS_REQUEST error naming the analysis and that destination. Any other
 * failure becomes UNKNOWN_ERROR carrying the cause's message.
 */
package com.ibm.cf.analysisdirector.flows;

import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.analysis.message.AnalysisRunParameters;
import com.ibm.cf.analysisdirector.AnalysisRequestContext;
import com.ibm.cf.common.util.CFXmlObject;
import com.ibm.cf.common.util.JmsUtils;
import com.ibm.cf.common.util.QueueConnectionManager;
import com.ibm.cf.dao.audit.pojo.AnalysisRunPOJO;

import java.util.logging.Level;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.Session;

/**
 * Prepares context information for the specified flow and sends it to the
 * system referenced by the first deployment metadata entry of the selected
 * analysis to kick off the flow. The response endpoint from the context is
 * passed along so that results can be sent back.
 */
public class SendStartAnalysisMessage extends FlowAction<AnalysisRequestContext> {
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n\nPID 5725-P56\n\n(C) Copyright Example Vendor Inc. 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor Inc.\n\n";

    /**
     * Class name passed as the source class to every logging call in this action.
     */
    private static final String CLS = SendStartAnalysisMessage.class.getName();
    private static final CFMLogger logger = CFMLogger.getLogger(SendStartAnalysisMessage.class.getPackage().getName());

    /**
     * Send a JMS text message to the system specified by the context.
     */
    @Override
    public void run(AnalysisRequestContext context) throws CFException {
        logger.entering(CLS, "run", context);

        try {
            // Populate the payload of the message
            AnalysisRunParameters runParams = new AnalysisRunParameters();
            runParams.setAnalysisFlowID(context.getSelectedAnalysis().getId());
            runParams.setAnalysisRunID(context.getAnalysisId());
            runParams.setContext(context.getSelectedAnalysis().getContext());
            AnalysisRunPOJO lastRun = context.getLastRun();
            // With no previous run, the last-run field gets a fixed epoch-start timestamp instead
            // of null.
            runParams.setLastRunTimeStamp(lastRun == null ? "1970-01-01T00:00:00" : lastRun.getRunStart());
            runParams.setInteractionPattern(context.getDataImport().getDataImportPattern());
            runParams.setResponseEndpoint(context.getResponseEndpoint());
            // Appends the context's message data to the list the parameters already hold rather
            // than replacing it.
            runParams.getMessageData().addAll(context.getMessageData());

            // Get destination queue & Initiate JMS connection
            String destName = context.getSelectedAnalysis().getDepMetadata().get(0).getElementSystemReference();
            // Only the first deployment entry is used; an empty list throws before any connection
            // opens and ends up as UNKNOWN_ERROR.
            logger.logp(Level.FINER, CLS, "run", "Destination is {0}", destName);
            // Declared outside the try so the finally block can close whatever was opened;
            // anything not yet created stays null.
            Connection conn = null;
            Session sess = null;
            MessageProducer prod = null;
            try {
                conn = QueueConnectionManager.createConnection();
                sess = QueueConnectionManager.createSession(conn);
                Queue queue = QueueConnectionManager.getQueue(destName, false);
                prod = sess.createProducer(queue);
                prod.send(sess.createTextMessage(CFXmlObject.marshal(runParams)));
                // The commit follows the send; if either step throws, the catch rolls the session
                // back before resources close.
                QueueConnectionManager.commitSession(sess);
            }
            // Roll back session on any exception before closing resources
            catch (Exception e) {
                QueueConnectionManager.rollbackSession(sess);
                // Rethrowing keeps the original type, so the outer handlers can tell JMS failures
                // from other errors.
                throw e;
            } finally {
                // Closes in the reverse of creation order: producer, then session, then
                // connection.
                JmsUtils.close(prod);
                JmsUtils.close(sess);
                JmsUtils.close(conn);
            }
        }
        catch (JMSException e) {
            // The destination is read again from the first deployment entry so the error names the
            // same queue that was tried.
            CFException ex = new CFException(CFReason.UNABLE_TO_POST_ANALYSIS_REQUEST, new Object[]{context.getSelectedAnalysis().getName(), context.getSelectedAnalysis().getDepMetadata().get(0).getElementSystemReference()}, e);
            ex.log(logger, CLS, "run");
            logger.throwing(CLS, "run", ex);
            throw ex;
        } catch (Exception e) {
            CFException ex = new CFException(CFReason.UNKNOWN_ERROR, new Object[]{e.getLocalizedMessage()}, e);
            ex.log(logger, CLS, "run");
            logger.throwing(CLS, "run", ex);
            throw ex;
        }
        logger.exiting(CLS, "run");
    }
}
