/*
 * Runs an incoming analysis request from stored data through to started analysis runs. Each step
 * object reads from and writes to the one shared AnalysisRequestContext, so the order matters.
 * Imported objects are persisted first, and persist errors decide whether the request fails or
 * only partly succeeds. Remote keys are then resolved and the post-import step runs. Each valid
 * analysis element is then started and announced, and its run ID is added to the interactive
 * acknowledgement. Any exception is turned into an error state and an error acknowledgement; only
 * a database-layer failure leaves the method, as a RecommendShutdownException.
 */
package com.ibm.cf.analysisdirector.flows;

import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.analysis.message.AnalysisRunDetails;
import com.ibm.cf.analysis.message.InteractiveAcknowledgement;
import com.ibm.cf.analysisdirector.AnalysisRequestContext;
import com.ibm.cf.analysisdirector.AnalysisResponseContext;
import com.ibm.cf.analysisdirector.FlowContext;
import com.ibm.cf.analysisdirector.RecommendShutdownException;
import com.ibm.cf.dao.config.pojo.AnalysisElementPOJO;
import com.ibm.cf.dao.config.pojo.DeploymentMetadataPOJO;
import com.ibm.cf.dao.utils.DAOException;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class AnalysisRequestFlow extends FlowAction<AnalysisRequestContext> {
	public static final String COPYRIGHT = "\n\n" + "Licensed Materials - Property of Acme\n\n" + "PID 5725-P56\n\n"
			+ "(C) Copyright Acme Corp. 2013, 2015  All Rights Reserved\n\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with\n" + "Acme Corp.\n\n";

	private static final String CLS = AnalysisRequestFlow.class.getName();

	private static final CFMLogger logger = CFMLogger.getLogger(AnalysisRequestFlow.class.getPackage().getName());

	public AnalysisRequestFlow() {
		super();
	}

	@Override
	public void run(AnalysisRequestContext context) throws CFException {
		logger.entering(CLS, "run", context);
		// Counts elements that failed validation or threw while starting. The catch block compares
		// it with the element count: with 3 elements and 1 failure the request is a partial
		// success, and with 3 failures it is a failure.
		long analysisFailCount = 0;
		try {
			new PersistObjects().run(context);
			// Total failure only when errors occurred and nothing was stored: zero records and no
			// remote keys. For example, 2 errors with 5 records gives PARTIAL_SUCCESS.
			if (context.getDataImport().getErrorCount() != 0) {
				if ((context.getDataImport().getRecordCount() == 0)
						&& ((context.getRemoteKeys() == null) || (context.getRemoteKeys().size() == 0))) {
					context.setErrorState(FlowContext.State.FAILURE);
					context.setErrorReason(CFReason.AD_ALL_PERSIST_FAILED.getLocalizedMessage(Locale.getDefault(),
							null));
				} else {
					context.setErrorState(FlowContext.State.PARTIAL_SUCCESS);
				}
			}

			// A null acknowledgement means the request is not interactive, and all acknowledgement
			// work below is skipped.
			InteractiveAcknowledgement interactiveAck = context.getInteractiveAck();
			new ResolveRemoteKeys().run(context);

			new PostDataImport().run(context);

			// Analytics are fetched and started only if persistence did not fail outright.
			if (!FlowContext.State.FAILURE.equals(context.getErrorState())) {
				new RetrieveAnalytics().run(context);
				Iterator<AnalysisElementPOJO> i = context.getAnalysisElements().iterator();
				while (i.hasNext()) {
					AnalysisElementPOJO pojo = i.next();
					// An invalid element counts as a failure but does not stop the loop.
					if (validate(pojo)) {
						boolean started = false;
						try {
							// The selected analysis must be set first, because the following steps
							// read it from the context.
							context.setSelectedAnalysis(pojo);
							new RetrieveLastRun().run(context);
							new PostStartAnalysis().run(context);
							// Set only after the run has been posted as started. If sending the
							// start message then fails, a failed-run response is pushed through
							// AnalysisResponseFlow to close the run. Failures before this point
							// are only counted.
							started = true;
							new SendStartAnalysisMessage().run(context);
							if (interactiveAck != null) {
								interactiveAck.getAnalysisRunIDs().add(context.getAnalysisId());
							}
						} catch (CFException e) {
							analysisFailCount++;
							if (started) {
								// The run was already started, so report it as a failed run.
								AnalysisRunDetails details = new AnalysisRunDetails();
								details.setAnalysisRunID(context.getAnalysisId());
								details.setSuccess(false);
								AnalysisResponseContext response = new AnalysisResponseContext(details);
								try {
									new AnalysisResponseFlow().run(response);
								} catch (Exception e2) {
									// Ignore
								}
							}
						}

					} else {
						analysisFailCount++;
					}
				}
			}

			// The analytic count is the number of run IDs actually collected, not the number of
			// elements.
			if (interactiveAck != null) {
				interactiveAck.setErrorCode(0);
				interactiveAck.setAnalyticCount(interactiveAck.getAnalysisRunIDs().size());
				interactiveAck.setErrorCount(context.getDataImport().getErrorCount());
				interactiveAck.setRecordCount(context.getDataImport().getRecordCount());
				try {
					new SendInteractiveAcknowledgement().run(context);
				} catch (Exception e) {
					// Ignore
				}
			}

			// Publishing failures are ignored and leave the error state unchanged.
			try {
				new PostPublishObjects().run(context);
			} catch (Exception e) {
				// ignore.
			}
		} catch (Exception e) {
			if (context.getAnalysisElements() != null) {
				if ((context.getAnalysisElements().size() > 0)
						&& (context.getAnalysisElements().size() != analysisFailCount)) {
					// Keeps a FAILURE already set by the persist check instead of downgrading it.
					if (!context.getErrorState().equals(FlowContext.State.FAILURE)) {
						context.setErrorState(FlowContext.State.PARTIAL_SUCCESS);
						context.setErrorReason(CFReason.UNKNOWN_ERROR.getLocalizedMessage(Locale.getDefault(),
								new Object[] { e.getLocalizedMessage() }));
					}
				} else {
					context.setErrorState(FlowContext.State.FAILURE);
					context.setErrorReason(CFReason.UNKNOWN_ERROR.getLocalizedMessage(Locale.getDefault(),
							new Object[] { e.getLocalizedMessage() }));
				}
			} else {
				context.setErrorState(FlowContext.State.FAILURE);
				context.setErrorReason(CFReason.UNKNOWN_ERROR.getLocalizedMessage(Locale.getDefault(),
						new Object[] { e.getLocalizedMessage() }));
			}
			InteractiveAcknowledgement interactiveAck = context.getInteractiveAck();
			if (interactiveAck != null) {
				interactiveAck.setErrorCode(1);
				interactiveAck.setAnalyticCount(0);
				try {
					new SendInteractiveAcknowledgement().run(context);
				} catch (Exception e1) {
					// Ignore
				}
			}
			// Only a GENERAL_DATABASE_ERROR whose cause is a DAOException with DATABASE_ERROR
			// escapes, as a shutdown recommendation. Every other exception is absorbed, and the
			// caller reads the outcome from the context.
			if (e instanceof CFException) {
				CFException cfe = (CFException) e;
				if (CFReason.GENERAL_DATABASE_ERROR.equals(cfe.getReasonCode())) {
					Throwable cause = cfe.getCause();
					if (cause != null) {
						if ((cause instanceof DAOException)
								&& (((DAOException) cause).getReason().equals(CFReason.DATABASE_ERROR))) {
							throw new RecommendShutdownException(CFReason.GENERAL_DATABASE_ERROR);
						}
					}
				}
			}
		}
		logger.exiting(CLS, "run");
	}

	/**
	 * Requires at least one deployment metadata entry, and the first entry must have a non-empty
	 * element system reference. Later entries are not checked. Each rejection is logged with the
	 * element's name.
	 */
	private boolean validate(AnalysisElementPOJO pojo) {
		boolean status = true;
		List<DeploymentMetadataPOJO> depMetadata = pojo.getDepMetadata();
		if ((depMetadata != null) && (depMetadata.size() > 0)) {
			String elementSystemReference = depMetadata.get(0).getElementSystemReference();
			if ((elementSystemReference == null) || (elementSystemReference.isEmpty())) {
				CFReason.NO_RESOURCE_FOR_ANALYSIS.log(new Object[] { pojo.getName() }, logger, CLS, "validate");
				status = false;
			}
		} else {
			CFReason.NO_DEPLOYMENT_FOR_ANALYSIS.log(new Object[] { pojo.getName() }, logger, CLS, "validate");
			status = false;
		}
		return status;
	}
}
