package com.ibm.cf.unpack.pojo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.cf.unpack.Constants;

/**
 * A POJO that represents a simple property (key and value) in a deployment.
 * The stereotype is the key per our data model and the value is what is being passed in. 
 */
public class DeploySystemPropertyPOJO {
	public static final String COPYRIGHT = Constants.copyrights;

	public DeploySystemPropertyPOJO() {
		// Nothing to do.
	}
	
	/**
	 * The field is spelled stereoType, but the JSON key is "stereotype".
	 */
	private String stereoType, value;
	
	@JsonProperty("stereotype")
	public String getStereotype() {
		return stereoType;
	}
	
	@JsonProperty("stereotype")
	public void setStereotype( String string ) {
		this.stereoType = string;
	}

	@JsonProperty("value")
	public String getValue() {
		return value;
	}
	
	@JsonProperty("value")
	public void setValue( String value ) {
		this.value = value;
	}

	/** Returns a status string. */
	@JsonIgnore
	@Override
	public String toString() {
		// For example, stereotype "host" with value "db1" gives "host:db1".
		return stereoType + ":" + value;
	}

	/** A small util that creates, initializes and returns a 2-string tuple. */
	@JsonIgnore
	public static DeploySystemPropertyPOJO get( String s, String v ) {
		// Shorthand for the default constructor followed by both setters.
		DeploySystemPropertyPOJO o = new DeploySystemPropertyPOJO();
		o.setStereotype( s );
		o.setValue( v );
		return o;
	}

}
