/*
 * Exercises CM8Datastore against the LibraryServer model, with each test naming a library server
 * of its own. One helper bootstraps a connected datastore, another creates item types and items on
 * demand, and a third lists the event codes subscribed on an item type while checking that each
 * belongs to the case manager application type. The tests cover bootstrapping, adding and removing
 * event subscriptions, and resetting proxy folders and documents.
 */
package com.ibm.casemgmt.cm8.api;

import static com.ibm.mm.sdk.common.DKEventSubscriptionDefICM.DK_ICM_EVENT_SUBSCRIPTION_EVENT_CODE.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.ibm.mm.sdk.common.*;
import com.ibm.mm.sdk.server.DKDatastoreICM;

import standin.cm8.LibraryServer;

class CM8DatastoreTest {
	/**
	 * The item types handed to the delete and reset calls: a plain document type and the proxy
	 * case folder type.
	 */
	private static final String[] TYPES = { "CLAIMDOC", CM8Datastore.ITEMTYPE_PROXYCASEFOLDER };

	private static CM8Datastore bootstrapped(String server) throws Exception {
		// Bootstrapping follows a successful connect, so the helper asserts connect first and any
		// failure surfaces at that step.
		CM8Datastore cm = CM8Datastore.createDatastore(server, "ICMNLSDB", "ICMADMIN", "u1", "i1", "t1", "u2", "i2", "t2", "localhost", "50000");
		assertTrue(cm.connect(null, "icmadmin", "pw"));
		cm.bootStrapCM8();
		return cm;
	}

	private static String doc(DKDatastoreICM ds, String type) throws Exception {
		// Creates the item type only the first time, so later calls for the same type reuse it.
		if (ds.datastoreDef().retrieveEntity(type) == null) {
			DKItemTypeDefICM t = new DKItemTypeDefICM(ds);
			t.setName(type);
			t.add();
		}
		// Each call adds a new item and returns its PID string, the key the datastore methods
		// below take.
		DKDDO d = ds.createDDO(type, 1);
		d.add();
		return d.getPidObject().pidString();
	}

	private static List<Object> codes(DKDatastoreICM ds, String type) throws Exception {
		List<Object> r = new ArrayList<>();
		// Walks the result with the SDK's own iterator protocol, more then next, rather than a
		// Java iterator.
		for (dkIterator i = ds.datastoreDef().datastoreAdmin().eventSubscriptionManagement().listEventSubscriptions(type).createIterator(); i.more();) {
			DKEventSubscriptionDefICM e = (DKEventSubscriptionDefICM) i.next();
			assertEquals(DKEventSubscriptionDefICM.DK_ICM_EVENT_SUBSCRIPTION_APPL_TYPE.CASE_MANAGER, e.getApplicationType());
			r.add(e.getEventCode());
		}
		return r;
	}

	@Test
	void bootstrap() throws Exception {
		CM8Datastore cm = bootstrapped("LSBOOT");
		cm.bootStrapCM8(); // a rerun adds nothing
		DKDatastoreICM ds = cm.getCM8Datastore();
		DKItemTypeDefICM t = ds.datastoreDef().retrieveEntity("ICMPROXYFDRS");
		// The proxy folder type must end up with 12 attributes, with the case ID marked as
		// representative.
		assertEquals(12, t.attrNames().size());
		assertTrue(t.getAttr("ICM_CM_CaseID").isRepresentative());
		assertTrue(ds.datastoreDef().datastoreAdmin().configurationManagement().lsConfigurationMgmt().retrieveConfigParameters().isCaseManagerEnabled());
		// Only folder add and remove events are subscribed on the proxy type, in that order.
		assertEquals(List.of(ADD_ITEM_TO_FOLDER, REMOVE_ITEM_FROM_FOLDER), codes(ds, "ICMPROXYFDRS"));
		assertNull(cm.getAllItemTypes()); // the proxy type is left out
		// Emptying the resource managers of LSNORM makes its bootstrap throw DKException.
		LibraryServer.named("LSNORM").resourceManagers.clear();
		assertThrows(DKException.class, () -> bootstrapped("LSNORM"));
	}

	@Test
	void eventSubscriptions() throws Exception {
		CM8Datastore cm = bootstrapped("LSSUBS");
		DKDatastoreICM ds = cm.getCM8Datastore();
		doc(ds, "CLAIMDOC");
		// The missing type NOSUCH is passed over without failing the call, and the second call for
		// CLAIMDOC adds no duplicates, so four codes remain.
		cm.addSubscriptionsToItemTypes(new String[] { "CLAIMDOC", "NOSUCH" });
		cm.addSubscriptionsToItemTypes(new String[] { "CLAIMDOC" });
		assertEquals(List.of(ADD_ITEM, DELETE_ITEM, MOVE_ITEM_TO_ITEMTYPE, MOVE_ITEM_FROM_ITEMTYPE), codes(ds, "CLAIMDOC"));
		assertTrue(ds.datastoreDef().retrieveEntity("CLAIMDOC").isEventSubscriptionsEnabled());
		// The result is 2 although six subscriptions exist (four on CLAIMDOC and two on the proxy
		// type), so it counts item types cleared, not individual subscriptions.
		assertEquals(2, CmAcmEventSubscriptions.deleteEventSubscriptions(ds, TYPES));
		assertEquals(List.of(), codes(ds, "CLAIMDOC"));
		assertEquals(List.of(), codes(ds, "ICMPROXYFDRS"));
	}

	@Test
	void reset() throws Exception {
		CM8Datastore cm = bootstrapped("LSRESET");
		DKDatastoreICM ds = cm.getCM8Datastore();
		String d1 = doc(ds, "CLAIMDOC"), d2 = doc(ds, "CLAIMDOC"), other = doc(ds, "NOTES");
		String f1 = cm.createCaseProxyFolder("G1", "C1", d1, "OS", "Sol", "CT", "F1", "2024", "01", "02", "1234");
		// Asking again with the same first arguments returns the existing folder's PID, even with
		// no document given.
		assertEquals(f1, cm.createCaseProxyFolder("G1", "C1", null, "OS", "Sol", "CT", "F1", "2024", "01", "02", "1234"));
		String f2 = cm.createCaseProxyFolder("G2", "C2", d1, "OS", "Sol", "CT", "F2", "2024", "01", "02", "1235");
		// Files d2 and a document of an unrelated type into f2; true means both were filed.
		assertTrue(cm.fileDocumentsToProxyCaseFolder(f2, new String[] { d2, other }));
		ds.checkOut(ds.createDDOFromPID(d2)); // the reset checks it in before deleting it
		assertEquals(2, cm.resetCM8(TYPES));
		// After reset no proxy folder remains, and both CLAIMDOC items are gone, including the
		// checked-out d2.
		assertEquals(0, ((DKResults) ds.evaluate("/ICMPROXYFDRS", (short) 7, null)).cardinality());
		assertFalse(cm.existsDocument(d1));
		assertFalse(cm.existsDocument(d2));
		assertTrue(cm.existsDocument(other)); // not of the solution's item types
	}
}
