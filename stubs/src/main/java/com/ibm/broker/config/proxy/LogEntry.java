// Stands in for the integration node proxy API: one message of a deployment.
package com.ibm.broker.config.proxy;

public class LogEntry {
	private final String detail;

	LogEntry(String detail) {
		this.detail = detail;
	}

	public String getDetail() {
		return detail;
	}
}
