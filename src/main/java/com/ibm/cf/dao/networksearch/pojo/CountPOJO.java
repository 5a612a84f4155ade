/*
 * Count criterion made of a style and a list of values; both start empty rather than null, though
 * the setters accept null.
 */
package com.ibm.cf.dao.networksearch.pojo;

import java.util.ArrayList;
import java.util.List;

public class CountPOJO {

	private String style = "";
	private List<String> values = new ArrayList<String>();

	public String getStyle() { return style; }
	public void setStyle(String style) { this.style = style; }
	public List<String> getValues() { return values; }
	public void setValues(List<String> values) { this.values = values; }
}
