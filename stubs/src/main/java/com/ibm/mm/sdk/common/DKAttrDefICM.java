/*
 * Setters only fill fields; add or update stores a clone in the library server's attribute map by
 * name, so later setter calls leave the stored definition unchanged.
 */
package com.ibm.mm.sdk.common;

import java.util.Map;

import com.ibm.mm.sdk.server.DKDatastoreICM;

/** Stands in for the content-manager (CM8) API: an attribute definition, stored server-wide by name. */
public class DKAttrDefICM implements Cloneable {
	private final DKDatastoreICM ds;
	String name, description, defaultValue;
	short type, defaultType;
	int stringType, size;
	boolean representative, unique, nullable = true;

	public DKAttrDefICM(DKDatastoreICM ds) {
		this.ds = ds;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setType(short type) {
		this.type = type;
	}

	public void setStringType(int stringType) {
		this.stringType = stringType;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public boolean isRepresentative() {
		return representative;
	}

	public void setRepresentative(boolean representative) {
		this.representative = representative;
	}

	public void setUnique(boolean unique) {
		this.unique = unique;
	}

	public void setNullable(boolean nullable) {
		this.nullable = nullable;
	}

	public void setDefaultType(short defaultType) {
		this.defaultType = defaultType;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public void add() throws DKException {
		Map<String, DKAttrDefICM> m = ds.server().attrs;
		if (name == null || m.containsKey(name))
			throw new DKException("Attribute cannot be added: " + name);
		m.put(name, copy());
	}

	public void update() throws DKException {
		Map<String, DKAttrDefICM> m = ds.server().attrs;
		if (!m.containsKey(name))
			throw new DKException("Attribute not defined: " + name);
		m.put(name, copy());
	}

	DKAttrDefICM copy() {
		try {
			return (DKAttrDefICM) clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
