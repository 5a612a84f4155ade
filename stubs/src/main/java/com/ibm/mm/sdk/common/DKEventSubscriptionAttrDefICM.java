package com.ibm.mm.sdk.common;

import com.ibm.mm.sdk.server.DKDatastoreICM;

/** Stands in for the content-manager (CM8) API: an attribute an event subscription reports. */
public class DKEventSubscriptionAttrDefICM {
	String attributeName;

	public DKEventSubscriptionAttrDefICM(DKDatastoreICM ds) {
	}

	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}
}
