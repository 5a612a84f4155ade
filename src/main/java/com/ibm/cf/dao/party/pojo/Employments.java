/*
 * Collects Employment entries in insertion order; the list starts empty, and getEmployments
 * returns it directly, not a copy.
 */
package com.ibm.cf.dao.party.pojo;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class Employments {
	private List<Employment> employments = new ArrayList<Employment>();

	public List<Employment> getEmployments() { return employments; }
	public void addEmployment(Employment value) { employments.add(value); }
}
