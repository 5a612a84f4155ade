package com.ibm.mq.pcf;

import java.util.ArrayList;
import java.util.List;

import org.apache.activemq.broker.BrokerRegistry;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.command.ActiveMQDestination;
import org.apache.activemq.command.ActiveMQQueue;

import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;
import com.ibm.mq.constants.MQConstants;

/**
 * Stands in for the MQ client's PCF agent: the queue manager is the ActiveMQ broker running in this
 * JVM (the launcher's). It answers the two commands the callers send: inquire queue names and create
 * a local queue.
 */
public class PCFAgent {

	private final BrokerService broker;

	public PCFAgent(String queueManager) throws MQException {
		BrokerService b = BrokerRegistry.getInstance().lookup(queueManager);
		// An unknown queue manager name falls back to the first broker in this JVM here; the MQ
		// client fails to connect instead.
		this.broker = b != null ? b : BrokerRegistry.getInstance().findFirst();
		if (broker == null) {
			throw new MQException(MQConstants.MQRC_Q_MGR_NOT_AVAILABLE, "no queue manager " + queueManager);
		}
	}

	public MQMessage[] send(int command, PCFParameter[] parameters) throws Exception {
		MQMessage response = new MQMessage();
		String name = null;
		for (PCFParameter p : parameters) {
			if (p.parameter == MQConstants.MQCA_Q_NAME && p instanceof MQCFST) {
				name = ((MQCFST) p).string;
			}
		}
		if (command == MQConstants.MQCMD_INQUIRE_Q_NAMES) {
			// Any * in the name becomes a wildcard here, whereas MQ generic names allow it only as
			// the last character.
			String pattern = name == null ? ".*" : name.replace(".", "\\.").replace("*", ".*");
			List<String> names = new ArrayList<String>();
			for (ActiveMQDestination d : broker.getBroker().getDestinations()) {
				if (d.isQueue() && !d.isTemporary() && d.getPhysicalName().matches(pattern)) {
					names.add(d.getPhysicalName());
				}
			}
			java.util.Collections.sort(names);
			response.strings = names.toArray(new String[names.size()]);
		} else if (command == MQConstants.MQCMD_CREATE_Q) {
			// A queue that exists already counts as created here; a queue manager refuses that
			// create unless replace is asked.
			broker.getDestination(new ActiveMQQueue(name));
		} else {
			throw new MQException(3007, "command " + command + " not supported");
		}
		return new MQMessage[] { response };
	}

	public void disconnect() throws MQException {
	}
}
