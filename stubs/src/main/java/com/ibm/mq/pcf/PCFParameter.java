package com.ibm.mq.pcf;

/** Stands in for a parameter of a PCF command of the MQ client. */
public abstract class PCFParameter {
	public final int parameter;

	protected PCFParameter(int parameter) {
		this.parameter = parameter;
	}
}
