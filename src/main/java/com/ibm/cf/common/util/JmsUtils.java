/*
 * Each overload skips a null resource and swallows a JMSException from close. A finally block can
 * therefore close producer, consumer, session and connection one after another without a failure
 * or an unopened resource skipping the rest.
 */
package com.ibm.cf.common.util;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;

/**
 * Quiet close of JMS resources; each may be null, and a failing close is ignored.
 */
public class JmsUtils {
	public static void close(MessageProducer producer) {
		try {
			if (producer != null)
				producer.close();
		} catch (JMSException e) {
			// Ignore
		}
	}

	public static void close(MessageConsumer consumer) {
		try {
			if (consumer != null)
				consumer.close();
		} catch (JMSException e) {
			// Ignore
		}
	}

	public static void close(Session session) {
		try {
			if (session != null)
				session.close();
		} catch (JMSException e) {
			// Ignore
		}
	}

	public static void close(Connection connection) {
		try {
			if (connection != null)
				connection.close();
		} catch (JMSException e) {
			// Ignore
		}
	}
}
