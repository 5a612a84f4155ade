/*
 * JAXB wrapper holding a list of Report elements.
 */
package com.ibm.cf.iuc.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Reports", propOrder = { "report" })
public class Reports {

	@XmlElement(required = true)
	protected List<Report> report;

	// Creates the list on the first call and returns the live list; with no setter, entries are
	// added through it.
	public List<Report> getReport() {
		if (report == null) {
			report = new ArrayList<Report>();
		}
		return this.report;
	}
}
