// Stands in for the content engine API: a document: properties, content elements and its version series. A new document is
// saved as a reservation (version 0.1); checkin makes the saved document the next major version.
package com.filenet.api.core;

import com.filenet.api.collection.ContentElementList;
import com.filenet.api.constants.AutoClassify;
import com.filenet.api.constants.CheckinType;

public class Document extends IndependentlyPersistableObject {
	private ContentElementList contentElements;
	private boolean checkinPending;

	Document(ObjectStore os, String className) {
		super(os, className);
	}

	public void set_ContentElements(ContentElementList elements) {
		contentElements = elements;
	}

	public ContentElementList get_ContentElements() {
		return contentElements;
	}

	/**
	 * The checkin type is ignored here: every checkin makes the next major version, while a
	 * MINOR_VERSION checkin in the real API makes a minor one.
	 */
	public void checkin(AutoClassify autoClassify, CheckinType type) {
		checkinPending = true;
	}

	public VersionSeries get_VersionSeries() {
		return (VersionSeries) getProperties().getObjectValue("VersionSeries");
	}

	@Override
	protected void onCreate() {
		VersionSeries vs = new VersionSeries(os);
		vs.apply();
		getProperties().putObjectValue("VersionSeries", vs);
		getProperties().putObjectValue("MajorVersionNumber", 0);
		getProperties().putObjectValue("MinorVersionNumber", 1);
	}

	@Override
	protected void onSave() {
		if (contentElements != null) {
			for (ContentElement ce : contentElements) {
				ce.capture();
			}
		}
		if (checkinPending) {
			getProperties().putObjectValue("MajorVersionNumber", getProperties().getInteger32Value("MajorVersionNumber") + 1);
			getProperties().putObjectValue("MinorVersionNumber", 0);
			checkinPending = false;
		}
	}

	@Override
	protected void onDelete() {
		for (ReferentialContainmentRelationship r : os.list(ReferentialContainmentRelationship.class)) {
			if (equals(r.head())) {
				os.remove(r);
			}
		}
	}
}
