/*
 * Bean for an analysis element whose getters are tagged with Jackson views that choose how much
 * gets written. With TerseView only id is output. SummaryView adds name, description, context,
 * contextName, elementSystemStereotype and versionDepMetadata. DefaultArrayWithoutLookupView and
 * DefaultArrayView also add the depMetadata list. addDepMetadata appends to the same list that
 * getDepMetadata returns.
 */
package com.ibm.cf.dao.config.pojo;

import com.fasterxml.jackson.annotation.JsonView;
import java.util.ArrayList;
import java.util.List;

public class AnalysisElementPOJO {

	private Long id;
	private String name;
	private String description;
	private String context;
	private String contextName;
	private String elementSystemStereotype;
	/**
	 * A single DeploymentMetadataPOJO held apart from the depMetadata list; nothing here keeps the
	 * two in step.
	 */
	private DeploymentMetadataPOJO versionDepMetadata;
	/**
	 * Starts empty so addDepMetadata works on a new instance; after setDepMetadata(null), that
	 * call throws NullPointerException.
	 */
	private List<DeploymentMetadataPOJO> depMetadata = new ArrayList<DeploymentMetadataPOJO>();

	@JsonView(AnalysisElementJSONViews.TerseView.class) public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	@JsonView(AnalysisElementJSONViews.SummaryView.class) public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	@JsonView(AnalysisElementJSONViews.SummaryView.class) public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	@JsonView(AnalysisElementJSONViews.SummaryView.class) public String getContext() { return context; }
	public void setContext(String context) { this.context = context; }
	@JsonView(AnalysisElementJSONViews.SummaryView.class) public String getContextName() { return contextName; }
	public void setContextName(String contextName) { this.contextName = contextName; }
	@JsonView(AnalysisElementJSONViews.SummaryView.class) public String getElementSystemStereotype() { return elementSystemStereotype; }
	public void setElementSystemStereotype(String elementSystemStereotype) { this.elementSystemStereotype = elementSystemStereotype; }
	@JsonView(AnalysisElementJSONViews.SummaryView.class) public DeploymentMetadataPOJO getVersionDepMetadata() { return versionDepMetadata; }
	public void setVersionDepMetadata(DeploymentMetadataPOJO versionDepMetadata) { this.versionDepMetadata = versionDepMetadata; }
	@JsonView(AnalysisElementJSONViews.DefaultArrayWithoutLookupView.class) public List<DeploymentMetadataPOJO> getDepMetadata() { return depMetadata; }
	public void setDepMetadata(List<DeploymentMetadataPOJO> depMetadata) { this.depMetadata = depMetadata; }

	public void addDepMetadata(DeploymentMetadataPOJO dm) { depMetadata.add(dm); }
}
