package com.ibm.cf.iuc.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * The element text is the value; type, autodeploy and failOnError are attributes of the same
 * element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Deployable", propOrder = { "value" })
public class Deployable {

	@XmlValue
	protected String value;
	// No default: reads as null when the attribute is absent.
	@XmlAttribute(name = "type")
	protected DeployableType type;
	@XmlAttribute(name = "autodeploy")
	protected Boolean autodeploy;
	@XmlAttribute(name = "failOnError")
	protected Boolean failOnError;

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
	 * Gets the value of the type property.
	 * 
	 * @return possible object is {@link DeployableType }
	 * 
	 */
	public DeployableType getType() {
		return type;
	}

	/**
	 * Sets the value of the type property.
	 * 
	 * @param value
	 *            allowed object is {@link DeployableType }
	 * 
	 */
	public void setType(DeployableType value) {
		this.type = value;
	}

	/**
	 * Gets the value of the autodeploy property, false if unset.
	 * 
	 * @return the autodeploy value
	 * 
	 */
	public boolean isAutodeploy() {
		// Defaults differ: autodeploy is off unless set, while failOnError below is on unless set.
		if (autodeploy == null) {
			return false;
		} else {
			return autodeploy;
		}
	}

	/**
	 * Sets the value of the autodeploy property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setAutodeploy(Boolean value) {
		this.autodeploy = value;
	}

	/**
	 * Gets the value of the failOnError property, true if unset.
	 * 
	 * @return the failOnError value
	 * 
	 */
	public boolean isFailOnError() {
		// Setting null restores the true default; the field itself stays null and the attribute is
		// not written.
		if (failOnError == null) {
			return true;
		} else {
			return failOnError;
		}
	}

	/**
	 * Sets the value of the failOnError property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setFailOnError(Boolean value) {
		this.failOnError = value;
	}

}
