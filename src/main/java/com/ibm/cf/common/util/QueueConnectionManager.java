/*
 * Hands out JMS objects built from the connection factory bound at CONNECTION_FACTORY: started
 * connections, transacted sessions on them, and queues resolved by name. Resolved queues are
 * cached in a static map for the life of the class. Callers own the connections and sessions
 * returned and must close them; a session's work is ended with commitSession or rollbackSession,
 * which do nothing for a null session.
 */
package com.ibm.cf.common.util;

import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.Session;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Connections and transacted sessions of the back end's connection factory, and its queues by JNDI
 * name. A session is committed or rolled back by the caller.
 */
public class QueueConnectionManager {
	private static final String CLS = QueueConnectionManager.class.getName();
	private static final CFMLogger logger = CFMLogger.getLogger(QueueConnectionManager.class.getPackage().getName());
	public static final String CONNECTION_FACTORY = "jms/CounterFraudCF";

	/** Queues looked up once and kept, by JNDI name. */
	private static final Map<String, Queue> queues = new ConcurrentHashMap<String, Queue>();

	public static Connection createConnection() throws CFException, JMSException {
		try {
			Connection c = ((ConnectionFactory) new InitialContext().lookup(CONNECTION_FACTORY)).createConnection();
			// Started here so that consumers on its sessions receive messages without the caller
			// starting it.
			c.start();
			return c;
		} catch (NamingException e) {
			throw new CFException(CFReason.FAILED_TO_lOOKUP_QUEUE_JNDI, new Object[] { CONNECTION_FACTORY }, e).log(logger, CLS, "createConnection");
		}
	}

	public static Session createSession(Connection connection) throws JMSException {
		// For a transacted session the acknowledge mode is ignored; sends and receives take effect
		// only at commit.
		return connection.createSession(true, Session.SESSION_TRANSACTED);
	}

	/**
	 * The queue bound at this JNDI name. With jndiOnly false a name that is not bound (a response
	 * endpoint or an analytic's own queue) is taken as the queue name of the provider.
	 */
	public static Queue getQueue(String name, boolean jndiOnly) throws CFException, JMSException {
		Queue q = queues.get(name);
		if (q != null)
			return q;
		try {
			q = (Queue) new InitialContext().lookup(name);
		} catch (NamingException e) {
			if (jndiOnly)
				throw new CFException(CFReason.FAILED_TO_lOOKUP_QUEUE_JNDI, new Object[] { name }, e).log(logger, CLS, "getQueue");
			Connection c = createConnection();
			try {
				q = c.createSession(false, Session.AUTO_ACKNOWLEDGE).createQueue(name);
			} finally {
				// The temporary connection is closed whether or not createQueue succeeds.
				JmsUtils.close(c);
			}
		}
		// Concurrent first calls for one name may both look it up; the later put replaces the
		// earlier queue.
		queues.put(name, q);
		return q;
	}

	public static void commitSession(Session session) throws JMSException {
		if (session != null)
			session.commit();
	}

	public static void rollbackSession(Session session) throws JMSException {
		if (session != null)
			session.rollback();
	}
}
