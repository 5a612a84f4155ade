/*
 * Base of the assessment action handlers; run gets the analysis run id and the action and may
 * throw any exception to its caller.
 */
package com.ibm.cf.action;

import com.ibm.cf.dao.config.pojo.AssessmentActionPOJO;

/**
 * Handler of one stereotype of assessment action, registered by class name in
 * CFCONFIG.ACTION_HANDLER; a new instance runs each action of an analysis response.
 */
public abstract class ActionHandler {
	public abstract void run(long analysisRunId, AssessmentActionPOJO action) throws Exception;
}
