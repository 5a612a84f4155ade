/*
 * Closes an analysis run's audit record. The run id from the response's run details is given an
 * end time and a success flag, and the record is written back. The full record is then read again
 * to copy its response endpoint and conversation id into the response context for later steps.
 * Database errors become GENERAL_DATABASE_ERROR, and any other failure becomes a logged
 * UNKNOWN_ERROR.
 */
package com.ibm.cf.analysisdirector.flows;

import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.analysis.message.AnalysisRunDetails;
import com.ibm.cf.analysisdirector.AnalysisResponseContext;
import com.ibm.cf.common.util.StringUtils;
import com.ibm.cf.dao.audit.AnalysisRunDAO;
import com.ibm.cf.dao.audit.pojo.AnalysisRunPOJO;
import com.ibm.cf.dao.utils.DAOException;

public class PutEndAnalysis extends FlowAction<AnalysisResponseContext>
{
  public static final String COPYRIGHT = 
      "\n\nLicensed Materials - Property of Example Vendor\n\nPID 5725-P56\n\n" +
          "(C) Copyright Example Vendor 2013, 2015  All Rights Reserved\n\n" +
          "US Government Users Restricted Rights - Use, duplication or\n" +
          "disclosure restricted by GSA ADP Schedule Contract with\n" +
          "Example Vendor.\n\n";

  private static final String CLS = PutEndAnalysis.class.getName();
  private static final CFMLogger logger = 
    CFMLogger.getLogger(PutEndAnalysis.class.getPackage().getName());
  
  @Override
  public void run(AnalysisResponseContext responseContext) throws CFException
  {
    logger.entering(CLS, "run");
    
    try {
      // A fresh pojo carrying only the id, end time and success flag, not a copy of the stored
      // record.
      AnalysisRunPOJO analysisRun = new AnalysisRunPOJO();
      
      AnalysisRunDetails runDetails = responseContext.getAnalysisRunDetails();

      // Fill in the run pojo and update the database with final run state
      analysisRun.setId(runDetails.getAnalysisRunID());
      analysisRun.setRunEnd(StringUtils.convertToISOFormat(System.currentTimeMillis()));
      // Success is stored as 1 and failure as 0.
      analysisRun.setRunSucceeded(runDetails.isSuccess()?1:0);
      // The update comes before the re-read. The pojo built here holds no endpoint or conversation
      // id, so those values come from the stored record, where PostStartAnalysis saved the
      // endpoint.
      AnalysisRunDAO.update(analysisRun);
      
      // Need this to post to correct endpoint later.
      AnalysisRunPOJO analysisRunFinal = 
        AnalysisRunDAO.getByID(analysisRun.getId());
      
      // Save in the response context for later use.
      responseContext.setResponseEndpoint(
          analysisRunFinal.getResponseEndpoint());
      responseContext.setConversationId(
          analysisRunFinal.getConversationId());
    } catch (DAOException e) {
      // Database failures are wrapped without message arguments and only traced, unlike the
      // generic case below.
      CFException e2 = new CFException(CFReason.GENERAL_DATABASE_ERROR,e);
      logger.throwing(CLS, "run", e2);
      throw e2;
    } catch (Exception e) {
      CFException e2 = new CFException(CFReason.UNKNOWN_ERROR,
          new Object[] {e.getLocalizedMessage()},e);
      // Any other failure is logged with its message before the trace entry and the rethrow.
      e2.log(logger, CLS, "run");
      logger.throwing(CLS, "run", e2);
      throw e2;
    }
    
    logger.exiting(CLS, "run");
  }
}
