// Stands in for the integration node proxy API. The node is named after its queue manager and
// answers when something listens at its host and port (the launcher's message broker). Its
// execution groups are folders under data/mqsi/nodes/<node> in the working directory (the deploy
// manager runs the tools in a process of their own, which shares only that) holding the bars
// deployed to them; every node has the group "default".
package com.ibm.broker.config.proxy;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;

public class BrokerProxy {
	private static long retryMillis = 30000;
	private final BrokerConnectionParameters params;
	private final File dir;

	private BrokerProxy(BrokerConnectionParameters params) {
		this.params = params;
		this.dir = new File("data/mqsi/nodes", params.queueManager);
	}

	public static void setRetryCharacteristics(long millis) {
		retryMillis = millis;
	}

	public static BrokerProxy getInstance(BrokerConnectionParameters params) {
		return new BrokerProxy(params);
	}

	public String getName() {
		return params.queueManager;
	}

	/** True when the node's host and port accept a connection within the retry time. */
	public boolean hasBeenPopulatedByBroker(boolean wait) {
		// A socket probe stands in for the real check, and it also creates the default group; the
		// real method reports whether the node's configuration has arrived.
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(params.host, params.port), (int) Math.min(Integer.MAX_VALUE, wait ? retryMillis : 1000));
			return new File(dir, "default").mkdirs() || new File(dir, "default").isDirectory();
		} catch (Exception e) {
			return false;
		}
	}

	public ExecutionGroupProxy getExecutionGroupByName(String name) {
		File g = new File(dir, name);
		return g.isDirectory() ? new ExecutionGroupProxy(g) : null;
	}

	public ExecutionGroupProxy createExecutionGroup(String name) {
		File g = new File(dir, name);
		return g.mkdirs() || g.isDirectory() ? new ExecutionGroupProxy(g) : null;
	}

	/**
	 * Empty here; the real proxy closes its connection to the node.
	 */
	public void disconnect() {
	}
}
