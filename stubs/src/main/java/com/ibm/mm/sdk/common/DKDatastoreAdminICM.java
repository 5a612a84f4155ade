package com.ibm.mm.sdk.common;

import com.ibm.mm.sdk.server.DKDatastoreICM;

/** Stands in for the content-manager (CM8) API: the server's administration entry. */
public class DKDatastoreAdminICM {
	private final DKDatastoreICM ds;

	DKDatastoreAdminICM(DKDatastoreICM ds) {
		this.ds = ds;
	}

	public DKConfigurationMgmtICM configurationManagement() {
		return new DKConfigurationMgmtICM(ds);
	}

	public DKEventSubscriptionMgmtICM eventSubscriptionManagement() {
		return new DKEventSubscriptionMgmtICM(ds);
	}
}
