/*
 * Ordered, initially empty list of Registration entries; getRegistrations returns that same list,
 * and addRegistration appends without checking for duplicates or null.
 */
package com.ibm.cf.dao.object.pojo;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class Registrations {
	private List<Registration> registrations = new ArrayList<Registration>();

	public List<Registration> getRegistrations() { return registrations; }
	public void addRegistration(Registration value) { registrations.add(value); }
}
