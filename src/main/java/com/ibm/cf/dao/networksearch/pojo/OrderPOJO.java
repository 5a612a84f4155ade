/*
 * Sort request made of a field and a direction, both starting as empty strings; any value is
 * accepted unchecked.
 */
package com.ibm.cf.dao.networksearch.pojo;

public class OrderPOJO {

	private String field = "";
	private String direction = "";

	public String getField() { return field; }
	public void setField(String field) { this.field = field; }
	public String getDirection() { return direction; }
	public void setDirection(String direction) { this.direction = direction; }
}
