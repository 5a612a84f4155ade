/*
 * Unannotated bean for one alert type, holding a numeric id, a name, a description and a
 * stereotype string.
 */
package com.ibm.cf.dao.config.pojo;

public class AlertTypePOJO {

	/**
	 * Primitive long, so it defaults to 0; the get and set names keep the underscores, so
	 * bean-based mappers see the property as alert_type_id.
	 */
	private long alert_type_id;
	private String name;
	private String description;
	private String stereotype;

	public long getAlert_type_id() { return alert_type_id; }
	public void setAlert_type_id(long alert_type_id) { this.alert_type_id = alert_type_id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getStereotype() { return stereotype; }
	public void setStereotype(String stereotype) { this.stereotype = stereotype; }
}
