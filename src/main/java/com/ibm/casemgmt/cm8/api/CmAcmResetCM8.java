package com.ibm.casemgmt.cm8.api;

import com.ibm.mm.sdk.common.DKDDO;
import com.ibm.mm.sdk.common.DKException;
import com.ibm.mm.sdk.common.DKFolder;
import com.ibm.mm.sdk.common.DKNVPair;
import com.ibm.mm.sdk.common.DKPid;
import com.ibm.mm.sdk.common.DKPidICM;
import com.ibm.mm.sdk.common.DKResults;
import com.ibm.mm.sdk.common.DKRetrieveOptionsICM;
import com.ibm.mm.sdk.common.PUtil;
import com.ibm.mm.sdk.common.dkCollection;
import com.ibm.mm.sdk.common.dkIterator;
import com.ibm.mm.sdk.server.DKDatastoreExtICM;
import com.ibm.mm.sdk.server.DKDatastoreICM;

/**
 * Removes proxy folders and the documents they hold, limited to the item types the caller lists.
 */
public final class CmAcmResetCM8 {
	private static final String proxyFolderItemType = "ICMPROXYFDRS";
	
	/**
		 * Delete all proxy folders and their contents.
		 * 
		 * @Param DKDatastoreICM dsICM - the connected datastore
		 * @Param String[] itemTypes - item type list that is valid for the solution
		 * @throws Exception, DKException
		 *****************************************************************************************************/
	public static int deleteAllProxyCaseFolders(DKDatastoreICM dsICM, String[] itemTypes) throws DKException, Exception {
		PUtil.logTraceMessage("Deleting All Items of Type '"+proxyFolderItemType+"'...");
		// Iterate through all proxy folders and delete their contents.
		int count = 0;
		int docsCount = 0;
		
		// Use a query.
		String queryString = "/"+proxyFolderItemType;

		//Use these retrieve options when retrieving objects. 
		DKRetrieveOptionsICM dkRetrieveOptions = DKRetrieveOptionsICM.createInstance(dsICM);
		dkRetrieveOptions.baseAttributes(true);
		dkRetrieveOptions.linksOutbound(true);
		dkRetrieveOptions.linksTypeFilter("DKFolder");
		
		DKNVPair parms[] = new DKNVPair[2];
		parms[0] = new DKNVPair("RETRIEVE_OPTION", dkRetrieveOptions);
		parms[1] = new DKNVPair("End", null);

		// The query selects every item of the proxy folder item type. A null result means nothing
		// is deleted and 0 is returned.
		DKResults results = (DKResults) dsICM.evaluate(queryString, (short) 7, parms);

		if(results != null) {
			for (dkIterator iter = (dkIterator) results.createIterator(); iter.more();) {
				DKDDO item = (DKDDO) iter.next();

				if (item != null) {
					DKPid pid = (DKPid)item.getPidObject();
					// A folder's contents are deleted before the folder itself. The return value
					// counts folders only; the document total is only logged.
					docsCount += deleteFolderContents(dsICM, pid.toString(), itemTypes);
					// delete the folder
					item.del();
					count++;
				}
			}
		}
		PUtil.logTraceMessage("Deleted '"+count+"' Items of Type '"+proxyFolderItemType+"'.");
		PUtil.logTraceMessage("Deleted '"+docsCount+"' documents.");
		return count;
	}

	/**
	 * Delete the contents of proxy folder if they are valid types for this solution
	 * 
	 * @param DKDatastoreICM dsICM - the connected datastore
	 * @param folderPid Pid of folder whose contents are deleted
	 * @param String[] itemTypes - item type list that is valid for the solution
	 * @throws Exception
	 *****************************************************************************************************/
	public static int deleteFolderContents(DKDatastoreICM dsICM, String folderPid, String[] itemTypes) throws Exception {
		int count = 0;

		// Get folder ID
		DKPid fPid = new DKPid(folderPid);
		// This id is what identifies this folder among the document's folder sources.
		String folderId = fPid.getIdString();

		// access folder DDO
		DKDDO ddoFolder = dsICM.createDDOFromPID(folderPid);
		((DKPidICM) ddoFolder.getPidObject()).getItemId();

		DKRetrieveOptionsICM dkRetrieveOptions = DKRetrieveOptionsICM.createInstance(dsICM);
		dkRetrieveOptions.baseAttributes(true);
		dkRetrieveOptions.linksOutbound(true);
		dkRetrieveOptions.linksTypeFilter("DKFolder");

		// Find documents stored inside the folder
		ddoFolder.retrieve(dkRetrieveOptions.dkNVPair());

		DKFolder dkFolder = (DKFolder) ddoFolder.getData(ddoFolder.dataId("ATTR", "DKFolder"));
		PUtil.logTraceMessage("Purging folder ("+ddoFolder.getPidObject().pidString()+") contents:");
		for (dkIterator iter = dkFolder.createIterator(); iter.more();) {
			DKDDO ddo = (DKDDO) iter.next();
			DKPid pid = (DKPid)ddo.getPidObject();
			String docItemId = pid.getIdString();
			String itemType = pid.getObjectType();
			
			// Documents of item types not in the list stay where they are, but the folder is still
			// deleted after this method returns.
			if (isItemTypeValid(itemType, itemTypes) == false) {
				String mssg = "Item Type = " + itemType + ", ID = " + docItemId + ", can't delete, doc Item Type isn't in the solution.";
				PUtil.logTraceMessage(mssg);
				continue;
			}
			// The document is taken out of every other folder that holds it before it is deleted.
			try {
				// Remove the document from any other folders it is filed in
				// before deleting it.
				removeDocFromExternalFolders(dsICM, ddo, folderId);
				
				// now delete the document Object
				try {
					ddo.del();
				}
				catch (Exception ex) {
					String err = ex.getMessage();
					// Only a failure whose message contains DGL3624A gets a check-in and one more
					// delete. Any other failure, or a second failure, goes up to the caller.
					if (err != null && err.contains("DGL3624A")) // already checked out? Let's check it in before attempting your deletion.
					{
						dsICM.checkIn(ddo);
						ddo.del();
					}
					else
						throw ex;
				}
				
				count++;
			}
			catch (Exception e)
			{
				String mssg = "Doc ID = " + docItemId + ", error during deletion.";
				PUtil.logErrorMessageAndStackTrace(e);
				// The first document failure is rethrown. The rest of this folder, the folder
				// itself and any later folders are left as they are.
				throw e;
			}
		}
		return count;
	}

	private static boolean isItemTypeValid(String pidObjectType, String[] itemTypes) {
		boolean valid = false;
		// The match ignores case and stops at the first hit. A type name such as "abc" matches
		// "ABC".
		for (int i = 0; (i < itemTypes.length) && (valid == false); ++i) {
			if (pidObjectType.compareToIgnoreCase(itemTypes[i]) == 0) {
				valid = true;
			}
		}
		return valid;
	}

	// remove document from folders (other than the one specified by
	// folderId)
	public static void removeDocFromExternalFolders(DKDatastoreICM dsICM, DKDDO docDdo, String folderId) throws Exception {

		try {
			// Get document folder sources (folders that contain the document)
			DKDatastoreExtICM dsICMExt = (DKDatastoreExtICM) dsICM.getExtension("DATASTORE_EXTENSION");

			DKRetrieveOptionsICM dkRetrieveOpts = DKRetrieveOptionsICM.createInstance(dsICM);
			dkRetrieveOpts.linksInbound(true);
			dkRetrieveOpts.linksInboundFolderSources(true);
			dkRetrieveOpts.linksTypeFilter("DKFolder");

			docDdo.retrieve(dkRetrieveOpts.dkNVPair());

			dkCollection collFoundSourceFoldersStale = null;
			dkCollection collFoundSourceFolders = null;
			String id;
			// A non-positive id is treated as "no folder sources", and nothing is removed.
			short propId = docDdo.propertyId("folder sources");
			if (propId > 0) {
				collFoundSourceFolders = (dkCollection) docDdo.getProperty(propId);
				if (collFoundSourceFolders != null) {
					PUtil.logTraceMessage(("Found '" + collFoundSourceFolders.cardinality() + "' folders that contain this " + "document."));
					dkIterator iter = collFoundSourceFolders.createIterator();
					while (iter.more()) {
						DKDDO folder = (DKDDO) iter.next();
						// if the document resides in folders other than this
						// cleanup folder then remove it from those folders.
						id = folder.getPidObject().getIdString();
						// The ids are compared ignoring case. The cleanup folder is skipped here,
						// so the document stays filed in it until it is deleted.
						if (id.compareToIgnoreCase(folderId) != 0) {
							//remove document from the folder indicated by id
							dsICMExt.removeFromFolder(folder, docDdo);
						}
					}
				}
			}
		}
		catch (Exception e) {
			PUtil.logErrorMessageAndStackTrace(e);
			throw e;
		}
	}

	/**
	 * Returns true at the first folder source whose id differs from folderId. It returns false
	 * when the document has no folder sources.
	 */
	public static boolean isDocumentExternallyFiled(DKDatastoreICM dsICM, DKDDO docDdo, String folderId) throws Exception {
		boolean isExternal = false;
		try {
			// Get document folder sources (folders that contain the document)
			DKRetrieveOptionsICM dkRetrieveOpts = DKRetrieveOptionsICM.createInstance(dsICM);
			dkRetrieveOpts.linksInbound(true);
			dkRetrieveOpts.linksInboundFolderSources(true);
			dkRetrieveOpts.linksTypeFilter("DKFolder");

			docDdo.retrieve(dkRetrieveOpts.dkNVPair());

			dkCollection collFoundSourceFoldersStale = null;
			dkCollection collFoundSourceFolders = null;
			String id;
			short propId = docDdo.propertyId("folder sources");
			if (propId > 0) {
				collFoundSourceFolders = (dkCollection) docDdo.getProperty(propId);
				if (collFoundSourceFolders != null) {
					PUtil.logTraceMessage(("Found '" + collFoundSourceFolders.cardinality() + "' source folders that contain this " + "document."));
					dkIterator iter = collFoundSourceFolders.createIterator();
					while (iter.more() && isExternal == false) {
						DKDDO folder = (DKDDO) iter.next();
						// the document is externally filed if it resides in
						// a folder other than the given one.
						id = folder.getPidObject().getIdString();
						if (id.compareToIgnoreCase(folderId) != 0) {
							isExternal = true;
						}
					}
				}
			}
		}
		catch (Exception e) {
			PUtil.logErrorMessageAndStackTrace(e);
			throw e;
		}
		return isExternal;
	}
}
