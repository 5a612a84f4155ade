package com.ibm.mm.sdk.common;

import com.ibm.mm.sdk.server.DKDatastoreICM;

/** Stands in for the content-manager (CM8) API: what a retrieve loads (attributes, folder contents, folders holding the item). */
public class DKRetrieveOptionsICM {
	boolean base, outbound, inbound, folderSources;
	String linksType;

	public static DKRetrieveOptionsICM createInstance(DKDatastoreICM ds) {
		return new DKRetrieveOptionsICM();
	}

	public void baseAttributes(boolean b) {
		base = b;
	}

	public void linksOutbound(boolean b) {
		outbound = b;
	}

	public void linksInbound(boolean b) {
		inbound = b;
	}

	public void linksInboundFolderSources(boolean b) {
		folderSources = b;
	}

	public void linksTypeFilter(String type) {
		linksType = type;
	}

	public DKNVPair[] dkNVPair() {
		return new DKNVPair[] { new DKNVPair("RETRIEVE_OPTION", this), new DKNVPair("End", null) };
	}

	boolean folderLinks() {
		return linksType == null || linksType.equals("DKFolder");
	}
}
