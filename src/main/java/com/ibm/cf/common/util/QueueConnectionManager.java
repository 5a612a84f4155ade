package com.ibm.cf.common.util;

import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.Session;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Connections and transacted sessions of the server's connection factory "jms/CounterFraudCF", and
 * the queues looked up by their JNDI names.
 */
public class QueueConnectionManager {
	private static final String CLS = QueueConnectionManager.class.getName();
	private static final CFMLogger logger = CFMLogger.getLogger(QueueConnectionManager.class.getPackage().getName());

	public static final String CONNECTION_FACTORY = "jms/CounterFraudCF";

	private static final Map<String, Queue> QUEUES = new ConcurrentHashMap<String, Queue>();

	private static Object lookup(String name) throws CFException {
		try {
			return new InitialContext().lookup(name);
		} catch (NamingException e) {
			throw new CFException(CFReason.UNKNOWN_ERROR, new Object[] { e.getLocalizedMessage() }, e).log(logger, Level.SEVERE, CLS, "lookup");
		}
	}

	/** A new, started connection of the connection factory. */
	public static Connection createConnection() throws CFException, JMSException {
		Connection c = ((ConnectionFactory) lookup(CONNECTION_FACTORY)).createConnection();
		c.start();
		return c;
	}

	/** A transacted session: what is sent counts once commitSession is called. */
	public static Session createSession(Connection connection) throws JMSException {
		return connection.createSession(true, Session.SESSION_TRANSACTED);
	}

	/** The queue bound at the name; with useCache the first lookup is kept. */
	public static Queue getQueue(String name, boolean useCache) throws CFException {
		Queue q = useCache ? QUEUES.get(name) : null;
		if (q == null) {
			q = (Queue) lookup(name);
			if (useCache) {
				QUEUES.put(name, q);
			}
		}
		return q;
	}

	public static void commitSession(Session session) throws JMSException {
		if (session != null) {
			session.commit();
		}
	}

	/** Rolls back what the session sent; nothing is done for null. */
	public static void rollbackSession(Session session) throws JMSException {
		if (session != null) {
			session.rollback();
		}
	}
}
