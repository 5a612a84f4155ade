package com.ibm.cf.unpack.pojo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.cf.unpack.Constants;
import com.ibm.cf.unpack.Utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * A POJO that represents a response to the deploy agent. 
 * This POJO is sent back from the protected deploy agent.
 */
public class DeployAgentResponsePOJO {
	public static final String COPYRIGHT = Constants.copyrights;

	public DeployAgentResponsePOJO() {
		// nothing here
	}
	
	/**
	 * A response counts as successful until setOk(false) is called.
	 */
	private boolean ok = true;
	private String details;
	private List<DeployableAssetStatusPOJO> assets;
	private List<String> logs;
	
	@JsonProperty("ok")
	public boolean getOk() { return ok; }
	
	@JsonProperty("ok")
	public void setOk( boolean b ) {
		ok = b; 
	}

	@JsonProperty("details") 
	public String getDetails() { return details; }

	@JsonProperty("details") 
	public void setDetails( String s ) { 
		details = s; 
	}
				
	@JsonProperty("assets")
	public List<DeployableAssetStatusPOJO> getAssets() {
		if ( assets == null )
			assets = new ArrayList<DeployableAssetStatusPOJO>();
		return assets;
	}
	
	@JsonProperty("assets")
	public void setAssets( List<DeployableAssetStatusPOJO> l ) {
		assets = l;
	}

	@JsonProperty("logs")
	public void setLogs( List<String> l ) {
		logs = l;
	}

	@JsonProperty("logs")
	public List<String> getLogs() {
		if ( logs == null )
			logs = new ArrayList<String>();
		return logs;
	}

	/** Returns a simple status. */
	@Override
	@JsonIgnore
	public String toString() {
		// For example, ok=false with details "timeout" gives "not ok,timeout". Null details print
		// as "null".
		return ( ok ? "" : "not " ) + "ok," + details;
	}
	
	/** Extended version to include logs. */
	@JsonIgnore
	public String toStringEx() {
		StringBuilder sb = new StringBuilder();
		sb
			.append( "DeployAgentResponse, ok=" ).append( ok )
			.append( ", details=" ).append( details ).append( "\n" )
			.append( "Now Assets..." ).append( "\n" );
		
		for( DeployableAssetStatusPOJO o : getAssets()) {
			sb.append( o.toStringEx() ).append( "\n" );
		}
		
		List<String> l = getLogs();
		if ( l != null ) {
			sb.append( "Now logs:... " ).append( "\n" );
			for( String log : l ) 
				sb.append( log ).append( "\n" );
		} else {
			sb.append( "?? NO LOGS?? " ).append( "\n" );
		}
		
		return sb.toString();
	}
	
	/** Append this result to our XML workspace. */
	@JsonIgnore
	public void toXML( StringBuilder sb ) {
		// Only the per-asset entries are written. The response's own ok and details are not.
		for( DeployableAssetStatusPOJO o : getAssets()) 
			o.toXML( sb );
	}

	
	/** Adds those statuses to our list. */
	@JsonIgnore
	public void listStatuses( List<DeploySystemStatusDetailPOJO> l ) {
		
		// Did anything fail globally here?
		if ( ! ok && ! Utilities.emptyString( details )) 
			l.add( DeploySystemStatusDetailPOJO.get( "ERROR", details ));

		// Add those for assets...
		for( DeployableAssetStatusPOJO o : getAssets())
			l.add( o.getSimpleStatus());
	}
 }
