// Stands in for the content engine API: a folder, found by path from the root folder; documents are filed in it through
// containment relationships.
package com.filenet.api.core;

import com.filenet.api.collection.DocumentSet;
import com.filenet.api.collection.FolderSet;
import com.filenet.api.constants.AutoUniqueName;
import com.filenet.api.constants.DefineSecurityParentage;
import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.exception.ExceptionCode;

public class Folder extends IndependentlyPersistableObject {
	Folder(ObjectStore os, String className) {
		super(os, className);
	}

	public void set_FolderName(String name) {
		getProperties().putValue("FolderName", name);
	}

	public void set_Parent(Folder parent) {
		getProperties().putObjectValue("Parent", parent);
	}

	String name() {
		return getProperties().getStringValue("FolderName");
	}

	Folder parent() {
		return (Folder) getProperties().getObjectValue("Parent");
	}

	public FolderSet get_SubFolders() {
		FolderSet set = new FolderSet();
		for (Folder f : os.list(Folder.class)) {
			if (equals(f.parent())) {
				set.add(f);
			}
		}
		return set;
	}

	public DocumentSet get_ContainedDocuments() {
		DocumentSet set = new DocumentSet();
		for (ReferentialContainmentRelationship r : os.list(ReferentialContainmentRelationship.class)) {
			if (equals(r.tail())) {
				set.add(r.head());
			}
		}
		return set;
	}

	/** Files the document here under the name, made unique in the folder when it is saved. */
	public IndependentlyPersistableObject file(Document doc, AutoUniqueName autoUniqueName, String name,
			DefineSecurityParentage parentage) {
		// The AutoUniqueName and parentage arguments are ignored: the name is always made unique,
		// while NOT_AUTO_UNIQUE in the real API fails on a clash.
		return new ReferentialContainmentRelationship(os, this, doc, name);
	}

	@Override
	protected void onCreate() {
		if (this == os.get_RootFolder()) {
			return;
		}
		if (name() == null || parent() == null) {
			throw new EngineRuntimeException(ExceptionCode.E_BAD_VALUE, "a folder needs a name and a parent");
		}
		for (Folder f : ((Folder) os.get(parent().get_Id())).get_SubFolders()) {
			if (name().equals(f.name())) {
				throw new EngineRuntimeException(ExceptionCode.E_NOT_UNIQUE, "folder " + name() + " exists");
			}
		}
	}

	@Override
	protected void onDelete() {
		for (ReferentialContainmentRelationship r : os.list(ReferentialContainmentRelationship.class)) {
			if (equals(r.tail())) {
				os.remove(r);
			}
		}
	}
}
