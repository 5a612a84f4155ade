/*
 * Reads text messages from a JMS queue found through JNDI and turns each one into an Event passed
 * to processNotification. run calls initialize, which parses the initialization string into
 * key:value pairs, takes a required stereotype and an optional event name, then opens the
 * connection, session and consumer. Only when that succeeds does startListening poll the consumer
 * with a ten-second timeout until release clears keepLooping. run then calls terminate in either
 * case to close the consumer, session and connection fields that initialize filled in.
 */
package com.ibm.cf.subscribe.ISII;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.JmsUtils;
import com.ibm.cf.common.util.StringUtils;
import com.ibm.cf.dao.event.pojo.Event;
import com.ibm.cf.subscribe.AbstractSubscriber;
import com.ibm.cf.subscribe.SubscriberParams;

import java.util.HashMap;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Subscriber which is receiving messages from ISII's alerts MQ queue
 */

public class ISIIAlertSubscriber extends AbstractSubscriber {

    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n\nPID 5725-P56\n\n(C) Copyright Example Vendor Corp. 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor Corp.\n\n";
    private static final String CLS = ISIIAlertSubscriber.class.getName();
    private static final String PKG = ISIIAlertSubscriber.class.getPackage().getName();
    private static final CFMLogger logger = CFMLogger.getLogger(PKG);

    /**
     * Set in initialize and used there for both the connection factory and the queue lookups.
     */
    private InitialContext jndiContext = null;

    MessageConsumer consumer = null;
    QueueSession session = null;
    QueueConnection connection = null;
    /**
     * Default name, kept unless the initialization string has an EventName entry.
     */
    String eventName = "ISII Alert";
    /**
     * Required value from the EventStereotype entry; it becomes each event's type.
     */
    String eventStereotype;

    Map<String, String> initStrMap = null;

    /**
     * Loop condition for startListening, cleared by release; the loop checks it only after the
     * current receive returns.
     */
    protected boolean keepLooping = true;

    public ISIIAlertSubscriber() {

    }

    public ISIIAlertSubscriber(SubscriberParams params) {
        super(params);
    }

    /**
     * Create a map object out of the initialization string
     * Here is an example of what the string looks like:
     * KEY1:value1,KEY2:value2,KEY3:value3
     *
     * @param initString
     * @param keyValueSeparator
     * @param entrySeparator
     * @return true if the string is formatted as required and the map was stored in initStrMap, otherwise false
     */
    private boolean makeInitStrMap(final String initString, final String keyValueSeparator, final String entrySeparator) {
        Map<String, String> map = new HashMap<String, String>();
        // split takes a regular expression, and ":" and "," match literally. For example,
        // "EventStereotype:Alert,EventName:X" gives two entries, and a later duplicate key
        // overwrites an earlier one.
        String[] entries = initString.split(entrySeparator);
        for (int i = 0; entries != null && i < entries.length; i++) {
            String[] kvPair = entries[i].split(keyValueSeparator);
            // A pair with no colon, an empty value ("k:" splits to one part) or a value containing
            // a colon ("a:b:c" gives three parts) rejects the whole string. An empty string also
            // fails, because it yields one entry of one part.
            if (kvPair.length != 2) {
                return false;
            }
            map.put(kvPair[0], kvPair[1]);
        }
        // Stored only after every entry has passed, so a rejected string leaves the previous map
        // in place.
        initStrMap = map;
        return true;
    }

    private boolean initialize() {

        logger.entering(CLS, "initialize", new Object[]{getSubscriberId(), getInitializationString()});

        String initializationString = getInitializationString();

        // Only null is caught here; an empty string reaches makeInitStrMap and is rejected there.
        if (null == initializationString) {
            CFReason.ISII_SUBSCRIBER_INIT_BAD.log(new Object[]{getInitializationString()}, logger,
                    CLS, "initialize");
            logger.exiting(CLS, "initialize", getSubscriberId() + " " + "Initialization string is not configured  " + initializationString);
            return false;
        }

        //keys looked up in the initialization string
        final String EVENT_STEREO_TYPE_KEY = "EventStereotype";
        final String EVENT_NAME_KEY = "EventName";

        if (!makeInitStrMap(initializationString, ":", ",")) {
            CFReason.ISII_SUBSCRIBER_INIT_BAD.log(new Object[]{getInitializationString()}, logger,
                    CLS, "initialize");
            logger.exiting(CLS, "initialize", getSubscriberId() + " " + "Initialization string is not properly formed:  " + initializationString);
            return false;
        }

        //get the event stereotype
        eventStereotype = initStrMap.get(EVENT_STEREO_TYPE_KEY);
        // Without a stereotype the subscriber does not start, because every event needs a type.
        if (null == eventStereotype) {
            CFReason.ISII_SUBSCRIBER_INIT_BAD.log(new Object[]{getInitializationString()}, logger,
                    CLS, "initialize");
            logger.exiting(CLS, "initialize", getSubscriberId() + " " + EVENT_STEREO_TYPE_KEY + " is not configured  " + initializationString);
            return false;
        } else
            logger.finest(getSubscriberId() + " " + "Using event stereotype=\"" + eventStereotype + "\"");

        String tempEventName = initStrMap.get(EVENT_NAME_KEY);
        // EventName is optional; when it is missing, the field's default stays.
        if (null == tempEventName) {
            logger.finest(getSubscriberId() + " " + EVENT_NAME_KEY + " is not configured, using default " + initializationString);
        } else {
            eventName = tempEventName;
        }
        //initialize the connection and session etc..
        try {
            jndiContext = new InitialContext();
            QueueConnectionFactory queueConFactory = (QueueConnectionFactory) jndiContext.lookup("java:comp/env/jms/CounterFraudCF");
            connection = null;
            connection = queueConFactory.createQueueConnection();
            // Non-transacted with AUTO_ACKNOWLEDGE, so the session acknowledges each message as
            // receive returns it, before the event is built or processed.
            session = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
            //create the consumer that is connecting to the ISII MQ queue
            Queue queue = (Queue) jndiContext.lookup("jms/ISIIAlertSubscriberQueue");
            // Receives deliver messages only on a started connection.
            connection.start();
            consumer = session.createConsumer(queue);
        } catch (javax.naming.NamingException e1) {
            CFReason.ISII_SUBSCRIBER_STARTUP_FAILED.log(null, e1, logger,
                    CLS, "initialize");
            logger.exiting(CLS, "initialize", false);
            return false;
        } catch (javax.jms.JMSException e) {
            CFReason.ISII_SUBSCRIBER_STARTUP_FAILED.log(null, e, logger,
                    CLS, "initialize");
            logger.exiting(CLS, "initialize", false);
            return false;
        }

        logger.exiting(CLS, "initialize", true);
        return true;
    }

    private void startListening() {
        logger.entering(CLS, "startListening");
        while (keepLooping) {
            try {
                //this method is blocked until a message is received from the queue or time runs out.
                String message = receiveFromQueue(consumer);
                // Null means the receive timed out or the message was not text; either way nothing
                // is sent on.
                if (message != null) {

                    Event event = createEventAndSetEventStereotype(eventName, message, eventStereotype);
                    processNotification(event);
                }
            } catch (Exception e) {
                CFReason.ISII_SUBSCRIBER_MSG_READ_FAILURE.log(null, e, logger, CLS, "startListening");
            }
        }
        logger.exiting(CLS, "startListening");
    }

    private Event createEventAndSetEventStereotype(String eventName, String message, String stereotype) {
        logger.entering(CLS, "createEventAndSetEventStereotype", new Object[]{eventName, message});

        // Create event and use current time as event time
        Event event = new Event();
        // The raw message text is carried base64-encoded as the payload.
        event.setPayload(StringUtils.b64Encode(message));
        // The timestamp is the time of receipt here, not any time carried in the message.
        event.setTimestamp(StringUtils.convertToISOFormat(System.currentTimeMillis()));
        event.setName(eventName);
        event.setType(stereotype);

        logger.exiting(CLS, "createEventAndSetEventStereotype");
        return event;
    }

    public void release() {
        logger.entering(CLS, "release");
        // Only stops the loop; the JMS resources are closed later by run through terminate, up to
        // one receive timeout after this call.
        keepLooping = false;
        logger.exiting(CLS, "release");
    }

    private void terminate() {
        // Closed in the reverse of creation order: consumer, then session, then connection.
        JmsUtils.close(consumer);
        JmsUtils.close(session);
        JmsUtils.close(connection);
    }


    public void run() {
        logger.entering(CLS, "run");
        logger.fine(getSubscriberId() + " " + this.getParamWrapper().getSubscribePOJO().getSubscribe_target() + ", CLS=" + CLS);
        // When initialization fails, listening is skipped but terminate still runs.
        if (initialize()) {
            startListening();
        }
        terminate();
        logger.exiting(CLS, "run");
    }

    private String receiveFromQueue(MessageConsumer consumer) throws Exception {
        logger.entering(CLS, "receiveFromQueue");
        String messageStr = null;
        //blocking method with 10 seconds time out
        Message message = consumer.receive(10 * 1000L);
        // if message is received successfully
        if (message != null && message instanceof TextMessage) {
            TextMessage textMsg = (TextMessage) message;
            messageStr = textMsg.getText();
        }
        logger.exiting(CLS, "receiveFromQueue", messageStr);
        return messageStr;
    }
}
