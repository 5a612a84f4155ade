/*
 * Wraps a case's event links in a list that starts empty, so the getter returns null only after
 * setEventReferences(null); the setter keeps the caller's list, not a copy.
 */
package com.ibm.cf.dao.cases.pojo;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class EventReferences {
	private List<CaseEventRefPOJO> eventReferences = new ArrayList<CaseEventRefPOJO>();

	public List<CaseEventRefPOJO> getEventReferences() {
		return eventReferences;
	}

	public void setEventReferences(List<CaseEventRefPOJO> eventReferences) {
		this.eventReferences = eventReferences;
	}

}
