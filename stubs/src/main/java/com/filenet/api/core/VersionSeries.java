// Stands in for the content engine API: the versions of one document; deleting it deletes them all.
package com.filenet.api.core;

public class VersionSeries extends IndependentlyPersistableObject {
	VersionSeries(ObjectStore os) {
		super(os, "VersionSeries");
	}

	@Override
	protected void onDelete() {
		for (Document d : os.list(Document.class)) {
			if (equals(d.get_VersionSeries())) {
				d.delete();
				d.apply();
			}
		}
	}
}
