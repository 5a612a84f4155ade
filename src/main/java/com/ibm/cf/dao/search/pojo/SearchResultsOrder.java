/*
 * Names a sort column and a direction for search results. Both default to the empty string rather
 * than null, so an order that was never set reads as empty text.
 */
package com.ibm.cf.dao.search.pojo;

public class SearchResultsOrder {

	private String columnname = "";
	private String direction = "";

	public String getColumnname() { return columnname; }
	public void setColumnname(String columnname) { this.columnname = columnname; }
	public String getDirection() { return direction; }
	public void setDirection(String direction) { this.direction = direction; }
}
