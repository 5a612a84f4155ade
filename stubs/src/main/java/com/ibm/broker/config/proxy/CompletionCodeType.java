// Stands in for the integration node proxy API: how a deployment ended.
package com.ibm.broker.config.proxy;

public enum CompletionCodeType {
	success, failure
}
