/*
 * Holds the ordered list of role parties for one PhysicalObjectAgreement, starting empty.
 */
package com.ibm.cf.dao.object.pojo;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class PhysicalObjectAgreementRoles {
	private List<PhysicalObjectAgreementRoleParty> physicalObjectAgreementRoleParty = new ArrayList<PhysicalObjectAgreementRoleParty>();

	/**
	 * Returns the live list; entries added here or through addPhysicalObjectAgreementRoleParty
	 * keep insertion order, duplicates and nulls.
	 */
	public List<PhysicalObjectAgreementRoleParty> getPhysicalObjectAgreementRoleParty() { return physicalObjectAgreementRoleParty; }
	public void addPhysicalObjectAgreementRoleParty(PhysicalObjectAgreementRoleParty value) { physicalObjectAgreementRoleParty.add(value); }
}
