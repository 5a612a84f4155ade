/*
 * Carries the AnalysisRunDetails from one response message and a list of assessment actions that a
 * flow step may set. It also inherits the error state and reason from FlowContext, which the
 * receiver checks after the flow runs.
 */
package com.ibm.cf.analysisdirector;

import com.ibm.cf.analysis.message.AnalysisRunDetails;
import com.ibm.cf.dao.config.pojo.AssessmentActionPOJO;

import java.util.List;

/**
 * This class is used to carry data for analysis response flow.
 */
public class AnalysisResponseContext extends FlowContext {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp.\n\nPID 5725-P56\n\n(C) Copyright Example Corp. 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n";

	/** Analysis Response message */
	private AnalysisRunDetails analysisRunDetails = null;
	/**
	 * Stays null until setActions is called.
	 */
	private List<AssessmentActionPOJO> actions = null;
	
	/**
	 * Construct AnalysisResponseContext
	 * 
	 * @param analysisRunDetails
	 */
	public AnalysisResponseContext(AnalysisRunDetails analysisRunDetails) {
		this.analysisRunDetails = analysisRunDetails;
	}

	/** 
	 * analysisRunDetails getter
	 */
	public AnalysisRunDetails getAnalysisRunDetails(){
		return analysisRunDetails;
	}
	
	public List<AssessmentActionPOJO> getActions() {
		return actions;
	}

	public void setActions(List<AssessmentActionPOJO> actions) {
		this.actions = actions;
	}
	
	@Override
	public String toString() {
		// Falls back to "unknown" when the run details are null, so toString works on any context.
		return "[AnalysisResponseContext: analysis run id = " + ( (analysisRunDetails!=null) ? analysisRunDetails.getAnalysisRunID():"unknown" ) + "]";
	}
}
