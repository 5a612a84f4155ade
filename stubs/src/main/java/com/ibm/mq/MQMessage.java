package com.ibm.mq;

/** Stands in for the MQ client's message: here only a PCF response, its reason code and its list of names. */
public class MQMessage {
	/**
	 * These public fields replace the message body here; the MQ client's MQMessage holds bytes
	 * that are read through its read methods.
	 */
	public int reason;
	public String[] strings = new String[0];
}
