// Stands in for the integration node proxy API: a node reached by host, port and queue manager.
package com.ibm.broker.config.proxy;

public class MQBrokerConnectionParameters extends BrokerConnectionParameters {
	public MQBrokerConnectionParameters(String host, int port, String queueManager) {
		this.host = host;
		this.port = port;
		this.queueManager = queueManager;
	}
}
