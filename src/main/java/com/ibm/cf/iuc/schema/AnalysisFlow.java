package com.ibm.cf.iuc.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Subclass of IntegrationFlow: its elements follow the inherited queue elements, in the order
 * sysRef, context, version, brokerXml.
 */
@XmlRootElement(name = "analysis-flow")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AnalysisFlow", propOrder = { "sysRef", "context", "version",
		"brokerXml" })
public class AnalysisFlow extends IntegrationFlow {

	// Required is a schema constraint only; nothing in this class checks it, and the setters
	// accept null.
	@XmlElement(required = true)
	protected String sysRef;
	@XmlElement(required = true)
	protected FraudAssessmentContext context;
	@XmlElement(required = true)
	protected String version;
	// No XmlElement annotation, so the element name is the field name, brokerXml, and the entries
	// are optional.
	protected List<BrokerXMLInfo> brokerXml;

	/**
	 * Gets the value of the sysRef property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getSysRef() {
		return sysRef;
	}

	/**
	 * Sets the value of the sysRef property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setSysRef(String value) {
		this.sysRef = value;
	}

	/**
	 * Gets the value of the context property.
	 * 
	 * @return possible object is {@link FraudAssessmentContext }
	 * 
	 */
	public FraudAssessmentContext getContext() {
		return context;
	}

	/**
	 * Sets the value of the context property.
	 * 
	 * @param value
	 *            allowed object is {@link FraudAssessmentContext }
	 * 
	 */
	public void setContext(FraudAssessmentContext value) {
		this.context = value;
	}

	/**
	 * Gets the value of the version property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * Sets the value of the version property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setVersion(String value) {
		this.version = value;
	}

	/**
	 * Gets the value of the brokerXml property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the brokerXml property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getBrokerXml().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link BrokerXMLInfo }
	 * 
	 * 
	 */
	public List<BrokerXMLInfo> getBrokerXml() {
		// Lazily created so callers can add to the returned list directly even when no brokerXml
		// element was read.
		if (brokerXml == null) {
			brokerXml = new ArrayList<BrokerXMLInfo>();
		}
		return this.brokerXml;
	}

}
