/*
 * Holds one case dynamic property as a Jackson bean whose accessors map six string fields to
 * capitalized JSON names such as PropertyName. Each accessor carries one of three nested view
 * classes, so a writer bound to a view emits only part of the bean. The create view gives name,
 * description and value, and the update view adds UniqueSequenceNumber. CaseIdentifier and
 * DynamicPropertyObjectId come out only under the record view or with no view.
 */
package com.ibm.cf.common.util.dynprop;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonView;

// Case dynamic properties based java POJO (Model) object
// Also includes properties which can be updated or used for creating a new one.



public class DynamicPropertyPOJO {
	
	public static final String COPYRIGHT = 
			"\n\nLicensed Materials - Property of Acme\n\n" +
					"PID 5725-P56\n\n" +
					"(C) Copyright Acme Corp. 2013, 2015  All Rights Reserved\n\n" +
					"US Government Users Restricted Rights - Use, duplication or\n" +
					"disclosure restricted by GSA ADP Schedule Contract with\n" +
					"Acme Corp.\n\n";
	
	private String propertyName;
	private String propertyDescription;
	private String propertyValue;
	private String caseIdentifier;
	/**
	 * Sent in the PUT body built with the update view, but left out of the create view used for
	 * POST.
	 */
	private String uniqueSequenceNumber;
	/**
	 * Put into the PUT request path after URL encoding; a null here makes the encode call throw,
	 * which the PUT path turns into a CFException.
	 */
	private String dynamicPropertyObjectId;
	
	
	/**
	 * Builds a log form such as [DynamicProperty: color=red,caseGUID=null,USN=3,oid=null]; the
	 * description is left out and null fields print as null.
	 */
	@Override
	@JsonIgnore
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append( "[DynamicProperty: "     ).append( propertyName ).append( '=' )
		.append( propertyValue ).append( ',' ).append( "caseGUID=" )
		.append( caseIdentifier ).append( ',' ).append( "USN=" )
		.append( uniqueSequenceNumber).append(',').append ("oid=")
		.append( dynamicPropertyObjectId).append(']')
		   ;
		return sb.toString();
	}

	
	/**
	 * Tagged with the base view, so the name is written under all three views.
	 */
	@JsonView( DynamicPropertyPOJOViews.CreateView.class )
    @JsonProperty( "PropertyName" )
    public String getPropertyName() {
        return propertyName;
    }

	
    /**
     * Reads the JSON field PropertyName, the same key the getter writes.
     */
    @JsonView( DynamicPropertyPOJOViews.CreateView.class )
    @JsonProperty( "PropertyName" )
	public void setPropertyName( String propertyName ) {
		this.propertyName = propertyName;
	}

	
	@JsonView( DynamicPropertyPOJOViews.CreateView.class)
    @JsonProperty( "PropertyDescription" )
	public String getPropertyDescription() {
		return propertyDescription;
	}

	
	@JsonView( DynamicPropertyPOJOViews.CreateView.class)
	@JsonProperty( "PropertyDescription" )
	public void setPropertyDescription( String propertyDescription ) {
		this.propertyDescription = propertyDescription;
	}

	
	@JsonView( DynamicPropertyPOJOViews.CreateView.class)
    @JsonProperty( "PropertyValue" ) 
	public String getPropertyValue() {
		return propertyValue;
	}

	
	@JsonView( DynamicPropertyPOJOViews.CreateView.class)
	@JsonProperty( "PropertyValue" )
	public void setPropertyValue( String propertyValue ) {
		this.propertyValue = propertyValue;
	}


    @JsonView( DynamicPropertyPOJOViews.UpdateView.class)
	@JsonProperty( "UniqueSequenceNumber" )
	public String getUniqueSequenceNumber() {
		return uniqueSequenceNumber;
	}


    @JsonView( DynamicPropertyPOJOViews.UpdateView.class)
    @JsonProperty( "UniqueSequenceNumber" )
	public void setUniqueSequenceNumber( String uniqueSequenceNumber ) {
		this.uniqueSequenceNumber = uniqueSequenceNumber;
	}

	
	/**
	 * Only the record view includes this, so neither create nor update JSON carries the case
	 * identifier.
	 */
	@JsonView( DynamicPropertyPOJOViews.RecordView.class)
    @JsonProperty( "CaseIdentifier" )
	public String getCaseIdentifier() {
		return caseIdentifier;
	}

	@JsonView( DynamicPropertyPOJOViews.RecordView.class) 
	@JsonProperty( "CaseIdentifier" )
	public void setCaseIdentifier( String caseIdentifier ) {
		this.caseIdentifier = caseIdentifier;
	}

	
	@JsonView( DynamicPropertyPOJOViews.RecordView.class)
    @JsonProperty( "DynamicPropertyObjectId" )
	public String getDynamicPropertyObjectId() {
		return dynamicPropertyObjectId;
	}


	@JsonView( DynamicPropertyPOJOViews.RecordView.class)
    @JsonProperty( "DynamicPropertyObjectId" )
	public void setDynamicPropertyObjectId( String dynamicPropertyObjectId ) {
		this.dynamicPropertyObjectId = dynamicPropertyObjectId;
	}	
		

}
