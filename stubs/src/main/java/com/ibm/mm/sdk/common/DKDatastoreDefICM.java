package com.ibm.mm.sdk.common;

import com.ibm.mm.sdk.server.DKDatastoreICM;

/** Stands in for the content-manager (CM8) API: the server's definitions; reads hand out copies, null when not defined. */
public class DKDatastoreDefICM {
	private final DKDatastoreICM ds;

	public DKDatastoreDefICM(DKDatastoreICM ds) {
		this.ds = ds;
	}

	/** All item types (the one kind of entity the stand-in has). */
	public dkCollection listEntities(int kind) throws DKException {
		DKSequentialCollection c = new DKSequentialCollection();
		for (DKItemTypeDefICM t : ds.server().itemTypes.values())
			c.addElement(t.copy());
		return c;
	}

	public DKItemTypeDefICM retrieveEntity(String name) throws DKException {
		DKItemTypeDefICM t = ds.server().itemTypes.get(name);
		return t == null ? null : t.copy();
	}

	public DKAttrDefICM retrieveAttr(String name) throws DKException {
		DKAttrDefICM a = ds.server().attrs.get(name);
		return a == null ? null : a.copy();
	}

	public DKAttrDefICM createAttr() {
		return new DKAttrDefICM(ds);
	}

	public void update(DKItemTypeDefICM itemType) throws DKException {
		itemType.update();
	}

	public DKDatastoreAdminICM datastoreAdmin() {
		return new DKDatastoreAdminICM(ds);
	}
}
