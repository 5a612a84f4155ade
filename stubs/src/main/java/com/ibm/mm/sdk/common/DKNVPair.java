package com.ibm.mm.sdk.common;

/** Stands in for the content-manager (CM8) API: a named option of a query or retrieve. */
public class DKNVPair {
	private final String name;
	private final Object value;

	public DKNVPair(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}
}
