/*
 * Models the spss-invoke request document. JAXB maps each field directly to a child element,
 * written in the propOrder sequence analysis-run-id, context, run-timeout, path, job-params,
 * result. Callers fill it through plain setters before marshalling, or read it back after
 * unmarshalling; no accessor here supplies defaults.
 */
package com.ibm.cf.spss.flow.invoke.request.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "analysisRunId", "context", "runTimeout", "path", "jobParams", "result" })
@XmlRootElement(name = "spss-invoke")
public class SPSSInvoke {
	@XmlElement(name = "analysis-run-id")
	protected String analysisRunId;
	@XmlElement(name = "context")
	protected String context;
	// As a primitive, run-timeout is 0 when the element is absent on input, and it is always
	// written on output.
	@XmlElement(name = "run-timeout")
	protected int runTimeout;
	@XmlElement(name = "path")
	protected String path;
	// May stay null, in which case no job-params element is written.
	@XmlElement(name = "job-params", required = false)
	protected JobParams jobParams;
	// With no annotation, field access maps this to an element named result.
	protected Result result;

	public String getAnalysisRunId() {
		return analysisRunId;
	}

	public void setAnalysisRunId(String analysisRunId) {
		this.analysisRunId = analysisRunId;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public int getRunTimeout() {
		return runTimeout;
	}

	public void setRunTimeout(int runTimeout) {
		this.runTimeout = runTimeout;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public JobParams getJobParams() {
		return jobParams;
	}

	public void setJobParams(JobParams jobParams) {
		this.jobParams = jobParams;
	}

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

}
