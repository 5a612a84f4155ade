// Stands in for the integration node proxy API: the outcome of a deployment.
package com.ibm.broker.config.proxy;

import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class DeployResult {
	private final CompletionCodeType code;
	private final List<LogEntry> responses;

	DeployResult(CompletionCodeType code, List<LogEntry> responses) {
		this.code = code;
		this.responses = responses;
	}

	public CompletionCodeType getCompletionCode() {
		return code;
	}

	public Enumeration<LogEntry> getDeployResponses() {
		return Collections.enumeration(responses);
	}
}
