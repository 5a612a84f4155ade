/*
 * Unchecked exception whose message is the reason's text.
 */
package com.ibm.cf.publish.consumer;

import com.ibm.cf.CFReason;

/**
 * A publication failure that processing further messages would only repeat; it leaves onMessage so
 * the message is not consumed.
 */
public class RecommendShutdownException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public RecommendShutdownException(CFReason reason) {
		this(reason, null);
	}

	public RecommendShutdownException(CFReason reason, Object[] args) {
		// The text is resolved once, here, in the JVM's default locale; the one-argument
		// constructor passes null args.
		super(reason.getLocalizedMessage(java.util.Locale.getDefault(), args));
	}
}
