// Stands in for the case manager API: the properties of a case by symbolic name.
package com.ibm.casemgmt.api.properties;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CaseMgmtProperties {
	private final Map<String, CaseMgmtProperty> properties = new LinkedHashMap<>();

	/** The property of that symbolic name, or null. */
	public CaseMgmtProperty get(String symbolicName) {
		return properties.get(symbolicName);
	}

	public void add(CaseMgmtProperty p) {
		properties.put(p.getSymbolicName(), p);
	}

	public List<CaseMgmtProperty> asList() {
		return new ArrayList<>(properties.values());
	}
}
