package com.ibm.cf.unpack.pojo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.cf.unpack.Constants;

/**
 * A POJO that represents the actual request (id, deploy user); can be extended for more
 * specialized requests.
 */
public class DeployRequestPOJO {
	public static final String COPYRIGHT = Constants.copyrights;

	public DeployRequestPOJO() {
		// Nothing to do.
	}
	
	private String id, deployUser;
	
	private String desc = null, docId = null; 
	
	@JsonIgnore
	public String getDocId() {
		// The doc id is the third comma-separated field of id. For example, "x,y,abc" gives "abc".
		// Any other field count yields null. A found value is cached, so a later setId does not
		// refresh it.
		if ( id == null )
			return null;
		
		if ( docId == null ) {
			String[] fields = id.split( "," );
			if ( fields.length == 3 )
				docId = fields[ 2 ];
		}
		return docId;
	}
	
	@JsonProperty("id")
	public String getId() {
		return id;
	}
	
	@JsonProperty("id")
	public void setId( String s ) {
		id = s;
	}

	@JsonProperty("deployUser")
	public String getDeployUser() {
		return deployUser;
	}
	
	@JsonProperty("deployUser")
	public void setDeployUser( String s ) {
		deployUser = s;
	}

	/** The output is a short description = deployUser & id. */
	@Override
	public String toString() {
		// Built once and cached. Changing deployUser or id afterwards does not change the text.
		if ( desc == null )		
			desc = new StringBuilder().append( "[" ).append( deployUser ).append( "," ).append( id ).append( "]" ).toString();

		return desc;
	}
}
