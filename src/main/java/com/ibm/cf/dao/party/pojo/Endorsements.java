/*
 * Ordered list of Endorsement entries for one IdentificationPOJO; addEndorsment appends, and the
 * getter exposes the backing list itself.
 */
package com.ibm.cf.dao.party.pojo;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class Endorsements {
	private List<Endorsement> endorsements = new ArrayList<Endorsement>();

	public List<Endorsement> getEndorsements() { return endorsements; }
	public void addEndorsment(Endorsement value) { endorsements.add(value); }
}
