package com.ibm.mm.sdk.common;

import com.ibm.mm.sdk.server.DKDatastoreICM;

/** Stands in for the content-manager (CM8) API: the resource managers the library server knows. */
public class DKRMConfigurationMgmtICM {
	private final DKDatastoreICM ds;

	DKRMConfigurationMgmtICM(DKDatastoreICM ds) {
		this.ds = ds;
	}

	public DKSequentialCollection listResourceMgrs() throws DKException {
		DKSequentialCollection c = new DKSequentialCollection();
		for (String name : ds.server().resourceManagers)
			c.addElement(new DKResourceMgrDefICM(name));
		return c;
	}
}
