/*
 * Base type for flow steps. Each step receives a context of type T, reports failure through
 * CFException, and can render objects as JSON for log output.
 */
package com.ibm.cf.analysisdirector.flows;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.cf.CFException;

public abstract class FlowAction<T> {
	public static final String COPYRIGHT = "\n\n" + "Licensed Materials - Property of Acme\n\n" + "PID 5725-P56\n\n"
			+ "(C) Copyright Acme Corp. 2013, 2015  All Rights Reserved\n\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with\n" + "Acme Corp.\n\n";

	public FlowAction() {
		super();
	}

	/**
	 * Uses a fresh Jackson mapper on each call and leaves null fields out of the output.
	 */
	protected String toString(Object obj) throws Exception {
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
		return objectMapper.writeValueAsString(obj);
	}

	public abstract void run(T context) throws CFException;
}
