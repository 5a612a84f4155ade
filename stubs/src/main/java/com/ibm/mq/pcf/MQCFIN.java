package com.ibm.mq.pcf;

/** Stands in for an integer parameter of a PCF command. */
public class MQCFIN extends PCFParameter {
	public final int value;

	public MQCFIN(int parameter, int value) {
		super(parameter);
		this.value = value;
	}
}
