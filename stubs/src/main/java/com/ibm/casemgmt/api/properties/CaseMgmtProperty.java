// Stands in for the case manager API: one property of a case, with its description and value.
package com.ibm.casemgmt.api.properties;

public class CaseMgmtProperty {
	private final String symbolicName;
	private final String displayName;
	private Object value;
	private boolean dirty;

	public CaseMgmtProperty(String symbolicName, String displayName, Object value) {
		this.symbolicName = symbolicName;
		this.displayName = displayName;
		this.value = value;
	}

	public String getSymbolicName() {
		return symbolicName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
		dirty = true;
	}

	/** True when set since the case was fetched or saved (stand-in internal). */
	public boolean isDirty() {
		return dirty;
	}

	public void clean() {
		dirty = false;
	}
}
