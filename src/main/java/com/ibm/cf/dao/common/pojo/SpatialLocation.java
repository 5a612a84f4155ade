/*
 * JAXB-bound location record holding an id and type, a location string, a parent location id,
 * start and end timestamps, a nested StreetAddress, a name, a description and a nested Properties
 * list. JAXB marshals the nested objects as child elements taken from the fields. Every field
 * stays null until it is set, so callers must check streetAddress and properties before use.
 */
package com.ibm.cf.dao.common.pojo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class SpatialLocation {
	private Long locationId;
	private String locationType;
	/**
	 * Kept as an opaque String; this class neither parses nor validates its format.
	 */
	private String location;
	/**
	 * Only a Long id is stored, not an object, and nothing here resolves it or checks that it
	 * exists.
	 */
	private Long parentLocationId;
	/**
	 * Both timestamps are plain Strings, and nothing enforces that the start comes before the end.
	 */
	private String startTimeStamp;
	private String endTimeStamp;
	private StreetAddress streetAddress;
	private String name;
	private String description;
	private Properties properties;

	public Long getLocationId() {
		return locationId;
	}

	public void setLocationId(Long locationId) {
		this.locationId = locationId;
	}

	public String getLocationType() {
		return locationType;
	}

	public void setLocationType(String locationType) {
		this.locationType = locationType;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public Long getParentLocationId() {
		return parentLocationId;
	}

	public void setParentLocationId(Long parentLocationId) {
		this.parentLocationId = parentLocationId;
	}

	public String getStartTimeStamp() {
		return startTimeStamp;
	}

	public void setStartTimeStamp(String startTimeStamp) {
		this.startTimeStamp = startTimeStamp;
	}

	public String getEndTimeStamp() {
		return endTimeStamp;
	}

	public void setEndTimeStamp(String endTimeStamp) {
		this.endTimeStamp = endTimeStamp;
	}

	public StreetAddress getStreetAddress() {
		return streetAddress;
	}

	public void setStreetAddress(StreetAddress streetAddress) {
		this.streetAddress = streetAddress;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Properties getProperties() {
		return properties;
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}

}
