package com.ibm.mq.pcf;

import com.ibm.mq.MQMessage;

/** Stands in for the string list of a PCF response. */
public class MQCFSL {
	public final String[] strings;

	public MQCFSL(MQMessage message) {
		this.strings = message.strings;
	}
}
