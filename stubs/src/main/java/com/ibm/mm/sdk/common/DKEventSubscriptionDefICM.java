/*
 * Keeps a subscription's settings in package fields that DKEventSubscriptionMgmtICM reads when
 * listing or adding; the setters store values without checks, and the event code starts as
 * UNDEFINED.
 */
package com.ibm.mm.sdk.common;

import com.ibm.mm.sdk.server.DKDatastoreICM;

/** Stands in for the content-manager (CM8) API: an event subscription of an item type. */
public class DKEventSubscriptionDefICM {
	public enum DK_ICM_EVENT_SUBSCRIPTION_EVENT_CODE {
		UNDEFINED, ADD_ITEM, DELETE_ITEM, ADD_ITEM_TO_FOLDER, REMOVE_ITEM_FROM_FOLDER, MOVE_ITEM_TO_ITEMTYPE, MOVE_ITEM_FROM_ITEMTYPE
	}

	public enum DK_ICM_EVENT_SUBSCRIPTION_INTEGRATION_TYPE {
		CASE
	}

	public enum DK_ICM_EVENT_SUBSCRIPTION_APPL_TYPE {
		CASE_MANAGER
	}

	String itemTypeName;
	DK_ICM_EVENT_SUBSCRIPTION_EVENT_CODE eventCode = DK_ICM_EVENT_SUBSCRIPTION_EVENT_CODE.UNDEFINED;
	DK_ICM_EVENT_SUBSCRIPTION_INTEGRATION_TYPE integrationType;
	DK_ICM_EVENT_SUBSCRIPTION_APPL_TYPE applicationType;
	DKSequentialCollection attributes = new DKSequentialCollection();

	public DKEventSubscriptionDefICM(DKDatastoreICM ds) {
	}

	public DK_ICM_EVENT_SUBSCRIPTION_EVENT_CODE getEventCode() {
		return eventCode;
	}

	public DK_ICM_EVENT_SUBSCRIPTION_APPL_TYPE getApplicationType() {
		return applicationType;
	}

	public void setItemTypeName(String itemTypeName) {
		this.itemTypeName = itemTypeName;
	}

	public void setEventCode(DK_ICM_EVENT_SUBSCRIPTION_EVENT_CODE eventCode) {
		this.eventCode = eventCode;
	}

	public void setIntegrationType(DK_ICM_EVENT_SUBSCRIPTION_INTEGRATION_TYPE integrationType) {
		this.integrationType = integrationType;
	}

	public void setApplicationType(DK_ICM_EVENT_SUBSCRIPTION_APPL_TYPE applicationType) {
		this.applicationType = applicationType;
	}

	public void setEventSubscriptionAttributes(DKSequentialCollection attributes) {
		this.attributes = attributes;
	}
}
