/*
 * Serves the /dataimport REST endpoints: it lists import records or fetches one as JSON, deletes
 * one by id, and starts a new import run for a metadata mapping. Reads and deletes go straight to
 * DataImportDAO. Starting a run first looks up the import EJB through JNDI, then loads the mapping
 * and its source system reference, builds an invocation object, hands it to the bean and returns
 * the job id the bean gives back. The methods handle errors the same way: a DAOException becomes
 * 400 with the DAO's own reason and arguments, a RestException passes through, and anything else
 * is logged as unknown and answered with 500. The two getters also map Jackson parse and mapping
 * failures to 400.
 */
package com.ibm.cf.dataimport.resources;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.DataImportBeanInterface;
import com.ibm.cf.common.util.StringUtils;
import com.ibm.cf.dao.audit.DataImportDAO;
import com.ibm.cf.dao.audit.pojo.DataImportPOJO;
import com.ibm.cf.dao.common.pojo.GenericTypePOJO;
import com.ibm.cf.dao.data_import.MetadataMappingDAO;
import com.ibm.cf.dao.data_import.SystemRefDAO;
import com.ibm.cf.dao.data_import.pojo.DataImportInvoke;
import com.ibm.cf.dao.data_import.pojo.MetadataMappingPOJO;
import com.ibm.cf.dao.data_import.pojo.SystemRefPOJO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.rest.AbstractResource;
import com.ibm.cf.rest.RestException;

import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.wink.common.http.HttpStatus;

@Path("/dataimport")
public class DataImportResource extends AbstractResource {
	/**
	 * Copyright
	 */
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n\nPID 5725-P56\n\n(C) Copyright Example Vendor 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor.\n\n";
	
		
	/**
	 * The logger is obtained by package name, and CLS names this class in every entering, exiting
	 * and reason log call made below.
	 */
	private static final String PKG = DataImportResource.class.getPackage().getName();
	private static final String CLS = DataImportResource.class.getName();
	private static final CFMLogger logger = CFMLogger.getLogger(PKG);

	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public String getAllDataImport()  {
		if (logger.isLoggable(Level.FINER))
			logger.entering(CLS, "getAllDataImport");
		
		String json = "";
		try {
			ObjectMapper mapper = new ObjectMapper();
			
			// The DAO returns the import records, and the whole list is written as one JSON array,
			// so an empty list is answered with [].
			List<DataImportPOJO> importList = DataImportDAO.getAll();
			json = mapper.writer().writeValueAsString(importList);
		} catch (JsonParseException e) {
			CFReason.JSON_ERROR.log(new Object[] {e.getLocalizedMessage()}, logger, CLS, "getAllDataImport");
        	throwException(CLS, "getAllDataImport", HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR, new Object[] {e.getLocalizedMessage()});
		} catch (JsonMappingException e) {
			CFReason.JSON_ERROR.log(new Object[] {e.getLocalizedMessage()}, logger, CLS, "getAllDataImport");
        	throwException(CLS, "getAllDataImport", HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR, new Object[] {e.getLocalizedMessage()});
        } catch (DAOException e) {
            throwException(CLS, "getAllDataImport", HttpStatus.BAD_REQUEST.getCode(), e.getReason(), e.getArgs());
        } catch (RestException re) {
            throw re;
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] {e.getLocalizedMessage()}, e, logger, CLS, "getAllDataImport");
        	throwException(CLS, "getAllDataImport", HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
		} 

		logger.exiting(CLS, "getAllDataImport", json);
		return json;
	}
	
	@GET
	@Path("/{id}")
	@Produces(MediaType.APPLICATION_JSON)
	public String getDataImportById(@PathParam("id") long id)  {
		if (logger.isLoggable(Level.FINER))
			logger.entering(CLS, "getDataImportById", id);
		
		String json = "";
		try {
			ObjectMapper mapper = new ObjectMapper();
			
			DataImportPOJO dataImport = DataImportDAO.getByID(id);
			// A missing record is answered with 404, and its argument is built from the path
			// value, e.g. "id=42" for a request to /dataimport/42.
			if (null == dataImport) {
	        	throwException(CLS, "getDataImportById", HttpStatus.NOT_FOUND.getCode(), CFReason.OBJECT_NOT_FOUND, new String[] {"id"+"="+id});
			}
			json = mapper.writer().writeValueAsString(dataImport);
		} catch (JsonParseException e) {
			CFReason.JSON_ERROR.log(new Object[] {e.getLocalizedMessage()}, logger, CLS, "getDataImportById");
        	throwException(CLS, "getDataImportById", HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR, new Object[] {e.getLocalizedMessage()});
		} catch (JsonMappingException e) {
			CFReason.JSON_ERROR.log(new Object[] {e.getLocalizedMessage()}, logger, CLS, "getDataImportById");
        	throwException(CLS, "getDataImportById", HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR, new Object[] {e.getLocalizedMessage()});
        } catch (DAOException e) {
            throwException(CLS, "getDataImportById", HttpStatus.BAD_REQUEST.getCode(), e.getReason(), e.getArgs());
        } catch (RestException re) {
            throw re;
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] {e.getLocalizedMessage()}, e, logger, CLS, "getDataImportById");
        	throwException(CLS, "getDataImportById", HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
		} 

		logger.exiting(CLS, "getDataImportById", json);
		return json;
	}
	
	@DELETE
	@Path("/{id}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response deleteJob(@PathParam("id") long id)  {
		if (logger.isLoggable(Level.FINER))
			logger.entering(CLS, "deleteJob", id);

		try {
			// The record is looked up first so that an unknown id is answered with 404 before any
			// delete is attempted.
			DataImportPOJO dataImport = DataImportDAO.getByID(id);
			if (null == dataImport) {
	        	throwException(CLS, "deleteJob", HttpStatus.NOT_FOUND.getCode(), CFReason.OBJECT_NOT_FOUND, new String[] {"id"+"="+id});
			}

			DataImportDAO.delete(id);
        } catch (DAOException e) {
            throwException(CLS, "deleteJob", HttpStatus.BAD_REQUEST.getCode(), e.getReason(), e.getArgs());
        } catch (RestException re) {
            throw re;
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] {e.getLocalizedMessage()}, e, logger, CLS, "deleteJob");
        	throwException(CLS, "deleteJob", HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
		} 

		logger.exiting(CLS, "deleteJob");
		// Success is an empty 200 response with no body.
		return Response.ok().build();
	}
	
	
	// The id is mapping_id
	@POST
	@Path("/{mapping_id}")
	@Produces(MediaType.APPLICATION_JSON)
	public String startJob(
    		@PathParam("mapping_id") long mappingId,
    		@DefaultValue("-1") @QueryParam("batch_size") int batchSize)  {
		if (logger.isLoggable(Level.FINER))
			logger.entering(CLS, "getDataImportById", mappingId);

		// -1 is the default injected when batch_size is absent, and it is replaced by 500. Any
		// other value, including 0 or another negative number, is passed to the bean unchanged: no
		// parameter gives 500, and batch_size=100 gives 100.
		if (batchSize == -1) {
			batchSize = 500;
		}
		
		String json = "";
		
		String jndiName = "ejblocal:com.ibm.cf.dataimport.interfaces.DataImportBeanInterface";
		String newJndiInterface = "ejblocal:com.ibm.cf.common.util.DataImportBeanInterface";
		
		// The EJB is resolved first, in its own try block, so a naming failure is answered with
		// 503 before any database read happens.
		DataImportBeanInterface dataImportBean = null;
		try{
			InitialContext initialContext = new InitialContext();
			dataImportBean = (DataImportBeanInterface) initialContext
					.lookup(newJndiInterface);
			// A null lookup result is handled like a naming failure, and both answer 503 with the
			// locate-EJB reason; only the NamingException path logs the name-specific reason
			// instead.
			if(dataImportBean==null){
				Object [] args = {mappingId,newJndiInterface};
		    	CFReason.DATAIMPORT_LOCATE_EJB_FAIL.log(args, logger, CLS, "getDataImportById");
		    	throwException(CLS, "getDataImportById", HttpStatus.SERVICE_UNAVAILABLE.getCode(), CFReason.DATAIMPORT_LOCATE_EJB_FAIL, args);
			}
		} catch (NamingException e) {
			Object [] args = {mappingId,newJndiInterface};
	    	CFReason.DATAIMPORT_LOCATE_EJB_NAME_FAIL.log(args, logger, CLS, "getDataImportById");
	    	throwException(CLS, "getDataImportById", HttpStatus.SERVICE_UNAVAILABLE.getCode(), CFReason.DATAIMPORT_LOCATE_EJB_FAIL, args);
		} 
		
		try {
			ObjectMapper mapper = new ObjectMapper();
			
			// The mapping named by the path is loaded first, and its system_id then selects the
			// source system reference. A miss at either step is answered with 404.
			MetadataMappingPOJO mappingPojo = MetadataMappingDAO.getMetadataMapping(mappingId, false);
			if(mappingPojo==null){
		    	CFReason.DATAIMPORT_MAPPING_NOT_FOUND.log(new Object[] {mappingId}, logger, CLS, "getDataImportById");
		    	throwException(CLS, "getDataImportById", HttpStatus.NOT_FOUND.getCode(), CFReason.DATAIMPORT_MAPPING_NOT_FOUND, new Object [] {mappingId});
			}
			SystemRefPOJO sysRefPojo = SystemRefDAO.getSystemRefByID(mappingPojo.getSystem_id());
			if(sysRefPojo==null){
		    	CFReason.DATAIMPORT_SRC_SYSREF_NOT_FOUND.log(new Object [] {mappingId,mappingPojo.getSystem_id()}, logger, CLS, "getDataImportById");
		    	throwException(CLS, "getDataImportById", HttpStatus.NOT_FOUND.getCode(), CFReason.DATAIMPORT_MAPPING_NOT_FOUND, new Object [] {mappingId,mappingPojo.getSystem_id()});
			}
			// The new import record gets the current time in ISO form, the pattern "batch" and
			// status 1. The bean receives it inside the invocation object together with the batch
			// size, the source system reference and the mapping id.
			DataImportPOJO pojo = new DataImportPOJO();
			pojo.setImportStart(StringUtils.convertToISOFormat(new Date().getTime()));
			pojo.setDataImportPattern("batch");
			pojo.setMappingId(mappingId);
			pojo.setStatus(1L);
			pojo.setMappingId(mappingId);
			DataImportInvoke di = new DataImportInvoke();
			di.setDataImportPojo(pojo);
			di.setBatchSize(batchSize);
			
			SystemRefPOJO srcSystemPojo = null;
			di.setSrcSystemRef(srcSystemPojo);
			
			di.setSrcSystemRef(sysRefPojo);
			di.setMappingId(mappingId);
			// The bean's return value is used as the new job id. A negative value is treated as
			// failure and answered with 500, while zero or a positive id is passed back to the
			// caller.
			long result = dataImportBean
					.invokeDataImportStub(di);
			if(result<0){
		    	CFReason.DATAIMPORT_UNKNOWN_ERROR.log(new Object[] {mappingId}, logger, CLS, "getDataImportById");
		    	throwException(CLS, "getDataImportById", HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.DATAIMPORT_UNKNOWN_ERROR, new Object [] {mappingId});
			}
			// The reply is a GenericTypePOJO named "import_job_id" whose id carries the value the
			// bean returned, for instance 17 when the bean returns 17.
			GenericTypePOJO gPojo = new GenericTypePOJO();
			gPojo.setName("import_job_id");
			gPojo.setId(result);
			json = mapper.writer().writeValueAsString(gPojo);
		} catch (DAOException e) {
            throwException(CLS, "getDataImportById", HttpStatus.BAD_REQUEST.getCode(), e.getReason(), e.getArgs());
        } catch (RestException re) {
            throw re;
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] {e.getLocalizedMessage()}, e, logger, CLS, "getDataImportById");
        	throwException(CLS, "getDataImportById", HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
		} 

		logger.exiting(CLS, "getDataImportById", json);
		return json;
	}
}
