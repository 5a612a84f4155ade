package com.ibm.mq.pcf;

import com.ibm.mq.MQMessage;

/** Stands in for the header of a PCF response: its reason code. */
public class MQCFH {
	public final int reason;

	public MQCFH(MQMessage message) {
		this.reason = message.reason;
	}
}
