package com.ibm.cf.unpack.pojo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.cf.unpack.Constants;
import com.ibm.cf.unpack.Utilities;
import com.ibm.cf.unpack.agent.PropertyBag;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * A POJO that represents a system to deploy. 
 * This POJO is sent to the protected deploy agent.
 */
public class DeployAgentRequestPOJO implements PropertyBag {
	public static final String COPYRIGHT = Constants.copyrights;

	public static final String REQUEST_SYSTEM_CHECK = "system_check";
	public static final String REQUEST_DEPLOY = "deploy";
	public static final String REQUEST_STATUS = "status";
	
	/** Default constructor.  */
	public DeployAgentRequestPOJO() {
		// Nothing to do.
	}
	
	/**
	 * None of these fields has a default. dwAgentId is never checked by either validate method.
	 */
	private String requestType, type, dwAgentId, iucId;
	private List<DeployableAssetRequestPOJO> assets;
	private List<DeploySystemPropertyPOJO> props;
	
	@JsonProperty("requestType")
	public String getRequestType() {
		return requestType;
	}
	
	@JsonProperty("requestType")
	public void setRequestType( String s ) {
		requestType = s;
	}
	
	@JsonProperty("type")
	public String getType() {
		return type;
	}
	
	@JsonProperty("type")
	public void setType( String s ) {
		type = s;
	}
	
	@JsonProperty("dwAgentId")
	public String getDWAgentId() {
		return dwAgentId;
	}
	
	@JsonProperty("dwAgentId")
	public void setDWAgentId( String s ) {
		dwAgentId = s;
	}
	
	@JsonProperty("iucId")
	public String getIUCId() { 
		return iucId;
	}
	
	@JsonProperty("iucId")
	public void setIUCId( String s ) {
		iucId = s;
	}
	
	@JsonProperty("assets")
	public List<DeployableAssetRequestPOJO> getAssets() {
		// Created lazily so callers can add assets without null checks. An empty list still fails
		// validateInputForDeploy.
		if ( assets == null )
			assets = new ArrayList<DeployableAssetRequestPOJO>();
		return assets;
	}
	
	@JsonProperty("assets")
	public void setAssets( List<DeployableAssetRequestPOJO> s ) {
		assets = s;
	}
		
	@JsonProperty("sysProps")
	public List<DeploySystemPropertyPOJO> getSysProps() {
		if ( props == null )
			props = new ArrayList<DeploySystemPropertyPOJO>();
		return props;
	}
	
	@JsonProperty("sysProps")
	public void setSysProps( List<DeploySystemPropertyPOJO> s ) {
		props = s;
	}
		
	/** This method checks if the input is populated for a deploy request. Also see constants above. */
	@JsonIgnore
	public boolean validateInputForDeploy() {
		// A deploy request needs requestType exactly "deploy" (case-sensitive), non-empty iucId
		// and type, and at least one system property and one asset.
		return ! Utilities.emptyString( requestType ) 
				&& requestType.equals( REQUEST_DEPLOY )
				&& ! Utilities.emptyString( iucId )
				&& ! Utilities.emptyString( type )
				&& props != null 
				&& props.size() > 0
				&& assets != null
				&& assets.size() > 0;
	}
	
	/** This method checks if the input is populated for a status request. Also see constants above. */
	@JsonIgnore
	public boolean validateInputForStatus() {
		// A status request needs no properties or assets, only the type, id and request kind.
		return ! Utilities.emptyString( requestType ) 
				&& requestType.equals( REQUEST_STATUS )
				&& ! Utilities.emptyString( iucId )
				&& ! Utilities.emptyString( type );
	}
	
	/** Simple method, just loops and finds a property... */
	@Override
	@JsonIgnore
	public String getProperty( String stereotype ) {
		// The first property with a matching stereotype wins. Returns null when nothing matches or
		// no properties were set.
		String result = null;
		if ( props != null ) {
			for( DeploySystemPropertyPOJO o : props ) {
				if ( o.getStereotype().equals( stereotype )) {
					result = o.getValue();
					break;
				}
			}
		}
		
		return result;
	}
	
	
	/** Simple method, just loops and copies all properties into the given list. */
	@JsonIgnore
	public void getAllProperties( Properties list ) {
		// Properties keeps one value per key, so a later duplicate stereotype overwrites an
		// earlier one. This is the opposite of getProperty, which returns the first.
		if ( list != null && props != null ) {
			for( DeploySystemPropertyPOJO o : props ) {
				list.put( o.getStereotype(), o.getValue());
			}
		}
	}
}
