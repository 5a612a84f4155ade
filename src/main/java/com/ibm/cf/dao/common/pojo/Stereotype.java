/*
 * Value type wrapping a single string: @XmlValue makes it the element's text, @JsonValue makes it
 * the whole JSON value, and the @JsonCreator factory rebuilds it from a bare string.
 */
package com.ibm.cf.dao.common.pojo;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlValue;

/** A stereotype value of one lookup table; in XML and JSON just the value. */
@XmlAccessorType(XmlAccessType.FIELD)
public class Stereotype {
	/**
	 * Excluded from XML and not carried in JSON, so an instance made by of or by the no-argument
	 * constructor has a null lookupType.
	 */
	@XmlTransient
	private StereotypeLookupType lookupType;
	@XmlValue
	private String value;

	public Stereotype() {
	}

	public Stereotype(StereotypeLookupType lookupType) {
		this.lookupType = lookupType;
	}

	@JsonCreator
	static Stereotype of(String value) {
		Stereotype s = new Stereotype();
		s.value = value;
		return s;
	}

	@JsonValue
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Returns value directly, so it returns null when no value was set.
	 */
	@Override
	public String toString() {
		return value;
	}
}
