package com.ibm.cf.spssadaptor;

import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.spssadaptor.invoke.model.Result;
import com.ibm.cf.spssadaptor.invoke.model.SPSSInvoke;
import com.ibm.cf.spssadaptor.utils.MessagePasser;
import com.ibm.cf.spssadaptor.utils.NamespaceResolver;
import com.ibm.cf.spssadaptor.utils.XmlUtils;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.logging.Level;

import javax.annotation.PostConstruct;
import javax.ejb.ActivationConfigProperty;
import javax.ejb.MessageDriven;
import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;
import javax.xml.bind.JAXBException;
import javax.xml.soap.Node;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.NamedNodeMap;

/**
 * Adaptor class listens to the queue for JMS messages. Upon receiving one it processes the request,
 * sends it to SPSS, and sends the result to the out queue. With success or failure.
 *
 */
@MessageDriven(activationConfig = { @ActivationConfigProperty(propertyName = "destinationType", propertyValue = "javax.jms.Queue"),
        }, mappedName = "/CF.SPSS")
public class SPSSInvokeAdaptor implements MessageListener {

    /** The COPYRIGHT constant */
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Vendor\n\nPID 5725-P56\n\n(C) Copyright Acme Vendor Inc. 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Vendor Inc.\n\n";

    /** The class name. */
    private static final String CLS = SPSSInvokeAdaptor.class.getName();

    /** The X Path to get the job execution ID */
    private final static String EXECUTION_ID_PATH = "//c:submitJobWithOptionsResponse/c:jobExecutionID";

    /** The string passed by SPSS if the requested object does not exist */
    private static final String OBJECT_NOT_FOUND_EXCEPTION = "a:objectNotFoundException";

    /** The fault detail node name passed by SPSS for a scheduling exception */
    private static final String SCHEDULING_EXCEPTION = "a:schedulingException";

    /**
     * The string passed by SPSS if the IP or port passed in is invalid.
     */
    private static final String INVALID_HOST_MESSAGE = "java.nio.channels.UnresolvedAddressException";

    /**
     * The scheduling exception text when the cluster has started but the job execution object
     * was not found.
     */
    private static final String CLUSTER_STARTED = "Cluster started, but execution object not found.";

    /** String thrown back from SPSS if an incorrect authentication was passed */
    private static final String NOT_AUTHENTICATED = "soapenv:NOT_AUTHENTICATED";

    /** String thrown back from SPSS whenever an internal error occurs */
    private static final String SERVER = "soapenv:Server";

    /** The charset used to decode bytes messages */
    private static final String UTF8 = "UTF-8";

    /** Constant to make 'uuid' available to all */
    private static final String UUID_TAG = "uuid";

    // XPath for single result retrieval from SOAP Response calls to CADS
    /** The X Path to get the execution details */
    private static final String EXECUTION_DETAILS_PATH = "//c:getExecutionDetailsResponse/d:executionDetails";

    /**
     * The attribute holding the execution state of a job
     */
    private static final String EXECUTION_STATE_TAG = "executionState";

    /**
     * The String to compare when seeing if the execution state has officially ended
     */
    private static final String ENDED = "ended";

    /**
     * The String to compare when seeing if the execution state is still running
     */
    private static final String RUNNING = "running";

    /**
     * The String to compare when seeing if the execution state is still queued
     */
    private static final String QUEUED = "queued";

    /**
     * The attribute constant used for checking whether or not a job executed successfully
     */
    private static final String EXECUTION_SUCCESS_TAG = "executionSuccess";

    /**
     * The string to compare to when determining the completion status of a job
     */
    private static final String TRUE_STRING = "true";

    /** The Logger to be used for all logging */
    private static CFMLogger logger = CFMLogger.getLogger(SPSSInvokeAdaptor.class.getPackage().getName());

    /**
     * The XPath object that will be used when parsing the XML from SSPS SOAP responses
     */
    private static XPath xpath = XPathFactory.newInstance().newXPath();

    /**
     * Evaluates a path to a node while holding the lock on the shared XPath object.
     */
    private static Object evaluateNode(String path, Object item) throws XPathExpressionException {
        synchronized (xpath) {
            return xpath.evaluate(path, item, XPathConstants.NODE);
        }
    }

    /** A boolean value that indicates whether or not the initializer has run */
    private static boolean initialized = false;

    /** The time in milliseconds to wait between job status requests */
    private static long jobPollInterval;

    // Runs once per bean instance, but the static flag lets only the first one load the poll
    // interval and namespaces into shared static state. The prefixed XPath constants (c:, d:) only
    // resolve once the namespace context is set here.
    @PostConstruct
    public void initialize() {
        // Only the first instance loads the configuration and sets up the XPath namespaces
        if (!initialized) {

            try {
                jobPollInterval = SPSSConfigurationStore.getInstance().getCadsJobPollInterval();
                synchronized (xpath) {
                    xpath.setNamespaceContext(new NamespaceResolver());
                }
                // The flag is set only when loading succeeds, so a later instance retries after a
                // failure.
                initialized = true;
            } catch (CFException e) {
                MessagePasser.sendFailMessageToQueue();
            }
        }
    }

    @Override
    public void onMessage(Message inputMessage) {
        final String METHOD_NAME = "onMessage";
        logger.entering(CLS, METHOD_NAME);

        try {

            SPSSInvoke si = readInputMessage(inputMessage);

            // The run timeout is read as a count of milliseconds. Text that is not a long throws
            // NumberFormatException, which the generic handler below turns into a fail message.
            long maxTimeToWait = Long.parseLong(si.getRunTimeout());

            logger.log(Level.FINER, "Sending SOAP request to start job...");
            SOAPMessage response = SOAPMessenger.sendSOAPRequest(
                    SOAPMessenger.createJobSOAPRequest(si, SPSSConfigurationStore.getInstance()), SPSSConfigurationStore.getInstance());
            logger.log(Level.FINER, "SOAP response received.");

            if (response == null) {
                // sendSOAPRequest has already sent the fail message.
            } else if (response.getSOAPBody().hasFault()) {
                logger.log(Level.FINER, "Processing fault in SOAP response...");
                processJobRequestFault(response);
            } else {
                // The job execution ID from the start response is the only link to the job and is
                // what every status request uses.
                String uuid = ((Node) evaluateNode(EXECUTION_ID_PATH, response.getSOAPBody())).getValue();
                logger.log(Level.FINER, "Sending SOAP request to fetch job details...");
                SOAPMessage details = SOAPMessenger.sendSOAPRequest(SOAPMessenger.createStatusSOAPRequest(uuid,
                        SPSSConfigurationStore.getInstance()), SPSSConfigurationStore.getInstance());
                logger.log(Level.FINER, "SOAP response recieved.");

                if (details == null) {
                    // sendSOAPRequest has already sent the fail message.
                } else if (details.getSOAPBody().hasFault()) {
                    logger.log(Level.FINER, "Processing fault in SOAP response...");
                    processStatusRequestFault(details);
                } else {
                    logger.log(Level.FINER, "Checking to see if job has finished running...");

                    // The deadline is absolute and starts after the first status response, not
                    // when the message arrived. For example, runTimeout "300000" stops polling
                    // five minutes from this point.
                    SOAPMessage finalDetails = processJobDetailsResponse(details, SPSSConfigurationStore.getInstance(),
                            System.currentTimeMillis() + maxTimeToWait);

                    if (finalDetails != null) {
                        logger.log(Level.FINER, "Processing job details...");
                        // A job still queued or running here means the deadline passed, and the Result
                        // reports a timeout failure.
                        Result r = processFinalDetails(finalDetails);
                        logger.log(Level.FINER, "Finished processing job details.");

                        MessagePasser.sendMessageToOutQueue(r);
                    }
                }
            }

        } catch (CFException e) {
            // Where a CFException is thrown by this class, its reason is logged first, so only the
            // fail message is sent here.
            MessagePasser.sendFailMessageToQueue();
        } catch (Exception e) {
            // This catches everything else, including a bad timeout number and XPath or SOAP
            // errors from the start request.
            logger.logp(Level.WARNING, CLS, METHOD_NAME, CFReason.UNKNOWN_ERROR.getLocalizedMessage(Locale.getDefault(), new Object[] {e.getLocalizedMessage() }), e);
            MessagePasser.sendFailMessageToQueue();
        }

        logger.exiting(CLS, METHOD_NAME);
    }

    /**
     * Method processes fault messages from a status request, and logs the correct message.
     * 
     * @param response the response received from SPSS
     */
    private static void processStatusRequestFault(SOAPMessage response) {
        final String METHOD_NAME = "processStatusRequestFault";

        SOAPFault fault = null;
        try {
            fault = response.getSOAPBody().getFault();
        } catch (SOAPException e) {
            logger.logp(Level.SEVERE, CLS, METHOD_NAME, CFReason.INVALID_SOAP_MESSAGE.getLocalizedMessage(Locale.getDefault(), null), response);
            MessagePasser.sendFailMessageToQueue();
        }
        String faultCode = fault.getFaultCode();

        // Fault codes are compared as prefixed strings, so a code using another prefix matches
        // neither branch and only the fail message is sent.
        if (SERVER.equals(faultCode)) {
            // The name of the first detail child, with its "a:" prefix, identifies the kind of
            // server exception.
            org.w3c.dom.Node details = fault.getDetail().getFirstChild();
            String detailCode = details.getNodeName();
            if (OBJECT_NOT_FOUND_EXCEPTION.equals(detailCode)) {
                logger.logp(Level.FINER, CLS, METHOD_NAME, CFReason.INVALID_JOB_EXECUTION_ID.getLocalizedMessage(Locale.getDefault(), null));
            } else if (SCHEDULING_EXCEPTION.equals(detailCode)) {
                // The text inside a scheduling exception separates the "cluster started" case from
                // every other scheduling error, which is logged as a wrong ID length.
                if (CLUSTER_STARTED.equals(details.getFirstChild().getNodeValue())) {
                    logger.logp(Level.FINEST, CLS, METHOD_NAME, CFReason.CADS_JMS_BUS_DOWN.getLocalizedMessage(Locale.getDefault(), null));
                } else {
                    logger.logp(Level.FINEST, CLS, METHOD_NAME, CFReason.INCORRECT_JOB_EXECUTION_ID_LENGTH.getLocalizedMessage(Locale.getDefault(), null));
                }
            }
        } else if (NOT_AUTHENTICATED.equals(faultCode)) {
            logger.logp(Level.FINEST, CLS, METHOD_NAME, CFReason.INCORRECT_AUTHENTICATION.getLocalizedMessage(Locale.getDefault(), null));
        }

        // Every fault ends with exactly one fail message, whichever reason was logged and even
        // when no branch matched.
        MessagePasser.sendFailMessageToQueue();
    }

    /**
     * Processes faults from job requests, and sends the corresponding fail message.
     * 
     * @param response the response received from SPSS
     */
    private static void processJobRequestFault(SOAPMessage response) {
        final String METHOD_NAME = "processJobRequestFault";

        SOAPFault fault = null;
        try {
            fault = response.getSOAPBody().getFault();
        } catch (SOAPException e) {
            logger.logp(Level.SEVERE, CLS, METHOD_NAME, CFReason.INVALID_SOAP_MESSAGE.getLocalizedMessage(Locale.getDefault(), null), response);
            MessagePasser.sendFailMessageToQueue();
        }

        String faultCode = fault.getFaultCode();

        if (NOT_AUTHENTICATED.equals(faultCode)) {
            logger.logp(Level.FINEST, CLS, METHOD_NAME, CFReason.INCORRECT_AUTHENTICATION.getLocalizedMessage(Locale.getDefault(), null));
        } else if (SERVER.equals(faultCode)) {
            // An invalid host is logged, but the detail node is still inspected afterwards.
            if (INVALID_HOST_MESSAGE.equals(fault.getFaultString())) {
                logger.logp(Level.SEVERE, CLS, METHOD_NAME, CFReason.INVALID_HOST_OR_PORT.getLocalizedMessage(Locale.getDefault(), null));
            }

            // The detail name is logged at INFO so unrecognised server faults can still be
            // identified.
            String detailCode = fault.getDetail().getFirstChild().getNodeName();
            logger.info(detailCode);
            if (OBJECT_NOT_FOUND_EXCEPTION.equals(detailCode)) {
                logger.logp(Level.SEVERE, CLS, METHOD_NAME, CFReason.UNABLE_TO_FIND_RESOURCE.getLocalizedMessage(Locale.getDefault(), null));
            } else if (SCHEDULING_EXCEPTION.equals(detailCode)) {
                logger.logp(Level.FINEST, CLS, METHOD_NAME, CFReason.CADS_JMS_BUS_DOWN.getLocalizedMessage(Locale.getDefault(), null));
            }
        }

        // As for status faults, any job request fault sends a single fail message.
        MessagePasser.sendFailMessageToQueue();
    }

    /**
     * Reads the input message and translates it to an SPSSInvoke object.
     * 
     * @param inputMessage JMS message from the incoming queue
     * @return the SPSSInvoke object read in
     * @throws CFException if the message type is unsupported or the message cannot be parsed
     */
    private static SPSSInvoke readInputMessage(Message inputMessage) throws JMSException, CFException {
        final String METHOD_NAME = "readMessage";

        String xmlMessage = null;

        try {
            if (inputMessage instanceof TextMessage) {
                xmlMessage = ((TextMessage) inputMessage).getText();
            } else if (inputMessage instanceof BytesMessage) {
                BytesMessage bytesMessage = (BytesMessage) inputMessage;
                // The array is sized to the whole body, so one readBytes call reads all of it.
                byte[] bytes = new byte[(int) bytesMessage.getBodyLength()];
                bytesMessage.readBytes(bytes);
                try {
                    // Bytes are always decoded as UTF-8, whatever encoding the sender used.
                    xmlMessage = new String(bytes, UTF8);
                } catch (UnsupportedEncodingException e) {
                    CFReason.FAIL_READ_MSG_TEXT_ENCODING.log(new Object[] {}, e, logger, Level.WARNING, CLS, METHOD_NAME);
                    // Every Java platform must support UTF-8, so this branch is not expected to
                    // run.
                    throw new CFException(CFReason.FAIL_READ_MSG_TEXT_ENCODING, null, e);
                }
            } else {
                // Only text and bytes messages are accepted; any other JMS type fails the request.
                logger.logp(Level.WARNING, CLS, METHOD_NAME, CFReason.FAIL_READ_MSG_TEXT_JMS_MSG_TYPE_AD.getLocalizedMessage(Locale.getDefault(), null));
                throw new CFException(CFReason.FAIL_READ_MSG_TEXT_JMS_MSG_TYPE_AD);
            }

            SPSSInvoke si = XmlUtils.unmarshal(xmlMessage, SPSSInvoke.class);
            return si;

        } catch (JAXBException e) {
            // The raw XML goes into both the log and the exception so a malformed payload can be
            // inspected.
            logger.logp(Level.WARNING, CLS, METHOD_NAME, CFReason.UNABLE_TO_PARSE_MESSAGE.getLocalizedMessage(Locale.getDefault(), new String[] {xmlMessage }), e);

            throw new CFException(CFReason.UNABLE_TO_PARSE_MESSAGE, new String[] {xmlMessage }, e);
        }
    }

    /**
     * Method checks the job status given by the message and, while the job is queued or running and
     * the time limit has not passed, polls SPSS again for the execution details.
     * @param msg the SOAPMessage received from an executionDetails request being sent
     * @param scs the configuration store used for further status requests
     * @param maxTime the time in milliseconds after which polling stops
     * @return the last execution details message received, or null if a status request failed
     *         and the fail message was already sent
     */
    private static SOAPMessage processJobDetailsResponse(SOAPMessage msg, SPSSConfigurationStore scs, long maxTime) {
        final String METHOD_NAME = "processJobDetailsResponse";

        NamedNodeMap nodeData = null;
        try {
            // The executionDetails attributes hold both the execution state and the uuid needed
            // for the next poll.
            nodeData = ((Node) evaluateNode(EXECUTION_DETAILS_PATH, msg.getSOAPBody())).getAttributes();
        } catch (XPathExpressionException e) {
            logger.logp(Level.SEVERE, CLS, METHOD_NAME, CFReason.INVALID_XPATH.getLocalizedMessage(Locale.getDefault(), null), new Object[] {EXECUTION_DETAILS_PATH, msg });
            MessagePasser.sendFailMessageToQueue();
        } catch (SOAPException e) {
            logger.logp(Level.SEVERE, CLS, METHOD_NAME, CFReason.INVALID_SOAP_MESSAGE.getLocalizedMessage(Locale.getDefault(), null), msg);
            MessagePasser.sendFailMessageToQueue();
        }

        String jobExecutionState = nodeData.getNamedItem(EXECUTION_STATE_TAG).getNodeValue();

        if (jobExecutionState.equals(ENDED)) {
            logger.logp(Level.FINE, CLS, METHOD_NAME, "Job has finished.");
            return msg;
        } else if ((jobExecutionState.equals(QUEUED) || jobExecutionState.equals(RUNNING))) {
            // The deadline is checked before sleeping, so the last poll can end up to one interval
            // plus one request after maxTime. With a 5000 ms interval checked 1 ms before the
            // deadline, one more request goes out about 5 s late.
            if (System.currentTimeMillis() < maxTime) {
                try {
                    Thread.sleep(jobPollInterval);
                } catch (InterruptedException e) {
                    logger.logp(Level.FINE, CLS, METHOD_NAME, CFReason.UNKNOWN_ERROR.getLocalizedMessage(Locale.getDefault(), null));
                    MessagePasser.sendFailMessageToQueue();
                }

                // The uuid is read from the latest response on every round.
                String jobExecutionUUID = nodeData.getNamedItem(UUID_TAG).getNodeValue();

                SOAPMessage spsse = null;
                try {
                    spsse = SOAPMessenger.sendSOAPRequest(SOAPMessenger.createStatusSOAPRequest(jobExecutionUUID, scs), scs);
                } catch (CFException e) {
                    MessagePasser.sendFailMessageToQueue();
                }
                if (spsse == null) {
                    return null;
                }

                // Each poll adds one stack frame. A 600000 ms timeout with a 5000 ms interval
                // nests up to about 120 calls.
                return processJobDetailsResponse(spsse, scs, maxTime);

            } else {
                // Timed out: the last queued or running response is returned, and
                // processFinalDetails turns it into a timeout result.
                logger.logp(Level.FINE, CLS, METHOD_NAME, "Job is still running...");
            }
        } else {
            logger.logp(Level.FINE, CLS, METHOD_NAME, "Job is not running.");
            return msg;
        }

        return msg;
    }

    /**
     * Method takes a SOAPMessage, and pulls out the result for a run.
     * @param message message created by SPSS when requesting execution details of a started job
     * @return a Result that is successful if the job executed successfully, unsuccessful otherwise
     */
    private static Result processFinalDetails(SOAPMessage message) {
        Result r = new Result();

        final String METHOD_NAME = "processFinalDetails";
        Node details = null;
        try {
            details = (Node) evaluateNode(EXECUTION_DETAILS_PATH, message.getSOAPBody());
        } catch (XPathExpressionException e) {
            logger.logp(Level.SEVERE, CLS, METHOD_NAME, CFReason.INVALID_XPATH.getLocalizedMessage(Locale.getDefault(), null), new Object[] {EXECUTION_DETAILS_PATH, message });
            MessagePasser.sendFailMessageToQueue();
        } catch (SOAPException e) {
            logger.logp(Level.SEVERE, CLS, METHOD_NAME, CFReason.INVALID_SOAP_MESSAGE.getLocalizedMessage(Locale.getDefault(), null), message);
            MessagePasser.sendFailMessageToQueue();
        }

        NamedNodeMap attributes = details.getAttributes();

        String executionState = attributes.getNamedItem(EXECUTION_STATE_TAG).getNodeValue();
        if (executionState.equals(ENDED)) {
            // Success requires an ended state and executionSuccess exactly equal to "true"; the
            // comparison is case-sensitive.
            if (attributes.getNamedItem(EXECUTION_SUCCESS_TAG).getNodeValue().equals(TRUE_STRING)) {
                r.setSuccessful(true);
            } else {
                r.setSuccessful(false);
                logger.logp(Level.INFO, CLS, METHOD_NAME, CFReason.SPSS_JOB_FAILURE.getLocalizedMessage(Locale.getDefault(), null), message);
            }
        } else if (executionState.equals(RUNNING) || executionState.equals(QUEUED)) {
            // Still queued or running here means polling stopped at the deadline.
            r.setSuccessful(false);
            logger.logp(Level.INFO, CLS, METHOD_NAME, CFReason.SPSS_JOB_TIMEOUT.getLocalizedMessage(Locale.getDefault(), null), message);
        } else {
            // Any state other than ended, running or queued counts as a job failure.
            r.setSuccessful(false);
            logger.logp(Level.INFO, CLS, METHOD_NAME, CFReason.SPSS_JOB_FAILURE.getLocalizedMessage(Locale.getDefault(), null), message);
        }
        return r;
    }
}
