package com.ibm.mm.sdk.common;

/** Stands in for the content-manager (CM8) API: an item's persistent id with its item id. */
public class DKPidICM extends DKPid {
	public DKPidICM(String pid) throws DKException {
		super(pid);
	}

	public String getItemId() {
		return getIdString();
	}
}
