package com.ibm.mq;

/** Stands in for the MQ client's exception: a failed call to the queue manager, with its reason code. */
public class MQException extends Exception {
	private static final long serialVersionUID = 1L;

	public final int reasonCode;

	public MQException(int reasonCode, String message) {
		super(message + " (reason " + reasonCode + ")");
		this.reasonCode = reasonCode;
	}
}
