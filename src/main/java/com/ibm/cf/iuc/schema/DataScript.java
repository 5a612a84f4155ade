package com.ibm.cf.iuc.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Adds two attributes to BaseDeploy; the data-script root element lets it be read standalone.
 */
@XmlRootElement(name = "data-script")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DataScript")
public class DataScript extends BaseDeploy {

	/**
	 * Both are XML attributes, not elements, and carry no default: each reads as null when absent.
	 */
	@XmlAttribute(name = "dbDataSource")
	protected String dbDataSource;
	@XmlAttribute(name = "dbDelimiter")
	protected String dbDelimiter;

	/**
	 * Gets the value of the dbDataSource property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDbDataSource() {
		return dbDataSource;
	}

	/**
	 * Sets the value of the dbDataSource property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setDbDataSource(String value) {
		this.dbDataSource = value;
	}

	/**
	 * Gets the value of the dbDelimiter property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDbDelimiter() {
		return dbDelimiter;
	}

	/**
	 * Sets the value of the dbDelimiter property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setDbDelimiter(String value) {
		this.dbDelimiter = value;
	}

}
