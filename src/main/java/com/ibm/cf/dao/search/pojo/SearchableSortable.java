/*
 * Pairs a type string with a common name and a searchable flag; bean tools see the getter
 * getIsSearchable as a property named isSearchable.
 */
package com.ibm.cf.dao.search.pojo;

public class SearchableSortable {

	private String type;
	private String commonName;
	private boolean isSearchable;

	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getCommonName() { return commonName; }
	public void setCommonName(String commonName) { this.commonName = commonName; }
	public boolean getIsSearchable() { return isSearchable; }
	public void setIsSearchable(boolean isSearchable) { this.isSearchable = isSearchable; }
}
