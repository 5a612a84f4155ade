/*
 * Carries the criteria for a search that spans object types: a name, a description, a date with
 * minimum and maximum strings, and a list of Property entries. SearchRequestPOJO holds one as its
 * crossTypeSearch slot, beside the crosstypesearch constant of its SearchType enum.
 */
package com.ibm.cf.dao.search.pojo;

import com.ibm.cf.dao.common.pojo.Property;

import java.util.List;

public class CrossTypeSearchPOJO {

	private String name;
	private String description;
	private String date;
	private String dateMinimum;
	private String dateMaximum;
	/**
	 * properties starts null rather than empty, so readers must check for null before iterating.
	 */
	private List<Property> properties;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getDate() { return date; }
	public void setDate(String date) { this.date = date; }
	public String getDateMinimum() { return dateMinimum; }
	public void setDateMinimum(String dateMinimum) { this.dateMinimum = dateMinimum; }
	public String getDateMaximum() { return dateMaximum; }
	public void setDateMaximum(String dateMaximum) { this.dateMaximum = dateMaximum; }
	public List<Property> getProperties() { return properties; }
	public void setProperties(List<Property> properties) { this.properties = properties; }
}
