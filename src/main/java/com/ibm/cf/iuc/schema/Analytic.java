package com.ibm.cf.iuc.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Also a root element, so an analytic document can be unmarshalled on its own as well as inside
 * Analytics.
 */
@XmlRootElement(name = "analytic")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Analytic", propOrder = { "context", "dataSourceName",
		"connectionServer" })
public class Analytic extends BaseDeploy {

	// Only context is required; data-source-name and connection-server may be absent and then read
	// as null.
	@XmlElement(required = true)
	protected FraudAssessmentContext context;
	// The XML names are hyphenated and set here, so renaming the Java field does not change the
	// XML, but changing name does.
	@XmlElement(name = "data-source-name")
	protected String dataSourceName;
	@XmlElement(name = "connection-server")
	protected ConnectionServerType connectionServer;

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
	 * Gets the value of the dataSourceName property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDataSourceName() {
		return dataSourceName;
	}

	/**
	 * Sets the value of the dataSourceName property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setDataSourceName(String value) {
		this.dataSourceName = value;
	}

	/**
	 * Gets the value of the connectionServer property.
	 * 
	 * @return possible object is {@link ConnectionServerType }
	 * 
	 */
	public ConnectionServerType getConnectionServer() {
		return connectionServer;
	}

	/**
	 * Sets the value of the connectionServer property.
	 * 
	 * @param value
	 *            allowed object is {@link ConnectionServerType }
	 * 
	 */
	public void setConnectionServer(ConnectionServerType value) {
		this.connectionServer = value;
	}

}
