/*
 * Plain bean pairing a label with a table name; both strings stay null until set and are returned
 * unchanged.
 */
package com.ibm.cf.dao.types.pojo;

public class LanguagePOJO {

	private String label;
	private String table;

	public String getLabel() { return label; }
	public void setLabel(String label) { this.label = label; }
	public String getTable() { return table; }
	public void setTable(String table) { this.table = table; }
}
