package com.ibm.cf.iuc.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DataListeners", propOrder = { "dataListener" })
public class DataListeners {

	// Each entry is written as a data-listener element, matching the root name DataListener
	// declares.
	@XmlElement(name = "data-listener", required = true)
	protected List<DataListener> dataListener;

	/**
	 * Gets the value of the dataListener property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the dataListener property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getDataListener().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link DataListener }
	 * 
	 * 
	 */
	public List<DataListener> getDataListener() {
		// Created on first call; callers add through the returned live list, as there is no
		// setter.
		if (dataListener == null) {
			dataListener = new ArrayList<DataListener>();
		}
		return this.dataListener;
	}

}
