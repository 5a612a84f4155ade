/*
 * Serves one GET endpoint that builds a diagnostic text report from three sources in order: system
 * property rows, analysis element definitions with their deployment metadata, and the solutions
 * deployed in the case manager with their case and document types. Each section method builds its
 * own header-plus-entries string and catches its own failures, folding the error message into that
 * text, so getPing always reaches its return with a report. The solutions section first reads its
 * connection settings through getPropFromSystemProps, and it must pop the subject it pushes on the
 * connection.
 */
package com.ibm.cf.rest.ping.resources;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.casemgmt.api.CaseType;
import com.ibm.casemgmt.api.DeployedSolution;
import com.ibm.casemgmt.api.DocumentType;
import com.ibm.cf.CFException;
import com.ibm.cf.CFReason;
import com.ibm.cf.casemgr.util.CFSolutionContext;
import com.ibm.cf.casemgr.util.CaseMgrConnection;
import com.ibm.cf.casemgr.util.CaseMgrUtils;
import com.ibm.cf.common.util.J2CAuthAlias;
import com.ibm.cf.common.util.StringUtils;
import com.ibm.cf.dao.config.AnalysisElementSearchDAO;
import com.ibm.cf.dao.config.SystemPropertyDAO;
import com.ibm.cf.dao.config.pojo.AnalysisElementPOJO;
import com.ibm.cf.dao.config.pojo.AnalysisElementSearchCriteriaPOJO;
import com.ibm.cf.dao.config.pojo.DeploymentMetadataPOJO;
import com.ibm.cf.dao.config.pojo.SystemPropertyPOJO;
import com.ibm.cf.dao.config.pojo.SystemPropertyStereoTypePOJO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.rest.AbstractResource;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import javax.resource.spi.security.PasswordCredential;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * Get Counter Fraud related configuration properties for diagnostic purposes.
 */
@Path("")
public class PingResource extends AbstractResource {
   public static final String COPYRIGHT = "\n\n" +
         "Licensed Materials - Property of IBM\n\n" +
         "PID 5725-P56\n\n" +
         "(C) Copyright IBM Corp. 2013, 2015  All Rights Reserved\n\n" +
         "US Government Users Restricted Rights - Use, duplication or\n" +
         "disclosure restricted by GSA ADP Schedule Contract with\n" +
         "IBM Corp.\n\n";

   /**
    * Class name passed to every logger entering and exiting call so trace entries are attributed
    * to this resource.
    */
   private static final String CLS = PingResource.class.getName();

 
   /**
    * Get counter fraud configuration properties
    *
    * @return List of properties
    */
   @GET
   @Produces(MediaType.APPLICATION_JSON)
   public String getPing() {
      // Every section below turns its own errors into text, so getPing reaches its return even
      // when one data source fails.
      _logger.entering(CLS, "getPing");
      
      // append date/time
      final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
      // Calendar.getInstance uses the server's default time zone, so the stamp in the report title
      // is server local time in year/month/day 24-hour form.
      String timestamp = sdf.format(Calendar.getInstance().getTime());
      String retval = "Counter Fraud Management Configuration Properties - " + timestamp + "\n\n";
      
      // system props
      retval += getSystemProperties();
      // Each blank line separates one section's block from the next; a section that failed still
      // contributes its header and error line.
      retval += "\n";
      
      // analysis elements/deployments
      retval += getAnalysisElements();
      retval += "\n";
      
      // solutions
      retval += getICMSolutions();
     
      _logger.exiting(CLS, "getPing", retval);
      return retval;
   }
   
   
   /**
    * Get system properties
    * 
    * @return Formatted list of system properties
    */
   public String getSystemProperties() {
      _logger.entering(CLS, "getSystemProperties");
      
      // The header is always present; entries or an error line are appended after it.
      String rc = "System Properties\n\n\n";
      
      try {
        
         // Properties are fetched in the request's locale, taken from the base resource.
         List<SystemPropertyPOJO> props = SystemPropertyDAO.getAllSystemProperties(this.getRequestULocale());
      
         // A null or empty list leaves only the header, so an empty table gives no entries and no
         // error text.
         if (props != null && props.size() > 0) {
            // Each property becomes six labelled lines followed by a blank line; for example, two
            // properties give twelve labelled lines after the header.
            for (SystemPropertyPOJO prop : props) {
               rc += "id: " + prop.getId() + "\n";
               rc += "stereotype: " + prop.getStereotype() + "\n";
               rc += "name: " + prop.getName() + "\n";
               rc += "description: " + prop.getDescription() + "\n";
               rc += "value: " + prop.getValue() + "\n";
               rc += "timestamp: " + prop.getTimestamp() + "\n\n";
            }
         }
      }
      catch (DAOException e) {
         // Only DAO failures are caught here; the message is appended after any entries already
         // written.
         rc += "\nUnable to retrieve system properties - "+e.getLocalizedMessage()+"\n";
      }
      _logger.exiting(CLS, "getSystemProperties");
      return rc;
   }
   
   /**
    * Get analysis elements
    * 
    * @return Formatted list of analysis elements
    */
   public String getAnalysisElements() {
      _logger.entering(CLS, "getAnalysisElements");
      
      String rc = "Analysis Elements\n\n\n";
        
      ObjectMapper mapper = new ObjectMapper();
      AnalysisElementSearchCriteriaPOJO searchCriteria = null;
      // Jackson turns this JSON into the criteria object with an empty analysis_types array; a
      // parse failure lands in the generic catch below.
      String criteria = "{\"analysis_types\":[]}";
      try {
         // build search criteria
         searchCriteria = mapper.readValue(criteria, AnalysisElementSearchCriteriaPOJO.class);
         
         // get all analysis element definitions
         List<AnalysisElementPOJO> analysisElements = AnalysisElementSearchDAO.getAnalysisElements(searchCriteria);
            
         if (analysisElements != null && analysisElements.size() > 0) {
            for (AnalysisElementPOJO element : analysisElements) {
               rc += "id: " + element.getId() + "\n";
               rc += "name: " + element.getName() + "\n";
               rc += "description: " + element.getDescription() + "\n";
               rc += "context: " + element.getContext() + "\n";
               rc += "contextName: " + element.getContextName() + "\n";
               rc += "elementSystemStereotype: " + element.getElementSystemStereotype() + "\n";
               // Deployment entries are indented two spaces under their element and printed only
               // when the element has at least one; each ends with a blank line.
               List<DeploymentMetadataPOJO> depMetadataList = element.getDepMetadata();
               if (depMetadataList != null && depMetadataList.size() > 0) {
                  rc += "deployment_metadata:\n";
                  for (DeploymentMetadataPOJO dmd : depMetadataList) {
                     rc += "  deployed: "+dmd.getDeployed()+"\n";
                     rc += "  version_id: "+dmd.getVersion()+"\n";
                     rc += "  version: "+dmd.getVersionString()+"\n";
                     rc += "  deployment_status: "+dmd.getDeploymentStatus()+"\n";
                     rc += "  reference: "+dmd.getElementSystemReference()+"\n";
                     rc += "  element_id: "+dmd.getAnalysisElementId()+"\n\n";
                  }
               }
            }
         }
      } catch (Exception e) {
         // Any exception, including the criteria parse or a failing getter, is caught here, and
         // partial output written before it is kept.
         rc += "\nUnable to retrieve analysis elements - "+e.getLocalizedMessage()+"\n";
      }
      _logger.exiting(CLS, "getAnalysisElements");
      return rc;
   }

   /**
    * Use CM API to return a list of solutions with their case and document types
    * 
    * @return Formatted list of solutions
    */
   public String getICMSolutions()
   {
      _logger.entering(CLS, "getICMSolutions");
      // Unlike the other sections, error paths below can replace this header entirely rather than
      // append to it.
      String rc = "IBM Case Manager Solutions\n\n";
      // Declared outside the try so the finally block can undo the subject push; it stays null
      // until the context is built.
      CFSolutionContext cfSolutionCtx = null;

      try
      {
         String userName = null, password = null, uri = null, j2cAlias = null, targetObjstores = null;
         
         // ICM connection info
         uri = getPropFromSystemProps("CF.ICM.CONN.CEURI");
         j2cAlias = getPropFromSystemProps("CF.ICM.CONN.J2CAlias");
         targetObjstores = getPropFromSystemProps("CF.ICM.DATA.TargetObjectStores");

		// get the user and password from j2c alias
		PasswordCredential cred = null;
		// The inner try blocks replace rc with a step-specific message before rethrowing, so a
		// failure here yields the credentials line, a newline, then the cause's message, without
		// the section header.
		try {
			cred = new J2CAuthAlias(j2cAlias).getCredentials();
			userName = cred.getUserName();
			password = new String(cred.getPassword());
		} catch (Exception e) {
			rc = "Error getting credentials for " + j2cAlias;
			// Only the message is carried forward; the original exception and its stack are not
			// chained.
			throw new Exception(e.getLocalizedMessage());
		}

		try {
			// get connection
			CaseMgrConnection cmConn = new CaseMgrConnection(uri, userName, password);
			// The pushed subject stays in force for the solution and type lookups below and is
			// popped in the finally block.
			cmConn.pushSubject();
			// get solution context
			String userId = "";
			String roles = "";
			// The context is built with empty role and user id strings and carries the connection
			// used for the solution lookup.
			cfSolutionCtx = new CFSolutionContext(roles, userId, cmConn);
			cfSolutionCtx.setTargetObjectStoreNames(targetObjstores);
		} catch (Exception e) {
			rc = "Error connecting to ICM using " + userName;
			throw new Exception(e.getLocalizedMessage());
		}

         // get list of deployed solutions
         List<DeployedSolution> solutions = (List<DeployedSolution>) (List) CaseMgrUtils.getDeployedSolutions(cfSolutionCtx);

         // output solution/case/document type info
         for (DeployedSolution solution : solutions) {
            // Each solution prints one summary line, then case names indented two spaces and
            // document symbolic names indented four, then a blank line.
            rc += "Solution name=" + solution.getSolutionName() + ", Prefix=" + solution.getPrefix() + ", Description=" + solution.getDescription() + "\n";
            try {
               // Failures while reading case or document types are swallowed per solution, so the
               // summary line stays and the remaining solutions are still listed.
               List<CaseType> caseTypes = (List<CaseType>) (List) solution.getCaseTypes();
               for (CaseType caseType : caseTypes) {
                  rc += "  Case name=" + caseType.getName() + "\n";
               }
            }
            catch (Exception e) {
               // do nothing...
            }
            try {
               List<DocumentType> docTypes = (List<DocumentType>) (List) solution.getDocumentTypes();
               for (DocumentType docType : docTypes) {
                  rc += "    Doc name=" + docType.getSymbolicName() + "\n";
               }
            }
            catch (Exception e) {
               // do nothing...
            }
            rc += "\n";
         }
      }
      catch (Exception e) {
         // Appended after whatever rc holds: the header after a property lookup failure, or the
         // step-specific message set in the inner catches.
         rc += "\n" + e.getLocalizedMessage();
      }
      finally {
         if (cfSolutionCtx != null) {
            // Runs on success and failure alike once the context exists, matching the pushSubject
            // call on the same connection.
            cfSolutionCtx.getCaseMgrConnection().popSubject();
         }
      }
      _logger.exiting(CLS, "getICMSolutions");
      return rc;
   }
   
   /**
    * Get the value for the specified property from system properties
    *  
    * @param stereotype system property stereotype
    * @return Prop value
    * @throws CFException if error getting property
    */
   public String getPropFromSystemProps(String stereotype) throws CFException {
      _logger.entering(CLS, "getPropFromSystemProps", stereotype);
      
      // Stays null when no row matches the stereotype, and that null goes through the same blank
      // check as an empty value.
      String value = null;
      try {
         SystemPropertyStereoTypePOJO prop = null;
         prop = SystemPropertyDAO.getSystemPropertyByStereoType(stereotype);
         if (prop != null) {
            // Trimmed first, so a value of only spaces reaches the blank check as an empty string.
            value = prop.getValue().trim();
         }
         // A missing or blank value is logged and then raised as PROPERTY_NOT_FOUND_CF_PROPS with
         // the stereotype as its argument.
         if (StringUtils.isBlank(value)) {
            CFReason.PROPERTY_NOT_FOUND_CF_PROPS.log(new String[] {stereotype}, _logger, CLS, "getPropFromSystemProps");
            throw new CFException(CFReason.PROPERTY_NOT_FOUND_CF_PROPS, new String[] {stereotype});
         }
      }
      catch (DAOException e) {
         // DAO failures are reported under the same reason as a missing property but, unlike the
         // blank case, are not logged here.
         throw new CFException(CFReason.PROPERTY_NOT_FOUND_CF_PROPS, new String[] {stereotype});
      }
      _logger.exiting(CLS, "getPropFromSystemProps");
      return value;
   }
}
