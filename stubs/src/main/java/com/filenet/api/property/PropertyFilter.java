// Stands in for the content engine API: a filter naming the properties to fetch. Every object of the stand-in is held whole, so
// the filter is only recorded.
package com.filenet.api.property;

import java.util.ArrayList;
import java.util.List;

public class PropertyFilter {
	private final List<String> names = new ArrayList<>();

	public void addIncludeProperty(int depth, Long maxSize, Boolean fetchContent, String names, Integer pageSize) {
		this.names.add(names);
	}
}
