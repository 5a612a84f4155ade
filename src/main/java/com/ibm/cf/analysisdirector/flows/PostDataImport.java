/*
 * Inserts the data import record that PersistObjects filled with counts and times, after tagging
 * it with the request's conversation id, and records the new id on the context. PostStartAnalysis
 * reads that id as the run's data import id, so this step has to run before it.
 */
package com.ibm.cf.analysisdirector.flows;

import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.analysisdirector.AnalysisRequestContext;
import com.ibm.cf.dao.audit.DataImportDAO;
import com.ibm.cf.dao.audit.pojo.DataImportPOJO;
import com.ibm.cf.dao.utils.DAOException;

public class PostDataImport extends FlowAction<AnalysisRequestContext>
{
  public static final String COPYRIGHT = 
      "\n\nLicensed Materials - Property of Example Vendor\n\nPID 5725-P56\n\n" +
          "(C) Copyright Example Vendor 2013, 2015  All Rights Reserved\n\n" +
          "US Government Users Restricted Rights - Use, duplication or\n" +
          "disclosure restricted by GSA ADP Schedule Contract with\n" +
          "Example Vendor.\n\n";

  private static final String CLS = PostDataImport.class.getName();
  private static final CFMLogger logger = 
    CFMLogger.getLogger(PostDataImport.class.getPackage().getName());
  
  @Override
  public void run(AnalysisRequestContext requestContext) throws CFException
  {
    logger.entering(CLS, "run", requestContext);

    try {
      DataImportPOJO dataImport = requestContext.getDataImport();
      // The conversation id must be set before the insert so that it is stored with the record.
      dataImport.setConversationId(requestContext.getConversationId());

      DataImportDAO.insert(dataImport);
      // The id is read from the pojo after the insert, so this relies on the insert assigning it.
      requestContext.setImportid(dataImport.getId());
    }
    catch (DAOException e) {
      CFException e2 = new CFException(CFReason.GENERAL_DATABASE_ERROR, e);
      logger.throwing(CLS, "run", e2);
      throw e2;
    }
    catch (Exception e) {
      // Non-database failures are wrapped as UNKNOWN_ERROR with their message and logged, while
      // the trace entry records the original exception.
      CFException e2 = new CFException(CFReason.UNKNOWN_ERROR, new Object[] { e.getLocalizedMessage() }, e);
      e2.log(logger, CLS, "run");
      logger.throwing(CLS, "run", e);
      throw e2;
    }

    logger.exiting(CLS, "run");
  }
}
