package com.ibm.cf.iuc.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Applications", propOrder = { "application" })
public class Applications {

	// Each entry is written as an application element; required is not checked by this class.
	@XmlElement(required = true)
	protected List<Application> application;

	/**
	 * Gets the value of the application property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the application property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getApplication().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link Application }
	 * 
	 * 
	 */
	public List<Application> getApplication() {
		// Created on first call so the live list can be filled before marshalling.
		if (application == null) {
			application = new ArrayList<Application>();
		}
		return this.application;
	}

}
