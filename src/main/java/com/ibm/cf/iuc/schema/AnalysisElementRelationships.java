package com.ibm.cf.iuc.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AnalysisElementRelationships", propOrder = {
		"analysisElementRelationship" })
public class AnalysisElementRelationships {

	// Required only shapes the schema; this class enforces nothing, so an empty list marshals with
	// no children.
	@XmlElement(name = "analysis-element-relationship", required = true)
	protected List<AnalysisElementRelationship> analysisElementRelationship;

	/**
	 * Gets the value of the analysisElementRelationship property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the analysisElementRelationship property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getAnalysisElementRelationship().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link AnalysisElementRelationship }
	 * 
	 * 
	 */
	public List<AnalysisElementRelationship> getAnalysisElementRelationship() {
		// Created on first access because unmarshalling leaves the field null when no such element
		// is present; callers never see null.
		if (analysisElementRelationship == null) {
			analysisElementRelationship = new ArrayList<AnalysisElementRelationship>();
		}
		return this.analysisElementRelationship;
	}

}
