/*
 * Keeps citizenships as a list of Stereotype values that starts empty.
 */
package com.ibm.cf.dao.party.pojo;

import com.ibm.cf.dao.common.pojo.Stereotype;
import com.ibm.cf.dao.common.pojo.StereotypeLookupType;
import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class CitizenshipsPOJO {
	private List<Stereotype> citizenships = new ArrayList<Stereotype>();

	public List<Stereotype> getCitizenships() { return citizenships; }
	/**
	 * Builds a new Stereotype with the COUNTRY lookup type on every call, so adding the same
	 * string twice gives two entries, and a null string is passed on to setValue unchanged.
	 */
	public void addCitizenship(String stereotype) {
		Stereotype s = new Stereotype(StereotypeLookupType.COUNTRY);
		s.setValue(stereotype);
		citizenships.add(s);
	}
}
