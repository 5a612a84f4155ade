/*
 * Search-criteria bean whose three lists are mapped to JSON under snake_case keys.
 */
package com.ibm.cf.dao.config.pojo;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AnalysisElementSearchCriteriaPOJO {

	@JsonProperty("analysis_types")
	private List<String> analysisTypes;
	@JsonProperty("deployment_status")
	private List<String> deploymentStatus;
	@JsonProperty("deployment_lookups")
	private List<DeploymentLookupPOJO> deploymentLookups;

	public List<String> getAnalysisTypes() { return analysisTypes; }
	public void setAnalysisTypes(List<String> analysisTypes) { this.analysisTypes = analysisTypes; }
	public List<String> getDeploymentStatus() { return deploymentStatus; }
	public void setDeploymentStatus(List<String> deploymentStatus) { this.deploymentStatus = deploymentStatus; }
	public List<DeploymentLookupPOJO> getDeploymentLookups() { return deploymentLookups; }
	public void setDeploymentLookups(List<DeploymentLookupPOJO> deploymentLookups) { this.deploymentLookups = deploymentLookups; }
}
