// Stands in for the content engine API: the filing of a document in a folder under a containment name.
package com.filenet.api.core;

public class ReferentialContainmentRelationship extends IndependentlyPersistableObject {
	ReferentialContainmentRelationship(ObjectStore os, Folder tail, Document head, String name) {
		super(os, "ReferentialContainmentRelationship");
		getProperties().putObjectValue("Tail", tail);
		getProperties().putObjectValue("Head", head);
		getProperties().putValue("ContainmentName", name);
	}

	Folder tail() {
		return (Folder) getProperties().getObjectValue("Tail");
	}

	Document head() {
		return (Document) getProperties().getObjectValue("Head");
	}

	@Override
	protected void onCreate() {
		os.get(head().get_Id());
		os.get(tail().get_Id());
		String name = getProperties().getStringValue("ContainmentName");
		String unique = name;
		// A taken name always gets a numbered suffix here; the content engine does this only for
		// AUTO_UNIQUE and otherwise rejects it.
		for (int i = 1; taken(unique); i++) {
			unique = name + " (" + i + ")";
		}
		getProperties().putValue("ContainmentName", unique);
	}

	private boolean taken(String name) {
		for (ReferentialContainmentRelationship r : os.list(ReferentialContainmentRelationship.class)) {
			if (r.tail().equals(tail()) && name.equals(r.getProperties().getStringValue("ContainmentName"))) {
				return true;
			}
		}
		return false;
	}
}
