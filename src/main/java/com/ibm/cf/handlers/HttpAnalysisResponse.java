/*
 * Result bean filled by AnalysisRequestHandler.run: counts are copied from the acknowledgement and
 * results are appended as they arrive.
 */
package com.ibm.cf.handlers;

import com.ibm.cf.analysis.message.AnalysisResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of a synchronous analysis request: the interactive acknowledgement's counts and the
 * analysis results that arrived within the wait time. errorCode is that of the acknowledgement
 * (0 accepted, 1 failed), or NO_ACKNOWLEDGEMENT when none came in time.
 */
public class HttpAnalysisResponse {
	public static final int NO_ACKNOWLEDGEMENT = -1;

	/**
	 * Stays -1 when no acknowledgement came; errorCount and recordCount then stay null, and
	 * analyticCount stays 0.
	 */
	private int errorCode = NO_ACKNOWLEDGEMENT;
	private Long errorCount;
	private Long recordCount;
	private int analyticCount;
	/**
	 * Both lists are created here and have no setters; callers add to the lists the getters
	 * return.
	 */
	private List<Long> analysisRunIDs = new ArrayList<Long>();
	private List<AnalysisResponse> results = new ArrayList<AnalysisResponse>();

	public int getErrorCode() { return errorCode; }
	public void setErrorCode(int errorCode) { this.errorCode = errorCode; }
	public Long getErrorCount() { return errorCount; }
	public void setErrorCount(Long errorCount) { this.errorCount = errorCount; }
	public Long getRecordCount() { return recordCount; }
	public void setRecordCount(Long recordCount) { this.recordCount = recordCount; }
	public int getAnalyticCount() { return analyticCount; }
	public void setAnalyticCount(int analyticCount) { this.analyticCount = analyticCount; }
	public List<Long> getAnalysisRunIDs() { return analysisRunIDs; }
	public List<AnalysisResponse> getResults() { return results; }
}
