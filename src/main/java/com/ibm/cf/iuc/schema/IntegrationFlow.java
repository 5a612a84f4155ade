package com.ibm.cf.iuc.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * XmlSeeAlso pulls AnalysisFlow into any JAXBContext built from this class, so instances of the
 * subclass can be bound too.
 */
@XmlRootElement(name = "integration-flow")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "IntegrationFlow", propOrder = { "queue" })
@XmlSeeAlso({ AnalysisFlow.class })
public class IntegrationFlow extends BaseDeploy {

	// Unannotated, so each entry is a queue element holding one string, and list order is the
	// order in the XML.
	protected List<String> queue;
	@XmlAttribute(name = "exegroup")
	protected String exegroup;

	/**
	 * Gets the value of the queue property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the queue property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getQueue().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link String }
	 * 
	 * 
	 */
	public List<String> getQueue() {
		// Lazily created; never returns null.
		if (queue == null) {
			queue = new ArrayList<String>();
		}
		return this.queue;
	}

	/**
	 * Gets the value of the exegroup property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getExegroup() {
		return exegroup;
	}

	/**
	 * Sets the value of the exegroup property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setExegroup(String value) {
		this.exegroup = value;
	}

}
