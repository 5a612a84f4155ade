/*
 * Holds one system property and tags each getter with the Jackson views that include it when the
 * object is written.
 */
package com.ibm.cf.dao.config.pojo;

import com.fasterxml.jackson.annotation.JsonView;

public class SystemPropertyPOJO {

	private Long id;
	private String name;
	private String stereotype;
	private String value;
	private String description;
	private String timestamp;

	/**
	 * Only in the record view: id and timestamp are left out of both the create and the update
	 * view.
	 */
	@JsonView(SystemPropertyJSONViews.RecordView.class) public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	/**
	 * Name and stereotype appear in the record and create views but not in the update view.
	 */
	@JsonView({SystemPropertyJSONViews.RecordView.class,SystemPropertyJSONViews.CreateView.class}) public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	@JsonView({SystemPropertyJSONViews.RecordView.class,SystemPropertyJSONViews.CreateView.class}) public String getStereotype() { return stereotype; }
	public void setStereotype(String stereotype) { this.stereotype = stereotype; }
	/**
	 * Value and description are the only properties in the update view, so writing with that view
	 * yields just these two.
	 */
	@JsonView({SystemPropertyJSONViews.RecordView.class,SystemPropertyJSONViews.CreateView.class,SystemPropertyJSONViews.UpdateView.class}) public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }
	@JsonView({SystemPropertyJSONViews.RecordView.class,SystemPropertyJSONViews.CreateView.class,SystemPropertyJSONViews.UpdateView.class}) public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	@JsonView(SystemPropertyJSONViews.RecordView.class) public String getTimestamp() { return timestamp; }
	public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
}
