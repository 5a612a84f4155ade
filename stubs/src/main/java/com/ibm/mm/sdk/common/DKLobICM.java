package com.ibm.mm.sdk.common;

import com.ibm.mm.sdk.server.DKDatastoreICM;

/** Stands in for the content-manager (CM8) API: a content part of a document. */
public class DKLobICM extends DKDDO {
	private int partNumber;
	private String mimeType;
	private byte[] content;

	public DKLobICM(DKDatastoreICM ds, String itemType, int semantic) {
		super(ds, itemType, semantic, null);
	}

	public void setPartNumber(int partNumber) {
		this.partNumber = partNumber;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}
}
