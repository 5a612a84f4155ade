package com.ibm.cf.iuc.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BrokerXMLInfo", propOrder = { "value" })
public class BrokerXMLInfo {

	// Text content of the element; the other fields are attributes, so this class holds no child
	// elements.
	@XmlValue
	protected String value;
	// Required in the schema, but nothing here rejects a null application.
	@XmlAttribute(name = "application", required = true)
	protected String application;
	// Boolean wrappers keep "absent" distinct from false; the getters below map absent to a
	// default.
	@XmlAttribute(name = "relativePath")
	protected Boolean relativePath;
	@XmlAttribute(name = "updated")
	protected Boolean updated;

	/**
	 * Gets the value of the value property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Sets the value of the value property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Gets the value of the application property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getApplication() {
		return application;
	}

	/**
	 * Sets the value of the application property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setApplication(String value) {
		this.application = value;
	}

	/**
	 * Gets the value of the relativePath property, true if unset.
	 * 
	 * @return the relativePath value
	 * 
	 */
	public boolean isRelativePath() {
		// Absent reads as true; setting null restores that, and marshalling still omits the
		// attribute.
		if (relativePath == null) {
			return true;
		} else {
			return relativePath;
		}
	}

	/**
	 * Sets the value of the relativePath property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 */
	public void setRelativePath(Boolean value) {
		this.relativePath = value;
	}

	/**
	 * Gets the value of the updated property, false if unset.
	 * 
	 * @return the updated value
	 */
	public boolean isUpdated() {
		if (updated == null) {
			return false;
		} else {
			return updated;
		}
	}

	/**
	 * Sets the value of the updated property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 */
	public void setUpdated(Boolean value) {
		this.updated = value;
	}

}
