/*
 * Holds the state that the analysis request flow reads and fills while it handles one request. The
 * incoming request is fixed at construction. The flow then sets the data import record, the
 * submitted objects, the candidate and selected analysis elements, the last run and the import
 * counters as it proceeds. From FlowContext it inherits the response endpoint, conversation id,
 * error state and error reason; the receiver sets these before running the flow and checks them
 * afterwards.
 */
package com.ibm.cf.analysisdirector;

import com.ibm.cf.analysis.message.AnalysisRequest;
import com.ibm.cf.common.message.SubmittedObject;
import com.ibm.cf.dao.audit.pojo.AnalysisRunPOJO;
import com.ibm.cf.dao.audit.pojo.DataImportPOJO;
import com.ibm.cf.dao.config.pojo.AnalysisElementPOJO;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to carry data for analysis request flow.
 */
public class AnalysisRequestContext extends FlowContext {
	/** Analysis request */
	private AnalysisRequest analysisRequest = null;
	
	/** Data import */
	private DataImportPOJO dataImport = null;
	
	/** Submitted objects information */
	private List<SubmittedObject> remoteKeys = null;
	
	/** A list of available analysis */
	private List<AnalysisElementPOJO> analysisElements = null;
	
	/** Selected analysis element */
	private AnalysisElementPOJO selectedAnalysis = null;
	
	/** Last analysis run */
	private AnalysisRunPOJO lastRun = null;
	
	/** Selected analysis element id */
	private Long analysisId = null;

	/** Message Data */
	private List<com.ibm.cf.analysis.message.Object> messageData = null;
	
	/**
	 * These import fields start as null and stay null until a flow step sets them, so readers must
	 * handle an unset value.
	 */
	private Long importid = null;
	private Long recordCount = null;
	private Long errorCount = null;
	
	/**
	 * Construct new flow context with the analysis request
	 * @param analysisRequest the request processed by the flow
	 */
	public AnalysisRequestContext(AnalysisRequest analysisRequest) {
		this.analysisRequest = analysisRequest;
		// A fresh DataImportPOJO is created here, so getDataImport returns a non-null object
		// unless setDataImport later replaces it with null.
		this.dataImport = new DataImportPOJO();
	}
	
	/**
	 * Creates the list lazily on the first call and returns the same live list after that. There
	 * is no setter for this field, so callers add items to the returned list directly.
	 */
	public List<com.ibm.cf.analysis.message.Object> getMessageData() {
		if (null == messageData)
			messageData = new ArrayList<com.ibm.cf.analysis.message.Object>();
		
		return messageData;
	}

	public Long getImportid() {
		return importid;
	}

	public void setImportid(Long importid) {
		this.importid = importid;
	}

	public Long getRecordCount() {
		return recordCount;
	}

	public void setRecordCount(Long recordCount) {
		this.recordCount = recordCount;
	}

	public Long getErrorCount() {
		return errorCount;
	}

	public void setErrorCount(Long errorCount) {
		this.errorCount = errorCount;
	}

	public Long getAnalysisId() {
		return analysisId;
	}

	public void setAnalysisId(Long analysisId) {
		this.analysisId = analysisId;
	}

	public AnalysisElementPOJO getSelectedAnalysis() {
		return selectedAnalysis;
	}

	public void setSelectedAnalysis(AnalysisElementPOJO selectedAnalysis) {
		this.selectedAnalysis = selectedAnalysis;
	}

	public AnalysisRunPOJO getLastRun() {
		return lastRun;
	}

	public void setLastRun(AnalysisRunPOJO lastRun) {
		this.lastRun = lastRun;
	}

	public List<AnalysisElementPOJO> getAnalysisElements() {
		return analysisElements;
	}

	public void setAnalysisElements(List<AnalysisElementPOJO> analysisElements) {
		this.analysisElements = analysisElements;
	}

	/**
	 * There is no setter for the request; it is assigned only in the constructor.
	 */
	public AnalysisRequest getAnalysisRequest() {
		return analysisRequest;
	}

	public DataImportPOJO getDataImport() {
		return dataImport;
	}

	public void setDataImport(DataImportPOJO dataImport) {
		this.dataImport = dataImport;
	}

	public List<SubmittedObject> getRemoteKeys() {
		return remoteKeys;
	}

	public void setRemoteKeys(List<SubmittedObject> remoteKeys) {
		this.remoteKeys = remoteKeys;
	}
}
