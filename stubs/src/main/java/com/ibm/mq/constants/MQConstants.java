package com.ibm.mq.constants;

/** Stands in for the MQ client's constants: the PCF command and parameter codes the callers use. */
public interface MQConstants {
	int MQCMD_CREATE_Q = 11;
	int MQCMD_INQUIRE_Q_NAMES = 18;
	int MQCA_Q_NAME = 2016;
	int MQIA_Q_TYPE = 20;
	int MQQT_LOCAL = 1;
	int MQRC_Q_MGR_NOT_AVAILABLE = 2059;
}
