package com.ibm.mm.sdk.common;

/** Stands in for the content-manager (CM8) API: a resource manager definition. */
public class DKResourceMgrDefICM {
	private final String name;

	DKResourceMgrDefICM(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
