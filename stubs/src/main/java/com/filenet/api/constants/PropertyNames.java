// Stands in for the content engine API: names of system properties.
package com.filenet.api.constants;

public class PropertyNames {
	public static final String ID = "Id";
	public static final String NAME = "Name";
}
