/*
 * One node in a network search, with an id, a type, source and target ids, an optional global
 * search string, a list of property criteria and an optional count criterion. The ids, the type
 * and the criteria list start empty rather than null.
 */
package com.ibm.cf.dao.networksearch.pojo;

import java.util.ArrayList;
import java.util.List;

public class SearchNodePOJO {

	private String id = "";
	private String type = "";
	private String sourceId = "";
	private String targetId = "";
	/**
	 * globalSearch alone among the strings has no default and stays null until set, unlike the
	 * empty-string fields around it.
	 */
	private String globalSearch;
	private List<PropertySearchPOJO> propertySearch = new ArrayList<PropertySearchPOJO>();
	/**
	 * count also starts null, so a node without one carries no count criterion until setCount is
	 * called.
	 */
	private CountPOJO count;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getSourceId() { return sourceId; }
	public void setSourceId(String sourceId) { this.sourceId = sourceId; }
	public String getTargetId() { return targetId; }
	public void setTargetId(String targetId) { this.targetId = targetId; }
	public String getGlobalSearch() { return globalSearch; }
	public void setGlobalSearch(String globalSearch) { this.globalSearch = globalSearch; }
	public List<PropertySearchPOJO> getPropertySearch() { return propertySearch; }
	public void setPropertySearch(List<PropertySearchPOJO> propertySearch) { this.propertySearch = propertySearch; }
	public CountPOJO getCount() { return count; }
	public void setCount(CountPOJO count) { this.count = count; }
}
