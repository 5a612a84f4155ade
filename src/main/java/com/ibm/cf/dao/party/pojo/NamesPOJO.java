/*
 * Wraps NamePOJO entries in one list so they marshal together. The list starts empty, never null,
 * and addName appends in call order without checking for duplicates.
 */
package com.ibm.cf.dao.party.pojo;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class NamesPOJO {
	private List<NamePOJO> names = new ArrayList<NamePOJO>();

	public List<NamePOJO> getNames() { return names; }
	public void addName(NamePOJO value) { names.add(value); }
}
