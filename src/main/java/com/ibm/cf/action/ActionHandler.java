package com.ibm.cf.action;

import com.ibm.cf.dao.config.pojo.AssessmentActionPOJO;

/**
 * The handler of one stereotype of assessment action (the ACTION_HANDLER table names the class).
 * A new instance runs each action of an analysis run.
 */
public abstract class ActionHandler {

	/** Carries out the action the analysis run produced. */
	public abstract void run(long analysisRunId, AssessmentActionPOJO action) throws Exception;
}
