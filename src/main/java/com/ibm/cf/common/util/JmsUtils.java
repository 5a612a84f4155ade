package com.ibm.cf.common.util;

import com.ibm.cf.CFMLogger;

import java.util.logging.Level;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;

/**
 * Quiet closing of JMS objects: null is skipped and a failure to close is only logged, so a
 * finally block can close everything it opened.
 */
public class JmsUtils {
	private static final String CLS = JmsUtils.class.getName();
	private static final CFMLogger logger = CFMLogger.getLogger(JmsUtils.class.getPackage().getName());

	public static void close(MessageProducer producer) {
		try {
			if (producer != null) {
				producer.close();
			}
		} catch (JMSException e) {
			logger.logp(Level.FINE, CLS, "close", e.getLocalizedMessage(), e);
		}
	}

	public static void close(MessageConsumer consumer) {
		try {
			if (consumer != null) {
				consumer.close();
			}
		} catch (JMSException e) {
			logger.logp(Level.FINE, CLS, "close", e.getLocalizedMessage(), e);
		}
	}

	public static void close(Session session) {
		try {
			if (session != null) {
				session.close();
			}
		} catch (JMSException e) {
			logger.logp(Level.FINE, CLS, "close", e.getLocalizedMessage(), e);
		}
	}

	public static void close(Connection connection) {
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (JMSException e) {
			logger.logp(Level.FINE, CLS, "close", e.getLocalizedMessage(), e);
		}
	}
}
