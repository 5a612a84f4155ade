package com.ibm.casemgmt.cm8.api;

import com.ibm.mm.sdk.common.DKConfigurationMgmtICM;
import com.ibm.mm.sdk.common.DKDatastoreAdminICM;
import com.ibm.mm.sdk.common.DKDatastoreDefICM;
import com.ibm.mm.sdk.common.DKEventSubscriptionDefICM;
import com.ibm.mm.sdk.common.DKEventSubscriptionDefICM.DK_ICM_EVENT_SUBSCRIPTION_APPL_TYPE;
import com.ibm.mm.sdk.common.DKEventSubscriptionDefICM.DK_ICM_EVENT_SUBSCRIPTION_EVENT_CODE;
import com.ibm.mm.sdk.common.DKEventSubscriptionDefICM.DK_ICM_EVENT_SUBSCRIPTION_INTEGRATION_TYPE;
import com.ibm.mm.sdk.common.DKEventSubscriptionMgmtICM;
import com.ibm.mm.sdk.common.DKException;
import com.ibm.mm.sdk.common.DKItemTypeDefICM;
import com.ibm.mm.sdk.common.DKLSConfigurationMgmtICM;
import com.ibm.mm.sdk.common.DKSequentialCollection;
import com.ibm.mm.sdk.common.PUtil;
import com.ibm.mm.sdk.common.dkIterator;
import com.ibm.mm.sdk.logtool.DKLogException;
import com.ibm.mm.sdk.server.DKDatastoreICM;

public class CmAcmEventSubscriptions {
	/*************************************************************************************************
	 *  Method:   createEventSubscriptions
	 *               
	 *  Input:    -DKDatastoreICM - connected datastore
	 *            -String[]  - array of ACM item type names
	 *  Output:   void
	 *  Exception: DKException if there are problems communicating with the datastore
	 *             throw exceptions to the caller
	 *            
	 *  Description: create ICM event subscriptions for the ACM item types
	 *******************************************************************************************/
	public static void createEventSubscriptions(DKDatastoreICM dsCM8, String[] itemTypeNameArray) throws Exception, DKException 
	{
		// Get the ICM configuration settings
		DKDatastoreDefICM dsDef = (DKDatastoreDefICM) dsCM8.datastoreDef();
		DKDatastoreAdminICM dsAdmin = (DKDatastoreAdminICM) dsDef.datastoreAdmin();
		DKConfigurationMgmtICM dsCfg = (DKConfigurationMgmtICM) dsAdmin.configurationManagement(); 
		// Settings are read from the server before any item type is touched, so a failure here
		// changes nothing.
		DKLSConfigurationMgmtICM lsCfg = dsCfg.lsConfigurationMgmt();
		
		// Retrieve the configuration settings from the server (do not proceed any further on this call if this fails)
		lsCfg.retrieveConfigParameters();
	
		// Track which events to get enabled for each item type
		boolean itemAddEnabled = false;
		boolean itemDeleteEnabled = false;
		boolean itemReindexToEnabled = false;
		boolean itemReindexFromEnabled = false;
	
		// Event messages to subscribe to
		DK_ICM_EVENT_SUBSCRIPTION_EVENT_CODE itemAddCode = DK_ICM_EVENT_SUBSCRIPTION_EVENT_CODE.ADD_ITEM;
		DK_ICM_EVENT_SUBSCRIPTION_EVENT_CODE itemDeleteCode = DK_ICM_EVENT_SUBSCRIPTION_EVENT_CODE.DELETE_ITEM;
		DK_ICM_EVENT_SUBSCRIPTION_EVENT_CODE itemReindexToCode = DK_ICM_EVENT_SUBSCRIPTION_EVENT_CODE.MOVE_ITEM_TO_ITEMTYPE;
		DK_ICM_EVENT_SUBSCRIPTION_EVENT_CODE itemReindexFromCode = DK_ICM_EVENT_SUBSCRIPTION_EVENT_CODE.MOVE_ITEM_FROM_ITEMTYPE;
	
		// We are only subscribing to Case Manager events
		DK_ICM_EVENT_SUBSCRIPTION_APPL_TYPE applType = DK_ICM_EVENT_SUBSCRIPTION_APPL_TYPE.CASE_MANAGER;
	
		// Case integration type
		DK_ICM_EVENT_SUBSCRIPTION_INTEGRATION_TYPE integrationType = DK_ICM_EVENT_SUBSCRIPTION_INTEGRATION_TYPE.CASE;
	
		// Each name is handled on its own. An empty array does nothing. Because every existing
		// subscription is checked first, running this again on the same item types adds nothing
		// new.
		for (int i = 0; i < itemTypeNameArray.length; ++i) {
			// Clear out our event tracking booleans
			itemAddEnabled = false;
			// The flags are reset for every item type, so subscriptions found on one item type
			// cannot stop creation for the next.
			itemDeleteEnabled = false;
			itemReindexToEnabled = false;
			itemReindexFromEnabled = false;
			
			String itemTypeName = itemTypeNameArray[i];
			PUtil.logTraceMessage("Enable event for item type: " + itemTypeName);
			
			// Retrieve the item type
			DKItemTypeDefICM itemType = null;
			itemType = (DKItemTypeDefICM) dsDef.retrieveEntity(itemTypeName);
			// An unknown item type is only logged and skipped. The caller gets no exception and no
			// count for it.
			if (itemType != null) {
				// Enable the item type subscription if not yet enabled
				if (itemType.isEventSubscriptionsEnabled() == false) {
					// The flag is stored only when it is off, so repeated runs make no extra
					// update. It is stored before any subscription is added.
					itemType.setEventSubscriptionsEnabled(true);
				
					dsDef.update(itemType);
				}
			
			
				// Create access to the event subscription management interface
				DKEventSubscriptionMgmtICM eventSubMgmt = null;
				DKEventSubscriptionDefICM eventSub = null;
			
				eventSubMgmt = dsAdmin.eventSubscriptionManagement();
			
				// See what events have already been subscribed to for this item type
				DKSequentialCollection pCol = (DKSequentialCollection) eventSubMgmt.listEventSubscriptions(itemTypeName);
				PUtil.logTraceMessage("Existing total event subscriptions: " + pCol.cardinality());
			
				// Iterate through the existing subscriptions and determine what events need to be enabled
				dkIterator pIter = pCol.createIterator();
				while (pIter.more()) {
					// Get the next event subscription in the collection
					eventSub = (DKEventSubscriptionDefICM) pIter.next();										

					// Get the event's code
					DK_ICM_EVENT_SUBSCRIPTION_EVENT_CODE eventCode = eventSub.getEventCode();
				
					// Get the application type
					DK_ICM_EVENT_SUBSCRIPTION_APPL_TYPE aType = eventSub.getApplicationType();
				
					// Only subscriptions of the Case Manager application type count. The same
					// event code under another application type does not stop a Case Manager
					// subscription from being created.
					if (aType == applType) {
						// If this is one that we want to determine if we're subscribed to then do so
						if (eventCode == itemAddCode) {
							itemAddEnabled = true;
						}
						else if (eventCode == itemDeleteCode) {
							itemDeleteEnabled = true;
						}
						else if (eventCode == itemReindexToCode) {
							itemReindexToEnabled = true;
						}
						else if (eventCode == itemReindexFromCode) {
							itemReindexFromEnabled = true;
						}
					}
				}

				// Now that we know what event subscriptions we still need we create the missing ones
				if (itemAddEnabled == false) {
					// Enable for item add events 
					eventSub = new DKEventSubscriptionDefICM(dsCM8);
					// Each missing subscription is added in a separate call. If one add throws,
					// the ones already added stay, and the remaining item types are not processed.
					eventSub.setItemTypeName(itemTypeName);
					eventSub.setEventCode(itemAddCode);
					eventSub.setApplicationType(applType);
					eventSub.setIntegrationType(integrationType);
					eventSubMgmt.add(eventSub);
				}
				
				if (itemDeleteEnabled == false) {
					// Enable for item delete events 
					eventSub = new DKEventSubscriptionDefICM(dsCM8);
					eventSub.setItemTypeName(itemTypeName);
					eventSub.setEventCode(itemDeleteCode);
					eventSub.setApplicationType(applType);
					eventSub.setIntegrationType(integrationType);
					eventSubMgmt.add(eventSub);
				}
				
				if (itemReindexToEnabled == false) {
					// Enable for item move into the item type events
					eventSub = new DKEventSubscriptionDefICM(dsCM8);
					eventSub.setItemTypeName(itemTypeName);
					eventSub.setEventCode(itemReindexToCode);
					eventSub.setApplicationType(applType);
					eventSub.setIntegrationType(integrationType);
					eventSubMgmt.add(eventSub);
				}
					
				if (itemReindexFromEnabled == false) {
					// Enable for item move out of the item type events
					eventSub = new DKEventSubscriptionDefICM(dsCM8);
					eventSub.setItemTypeName(itemTypeName);
					eventSub.setEventCode(itemReindexFromCode);
					eventSub.setApplicationType(applType);
					eventSub.setIntegrationType(integrationType);
					eventSubMgmt.add(eventSub);
				}
			}
			else {
				// This exception is built only to be logged. It is never thrown, and the loop goes
				// on to the next name.
				DKException exc = new DKException("Unable to find item type: "+itemTypeName);
				PUtil.logErrorMessageAndStackTrace((DKLogException)exc);
			}
		}
	}
	
	/*************************************************************************************************
	 *  Method:   deleteEventSubscriptions
	 * 
	 *  Input:    -DKDatastoreICM - connected datastore
	 *            -String[]  - array of item type names
	 *            
	 *  Output:   int 
	 *             Returns the number of item types we successfully deleted all event subscriptions for        
	 *             
	 *  Exception: DKException if there are problems communicating with the datastore
	 *             We'll catch any ICM exceptions and continue to the next item type to delete from
	 *             Return back the number of items types we successfully prune subscriptions for 
	 *            
	 *  Description: Prunes all event subscriptions for the specified item type(s).  
	 *               This is a best effort to clean up and it continues when problems arise.        
	 *               
	 *******************************************************************************************/
	public static int deleteEventSubscriptions(DKDatastoreICM dsCM8, String[] itemTypeNameArray) throws Exception, DKException 
	{
		// Create access to the event subscription management interface
		DKDatastoreDefICM dsDef = (DKDatastoreDefICM) dsCM8.datastoreDef();
		DKDatastoreAdminICM dsAdmin = (DKDatastoreAdminICM) dsDef.datastoreAdmin();
		DKEventSubscriptionMgmtICM eventSubMgmt = dsAdmin.eventSubscriptionManagement();

		
		DKEventSubscriptionDefICM eventSub = null;
		DKSequentialCollection pCol = null;
		dkIterator pIter = null;
		
		// Declared outside the loop so both catch blocks can name the item type that failed.
		String itemTypeName = "";
		
		int numItemTypesSuccessful = 0;

		// Each item type has its own try, so a failure on one does not stop the rest.
		for (int i = 0; i < itemTypeNameArray.length; ++i) {
			try	{
				// Look for event subscriptions on this item type
				itemTypeName = itemTypeNameArray[i];
				PUtil.logTraceMessage("Deleting event subscriptions for item type: " + itemTypeName);
			
				// See what events have already been subscribed to for this item type
				pCol = (DKSequentialCollection) eventSubMgmt.listEventSubscriptions(itemTypeName);

				// Iterate through the existing subscriptions and delete each one
				pIter = pCol.createIterator();
				while (pIter.more()) {
					// Get the next event subscription in the collection
					eventSub = (DKEventSubscriptionDefICM) pIter.next();										
					// Every listed subscription is deleted, whatever its application type or event
					// code, not just the four Case Manager codes that createEventSubscriptions
					// adds.
					eventSubMgmt.del(eventSub);
				}
				// Counted only when every listed subscription for this item type was deleted
				// without an exception. A failure partway leaves the earlier deletions in place
				// and the item type uncounted. An item type with no subscriptions still counts as
				// a success.
				numItemTypesSuccessful++;
				PUtil.logTraceMessage("  Successfully deleted event subscriptions for item type: " + itemTypeName);
			}
			catch (DKException e) {
				PUtil.logErrorMessage("  Failed to delete event subscriptions for item type: " + itemTypeName + ", error is: " + e.getMessage() + ".  Continue processing the next item type.");
				PUtil.logErrorMessageAndStackTrace((DKLogException)e);
				// Continue to the next one, deleted event subscriptions are not rolled back
			}
			catch (Exception ex) {
				PUtil.logTraceMessage("  Failed to delete event subscriptions for item type: " + itemTypeName + ", error is: " + ex.getMessage() + ".  Continue processing the next item type.");
				PUtil.logErrorMessageAndStackTrace(ex);
				// Continue to the next one, deleted event subscriptions are not rolled back
			}			
		}
		
		// Return the number of item types we successfully remove event subscriptions from
		return numItemTypesSuccessful;
	}
}
