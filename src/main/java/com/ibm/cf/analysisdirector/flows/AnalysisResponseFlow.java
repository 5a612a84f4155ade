/*
 * Completes an analysis run. It records the end of the run and posts the assessment results. Each
 * resulting action is then dispatched to every handler class registered for its type. Only actions
 * that at least one handler ran for are kept in the context, and UpdateAssessmentResults runs when
 * any remain. An interactive response is sent when an endpoint is set. The handler registry is
 * loaded lazily, once, into a static map shared by every instance. CFExceptions mark the run as
 * failed and are rethrown, and other exceptions are wrapped as UNKNOWN_ERROR.
 */
package com.ibm.cf.analysisdirector.flows;

import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.action.ActionHandler;
import com.ibm.cf.analysisdirector.AnalysisResponseContext;
import com.ibm.cf.analysisdirector.FlowContext;
import com.ibm.cf.analysisdirector.RecommendShutdownException;
import com.ibm.cf.dao.config.AssessmentActionHandlerDAO;
import com.ibm.cf.dao.config.pojo.AssessmentActionHandler;
import com.ibm.cf.dao.config.pojo.AssessmentActionPOJO;
import com.ibm.cf.dao.utils.DAOException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

public class AnalysisResponseFlow extends FlowAction<AnalysisResponseContext> {
	public static final String COPYRIGHT = "\n\n" + "Licensed Materials - Property of Acme\n\n" + "PID 5725-P56\n\n"
			+ "(C) Copyright Acme Corp. 2013, 2015  All Rights Reserved\n\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with\n" + "Acme Corp.\n\n";

	private static final String CLS = AnalysisResponseFlow.class.getName();
	private static CFMLogger logger = CFMLogger.getLogger(AnalysisResponseFlow.class.getPackage().getName());

	/**
	 * Null until the first successful load. A failed load leaves it null, so the next call tries
	 * again.
	 */
	private static Map<String, List<HandlerWrapper>> actionHandlers = null;

	public AnalysisResponseFlow() {
		super();
	}

	@Override
	public void run(AnalysisResponseContext context) throws CFException {
		logger.entering(CLS, "run", context);
		try {
			new PutEndAnalysis().run(context);
			new PostAssessmentResults().run(context);
			List<AssessmentActionPOJO> populatedActions = context.getActions();
			// The guard avoids JSON serialization unless FINEST logging is on.
			if (logger.isLoggable(Level.FINEST)) {
				logger.logp(Level.FINEST, CLS, "run", "Resultant Actions: {0}", toString(populatedActions));
			}
			if (populatedActions != null) {
				List<AssessmentActionPOJO> successfulActions = new ArrayList<AssessmentActionPOJO>();
				Map<String, List<HandlerWrapper>> handlers = getHandlers();
				AssessmentActionPOJO action;
				List<HandlerWrapper> stereoHandlers;
				Class<?> clss;
				boolean handled;
				for (Iterator<AssessmentActionPOJO> i = populatedActions.iterator(); i.hasNext();) {
					action = i.next();
					try {
						// An action whose type has no registered handlers is logged and dropped
						// from the kept list.
						stereoHandlers = handlers.get(action.getType());
						if (stereoHandlers != null) {
							handled = false;
							for (HandlerWrapper wrapper : stereoHandlers) {
								clss = wrapper.getHandler();
								// A wrapper whose class could not be loaded returns null and is
								// skipped. A fresh handler instance is created for each action. If
								// a handler throws, the catch below logs it and the action is not
								// kept, even if earlier handlers ran.
								if (clss != null) {
									((ActionHandler) clss.newInstance())
											.run(context.getAnalysisRunDetails().getAnalysisRunID(), action);
									// Appended once, after all of its handlers have run.
									handled = true;
								}
							}
							if (handled) {
								successfulActions.add(action);
							}
						} else {
							CFReason.UNKNOWN_ACTION_STEREOTYPE.log(new Object[] { action.getType() }, logger, CLS,
									"run");
						}
					} catch (Exception e) {
						CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, logger, CLS, "run");
					}
				}

				// For example, 4 actions with 3 handled gives PARTIAL_SUCCESS.
				if (populatedActions.size() != successfulActions.size()) {
					context.setErrorState(FlowContext.State.PARTIAL_SUCCESS);
				}
				// The context's actions are replaced by only the handled ones, so the update step
				// sees just those.
				context.setActions(successfulActions);
				if (successfulActions.size() > 0) {
					new UpdateAssessmentResults().run(context);
				}
			}

			// A failure to send the response lowers the state only to partial success, not
			// failure.
			try {
				String rspEndpoint = context.getResponseEndpoint();
				if ((rspEndpoint != null) && (rspEndpoint.trim().length() > 0)) {
					new SendInteractiveResponse().run(context);
				}
			} catch (Exception e) {
				context.setErrorState(FlowContext.State.PARTIAL_SUCCESS);
				context.setErrorReason(
						CFReason.UNKNOWN_ERROR.getLocalizedMessage(Locale.getDefault(), new Object[] { e.getLocalizedMessage() }));
			}
		} catch (CFException e) {
			context.setErrorState(FlowContext.State.FAILURE);
			// Database-layer DAO failures are escalated to a shutdown recommendation; other
			// CFExceptions are rethrown unchanged.
			context.setErrorReason(e.getLocalizedMessage());
			if (e instanceof CFException) {
				CFException cfe = e;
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
			logger.throwing(CLS, "run", e);
			throw e;
		} catch (Exception e) {
			// Non-CF exceptions are wrapped so callers see only CFException.
			context.setErrorState(FlowContext.State.FAILURE);
			CFException e1 = new CFException(CFReason.UNKNOWN_ERROR,
					new Object[] { e.getLocalizedMessage() }, e);
			context.setErrorReason(e1.getLocalizedMessage());
			logger.throwing(CLS, "run", e1);
			throw e1;
		}
		logger.exiting(CLS, "run");
	}

	/**
	 * The map is built locally and assigned only after every row is read, so a partly built map is
	 * never visible. For example, rows (A,X), (A,Y), (B,Z) become {A:[X,Y], B:[Z]}. Any load error
	 * is logged and rethrown as a CFException.
	 */
	private synchronized Map<String, List<HandlerWrapper>> getHandlers() throws CFException {
		// The handler map is shared by all instances.
		synchronized (AnalysisResponseFlow.class) {
			if (actionHandlers == null) {
				Map<String, List<HandlerWrapper>> handlers = new HashMap<String, List<HandlerWrapper>>();

				try {
					List<AssessmentActionHandler> handlerList = (List<AssessmentActionHandler>) (List) AssessmentActionHandlerDAO
							.getAll();
					List<HandlerWrapper> stereoHandlerList;
					for (Iterator<AssessmentActionHandler> i = handlerList.iterator(); i.hasNext();) {
						AssessmentActionHandler newHandler = i.next();
						stereoHandlerList = handlers.get(newHandler.getStereotype());
						if (stereoHandlerList == null) {
							stereoHandlerList = new ArrayList<HandlerWrapper>();
							handlers.put(newHandler.getStereotype(), stereoHandlerList);
						}
						stereoHandlerList.add(new HandlerWrapper(newHandler.getStereotype(), newHandler.getHandler()));
					}
					actionHandlers = handlers;
				} catch (Exception e) {
					CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, logger, CLS, "getHandlers");
					throw new CFException(CFReason.UNKNOWN_ERROR, new Object[] { e.getLocalizedMessage() }, e);
				}
			}
		}
		return actionHandlers;
	}

	public static class HandlerWrapper {
		private String stereotype;
		private String className;
		private Class<?> clazz;

		public HandlerWrapper(String sterotype, String className) {
			this.stereotype = sterotype;
			this.className = className;
		}

		/**
		 * Loads the class by name on first use and caches it. On failure it logs
		 * AD_ACTION_HANDLER_CREATION_FAILED with the stereotype and class name, and returns null.
		 * A later call tries again.
		 */
		public synchronized Class<?> getHandler() {
			if (clazz == null) {
				try {
					clazz = Class.forName(className);
				} catch (Throwable e) {
					new CFException(CFReason.AD_ACTION_HANDLER_CREATION_FAILED,
							new Object[] { stereotype, className }, e).log(logger, HandlerWrapper.class.getName(),
							"getHandler");
				}
			}
			return clazz;
		}
	}
}
