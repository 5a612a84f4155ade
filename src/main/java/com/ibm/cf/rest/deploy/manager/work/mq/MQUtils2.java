/*
 * Creates local queues on a queue manager by sending one PCF create-queue command per name through
 * a PCFAgent. The MQ library path is set up before connecting. Afterwards java.library.path is
 * restored and the agent is disconnected, whether or not creation succeeded.
 */
package com.ibm.cf.rest.deploy.manager.work.mq;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.mq.MQUtils;
import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;
import com.ibm.mq.constants.MQConstants;
import com.ibm.mq.pcf.MQCFH;
import com.ibm.mq.pcf.MQCFIN;
import com.ibm.mq.pcf.MQCFST;
import com.ibm.mq.pcf.PCFAgent;
import com.ibm.mq.pcf.PCFParameter;

import java.util.logging.Level;

public class MQUtils2 {
	public static final String COPYRIGHT = "\n\n" //
			+ "Licensed Materials - Property of IBM\n\n" //
			+ "PID 5725-P56\n\n" //
			+ "(C) Copyright IBM Corp. 2013, 2015  All Rights Reserved\n\n" //
			+ "US Government Users Restricted Rights - Use, duplication or\n" //
			+ "disclosure restricted by GSA ADP Schedule Contract with\n" //
			+ "IBM Corp.\n\n";

	private static final String CLS = MQUtils2.class.getName();
	private final static CFMLogger _logger = CFMLogger.getLogger(MQUtils2.class.getPackage().getName());

	/**
	 * Create a local MQ queue using PCF
	 * 
	 * @param queueNames
	 *            array of new queue names to create
	 * @param qmgrName
	 *            the queue manager name
	 * @param mqPath
	 *            the path to the MQ libraries
	 * @exception Exception
	 *                if there is a problem creating the queue
	 */
	public static void createQueue(String[] queueNames, String qmgrName, String mqPath) throws Exception {
		PCFAgent agent = null;
		MQCFH cfh = null;
		// Saved so the finally block can restore it after setupMQPath has run.
		String libraryPath = System.getProperty("java.library.path");

		try {
			MQUtils.setupMQPath(mqPath, libraryPath);

			// A null queue manager name becomes an empty string before the agent is built.
			String qmName = qmgrName != null ? qmgrName : "";
			agent = new PCFAgent(qmName);

			for (String queueName : queueNames) {
				cfh = null;
				if (_logger.isLoggable(Level.FINEST))
					_logger.logp(Level.FINEST, CLS, "createQueue", " about to create " + queueName + ", qmgr=" + qmName);
				// Each command carries the queue name as a string parameter and the local queue
				// type as an integer parameter.
				MQMessage[] responses = agent.send(MQConstants.MQCMD_CREATE_Q, new PCFParameter[] { new MQCFST(MQConstants.MQCA_Q_NAME, queueName), new MQCFIN(MQConstants.MQIA_Q_TYPE, MQConstants.MQQT_LOCAL) });
				if (responses != null) {
					// Only the first response is read, and its reason code is logged at fine
					// level.
					cfh = new MQCFH(responses[0]);
					_logger.fine(String.valueOf(cfh.reason));
				}
			}
		} catch (Exception ce) {
			// Any failure, including one for a later queue, is logged and rethrown, so names after
			// the failing one are not attempted.
			CFReason.QUEUE_MANAGER_LOOKUP_ERROR.log(null, ce, _logger, CLS, "createQueue");
			throw ce;
		} finally {
			try {
				// An MQException raised here is swallowed, so disconnect errors never reach the
				// caller.
				System.setProperty("java.library.path", libraryPath);
				if (agent != null)
					agent.disconnect();
			} catch (MQException mqe) {
			}
		}
	}
}
