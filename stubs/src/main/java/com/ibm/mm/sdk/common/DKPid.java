package com.ibm.mm.sdk.common;

/** Stands in for the content-manager (CM8) API: an item's persistent id, written "itemType.itemId". */
public class DKPid {
	private final String type;
	private final String id;

	public DKPid(String pid) throws DKException {
		// Only "type.id", split at the last dot, is read here; the content manager's own PID
		// strings have more fields and another form.
		int i = pid == null ? -1 : pid.lastIndexOf('.');
		if (i <= 0 || i == pid.length() - 1)
			throw new DKException("Not a PID: " + pid);
		type = pid.substring(0, i);
		id = pid.substring(i + 1);
	}

	public String pidString() {
		return type + "." + id;
	}

	public String getObjectType() {
		return type;
	}

	public String getIdString() {
		return id;
	}

	public String toString() {
		return pidString();
	}
}
