// Stands in for the case manager API: a page view of a case type: its groups and its plain properties.
package com.ibm.casemgmt.api.views;

import com.ibm.casemgmt.api.constants.CaseViewType;

import java.util.List;

public class PageView {
	private final CaseViewType type;
	private final List<PageViewGroup> groups;
	private final List<String> properties;

	public PageView(CaseViewType type, List<PageViewGroup> groups, List<String> properties) {
		this.type = type;
		this.groups = groups;
		this.properties = properties;
	}

	public CaseViewType getType() {
		return type;
	}

	public List<PageViewGroup> getGroups() {
		return groups;
	}

	public List<String> getProperties() {
		return properties;
	}
}
