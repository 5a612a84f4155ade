/*
 * Creates one folder directly under the object store's root folder and saves it at once. Other
 * definitions queue their objects in the UpdatingBatch, but this one ignores both the batch and
 * the cache, commits the folder immediately and returns the saved instance.
 */
package com.ibm.cf.filenet.p8.definition;

import com.filenet.api.constants.RefreshMode;
import com.filenet.api.core.Factory;
import com.filenet.api.core.Folder;
import com.filenet.api.core.IndependentlyPersistableObject;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.core.UpdatingBatch;

import java.util.Map;

/**
 * CFFolderStructure<br>
 * Defines the root CF folder in FileNet
 *
 */
public class CFFolderStructure implements ObjectDefinition {
	public static String copyrights = "Licensed Materials -- Property of Examplesoft\n(c) Copyright Examplesoft Corp. 2014\nUS Government Users Restricted Rights -Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp.";
	public final static String NAME = "CFFolder.CFFolderStructure";

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public IndependentlyPersistableObject create(ObjectStore os, UpdatingBatch updatingBatch, Map<String, IndependentlyPersistableObject> cache) {
		String [] rootFolderProp = {"RootFolder"};
		
		// Fetching the RootFolder property lets get_RootFolder below read it from this object
		// store instance.
		os.refresh(rootFolderProp);
		// "Folder" is the base folder class name passed to the factory.
		Folder folder = Factory.Folder.createInstance(os, "Folder");
		folder.set_FolderName("IBM Counter Fraud Content Packs");
		folder.set_Parent(os.get_RootFolder());
		// REFRESH reloads the folder's properties after the save, so the returned object reflects
		// its stored state.
		folder.save(RefreshMode.REFRESH);
		
		return folder;
	}
}
