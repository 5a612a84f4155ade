// Stands in for the integration node proxy API: where a node is reached (host, port, queue manager).
package com.ibm.broker.config.proxy;

public abstract class BrokerConnectionParameters {
	String host;
	int port;
	String queueManager;
}
