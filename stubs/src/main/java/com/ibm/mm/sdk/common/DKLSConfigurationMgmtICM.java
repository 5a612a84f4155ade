package com.ibm.mm.sdk.common;

import com.ibm.mm.sdk.server.DKDatastoreICM;

/** Stands in for the content-manager (CM8) API: reads and writes the library server's settings. */
public class DKLSConfigurationMgmtICM {
	private final DKDatastoreICM ds;

	DKLSConfigurationMgmtICM(DKDatastoreICM ds) {
		this.ds = ds;
	}

	public DKLSCfgDefICM retrieveConfigParameters() throws DKException {
		DKLSCfgDefICM d = new DKLSCfgDefICM();
		d.setEventSubscriptionsEnabled(ds.server().lsEventSubscriptions);
		d.setCaseManagerEnabled(ds.server().lsCaseManager);
		return d;
	}

	public void defineConfigParameters(DKLSCfgDefICM d) throws DKException {
		ds.server().lsEventSubscriptions = d.isEventSubscriptionsEnabled();
		ds.server().lsCaseManager = d.isCaseManagerEnabled();
	}
}
