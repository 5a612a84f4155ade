package com.ibm.mm.sdk.common;

import com.ibm.mm.sdk.server.DKDatastoreICM;

/** Stands in for the content-manager (CM8) API: the server's configuration entry. */
public class DKConfigurationMgmtICM {
	private final DKDatastoreICM ds;

	DKConfigurationMgmtICM(DKDatastoreICM ds) {
		this.ds = ds;
	}

	public DKLSConfigurationMgmtICM lsConfigurationMgmt() {
		return new DKLSConfigurationMgmtICM(ds);
	}

	public DKRMConfigurationMgmtICM rmConfigurationMgmt() {
		return new DKRMConfigurationMgmtICM(ds);
	}
}
