/*
 * Stores an analysis run's result data, distributes it, and then loads the resulting actions into
 * the response context, all keyed by the run id from the response's run details. Database errors
 * become a GENERAL_DATABASE_ERROR CFException. Any other failure becomes UNKNOWN_ERROR carrying
 * its message and is logged before being rethrown.
 */
package com.ibm.cf.analysisdirector.flows;

import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.analysisdirector.AnalysisResponseContext;
import com.ibm.cf.dao.audit.controller.AssessmentResultsController;
import com.ibm.cf.dao.utils.DAOException;

public class PostAssessmentResults extends FlowAction<AnalysisResponseContext>
{
  public static final String COPYRIGHT = 
      "\n\nLicensed Materials - Property of Example Vendor\n\nPID 5725-P56\n\n" +
          "(C) Copyright Example Vendor 2013, 2015  All Rights Reserved\n\n" +
          "US Government Users Restricted Rights - Use, duplication or\n" +
          "disclosure restricted by GSA ADP Schedule Contract with\n" +
          "Example Vendor.\n\n";

  private static final String CLS = PostAssessmentResults.class.getName();
  private static final CFMLogger logger = 
    CFMLogger.getLogger(PostAssessmentResults.class.getPackage().getName());
  
  @Override
  public void run(AnalysisResponseContext responseContext) throws CFException
  {
    logger.entering(CLS, "run");
    
    // Results are persisted before distribution and before the actions for the same run id are
    // read.
    try {
      // Store results, then distribute them, then return
      // a list of actions.
      AssessmentResultsController.persistAssessmentResults(
          responseContext.getAnalysisRunDetails().getAnalysisRunID(),
          responseContext.getAnalysisRunDetails().getResultData());
      
      AssessmentResultsController.distributeAssessmentResults(
          responseContext.getAnalysisRunDetails().getAnalysisRunID());
      
      responseContext.setActions(AssessmentResultsController.getActions(
          responseContext.getAnalysisRunDetails().getAnalysisRunID()));

    } catch (DAOException e) {
      // Database failures are wrapped without a message argument and are only traced, not logged
      // through the reason.
      CFException e2 = new CFException(CFReason.GENERAL_DATABASE_ERROR,e);
      logger.throwing(CLS, "run", e2);
      throw e2;
    } catch (Exception e) {
      // Any other exception is wrapped with its localized message as the single reason argument.
      CFException e2 = new CFException(CFReason.UNKNOWN_ERROR,
          new Object[] {e.getLocalizedMessage()},e);
      e2.log(logger, CLS, "run");
      logger.throwing(CLS, "run", e2);
      throw e2;
    }
    
    logger.exiting(CLS, "run");
  }
}
