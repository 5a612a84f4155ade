/*
 * Data items and properties sit in parallel name and value lists, an id being the list position
 * plus one, so 0 means none. add saves a new library server item under the id newItemId gives and
 * only then sets the pid; update rewrites the item its pid names. Both go through store, which
 * validates against the item type before replacing attributes and folder contents. retrieve reads
 * them back, making child objects, with attributes only, for folder members and for folders
 * holding this item.
 */
package com.ibm.mm.sdk.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.ibm.mm.sdk.server.DKDatastoreICM;

import standin.cm8.LibraryServer;
import standin.cm8.LibraryServer.Item;

/**
 * Stands in for the content-manager (CM8) API's data object of an item: numbered data items
 * ("ATTR" attributes and DKFolder), properties ("folder sources"), and add, update, delete and
 * retrieve against the library server.
 */
public class DKDDO {
	private final DKDatastoreICM ds;
	private final String type;
	private final int semantic;
	private DKPidICM pid;
	private final List<String> names = new ArrayList<>();
	private final List<Object> values = new ArrayList<>();
	private final List<String> propNames = new ArrayList<>();
	private final List<Object> propValues = new ArrayList<>();

	public DKDDO(DKDatastoreICM ds, String type, int semantic, DKPidICM pid) {
		this.ds = ds;
		this.type = type;
		this.semantic = semantic;
		this.pid = pid;
	}

	/** 0 when the object has no such data item. */
	public short dataId(String ns, String name) {
		return (short) (names.indexOf(ns + "." + name) + 1);
	}

	public short addData(String ns, String name) {
		short id = dataId(ns, name);
		if (id > 0)
			return id;
		names.add(ns + "." + name);
		values.add(null);
		return (short) names.size();
	}

	public void setData(short id, Object value) throws DKException {
		if (id <= 0 || id > values.size())
			throw new DKException("No data item " + id);
		values.set(id - 1, value);
	}

	public Object getData(short id) {
		return id > 0 && id <= values.size() ? values.get(id - 1) : null;
	}

	public short propertyId(String name) {
		return (short) (propNames.indexOf(name) + 1);
	}

	public Object getProperty(short id) {
		return id > 0 && id <= propValues.size() ? propValues.get(id - 1) : null;
	}

	public DKPid getPidObject() {
		return pid;
	}

	public void add() throws DKException {
		LibraryServer s = ds.server();
		if (pid != null)
			throw new DKException("Item already added: " + pid);
		Item it = new Item(s.newItemId(), type, semantic);
		store(s, it);
		s.items.put(it.id, it);
		pid = new DKPidICM(it.pid());
	}

	public void update() throws DKException {
		LibraryServer s = ds.server();
		store(s, s.item(pid));
	}

	/** Deletes the item and unfiles it from every folder; a checked-out item cannot be deleted. */
	public void del() throws DKException {
		LibraryServer s = ds.server();
		Item it = s.item(pid);
		if (s.checkedOut.contains(it.id))
			throw new DKException("DGL3624A: item " + it.id + " is checked out");
		s.items.remove(it.id);
		for (Item f : s.items.values())
			f.contents.remove(it.id);
	}

	public void retrieve() throws DKException {
		retrieve(null);
	}

	/** Loads what the RETRIEVE_OPTION names (everything when it is not a DKRetrieveOptionsICM); error 491 when the item is gone. */
	public void retrieve(DKNVPair[] options) throws DKException {
		Object o = null;
		for (DKNVPair p : options == null ? new DKNVPair[0] : options)
			if (p != null && "RETRIEVE_OPTION".equals(p.getName()))
				o = p.getValue();
		DKRetrieveOptionsICM r = o instanceof DKRetrieveOptionsICM ? (DKRetrieveOptionsICM) o : null;
		LibraryServer s = ds.server();
		load(s, s.item(pid), r == null || r.base, r == null || r.outbound && r.folderLinks(),
				r == null || r.inbound && r.folderSources && r.folderLinks());
	}

	private void load(LibraryServer s, Item it, boolean attrs, boolean contents, boolean sources) throws DKException {
		if (attrs)
			for (Map.Entry<String, Object> e : it.attrs.entrySet())
				setData(addData("ATTR", e.getKey()), e.getValue());
		if (contents && it.semantic == 2) {
			DKFolder f = new DKFolder();
			for (String id : it.contents)
				f.addElement(child(s, s.items.get(id)));
			setData(addData("ATTR", "DKFolder"), f);
		}
		if (sources) {
			DKSequentialCollection c = new DKSequentialCollection();
			for (Item f : s.items.values())
				if (f.contents.contains(it.id))
					c.addElement(child(s, f));
			int i = propNames.indexOf("folder sources");
			if (i < 0) {
				propNames.add("folder sources");
				propValues.add(c);
			} else
				propValues.set(i, c);
		}
	}

	private DKDDO child(LibraryServer s, Item it) throws DKException {
		DKDDO d = new DKDDO(ds, it.type, it.semantic, new DKPidICM(it.pid()));
		d.load(s, it, true, false, false);
		return d;
	}

	/** Checks the values against the item type's attributes (default, not null, unique) and stores them and the folder's contents. */
	private void store(LibraryServer s, Item it) throws DKException {
		DKItemTypeDefICM t = s.itemTypes.get(it.type);
		if (t == null)
			throw new DKException("Item type not found: " + it.type);
		Map<String, Object> a = new LinkedHashMap<>();
		for (DKAttrDefICM d : t.attrs) {
			short id = dataId("ATTR", d.name);
			Object v = id > 0 ? getData(id) : it.attrs.get(d.name);
			if (v == null)
				v = d.defaultValue;
			if (v == null && !d.nullable)
				throw new DKException("Attribute " + d.name + " of " + it.type + " needs a value");
			if (v != null && d.unique)
				for (Item o : s.items.values())
					if (o != it && o.type.equals(it.type) && v.equals(o.attrs.get(d.name)))
						throw new DKException("Value " + v + " of unique attribute " + d.name + " is taken");
			a.put(d.name, v);
		}
		List<String> c = new ArrayList<>(it.contents);
		Object f = getData(dataId("ATTR", "DKFolder"));
		if (f != null) {
			c.clear();
			for (dkIterator i = ((DKFolder) f).createIterator(); i.more();) {
				String id = s.item(((DKDDO) i.next()).getPidObject()).id;
				if (!c.contains(id))
					c.add(id);
			}
		}
		it.attrs.clear();
		it.attrs.putAll(a);
		it.contents.clear();
		it.contents.addAll(c);
	}
}
