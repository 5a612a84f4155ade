package com.ibm.cf.iuc.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder is a sequence: all analysis-flow elements come before any integration-flow element,
 * and marshalling writes them in that order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProcessFlows", propOrder = { "analysisFlow", "integrationFlow" })
public class ProcessFlows {

	// Although AnalysisFlow extends IntegrationFlow, the two are kept in separate lists keyed by
	// element name.
	@XmlElement(name = "analysis-flow", required = true)
	protected List<AnalysisFlow> analysisFlow;
	@XmlElement(name = "integration-flow")
	protected List<IntegrationFlow> integrationFlow;

	/**
	 * Gets the value of the analysisFlow property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the analysisFlow property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getAnalysisFlow().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link AnalysisFlow }
	 * 
	 * 
	 */
	public List<AnalysisFlow> getAnalysisFlow() {
		// Created on first call; the returned list is live, so adding to it changes what is
		// marshalled.
		if (analysisFlow == null) {
			analysisFlow = new ArrayList<AnalysisFlow>();
		}
		return this.analysisFlow;
	}

	/**
	 * Gets the value of the integrationFlow property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the integrationFlow property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getIntegrationFlow().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link IntegrationFlow }
	 * 
	 * 
	 */
	public List<IntegrationFlow> getIntegrationFlow() {
		if (integrationFlow == null) {
			integrationFlow = new ArrayList<IntegrationFlow>();
		}
		return this.integrationFlow;
	}

}
