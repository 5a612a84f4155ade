/*
 * Prepares a Content Manager library server to hold proxy case folders. The constructor walks from
 * the datastore to its library-server configuration and caches each handle in fields. bootstrapCM8
 * then turns on event subscriptions and case manager support, creates or repairs the proxy item
 * type, and registers folder add and remove event subscriptions. _createProxyItemType sets
 * _bItemTypeCreated on both of its branches, and _addEventSubscriptions reads that flag, so the
 * item type step must run before the subscription step. Errors are logged through PUtil and then
 * rethrown.
 */
package com.ibm.casemgmt.cm8.api;

import com.ibm.mm.sdk.common.DKAttrDefICM;
import com.ibm.mm.sdk.common.DKConfigurationMgmtICM;
import com.ibm.mm.sdk.common.DKDatastoreAdminICM;
import com.ibm.mm.sdk.common.DKDatastoreDefICM;
import com.ibm.mm.sdk.common.DKEventSubscriptionAttrDefICM;
import com.ibm.mm.sdk.common.DKEventSubscriptionDefICM;
import com.ibm.mm.sdk.common.DKEventSubscriptionMgmtICM;
import com.ibm.mm.sdk.common.DKException;
import com.ibm.mm.sdk.common.DKItemTypeDefICM;
import com.ibm.mm.sdk.common.DKLSCfgDefICM;
import com.ibm.mm.sdk.common.DKLSConfigurationMgmtICM;
import com.ibm.mm.sdk.common.DKRMConfigurationMgmtICM;
import com.ibm.mm.sdk.common.DKResourceMgrDefICM;
import com.ibm.mm.sdk.common.DKSMSCollectionDefICM;
import com.ibm.mm.sdk.common.DKSequentialCollection;
import com.ibm.mm.sdk.common.PUtil;
import com.ibm.mm.sdk.common.dkIterator;
import com.ibm.mm.sdk.server.DKDatastoreICM;

/****************************************************************
* Will constitute the bootstrap process of CM.
* Ensures the appropriate Item Type with all the required attributes
* is available for processing by this connector.
* Attributes such as object store, solution name and case type will be 
* available in the Item Type.
* ****************************************************************/

public class CmAcmBootstrapCM8
{

	/**
	 * One item type name is used for three things: looking up the item type, creating it, and
	 * listing and adding its event subscriptions.
	 */
	private String _itemTypeName = "ICMPROXYFDRS";
	private DKDatastoreICM _dsCM8 =  null;      
	private DKDatastoreDefICM _dsDef = null; 
	private DKDatastoreAdminICM _dsAdmin = null;
	private DKConfigurationMgmtICM _dsCfg = null;
	private DKLSConfigurationMgmtICM _lsCfg = null;
	private DKLSCfgDefICM _lsCfgDef = null;
	/**
	 * Set only when _createProxyItemType finishes without throwing. While it stays false,
	 * _addEventSubscriptions does nothing.
	 */
	private boolean _bItemTypeCreated = false;

	/**
	 * Each handle is fetched from the one before it: datastore, then definition, admin,
	 * configuration management, library-server configuration and its parameters. If any step
	 * fails, the cause is logged and replaced by a DKException with a fixed message, so callers
	 * see a DKException whatever the original exception type was.
	 */
	public CmAcmBootstrapCM8(DKDatastoreICM dsCM8) throws DKException
	{

		try
		{
			_dsCM8 = dsCM8;
			_dsDef =  (DKDatastoreDefICM)_dsCM8.datastoreDef();
			_dsAdmin = (DKDatastoreAdminICM) _dsDef.datastoreAdmin();
			_dsCfg = (DKConfigurationMgmtICM) _dsAdmin.configurationManagement();
			_lsCfg = _dsCfg.lsConfigurationMgmt();
			// These parameters are read once, here. bootstrapCM8 changes this same object and
			// writes it back, so a change made on the server after construction is not seen.
			_lsCfgDef = _lsCfg.retrieveConfigParameters();
		}
		catch (Exception e)
		{
			PUtil.logErrorMessageAndStackTrace(e);
			String mssg = "ERROR: CmAcmBootstrapCM8(), constructor failure";
			throw new DKException(mssg);
		}

	}
	public void bootstrapCM8(String bootStrapInfo) throws Exception 
	{
		try
		{
			// The configuration is written back only when at least one flag actually changed. If
			// both flags were already enabled, defineConfigParameters is never called.
			boolean updateLSConf = false;
	
			if (!_lsCfgDef.isEventSubscriptionsEnabled()) 
			{
				_lsCfgDef.setEventSubscriptionsEnabled(true);
				updateLSConf = true;
			}
			if (!_lsCfgDef.isCaseManagerEnabled()) 
			{
				_lsCfgDef.setCaseManagerEnabled(true);
				updateLSConf = true;
			}
			if (updateLSConf)
			{
				_lsCfg.defineConfigParameters(_lsCfgDef);
			}
			// The library-server settings are written before the item type exists. The
			// subscriptions are added afterwards because they refer to the item type by name and
			// depend on the flag set here.
			_createProxyItemType(bootStrapInfo);
			_addEventSubscriptions();
		}
		catch (Exception e)
		{
			// The exception is logged through PUtil, printed to standard error, and then rethrown
			// unchanged, so callers still receive the original exception.
			PUtil.logErrorMessageAndStackTrace(e);
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * If the item type is missing, each of the twelve attributes is reused by name or created, a
	 * resource manager must exist, and the item type is defined with all twelve attributes. If the
	 * item type already exists, only the case ID attribute is checked: it is added if absent and
	 * made representative if needed.
	 */
	private void _createProxyItemType(String bootStrapInfo) throws DKException, Exception
	{

		DKAttrDefICM objStoreAttr = null;
		String objStoreAttrName = "ICM_CM_OBJStore";
		String objStoreAttrDesc = "Name ACM Object Store";

		DKAttrDefICM solutionAttr = null;
		String solutionAttrName = "ICM_CM_Solution";
		String solutionAttrDesc = "Name of solution";

		DKAttrDefICM caseTypeAttr = null;
		String caseTypeAttrName = "ICM_CM_CaseType";
		String caseTypeAttrDesc = "Name of case type";

		DKAttrDefICM caseYYAttr = null;
		String caseYYAttrName = "ICM_CM_CaseYY"; 
		String caseYYAttrDesc = "Year case created";

		DKAttrDefICM caseMMAttr = null;
		String caseMMAttrName = "ICM_CM_CaseMM"; 
		String caseMMAttrDesc = "1-12 Month case created";

		DKAttrDefICM caseDDAttr = null;
		String caseDDAttrName = "ICM_CM_CaseDD"; 
		String caseDDAttrDesc = "1-31 Date case created";

		DKAttrDefICM caseHHAttr = null;
		String  caseHHAttrName = "ICM_CM_CaseHH";
		String caseHHAttrDesc = "A 4 byte hash number";

		DKAttrDefICM caseTSAttr = null;
		String caseTSAttrName = "ICM_CM_CaseTS";
		String caseTSAttrDesc = "Timestamp of case instance";

		DKAttrDefICM caseFdrAttr = null;
		String caseFdrAttrName = "ICM_CM_CaseFdr"; 
		String caseFdrAttrDesc = "Case Folder Name";

		DKAttrDefICM caseIDAttr = null;
		String  caseIDAttrName = "ICM_CM_CaseID";
		String caseIDAttrDesc = "Case ID";

		DKAttrDefICM caseGUIDAttr = null;
		String  caseGUIDAttrName = "ICM_CM_CaseGUID";
		String caseGUIDAttrDesc = "Case Folder Global ID";

		DKAttrDefICM initDocIDAttr = null;
		String  initDocIDAttrName = "ICM_CM_InitDocID";
		String initDocIDAttrDesc = "Initiating docID (PidString)";

		DKItemTypeDefICM itemType = null;

		// A null result is treated as "item type does not exist yet".
		itemType = (DKItemTypeDefICM)_dsDef.retrieveEntity(_itemTypeName);
		if (itemType == null)
		{
			//* define all neccessary attributes, retrieve them by name if attribute already exists
			objStoreAttr = (DKAttrDefICM) _dsDef.retrieveAttr(objStoreAttrName);
			// An attribute that already exists is reused as it is, so the type, size and flags set
			// below apply only to attributes created here.
			if (objStoreAttr == null)
			{
				objStoreAttr = (DKAttrDefICM)_dsDef.createAttr();
				objStoreAttr.setName(objStoreAttrName);
				objStoreAttr.setDescription(objStoreAttrDesc);
				// The solution, case type and case folder attributes are created with the same
				// settings: type 1, string type 16 and size 128.
				objStoreAttr.setType((short) 1);
				objStoreAttr.setStringType(16);
				objStoreAttr.setSize(128);
				objStoreAttr.add();
			}

			solutionAttr = (DKAttrDefICM) _dsDef.retrieveAttr(solutionAttrName);
			if (solutionAttr == null)
			{
				solutionAttr = (DKAttrDefICM)_dsDef.createAttr();
				solutionAttr.setName(solutionAttrName);
				solutionAttr.setDescription(solutionAttrDesc);
				solutionAttr.setType((short) 1);
				solutionAttr.setStringType(16);
				solutionAttr.setSize(128);
				solutionAttr.add();
			}

			caseTypeAttr = (DKAttrDefICM) _dsDef.retrieveAttr(caseTypeAttrName);
			if (caseTypeAttr == null)
			{
				caseTypeAttr = (DKAttrDefICM)_dsDef.createAttr();
				caseTypeAttr.setName(caseTypeAttrName);
				caseTypeAttr.setDescription(caseTypeAttrDesc);
				caseTypeAttr.setType((short) 1);
				caseTypeAttr.setStringType(16);
				caseTypeAttr.setSize(128);
				caseTypeAttr.add();
			}

			caseYYAttr = (DKAttrDefICM) _dsDef.retrieveAttr(caseYYAttrName);
			if (caseYYAttr == null) 
			{
				caseYYAttr = (DKAttrDefICM)_dsDef.createAttr();
				caseYYAttr.setName(caseYYAttrName);
				caseYYAttr.setDescription(caseYYAttrDesc);
				// The year, month, day and hash attributes use type 2 with sizes 4, 2, 2 and 4.
				caseYYAttr.setType((short) 2);
				caseYYAttr.setStringType(16);
				caseYYAttr.setSize(4);
				caseYYAttr.add();
			}

			caseMMAttr = (DKAttrDefICM) _dsDef.retrieveAttr(caseMMAttrName);
			if (caseMMAttr == null) 
			{
				caseMMAttr = (DKAttrDefICM)_dsDef.createAttr();
				caseMMAttr.setName(caseMMAttrName);
				caseMMAttr.setDescription(caseMMAttrDesc);
				caseMMAttr.setType((short) 2);
				caseMMAttr.setStringType(16);
				caseMMAttr.setSize(2);
				caseMMAttr.add();
			}

			caseDDAttr = (DKAttrDefICM) _dsDef.retrieveAttr(caseDDAttrName);
			if (caseDDAttr == null) 
			{
				caseDDAttr = (DKAttrDefICM)_dsDef.createAttr();
				caseDDAttr.setName(caseDDAttrName);
				caseDDAttr.setDescription(caseDDAttrDesc);
				caseDDAttr.setType((short) 2);
				caseDDAttr.setStringType(16);
				caseDDAttr.setSize(2);
				caseDDAttr.add();
			}

			caseHHAttr = (DKAttrDefICM) _dsDef.retrieveAttr(caseHHAttrName);
			if (caseHHAttr == null) 
			{
				caseHHAttr = (DKAttrDefICM)_dsDef.createAttr();
				caseHHAttr.setName(caseHHAttrName);
				caseHHAttr.setDescription(caseHHAttrDesc);
				caseHHAttr.setType((short) 2);
				caseHHAttr.setStringType(16);
				caseHHAttr.setSize(4);
				caseHHAttr.add();
			}

			caseTSAttr = (DKAttrDefICM) _dsDef.retrieveAttr(caseTSAttrName);
			if (caseTSAttr == null) 
			{
				caseTSAttr = (DKAttrDefICM)_dsDef.createAttr();
				caseTSAttr.setName(caseTSAttrName);
				caseTSAttr.setDescription(caseTSAttrDesc);
				// The timestamp attribute sets only its type; no string type or size is given.
				caseTSAttr.setType((short) 9);
				caseTSAttr.add();
			}

			caseFdrAttr = (DKAttrDefICM) _dsDef.retrieveAttr(caseFdrAttrName);
			if (caseFdrAttr == null) 
			{
				caseFdrAttr = (DKAttrDefICM)_dsDef.createAttr();
				caseFdrAttr.setName(caseFdrAttrName);
				caseFdrAttr.setDescription(caseFdrAttrDesc);
				caseFdrAttr.setType((short) 1);
				caseFdrAttr.setStringType(16);
				caseFdrAttr.setSize(128);
				caseFdrAttr.add();
			}

			caseIDAttr = (DKAttrDefICM) _dsDef.retrieveAttr(caseIDAttrName);
			if (caseIDAttr == null)
			{
				caseIDAttr = (DKAttrDefICM)_dsDef.createAttr();
				caseIDAttr.setName(caseIDAttrName);
				caseIDAttr.setDescription(caseIDAttrDesc);
				caseIDAttr.setType((short) 1);
				caseIDAttr.setStringType(16);
				caseIDAttr.setSize(85);
				// The case ID is the only attribute marked representative. The branch for an
				// existing item type enforces the same flag.
				caseIDAttr.setRepresentative(true);
				caseIDAttr.add();
			}

			caseGUIDAttr = (DKAttrDefICM) _dsDef.retrieveAttr(caseGUIDAttrName);
			if (caseGUIDAttr == null) 
			{
				caseGUIDAttr = (DKAttrDefICM)_dsDef.createAttr();
				caseGUIDAttr.setName(caseGUIDAttrName);
				caseGUIDAttr.setDescription(caseGUIDAttrDesc);
				caseGUIDAttr.setType((short) 1);
				caseGUIDAttr.setStringType(16);
				caseGUIDAttr.setSize(128);
				// The GUID attribute is made unique, non-nullable and given a default value. As
				// with the other attributes, these settings apply only when the attribute is
				// created here.
				caseGUIDAttr.setUnique(true);
				caseGUIDAttr.setNullable(false);
				caseGUIDAttr.setDefaultType((short) 1);
				caseGUIDAttr.setDefaultValue("ICMPROXYFLDR");
				caseGUIDAttr.add();
			}

			initDocIDAttr = (DKAttrDefICM) _dsDef.retrieveAttr(initDocIDAttrName);
			if (initDocIDAttr == null)
			{
				initDocIDAttr = (DKAttrDefICM)_dsDef.createAttr();
				initDocIDAttr.setName(initDocIDAttrName);
				initDocIDAttr.setDescription(initDocIDAttrDesc);
				initDocIDAttr.setType((short) 1);
				initDocIDAttr.setStringType(16);
				initDocIDAttr.setSize(160);
				initDocIDAttr.add();
			}
			//* define Item Type

			DKConfigurationMgmtICM cfgMgmt = (DKConfigurationMgmtICM)_dsAdmin.configurationManagement();
			DKRMConfigurationMgmtICM rmCfgMgmt = cfgMgmt.rmConfigurationMgmt();
			DKResourceMgrDefICM rm = null;
			short sRmCode = 0;
			String rmName  = "";
			String aclName = "PublicReadACL";
			DKSMSCollectionDefICM sms = null;
			short sCollCode = 0;

			DKSequentialCollection pCol = null;
			dkIterator pIter = null;

			// Only the first resource manager in the list is read, and its name is only traced. An
			// empty list raises a DKException that names the datastore.
			pCol = (DKSequentialCollection)rmCfgMgmt.listResourceMgrs();
			pIter = pCol.createIterator();
			if (pIter.more())
			{
				rm = (DKResourceMgrDefICM)pIter.next();
				rmName =  rm.getName();
				PUtil.logTraceMessage("_createProxyItemType: found RM " + rmName);
			}
			else
			{
				String mssg = "ERROR: _createProxyItemType, No Resource Manager Found for Content Manager Server: " + _dsCM8.datastoreName();
				throw new DKException(mssg);
			}

			// A fresh definition bound to this datastore. Event subscriptions are enabled on it so
			// that the subscriptions added later can apply to this item type.
			itemType = new DKItemTypeDefICM(_dsCM8); 
			itemType.setName(_itemTypeName);
			itemType.setDescription("Proxy Case Folder Item Type");
			itemType.setClassification((short) 0);
			itemType.setItemTypeACLName(aclName);
			itemType.setTextSearchable(false);
			itemType.setEventSubscriptionsEnabled(true);

			// All twelve attributes are attached, each either reused from the datastore or created
			// above.
			itemType.addAttr(objStoreAttr);
			itemType.addAttr(solutionAttr);
			itemType.addAttr(caseTypeAttr);
			itemType.addAttr(caseYYAttr);
			itemType.addAttr(caseMMAttr);
			itemType.addAttr(caseDDAttr);
			itemType.addAttr(caseHHAttr);
			itemType.addAttr(caseTSAttr);
			itemType.addAttr(caseFdrAttr);
			itemType.addAttr(caseIDAttr);
			itemType.addAttr(caseGUIDAttr);
			itemType.addAttr(initDocIDAttr);

			// The item type is persisted here. The flag is set only after this call succeeds, so a
			// failure leaves the flag false and propagates the exception.
			itemType.add();
			_bItemTypeCreated = true;
		}
		else
		{
			// Only the case ID attribute is checked on an existing item type. The other eleven are
			// neither verified nor added.
			caseIDAttr = (DKAttrDefICM) itemType.getAttr(caseIDAttrName);
			if (caseIDAttr == null) 
			{
				// Before creating a new case ID attribute, the code first looks for a
				// datastore-wide attribute that is simply not attached to this item type.
				caseIDAttr = (DKAttrDefICM) _dsDef.retrieveAttr(caseIDAttrName);
				if (caseIDAttr == null)
				{
					caseIDAttr = (DKAttrDefICM)_dsDef.createAttr();
					caseIDAttr.setName(caseIDAttrName);
					caseIDAttr.setDescription(caseIDAttrDesc);
					caseIDAttr.setType((short) 1);
					caseIDAttr.setStringType(16);
					caseIDAttr.setSize(85);
					caseIDAttr.setRepresentative(true);
					caseIDAttr.add();
				}
				// Attaching the attribute is not enough on its own; update() must follow to
				// persist the changed item type.
				itemType.add(caseIDAttr);
				itemType.update();
			}
			else if (caseIDAttr.isRepresentative() == false)
			{
				// The change is made in three steps: the attribute definition is updated first,
				// then the item type's copy of it, then the item type itself.
				caseIDAttr.setRepresentative(true);
				caseIDAttr.update();
				itemType.updateAttr(caseIDAttr);
				itemType.update();
			}
			// The flag is also set for an item type that already existed, so missing subscriptions
			// are added on every bootstrap, not only the first.
			_bItemTypeCreated = true;
		}
	}

	/**
	 * Adds the add-to-folder and remove-from-folder subscriptions for the proxy item type when
	 * they are missing. This lets the method run repeatedly without creating duplicates.
	 */
	private void _addEventSubscriptions() throws DKException, Exception
	{
		try
		{
			DKEventSubscriptionMgmtICM eventSubMgmt = null;
			DKEventSubscriptionDefICM eventSub = null;
			DKEventSubscriptionAttrDefICM eventSubAttr = null;
			String caseFdrAttrName = "ICM_CM_CaseFdr"; 
			String caseGUIDAttrName = "ICM_CM_CaseGUID";
			DKSequentialCollection attrCol = null;
			boolean bEventSubFoundAddItemToFolder = false;
			boolean bEventSubFoundRemoveItemFromFolder = false;

			DKSequentialCollection pCol = null;
			dkIterator pIter = null;
			DKEventSubscriptionDefICM.DK_ICM_EVENT_SUBSCRIPTION_EVENT_CODE eventCode = DKEventSubscriptionDefICM.DK_ICM_EVENT_SUBSCRIPTION_EVENT_CODE.UNDEFINED;

			// The flag is true only after _createProxyItemType finished on either branch, so the
			// item type is known to exist here.
			if (_bItemTypeCreated == true)
			{
				eventSubMgmt = _dsAdmin.eventSubscriptionManagement();
				pCol = (DKSequentialCollection)eventSubMgmt.listEventSubscriptions(_itemTypeName);
				pIter = pCol.createIterator();
				// Each existing subscription is examined. Duplicate subscriptions with the same
				// code just set the same flag again, and other event codes leave both flags
				// unchanged.
				while (pIter.more()) 
				{
					eventSub = (DKEventSubscriptionDefICM)pIter.next();
					eventCode = eventSub.getEventCode();
					switch (eventCode)
					{
					case ADD_ITEM_TO_FOLDER:
						bEventSubFoundAddItemToFolder = true;
						break;
					case REMOVE_ITEM_FROM_FOLDER:
						bEventSubFoundRemoveItemFromFolder = true;
						break;
					default:
						//* will ignore other event codes
						break;
					}
				}

				// A missing add-to-folder subscription is created for the case-manager
				// application. It lists the case folder name and GUID attributes, in that order,
				// as the attributes carried with the event.
				if (!bEventSubFoundAddItemToFolder)
				{
					eventSub = new DKEventSubscriptionDefICM(_dsCM8);
					eventSub.setItemTypeName(_itemTypeName);
					eventSub.setEventCode(DKEventSubscriptionDefICM.DK_ICM_EVENT_SUBSCRIPTION_EVENT_CODE.ADD_ITEM_TO_FOLDER);
					eventSub.setIntegrationType(DKEventSubscriptionDefICM.DK_ICM_EVENT_SUBSCRIPTION_INTEGRATION_TYPE.CASE);
					eventSub.setApplicationType(DKEventSubscriptionDefICM.DK_ICM_EVENT_SUBSCRIPTION_APPL_TYPE.CASE_MANAGER);
					attrCol = new DKSequentialCollection();
					eventSubAttr = new DKEventSubscriptionAttrDefICM(_dsCM8);
					eventSubAttr.setAttributeName(caseFdrAttrName);
					attrCol.addElement(eventSubAttr);
					eventSubAttr = new DKEventSubscriptionAttrDefICM(_dsCM8);
					eventSubAttr.setAttributeName(caseGUIDAttrName);
					attrCol.addElement(eventSubAttr);
					eventSub.setEventSubscriptionAttributes(attrCol); 
					eventSubMgmt.add(eventSub);
				}

				// Built the same way as the add-to-folder subscription, with new objects and a new
				// attribute collection, differing only in its event code.
				if (!bEventSubFoundRemoveItemFromFolder)
				{
					eventSub = new DKEventSubscriptionDefICM(_dsCM8);
					eventSub.setItemTypeName(_itemTypeName);
					eventSub.setEventCode(DKEventSubscriptionDefICM.DK_ICM_EVENT_SUBSCRIPTION_EVENT_CODE.REMOVE_ITEM_FROM_FOLDER);
					eventSub.setIntegrationType(DKEventSubscriptionDefICM.DK_ICM_EVENT_SUBSCRIPTION_INTEGRATION_TYPE.CASE);
					eventSub.setApplicationType(DKEventSubscriptionDefICM.DK_ICM_EVENT_SUBSCRIPTION_APPL_TYPE.CASE_MANAGER);
					attrCol = new DKSequentialCollection();
					eventSubAttr = new DKEventSubscriptionAttrDefICM(_dsCM8);
					eventSubAttr.setAttributeName(caseFdrAttrName);
					attrCol.addElement(eventSubAttr);
					eventSubAttr = new DKEventSubscriptionAttrDefICM(_dsCM8);
					eventSubAttr.setAttributeName(caseGUIDAttrName);
					attrCol.addElement(eventSubAttr);
					eventSub.setEventSubscriptionAttributes(attrCol); 
					eventSubMgmt.add(eventSub);
				}
			}
		}
		catch (Exception e)
		{
			// As in bootstrapCM8, the exception is logged and printed here, then rethrown;
			// bootstrapCM8 logs and prints it a second time.
			PUtil.logErrorMessageAndStackTrace(e);
			e.printStackTrace();
			throw e;
		}
	}
}
