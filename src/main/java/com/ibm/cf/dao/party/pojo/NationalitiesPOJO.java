/*
 * Collects nationalities as Stereotype objects for field-based JAXB binding; callers pass plain
 * strings and each string is wrapped.
 */
package com.ibm.cf.dao.party.pojo;

import com.ibm.cf.dao.common.pojo.Stereotype;
import com.ibm.cf.dao.common.pojo.StereotypeLookupType;
import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class NationalitiesPOJO {
	private List<Stereotype> nationalities = new ArrayList<Stereotype>();

	public List<Stereotype> getNationalities() { return nationalities; }
	/**
	 * Each call builds a fresh Stereotype tagged NATIONALITY and appends it, so passing the same
	 * string twice yields two entries.
	 */
	public void addNationality(String stereotype) {
		Stereotype s = new Stereotype(StereotypeLookupType.NATIONALITY);
		s.setValue(stereotype);
		nationalities.add(s);
	}
}
