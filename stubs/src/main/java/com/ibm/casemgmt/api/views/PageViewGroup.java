// Stands in for the case manager API: a named group of properties in a page view.
package com.ibm.casemgmt.api.views;

import java.util.List;

public class PageViewGroup {
	private final String name;
	private final List<String> properties;

	public PageViewGroup(String name, List<String> properties) {
		this.name = name;
		this.properties = properties;
	}

	public String getName() {
		return name;
	}

	public List<String> getProperties() {
		return properties;
	}
}
