/*
 * Turns the remote keys submitted on the request into local message objects. run copies each key's
 * remote key and system id into a mapping pojo, resolves the whole batch in one
 * FederatedReferenceMappingDAO call, then pairs each result with the submitted key at the same
 * index. Keys that resolve to the expected type become message data; the rest are logged through
 * logBadRequest and counted as errors on the data import.
 */
package com.ibm.cf.analysisdirector.flows;

import com.ibm.cf.CFConstants;
import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.ObjectType;
import com.ibm.cf.analysisdirector.AnalysisRequestContext;
import com.ibm.cf.common.message.SubmittedObject;
import com.ibm.cf.common.util.CFXmlObject;
import com.ibm.cf.dao.common.FederatedReferenceMappingDAO;
import com.ibm.cf.dao.common.pojo.FederatedReferenceMappingPojo;
import com.ibm.cf.dao.utils.DAOException;

import java.util.ArrayList;
import java.util.List;

public class ResolveRemoteKeys extends FlowAction<AnalysisRequestContext> {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Northwind Systems\n\nPID 5725-P56\n\n(C) Copyright Northwind Systems 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nNorthwind Systems.\n\n";

	private static final String CLS = ResolveRemoteKeys.class.getName();
	private static final CFMLogger logger = CFMLogger.getLogger(ResolveRemoteKeys.class.getPackage().getName());

	/**
	 * This looks up the remote keys and, if it finds them, adds them to the {@link AnalysisRequestContext#getMessageData()}
	 */
	@Override
	public void run(AnalysisRequestContext ctx) throws CFException {
		logger.entering(CLS, "run", ctx);
		
		try {
			List<SubmittedObject> remoteKeys = ctx.getRemoteKeys();
			// A null or empty list skips the lookup and leaves the import counts untouched.
			if(remoteKeys != null && remoteKeys.size() > 0) {
				List<FederatedReferenceMappingPojo> pojos = new ArrayList<FederatedReferenceMappingPojo>(remoteKeys.size());
				for(SubmittedObject remoteKeyData : remoteKeys) {
					FederatedReferenceMappingPojo pojo = new FederatedReferenceMappingPojo();
					pojo.setRemoteKey(remoteKeyData.getRemoteKey());
					pojo.setSystemId(remoteKeyData.getSystemId());
					pojos.add(pojo);
				}
				// The loop below pairs results with remoteKeys by index, so the resolved list must
				// keep the submitted order and be no longer than it.
				pojos = FederatedReferenceMappingDAO.resolve(pojos);
				
				// Counts are kept locally and written back after the loop; starting at 0 errors
				// and 5 records with three keys, one unresolved and one of the wrong type, the
				// import ends with 2 errors and 6 records.
				long errorCount = ctx.getDataImport().getErrorCount();
				long recordCount = ctx.getDataImport().getRecordCount();
				
				int size = pojos.size();
				for(int i=0; i<size; i++) {
					SubmittedObject remoteKeyData = remoteKeys.get(i);
					FederatedReferenceMappingPojo pojo = pojos.get(i);
					if(pojo.getObjectId() == null) {
						errorCount++;
						logBadRequest(CFReason.AD_AR_RK_NOT_RESOLVED, pojo);
					} else if(remoteKeyData.getObjectType() != null && !pojo.getObjectType().equals(remoteKeyData.getObjectType().value())) {
						// The type check runs only when the submitted key named a type, comparing
						// that type's value string with the type string the mapping returned.
						errorCount++;
						logBadRequest(CFReason.AD_AR_RK_MISMATCHING_TYPE, pojo);
					} else {
						com.ibm.cf.analysis.message.Object messageObject = new com.ibm.cf.analysis.message.Object();
						messageObject.setObjectID(pojo.getObjectId());
						// The resolved id is a local object id, so the object is tagged with the
						// local federation rather than the key's source system.
						messageObject.setSystemId(CFConstants.LOCAL_FEDERATION_ID);
						messageObject.setObjectType(ObjectType.fromValue(pojo.getObjectType()));
						ctx.getMessageData().add(messageObject);
						recordCount++;
					}
				}
				
				// An exception thrown mid-loop skips these writes, so partial counts are not
				// stored.
				ctx.getDataImport().setErrorCount(errorCount);
				ctx.getDataImport().setRecordCount(recordCount);
			}
		} catch(DAOException cause) {
			CFException ex = new CFException(CFReason.GENERAL_DATABASE_ERROR, cause);
			logger.throwing(CLS, "run", ex);
			throw ex;
		} catch(Exception cause) {
			CFException ex = new CFException(CFReason.UNKNOWN_ERROR, new String[]{cause.getLocalizedMessage()}, cause);
			ex.log(logger, CLS, "run");
			logger.throwing(CLS, "run", cause);
			throw ex;
		}

		logger.exiting(CLS, "run");
	}
	
	/**
	 * Logs a bad request
	 * @param reason the reason
	 * @param pojo the data
	 */
	private void logBadRequest(CFReason reason, Object pojo) {
		String xml = null;
		try {
			xml = CFXmlObject.marshal(pojo);
			if(xml != null) {
				xml = xml.replace("submittedObject", "messageData");
			}
		} catch(Throwable exc) {}
		// If marshalling throws, the failure is swallowed and the reason is still logged with a
		// null payload; otherwise the rename makes the XML use the messageData element name in
		// place of submittedObject.
		reason.log(new String[]{xml}, logger, CLS, "run");
	}
}
