package com.ibm.mm.sdk.server;

import com.ibm.mm.sdk.common.DKDDO;
import com.ibm.mm.sdk.common.DKException;

import standin.cm8.LibraryServer;

/** Stands in for the content-manager (CM8) API's datastore extension: unfiles an item from a folder. */
public class DKDatastoreExtICM {
	private final DKDatastoreICM ds;

	DKDatastoreExtICM(DKDatastoreICM ds) {
		this.ds = ds;
	}

	public void removeFromFolder(DKDDO folder, DKDDO item) throws DKException {
		LibraryServer s = ds.server();
		String id = s.item(item.getPidObject()).id;
		if (!s.item(folder.getPidObject()).contents.remove(id))
			throw new DKException("Item " + id + " is not in folder " + folder.getPidObject());
	}
}
