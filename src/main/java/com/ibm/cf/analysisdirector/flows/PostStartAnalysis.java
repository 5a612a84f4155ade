/*
 * Creates the audit record for a new analysis run from several values: the selected analysis, the
 * data import id stored by PostDataImport, the current time, the first deployment metadata entry's
 * version and the response endpoint. It inserts the record and stores the new run id on the
 * context as its analysis id. Database errors become GENERAL_DATABASE_ERROR, and anything else
 * becomes a logged UNKNOWN_ERROR.
 */
package com.ibm.cf.analysisdirector.flows;

import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.analysisdirector.AnalysisRequestContext;
import com.ibm.cf.common.util.StringUtils;
import com.ibm.cf.dao.audit.AnalysisRunDAO;
import com.ibm.cf.dao.audit.pojo.AnalysisRunPOJO;
import com.ibm.cf.dao.utils.DAOException;

public class PostStartAnalysis extends FlowAction<AnalysisRequestContext>
{
  public static final String COPYRIGHT = 
      "\n\nLicensed Materials - Property of Example Vendor\n\nPID 5725-P56\n\n" +
          "(C) Copyright Example Vendor 2013, 2015  All Rights Reserved\n\n" +
          "US Government Users Restricted Rights - Use, duplication or\n" +
          "disclosure restricted by GSA ADP Schedule Contract with\n" +
          "Example Vendor.\n\n";

  private static final String CLS = PostStartAnalysis.class.getName();
  private static final CFMLogger logger = 
    CFMLogger.getLogger(PostStartAnalysis.class.getPackage().getName());
  
  @Override
  public void run(AnalysisRequestContext requestContext) throws CFException
  {
    logger.entering(CLS, "run", requestContext);
    
    try {
      AnalysisRunPOJO analysisRun = new AnalysisRunPOJO();
      analysisRun.setAnalysisElementId(requestContext.getSelectedAnalysis().getId());
      // Relies on PostDataImport having run first and stored the inserted import's id on the
      // context.
      analysisRun.setDataImportId(requestContext.getImportid());
      analysisRun.setRunStart(StringUtils.convertToISOFormat(System.currentTimeMillis()));
      // Only the first metadata entry's version is used. An empty list throws
      // IndexOutOfBoundsException, which the generic handler wraps as UNKNOWN_ERROR.
      analysisRun.setVersion(
          requestContext.getSelectedAnalysis().getDepMetadata().get(0).getVersion());
      analysisRun.setResponseEndpoint(requestContext.getResponseEndpoint());
      
      AnalysisRunDAO.insert(analysisRun);
  
      // The id is read after the insert, so it depends on the insert filling it in.
      requestContext.setAnalysisId(analysisRun.getId());
    } catch (DAOException e) {
      CFException e2 = new CFException(CFReason.GENERAL_DATABASE_ERROR,e);
      logger.throwing(CLS, "run", e2);
      throw e2;
    } catch (Exception e) {
      CFException e2 = new CFException(CFReason.UNKNOWN_ERROR,
          new Object[] {e.getLocalizedMessage()},e);
      e2.log(logger, CLS, "run");
      logger.throwing(CLS, "run", e2);
      throw e2;
    }
    
    logger.exiting(CLS, "run");
  }
}
