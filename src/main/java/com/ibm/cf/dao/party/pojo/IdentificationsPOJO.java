/*
 * Ordered list of IdentificationPOJO entries, empty at start; unlike the sibling holders it can be
 * replaced as a whole.
 */
package com.ibm.cf.dao.party.pojo;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class IdentificationsPOJO {
	private List<IdentificationPOJO> identifications = new ArrayList<IdentificationPOJO>();

	public List<IdentificationPOJO> getIdentifications() { return identifications; }
	/**
	 * Replaces the list object itself; add then appends to the list given here, and a null one
	 * makes add throw NullPointerException.
	 */
	public void setIdentifications(List<IdentificationPOJO> identifications) { this.identifications = identifications; }
	public void add(IdentificationPOJO value) { identifications.add(value); }
}
