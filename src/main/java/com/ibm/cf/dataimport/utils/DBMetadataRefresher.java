package com.ibm.cf.dataimport.utils;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.common.util.EqualAbstractHelper;
import com.ibm.cf.dao.data_import.MetadataElementDAO;
import com.ibm.cf.dao.data_import.pojo.MetadataElementPOJO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DBManager;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Level;

/**
 * Reconciles the stored metadata of a system with a fresh extraction, inside one local
 * transaction.
 */
public class DBMetadataRefresher extends EqualAbstractHelper {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n\nPID 5725-P56\n\n(C) Copyright Example Corp. 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n";

	private static final String CLS = DBMetadataRefresher.class.getName();
	private static final String PKG = DBMetadataRefresher.class.getPackage().getName();
	private static final CFMLogger _logger = CFMLogger.getLogger(PKG);

	public static void refreshMetadata(Connection extConnection, long systemID, ArrayList<String> schemaNames)
			throws DAOException, SQLException {
		if(_logger.isLoggable(Level.FINER))
			_logger.entering(CLS,"refreshMetadata",new Object[]{extConnection,systemID,schemaNames});
		// Extraction runs on the caller's connection before any local connection is opened, so a
		// failure here changes nothing locally.
		ArrayList<MetadataElementPOJO> externalVersion = DBMetadataExtractor.extractMetadata(systemID,extConnection,schemaNames);
		ArrayList<MetadataElementPOJO> complexFocusElements = new ArrayList<MetadataElementPOJO>();
		Connection con = null;
		// Cleared only after the commit, so any exception before it, including a runtime one,
		// rolls back. A rollback failure is swallowed so the original exception propagates.
		boolean sqlTransactionLive = true;
		try{
			con = DBManager.getConnection();
			con.setAutoCommit(false);
			//load the local metadata
			Collection<MetadataElementPOJO> internalVersion = MetadataElementDAO.getMetadataElementsBySystemID(con,systemID);
			// With an explicit list, only the listed schemas are touched. Without one, every
			// stored schema that is missing remotely is deleted.
			if(schemaNames!=null && schemaNames.size()>0){
				//handle the case where the must-include list ('schemaNames')
				//has been explicitly supplied. Delete local copies of listed
				//schemas that no longer exist remotely
				MetadataElementPOJO externalSchema, internalSchema;
				for(String schemaName:schemaNames){
					externalSchema = null;
					internalSchema = null;
					//find the external schema with a matching name
					for(MetadataElementPOJO ext:externalVersion){
						if(ext.getQualified_identifier().equals(schemaName)){
							externalSchema = ext;
							break;
						}
					}
					//find the internal schema with a matching name
					for(MetadataElementPOJO internal:internalVersion){
						if(internal.getQualified_identifier().equals(schemaName)){
							internalSchema = internal;
							break;
						}
					}
					if(externalSchema==null){
						//this schema doesn't exist remotely any more. Is it still local?
						if(internalSchema!=null){
							//schema doesn't exist remotely any more, delete local copy...
							MetadataElementDAO.deleteMetadataElement(con, internalSchema);
						}
					}
					else{
						//if there is an existing local copy: merge data, else drop in remote verion
						if(internalSchema!=null)
							mergeElement(schemaNames, con, externalSchema, internalSchema);
						// Saved even when no local copy exists; in that case no stored id has been
						// copied onto it.
						complexFocusElements.add(externalSchema);
					}
				}
			}
			else{
				//no must-include list specified
				boolean found;
				for(MetadataElementPOJO internalSchema:internalVersion){
					found = false;
					for(MetadataElementPOJO externalSchema:externalVersion){
						if(externalSchema.getQualified_identifier().equals(internalSchema.getQualified_identifier())){
							found = true;
							mergeElement(null, con, externalSchema, internalSchema);
							break;
						}
					}
					if(!found){
						MetadataElementDAO.deleteMetadataElement(con, internalSchema);
					}
				}
				complexFocusElements.addAll(externalVersion);
			}
			MetadataElementDAO.saveMetadataElements(con,complexFocusElements);
			con.commit();
			sqlTransactionLive = false;
		}
		finally{
			if(sqlTransactionLive){
				if(con!=null)
					try { con.rollback(); } catch (SQLException e) {}
			}
			DBManager.returnConnection(con);
		}
		return;
	}

	/**
	 * The external element takes the stored element's id and ends marked dirty only if its
	 * properties differ.
	 */
	private static void mergeElement(ArrayList<String> schemaNames, Connection con, MetadataElementPOJO externalSchema, MetadataElementPOJO internalSchema)
			throws DAOException {
		//if the two objects don't have the same properties mark this one as dirty...
		externalSchema.setMetadata_element_id(internalSchema.getMetadata_element_id());
		if(!externalSchema.equalProperties(internalSchema)){
			externalSchema.setDirty();
			//if this is a FK whose referenced schema is not in the must-include
			//list, keep the existing relationship
			if(internalSchema.getFocal_element()!=null && externalSchema.getFocal_element()==null && schemaNames!=null){
				String qi = internalSchema.getFocal_element().getQualified_identifier();
				String schemaName = qi.substring(0,qi.indexOf('.'));
				boolean found = false;
				for(String schema:schemaNames){
					if(schemaName.equals(schema)){
						found = true;
						break;
					}
				}
				if(!found){
					//we have to transfer the relationship over
					externalSchema.setFocal_element(internalSchema.getFocal_element());
					externalSchema.setSequence(internalSchema.getSequence());
					externalSchema.setMetadata_element_type(internalSchema.getMetadata_element_type());
					if(externalSchema.equalProperties(internalSchema))
						externalSchema.notDirty();
					else
						externalSchema.setDirty();
				}
			}
		}
		else
			externalSchema.notDirty();
		// Stored children without an external match are deleted. External children without a
		// stored match keep no stored id.
		for(MetadataElementPOJO internalTable:internalSchema.getChildren()){
			//does the table match the children of the external schema
			MetadataElementPOJO externalTable = externalSchema.findDirectChild(internalTable.getQualified_identifier());
			if(externalTable!=null){
				//exists, recurisvly check to see if there any updated child objects
				// of this table and mark this object dirty if there are
				mergeElement(schemaNames, con, externalTable, internalTable);
			}
			else{
				MetadataElementDAO.deleteMetadataElement(con,internalTable);
			}
		}
	}
}
