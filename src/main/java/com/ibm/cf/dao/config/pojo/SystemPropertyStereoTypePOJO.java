/*
 * Plain holder for one system property stereotype entry: an id, its value and a timestamp kept as
 * text.
 */
package com.ibm.cf.dao.config.pojo;

public class SystemPropertyStereoTypePOJO {

	private Long id;
	private String value;
	private String timestamp;

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }
	public String getTimestamp() { return timestamp; }
	public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
}
