/*
 * Builds one PROCESSED assessment result per action in the response context, copying each action's
 * result ID, context and focal object reference, then passes the whole list with the run ID to
 * AssessmentResultsController in one update call. Database errors become GENERAL_DATABASE_ERROR;
 * any other failure is logged and rethrown as UNKNOWN_ERROR. The context itself is not changed.
 */
package com.ibm.cf.analysisdirector.flows;

import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.analysis.message.AssessmentResult;
import com.ibm.cf.analysisdirector.AnalysisResponseContext;
import com.ibm.cf.dao.audit.controller.AssessmentResultsController;
import com.ibm.cf.dao.config.pojo.AssessmentActionPOJO;
import com.ibm.cf.dao.utils.DAOException;

import java.util.ArrayList;
import java.util.List;

/**
 * Marks the assessment results of the actions in this analysis run as having
 * been processed (see
 * com.ibm.cf.dao.audit.controller.AssessmentResultsController#
 * updateAssessmentResultState). No new information is added to the context.
 */
public class UpdateAssessmentResults extends FlowAction<AnalysisResponseContext> {

    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n\nPID 5725-P56\n\n(C) Copyright Example Vendor Inc. 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor Inc.\n\n";

    private static final String CLS = UpdateAssessmentResults.class.getName();
    private static final CFMLogger logger = CFMLogger.getLogger(UpdateAssessmentResults.class.getPackage().getName());

    @Override
    public void run(AnalysisResponseContext context) throws CFException {
        logger.entering(CLS, "run");

        try {
            // Collects every result first so the state change goes to the controller in a single
            // call rather than one per action.
            List<AssessmentResult> resultsList = new ArrayList<AssessmentResult>();

            for (AssessmentActionPOJO actionPojo : context.getActions()) {
                AssessmentResult result = new AssessmentResult();
                result.setId(actionPojo.getAssessmentResultId());
                result.setContext(actionPojo.getContext());
                result.setFocalObjectRef(actionPojo.getFocalObjectRef());
                // Each result is marked PROCESSED regardless of what the action was.
                result.setProcessedStatus(AssessmentResult.ProcessStatus.PROCESSED);

                resultsList.add(result);
            }

            // With no actions, an empty list is still passed for the run.
            AssessmentResultsController.updateAssessmentResultState(context.getAnalysisRunDetails().getAnalysisRunID(), resultsList);
        } catch (DAOException e) {
            // This branch records the error only through logger.throwing, without calling ex.log
            // as the generic branch does.
            CFException ex = new CFException(CFReason.GENERAL_DATABASE_ERROR, e);
            logger.throwing(CLS, "run", ex);
            throw ex;
        } catch (Exception e) {
            CFException ex = new CFException(CFReason.UNKNOWN_ERROR, new Object[]{e.getLocalizedMessage()}, e);
            ex.log(logger, CLS, "run");
            logger.throwing(CLS, "run", ex);
            throw ex;
        }

        logger.exiting(CLS, "run");
    }
}
