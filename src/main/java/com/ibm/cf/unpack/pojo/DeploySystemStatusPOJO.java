package com.ibm.cf.unpack.pojo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.cf.unpack.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * A POJO that represents a basic status of a system.
 * A list of warnings or errors can also be passed in.
 */
public class DeploySystemStatusPOJO {
	public static final String COPYRIGHT = Constants.copyrights;
	
	public DeploySystemStatusPOJO() {
		// Nothing to do.
	}

	/**
	 * Defaults to false, unlike the response and asset status objects, which start as ok.
	 */
	private boolean ok;
	private String otherStatus;
	private List<DeploySystemStatusDetailPOJO> details = null;
	
	/**
	 * Serialized as "items". The getter creates an empty list, so output carries [] instead of
	 * null.
	 */
	@JsonProperty("items")
	public List<DeploySystemStatusDetailPOJO> getDetails() {
		if ( details == null ) 
			details = new ArrayList<DeploySystemStatusDetailPOJO>();
		return details;
	}
	
	@JsonProperty("items")
	public void setDetails( List<DeploySystemStatusDetailPOJO> l ) {
		details = l;
	}

	@JsonProperty("ok")
	public boolean getOk() {
		return ok;
	}
	
	@JsonProperty("ok")
	public void setOk( boolean b ) {
		ok = b;
	}

	@JsonProperty("otherStatus")
	public String getOtherStatus() {
		return otherStatus;
	}
	
	@JsonProperty("otherStatus")
	public void setOtherStatus( String s ) {
		otherStatus = s;
	}

	/** Returns a simple status string. */
	@JsonIgnore
	@Override
	public String toString() {
		// Reads the field directly, so details print as "null" until getDetails or setDetails has
		// run. For example: "true, busy,[]".
		return ok + ( otherStatus == null ? "" : ", " + otherStatus ) + "," + details;
	}
}
