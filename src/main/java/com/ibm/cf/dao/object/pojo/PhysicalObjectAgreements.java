/*
 * Collects the agreements of a PhysicalObject in insertion order, starting from an empty list that
 * JAXB binds through the field.
 */
package com.ibm.cf.dao.object.pojo;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class PhysicalObjectAgreements {
	private List<PhysicalObjectAgreement> physicalObjectAgreements = new ArrayList<PhysicalObjectAgreement>();

	/**
	 * Hands out the backing list itself, not a copy.
	 */
	public List<PhysicalObjectAgreement> getPhysicalObjectAgreements() { return physicalObjectAgreements; }
	public void addPhysicalObjectAgreement(PhysicalObjectAgreement value) { physicalObjectAgreements.add(value); }
}
