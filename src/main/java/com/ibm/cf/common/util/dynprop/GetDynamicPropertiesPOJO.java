package com.ibm.cf.common.util.dynprop;

import com.fasterxml.jackson.annotation.JsonProperty;

// Class which defines the JSON of the output of a  GET call to read all dynamic properties for a specific case 
public class GetDynamicPropertiesPOJO {
	
	public static final String COPYRIGHT = 
			"\n\nLicensed Materials - Property of Acme\n\n" +
					"PID 5725-P56\n\n" +
					"(C) Copyright Acme Corp. 2013, 2015  All Rights Reserved\n\n" +
					"US Government Users Restricted Rights - Use, duplication or\n" +
					"disclosure restricted by GSA ADP Schedule Contract with\n" +
					"Acme Corp.\n\n";
	
	/**
	 * This stays null when the response has no list. Callers must accept either null or an empty
	 * array.
	 */
	DynamicPropertyPOJO[] list;

	// get all dynamic properties for a specific case
	@JsonProperty( "DynamicPropertyObjectList" )
	public DynamicPropertyPOJO[] getDynamicPropertyObjectList() {
		return list;
	}

	/**
	 * The array is stored as given, not copied.
	 */
	@JsonProperty( "DynamicPropertyObjectList" )
	public void setDynamicPropertyObjectList( DynamicPropertyPOJO[] list ) {
		this.list = list;
	}

}
