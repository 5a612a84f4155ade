package com.ibm.mm.sdk.server;

import com.ibm.mm.sdk.common.DKDDO;
import com.ibm.mm.sdk.common.DKDatastoreDefICM;
import com.ibm.mm.sdk.common.DKException;
import com.ibm.mm.sdk.common.DKFolder;
import com.ibm.mm.sdk.common.DKItemTypeDefICM;
import com.ibm.mm.sdk.common.DKLobICM;
import com.ibm.mm.sdk.common.DKNVPair;
import com.ibm.mm.sdk.common.DKPidICM;
import com.ibm.mm.sdk.common.DKResults;

import standin.cm8.LibraryServer;

/**
 * Stands in for the content-manager (CM8) API's connection to a library server: the server is the
 * in-memory {@link LibraryServer} of the connection name. User, password and options are accepted
 * as given (no sign-in).
 */
public class DKDatastoreICM {
	private String name;
	private LibraryServer server;

	public void connect(String name, String user, String password, String options) throws DKException {
		if (name == null || name.isEmpty())
			throw new DKException("No library server named");
		this.name = name;
		server = LibraryServer.named(name);
	}

	public void disconnect() {
		server = null;
	}

	/**
	 * Does nothing here, whereas in the content-manager API destroy frees the datastore object's
	 * resources once it is disconnected.
	 */
	public void destroy() {
	}

	/** The connected server; fails when not connected. */
	public LibraryServer server() throws DKException {
		if (server == null)
			throw new DKException("Not connected");
		return server;
	}

	public short validateConnection() {
		return (short) (server == null ? 2 : 0);
	}

	public String datastoreName() {
		return name;
	}

	public DKDatastoreDefICM datastoreDef() {
		return new DKDatastoreDefICM(this);
	}

	public Object getExtension(String extension) {
		return "DATASTORE_EXTENSION".equals(extension) ? new DKDatastoreExtICM(this) : null;
	}

	public void startTransaction() throws DKException {
		server().begin();
	}

	public void commit() throws DKException {
		server().commit();
	}

	public void rollback() throws DKException {
		server().rollback();
	}

	/** A new item of the item type: 1 document, 2 folder (with an empty DKFolder), 8 or 128 a part. */
	public DKDDO createDDO(String itemType, int semantic) throws DKException {
		if ((semantic & (8 | 128)) != 0)
			return new DKLobICM(this, itemType, semantic);
		DKItemTypeDefICM t = server().itemTypes.get(itemType);
		if (t == null)
			throw new DKException("Item type not found: " + itemType);
		DKDDO ddo = new DKDDO(this, itemType, semantic, null);
		for (String attr : t.attrNames())
			ddo.addData("ATTR", attr);
		if (semantic == 2)
			ddo.setData(ddo.addData("ATTR", "DKFolder"), new DKFolder());
		return ddo;
	}

	public DKDDO createDDOFromPID(String pid) throws DKException {
		return createDDOFromPID(new DKPidICM(pid));
	}

	public DKDDO createDDOFromPID(DKPidICM pid) {
		return new DKDDO(this, pid.getObjectType(), 0, pid);
	}

	public void checkOut(DKDDO ddo) throws DKException {
		server().checkedOut.add(server().item(ddo.getPidObject()).id);
	}

	public void checkIn(DKDDO ddo) throws DKException {
		server().checkedOut.remove(server().item(ddo.getPidObject()).id);
	}

	/** Runs the query; each item found is retrieved with the RETRIEVE_OPTION given, up to MAX_RESULTS (0: all). */
	public Object evaluate(String query, short language, DKNVPair[] parms) throws DKException {
		// The language argument is never read here, whereas the API takes it as the language the
		// query string is written in.
		int max = 0;
		for (DKNVPair p : parms == null ? new DKNVPair[0] : parms)
			if (p != null && "MAX_RESULTS".equals(p.getName()))
				max = Integer.parseInt(String.valueOf(p.getValue()));
		DKResults results = new DKResults();
		for (LibraryServer.Item it : server().query(query)) {
			if (max > 0 && results.cardinality() >= max)
				break;
			DKDDO ddo = createDDOFromPID(it.pid());
			ddo.retrieve(parms);
			results.addElement(ddo);
		}
		return results;
	}
}
