/*
 * Wraps a case's party links in a list that starts empty, so the getter is null only after
 * setPartyReferences(null); the setter keeps the caller's list.
 */
package com.ibm.cf.dao.cases.pojo;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class PartyReferences {
	private List<CasePartyRefPOJO> partyReferences = new ArrayList<CasePartyRefPOJO>();

	public List<CasePartyRefPOJO> getPartyReferences() {
		return partyReferences;
	}

	public void setPartyReferences(List<CasePartyRefPOJO> partyReferences) {
		this.partyReferences = partyReferences;
	}

}
