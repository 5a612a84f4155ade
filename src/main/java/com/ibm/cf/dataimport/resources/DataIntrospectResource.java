/*
 * Builds the source-side metadata for a system reference through the /introspect endpoint. The
 * reference's resource_location chooses the path. A value starting with "jdbc" is introspected as
 * a database across the comma-separated schemas in local_schema. Any other value is treated as a
 * data file, which the CSV extractor turns into one group element with its children. Only after
 * extraction succeeds are the system's existing mappings and metadata elements deleted in one
 * transaction on a pooled connection; the new elements are then saved and a small success status
 * is returned as JSON.
 */
package com.ibm.cf.dataimport.resources;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.dao.common.pojo.GenericTypePOJO;
import com.ibm.cf.dao.data_import.MetadataElementDAO;
import com.ibm.cf.dao.data_import.MetadataMappingDAO;
import com.ibm.cf.dao.data_import.SystemRefDAO;
import com.ibm.cf.dao.data_import.pojo.MetadataElementPOJO;
import com.ibm.cf.dao.data_import.pojo.MetadataMappingPOJO;
import com.ibm.cf.dao.data_import.pojo.SystemRefPOJO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DBManager;
import com.ibm.cf.dataimport.utils.CSVMetadataExtractor;
import com.ibm.cf.dataimport.utils.DBMetadataExtractor;
import com.ibm.cf.rest.AbstractResource;
import com.ibm.cf.rest.RestException;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.apache.wink.common.http.HttpStatus;

@Path("/introspect")
public class DataIntrospectResource extends AbstractResource {
	/**
	 * Copyright
	 */
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n\nPID 5725-P56\n\n(C) Copyright Example Vendor 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor.\n\n";
	
		
	/**
	 * The logger is obtained by package name, and CLS names this class in each trace and reason
	 * log call.
	 */
	private static final String PKG = DataIntrospectResource.class.getPackage().getName();
	private static final String CLS = DataIntrospectResource.class.getName();
	private static final CFMLogger logger = CFMLogger.getLogger(PKG);
	
	// The id is "sys_ref_id" for the source metadata.
	@Path("/{srcSystemRefId}")
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public String createMetaDataElements(
    		@PathParam("srcSystemRefId") Long srcSystemRefId,
    		@DefaultValue(",") @QueryParam("sep_char") String sepChar)  {
		if (logger.isLoggable(Level.FINER))
			logger.entering(CLS, "createMetaDataElements", new Object[] {srcSystemRefId});

		String json = "";
		
		List<MetadataElementPOJO> metadataElements = null;
		
		try {
			ObjectMapper mapper = new ObjectMapper();

			GenericTypePOJO statusPojo = new GenericTypePOJO();
			// The system reference supplies both resource_location, which picks the extraction
			// path, and local_schema for the database path. An unknown id is answered with 500
			// here, not 404.
			SystemRefPOJO srcSystemPojo = SystemRefDAO.getSystemRefByID(srcSystemRefId);
			if(srcSystemPojo==null){
		    	CFReason.DATAIMPORT_METADATA_SRC_SYSREF_NOT_FOUND.log(new Object [] {srcSystemRefId}, logger, CLS, "createMetaDataElements");
		    	throwException(CLS, "createMetaDataElements", HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.DATAIMPORT_METADATA_SRC_SYSREF_NOT_FOUND, new Object [] {srcSystemRefId});
			}
			
			String srcResource= srcSystemPojo.getResource_location();
			// A location shorter than two characters counts as missing, so null and a
			// one-character value such as "x" are both rejected before the prefix test below.
			if ((srcResource==null) || srcResource.length()<2) {
				String attribute = "resource_location";
		    	CFReason.DATAIMPORT_SYSREF_MISSING_FIELD.log(new Object [] {srcSystemRefId,attribute}, logger, CLS, "createMetaDataElements");
		    	throwException(CLS, "createMetaDataElements", HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.DATAIMPORT_SYSREF_MISSING_FIELD, new Object [] {srcSystemRefId, attribute});			
	        }
			
			// startsWith is case-sensitive, so a location beginning "JDBC" falls through to the
			// file branch and is checked as a file path.
			if(srcResource.startsWith("jdbc")){
				String schemas = srcSystemPojo.getLocal_schema();
				if(schemas==null || schemas.length()<1){
					String attribute = "local_schema";
			    	CFReason.DATAIMPORT_SYSREF_MISSING_FIELD.log(new Object [] {srcSystemRefId, attribute}, logger, CLS, "createMetaDataElements");
			    	throwException(CLS, "createMetaDataElements", HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.DATAIMPORT_SYSREF_MISSING_FIELD, new Object [] {srcSystemRefId, attribute});			
				}
				ArrayList<String> schemaList = new ArrayList<String>();
				// Schemas are split on commas with no trimming, so "SALES, HR" yields "SALES" and
				// " HR", and the leading space reaches the extractor as part of the name.
				String [] schemaArray = schemas.split(",");
				for(int i = 0; i < schemaArray.length; i++){
					schemaList.add(schemaArray[i]);
				}
				metadataElements = DBMetadataExtractor.extractMetadata(srcSystemRefId, srcResource, schemaList);


				boolean bolWellFormed = true;
				
				// The result counts as well formed only when it is non-empty and at least one
				// element has a non-empty children list. A list whose elements all have empty
				// children fails the check.
				if(( metadataElements == null)||(metadataElements.isEmpty())||(metadataElements.size()<1)){
					bolWellFormed = false;
				}
				else{
					// At least one element must have children
					bolWellFormed = false;
					for(MetadataElementPOJO elt : metadataElements){
						if(elt.getChildren().size()>0){
							bolWellFormed = true;
							break;
						}
					}
				}
				// The failure is answered with 400. The message names the system id, location and
				// schema list and points at a wrong schema name or a source with no tables.
				if(!bolWellFormed){
					String errorMessage = "Empty Schema/Table/Columns for (sys_id="+srcSystemRefId+", jndi="+srcResource+", schemas="+schemas+"). Is the schema name correct and/or are there tables in source?";
					_logger.logp(Level.SEVERE, CLS, "createMetaDataElements", errorMessage);
					throwException(CLS, "createMetaDataElements", HttpStatus.BAD_REQUEST.getCode(), CFReason.UNKNOWN_ERROR, new Object [] {errorMessage});
				}
			}
			else{

				// Otherwise, the location is a "datafile".
				File srcCsvDataFile = new File(srcResource);
				// For a non-jdbc location the path must exist on this server's file system;
				// otherwise the request is answered with 500 and the data-file reason.
				if(!srcCsvDataFile.exists()){
					CFReason.DATAIMPORT_METADATA_DATAFILE_NOT_FOUND.log(new Object [] {srcResource}, logger, CLS, "createMetaDataElements");
					throwException(CLS, "createMetaDataElements", HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.DATAIMPORT_METADATA_DATAFILE_NOT_FOUND, new Object [] {srcResource});
				}
				
				// sepChar is a comma unless sep_char is given. The saved list puts the group
				// element first, followed by each of its children, so a group with three children
				// saves four elements.
				MetadataElementPOJO group = CSVMetadataExtractor.extractMetadata(srcSystemRefId,srcCsvDataFile, sepChar);
				metadataElements = new ArrayList<MetadataElementPOJO>();
				
				metadataElements.add(group);
				metadataElements.addAll(group.getChildren());
				
			}
			
			// Deletion runs only after extraction has succeeded, so a failed introspection leaves
			// the existing mappings and metadata in place. The delete commits by itself before
			// saveMetadataElements runs.
			silentlyDeleteAllMappingsAndMetadata(srcSystemPojo);
			MetadataElementDAO.saveMetadataElements(metadataElements);
			
			// Status id 0 with "Success" marks completion, and the stereotype echoes the system,
			// e.g. "srcSystemRef=7".
			statusPojo.setId((long)0);
			statusPojo.setDescription("Success");
			statusPojo.setStereotype("srcSystemRef="+srcSystemRefId);
			
			json = mapper.writer().writeValueAsString(statusPojo);
		}  catch (DAOException e) {
            throwException(CLS, "createMetaDataElements", HttpStatus.BAD_REQUEST.getCode(), e.getReason(), e.getArgs());
        } catch(CFException cfe){
        	// A CFException thrown inside the try becomes 400 and carries its own reason code and
        	// arguments.
        	throwException(CLS, "createMetaDataElements", HttpStatus.BAD_REQUEST.getCode(), cfe.getReasonCode(),cfe.getArgs());
        } catch (RestException re) {
            throw re;
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] {e.getLocalizedMessage()}, e, logger, CLS, "createMetaDataElements");
        	throwException(CLS, "createMetaDataElements", HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
		} 

		if (logger.isLoggable(Level.FINER))
			logger.exiting(CLS, "createMetaDataElements", json);
		return json;
	}


	//If a mapping exists for this system, it, and all the metadata related,
	// need to be deleted.
	private void silentlyDeleteAllMappingsAndMetadata(SystemRefPOJO sysRef) throws DAOException, SQLException{
		if (logger.isLoggable(Level.FINER))
			logger.entering(CLS, "silentlyDeleteAllMappingsAndMetadata", sysRef);
		// A missing reference or system id only logs a missing-argument reason and returns.
		// Nothing is deleted, and the caller still goes on to save the new elements.
		if(sysRef==null||sysRef.getSystem_id()==null){
			CFReason.MISSING_ARG.log(new Object [] {"sys_ref"}, logger, CLS, "silentlyDeleteAllMappingsAndMetadata");
			return;
		}
		
		Connection connection = null;
		boolean changedAutoCommit = false;
		// resetedAutoCommit holds the connection's original auto-commit setting. changedAutoCommit
		// and committed tell the finally block whether to roll back and whether to restore that
		// setting.
		boolean resetedAutoCommit = true;
		boolean committed = false;
		try{
			connection = DBManager.getConnection();
			resetedAutoCommit = connection.getAutoCommit();
			connection.setAutoCommit(false);
			changedAutoCommit = true;
			
			// Every lookup and delete below is given this same connection, so all of them belong
			// to the transaction opened by turning auto-commit off.
			java.util.Collection<MetadataMappingPOJO> existing = MetadataMappingDAO.getMetadataMappingsBySystemId(connection, sysRef.getSystem_id());
			for(MetadataMappingPOJO pojo : existing){
				MetadataMappingDAO.deleteMetadataMapping(connection, pojo.getMapping_id());
			}
			
			// Remove all the metadata related to this sys!
			java.util.Collection<MetadataElementPOJO> existingMetadata = MetadataElementDAO.getMetadataElementsBySystemID(connection, sysRef.getSystem_id());
			for(MetadataElementPOJO pojo : existingMetadata){
				MetadataElementDAO.deleteMetadataElement(connection, pojo);
			}
			
			// This one commit covers both delete loops. An exception in any delete skips it, and
			// the finally block rolls back and still returns the connection.
			connection.commit();
			committed = true;
		} finally{
			// If setAutoCommit(false) was never reached, the connection is returned untouched.
			// Otherwise the auto-commit value read at the start is put back, e.g. true for a
			// connection that arrived in auto-commit mode.
			if (connection != null) {
				if(changedAutoCommit){
					if(!committed){
						connection.rollback();
					}
					connection.setAutoCommit(resetedAutoCommit);
				}
				DBManager.returnConnection(connection);
			}
		}
		
		if (logger.isLoggable(Level.FINER))
			logger.exiting(CLS, "silentlyDeleteAllMappingsAndMetadata");
		
	}
}
