package com.ibm.mq.pcf;

/** Stands in for a string parameter of a PCF command. */
public class MQCFST extends PCFParameter {
	public final String string;

	public MQCFST(int parameter, String string) {
		super(parameter);
		this.string = string;
	}
}
