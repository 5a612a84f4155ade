/*
 * Loads the most recent analysis run for the analysis selected on the context and stores it back
 * on the context for later flow steps; database errors surface as GENERAL_DATABASE_ERROR and any
 * other failure as UNKNOWN_ERROR.
 */
package com.ibm.cf.analysisdirector.flows;

import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.analysisdirector.AnalysisRequestContext;
import com.ibm.cf.dao.audit.AnalysisRunDAO;
import com.ibm.cf.dao.audit.pojo.AnalysisRunPOJO;
import com.ibm.cf.dao.utils.DAOException;

public class RetrieveLastRun extends FlowAction<AnalysisRequestContext> {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Northwind Systems\n\nPID 5725-P56\n\n(C) Copyright Northwind Systems 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nNorthwind Systems.\n\n";

	private static final String CLS = RetrieveLastRun.class.getName();
	private static final CFMLogger logger = CFMLogger.getLogger(RetrieveLastRun.class.getPackage().getName());

	/**
	 * This finds the last run for the selected analytic and stores it on the context
	 */
	@Override
	public void run(AnalysisRequestContext ctx) throws CFException {
		logger.entering(CLS, "run", ctx);
		
		try {
			// The context must already hold a selected analysis; without one this line fails and
			// the failure is reported as UNKNOWN_ERROR.
			AnalysisRunPOJO lastRun = AnalysisRunDAO.getLastRunByID(ctx.getSelectedAnalysis().getId());
			// Both branches store the lookup result, so when no run exists any last run left on
			// the context is cleared to null.
			if(lastRun != null) {
				ctx.setLastRun(lastRun);
			} else {
				ctx.setLastRun(null);
			}
		} catch(DAOException cause) {
			CFException ex = new CFException(CFReason.GENERAL_DATABASE_ERROR, cause);
			logger.throwing(CLS, "run", ex);
			throw ex;
		} catch(Exception cause) {
			CFException ex = new CFException(CFReason.UNKNOWN_ERROR, new Object[]{cause.getLocalizedMessage()}, cause);
			ex.log(logger, CLS, "run");
			logger.throwing(CLS, "run", ex);
			throw ex;
		}

		logger.exiting(CLS, "run");
	}
}
