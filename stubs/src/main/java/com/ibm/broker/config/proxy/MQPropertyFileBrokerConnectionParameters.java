// Stands in for the integration node proxy API: a node named by a connection file, here a
// properties file with the keys host, port and queueManager.
package com.ibm.broker.config.proxy;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class MQPropertyFileBrokerConnectionParameters extends BrokerConnectionParameters {
	public MQPropertyFileBrokerConnectionParameters(String file) throws IOException {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			p.load(in);
		}
		host = p.getProperty("host", "localhost");
		port = Integer.parseInt(p.getProperty("port", "2414").trim());
		queueManager = p.getProperty("queueManager");
		if (queueManager == null)
			throw new IOException("No queueManager in " + file);
	}
}
