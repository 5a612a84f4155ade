/*
 * Carries the deployment state of one analysis element: its id, a numeric and a text version,
 * deployed text, status, system reference, user and a list of lookup entries. Jackson's JsonView
 * annotations on the getters decide which properties are written for a given view. The scalar
 * values belong to the summary view and the lookup list to the default array view. The setters
 * carry no view, so reading JSON is not limited by them.
 */
package com.ibm.cf.dao.config.pojo;

import com.fasterxml.jackson.annotation.JsonView;
import java.util.ArrayList;
import java.util.List;

public class DeploymentMetadataPOJO {

	private Long analysisElementId;
	/**
	 * Primitive, so it reads 0 until set, while analysisElementId stays null until set.
	 */
	private long version;
	private String versionString;
	private String deployed;
	private String deploymentStatus;
	private String elementSystemReference;
	private String user;
	/**
	 * Starts as an empty list, so a fresh object serializes an empty array; setDeploymentLookup
	 * may still replace it with null.
	 */
	private List<DeploymentLookupPOJO> deploymentLookup = new ArrayList<DeploymentLookupPOJO>();

	@JsonView(AnalysisElementJSONViews.SummaryView.class) public Long getAnalysisElementId() { return analysisElementId; }
	public void setAnalysisElementId(Long analysisElementId) { this.analysisElementId = analysisElementId; }
	@JsonView(AnalysisElementJSONViews.SummaryView.class) public long getVersion() { return version; }
	public void setVersion(long version) { this.version = version; }
	@JsonView(AnalysisElementJSONViews.SummaryView.class) public String getVersionString() { return versionString; }
	public void setVersionString(String versionString) { this.versionString = versionString; }
	@JsonView(AnalysisElementJSONViews.SummaryView.class) public String getDeployed() { return deployed; }
	public void setDeployed(String deployed) { this.deployed = deployed; }
	@JsonView(AnalysisElementJSONViews.SummaryView.class) public String getDeploymentStatus() { return deploymentStatus; }
	public void setDeploymentStatus(String deploymentStatus) { this.deploymentStatus = deploymentStatus; }
	@JsonView(AnalysisElementJSONViews.SummaryView.class) public String getElementSystemReference() { return elementSystemReference; }
	public void setElementSystemReference(String elementSystemReference) { this.elementSystemReference = elementSystemReference; }
	@JsonView(AnalysisElementJSONViews.SummaryView.class) public String getUser() { return user; }
	public void setUser(String user) { this.user = user; }
	/**
	 * Returns the held list itself, so a caller that adds to it changes this object.
	 */
	@JsonView(AnalysisElementJSONViews.DefaultArrayView.class) public List<DeploymentLookupPOJO> getDeploymentLookup() { return deploymentLookup; }
	public void setDeploymentLookup(List<DeploymentLookupPOJO> deploymentLookup) { this.deploymentLookup = deploymentLookup; }
}
