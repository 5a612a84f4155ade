package com.ibm.cf.unpack.agent;

/**
 * A very simple interface to get properties.
 * The implementation will define which properties are available and if they are required.
 */
public interface PropertyBag {

	/** Returns the property with the specified key or null */
	public String getProperty( String key );
}
