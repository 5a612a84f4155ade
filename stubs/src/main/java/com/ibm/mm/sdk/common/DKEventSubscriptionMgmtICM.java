package com.ibm.mm.sdk.common;

import java.util.List;

import com.ibm.mm.sdk.server.DKDatastoreICM;

import standin.cm8.LibraryServer;

/**
 * Stands in for the content-manager (CM8) API: lists, adds and deletes event subscriptions. A
 * subscription needs event subscriptions enabled on the library server and on its item type, its
 * attributes in the item type, and no equal subscription (item type, event, application).
 */
public class DKEventSubscriptionMgmtICM {
	private final DKDatastoreICM ds;

	DKEventSubscriptionMgmtICM(DKDatastoreICM ds) {
		this.ds = ds;
	}

	public DKSequentialCollection listEventSubscriptions(String itemTypeName) throws DKException {
		DKSequentialCollection c = new DKSequentialCollection();
		for (DKEventSubscriptionDefICM e : ds.server().subscriptions)
			if (e.itemTypeName.equals(itemTypeName))
				c.addElement(e);
		return c;
	}

	public void add(DKEventSubscriptionDefICM e) throws DKException {
		LibraryServer s = ds.server();
		DKItemTypeDefICM t = s.itemTypes.get(e.itemTypeName);
		if (!s.lsEventSubscriptions || t == null || !t.isEventSubscriptionsEnabled())
			throw new DKException("Event subscriptions are not enabled for item type " + e.itemTypeName);
		List<String> names = t.attrNames();
		for (dkIterator i = e.attributes.createIterator(); i.more();) {
			String a = ((DKEventSubscriptionAttrDefICM) i.next()).attributeName;
			if (!names.contains(a))
				throw new DKException("Attribute " + a + " is not in item type " + e.itemTypeName);
		}
		for (DKEventSubscriptionDefICM o : s.subscriptions)
			if (o.itemTypeName.equals(e.itemTypeName) && o.eventCode == e.eventCode && o.applicationType == e.applicationType)
				throw new DKException("Event subscription " + e.eventCode + " exists for item type " + e.itemTypeName);
		s.subscriptions.add(e);
	}

	public void del(DKEventSubscriptionDefICM e) throws DKException {
		if (!ds.server().subscriptions.remove(e))
			throw new DKException("Event subscription not found");
	}
}
