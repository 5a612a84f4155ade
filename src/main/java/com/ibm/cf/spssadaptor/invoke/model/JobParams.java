/*
 * JAXB binds the job-params root element to a list of Params entries, each marshalled as a params
 * child in list order. The getter creates the list on first use, and setParams replaces it
 * outright. Passing null to the setter makes the next getParams start a fresh empty list.
 */
package com.ibm.cf.spssadaptor.invoke.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * With FIELD access JAXB reads the field directly, so marshalling skips the getter's lazy list.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "params" })
@XmlRootElement(name = "job-params")
public class JobParams {
	@XmlElement(required = true)
	protected List<Params> params;
	
	public List<Params> getParams() {
		// Never returns null, so callers can add entries straight to the returned list.
		if (params == null) {
            params = new ArrayList<Params>();
        }
        return this.params;
	}
	
	public void setParams(List<Params> params) {
		this.params = params;
	}
}
