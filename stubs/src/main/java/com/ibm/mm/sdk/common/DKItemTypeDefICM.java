/*
 * Changes stay on this object until add() or update() puts a fresh copy under its name in the
 * library server's item-type map. add() sets intId from the server's incremented counter before
 * copying, so the caller's object and the stored copy carry the same new id. update() stores
 * whatever intId the object already holds.
 */
package com.ibm.mm.sdk.common;

import java.util.ArrayList;
import java.util.List;

import com.ibm.mm.sdk.server.DKDatastoreICM;

import standin.cm8.LibraryServer;

/**
 * Stands in for the content-manager (CM8) API: an item type definition with its attributes. add()
 * and update() store a copy; its attributes must be defined server-wide and at most one may be
 * representative.
 */
public class DKItemTypeDefICM extends DKComponentTypeDefICM {
	private final DKDatastoreICM ds;
	private String name, description, aclName;
	private short classification, intId;
	private boolean textSearchable, eventSubscriptions;
	List<DKAttrDefICM> attrs = new ArrayList<>();

	public DKItemTypeDefICM(DKDatastoreICM ds) {
		this.ds = ds;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public short getClassification() {
		return classification;
	}

	public void setClassification(short classification) {
		this.classification = classification;
	}

	public short getIntId() {
		return intId;
	}

	public void setItemTypeACLName(String aclName) {
		this.aclName = aclName;
	}

	public void setTextSearchable(boolean textSearchable) {
		this.textSearchable = textSearchable;
	}

	public boolean isEventSubscriptionsEnabled() {
		return eventSubscriptions;
	}

	public void setEventSubscriptionsEnabled(boolean enabled) {
		eventSubscriptions = enabled;
	}

	public void addAttr(DKAttrDefICM attr) {
		attrs.add(attr);
	}

	public void add(DKAttrDefICM attr) {
		attrs.add(attr);
	}

	public DKAttrDefICM getAttr(String attrName) {
		for (DKAttrDefICM a : attrs)
			if (a.name.equals(attrName))
				return a;
		return null;
	}

	public void updateAttr(DKAttrDefICM attr) throws DKException {
		DKAttrDefICM a = getAttr(attr.name);
		if (a == null)
			throw new DKException("Attribute " + attr.name + " is not in item type " + name);
		attrs.set(attrs.indexOf(a), attr);
	}

	public List<String> attrNames() {
		List<String> r = new ArrayList<>();
		for (DKAttrDefICM a : attrs)
			r.add(a.name);
		return r;
	}

	public void add() throws DKException {
		LibraryServer s = ds.server();
		if (name == null || s.itemTypes.containsKey(name))
			throw new DKException("Item type cannot be added: " + name);
		check(s);
		intId = ++s.lastTypeId;
		s.itemTypes.put(name, copy());
	}

	public void update() throws DKException {
		LibraryServer s = ds.server();
		if (!s.itemTypes.containsKey(name))
			throw new DKException("Item type not defined: " + name);
		check(s);
		s.itemTypes.put(name, copy());
	}

	private void check(LibraryServer s) throws DKException {
		int representative = 0;
		for (DKAttrDefICM a : attrs) {
			if (!s.attrs.containsKey(a.name))
				throw new DKException("Attribute not defined: " + a.name);
			if (a.representative && ++representative > 1)
				throw new DKException("Item type " + name + " has more than one representative attribute");
		}
	}

	DKItemTypeDefICM copy() {
		DKItemTypeDefICM c = new DKItemTypeDefICM(ds);
		c.name = name;
		c.description = description;
		c.aclName = aclName;
		c.classification = classification;
		c.intId = intId;
		c.textSearchable = textSearchable;
		c.eventSubscriptions = eventSubscriptions;
		for (DKAttrDefICM a : attrs)
			c.attrs.add(a.copy());
		return c;
	}
}
