/*
 * One property criterion: a property name, a match style and candidate values. All three start
 * empty rather than null, so a fresh instance can be read without null checks.
 */
package com.ibm.cf.dao.networksearch.pojo;

import java.util.ArrayList;
import java.util.List;

public class PropertySearchPOJO {

	private String name = "";
	private String style = "";
	private List<String> values = new ArrayList<String>();

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getStyle() { return style; }
	public void setStyle(String style) { this.style = style; }
	public List<String> getValues() { return values; }
	public void setValues(List<String> values) { this.values = values; }
}
