package com.ibm.mm.sdk.common;

/** Stands in for the content-manager (CM8) API: the library server's settings the callers use. */
public class DKLSCfgDefICM {
	private boolean eventSubscriptions, caseManager;

	public boolean isEventSubscriptionsEnabled() {
		return eventSubscriptions;
	}

	public void setEventSubscriptionsEnabled(boolean b) {
		eventSubscriptions = b;
	}

	public boolean isCaseManagerEnabled() {
		return caseManager;
	}

	public void setCaseManagerEnabled(boolean b) {
		caseManager = b;
	}
}
