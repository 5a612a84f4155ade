package com.ibm.cf.unpack.pojo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.cf.filenet.p8.util.XMLUtils;
import com.ibm.cf.iuc.schema.DeployableType;
import com.ibm.cf.unpack.Constants;
import com.ibm.cf.unpack.DeployableAsset;

import java.io.File;

/**
 * A POJO that represents basic information on an asset deployed.
 * The path and name are derived from the underlying POJO object.
 * A boolean and a status string are the overall status operating on that asset.
 * Finally, the status done is true once the asset is no longer running.
 */
public class DeployableAssetStatusPOJO {
	public static final String COPYRIGHT = Constants.copyrights;

	public DeployableAssetStatusPOJO() {
		// nothing here.
	}
	
	// Parsed object. This has generic stuff like name and path here.
	private DeployableAsset asset = null;
	/**
	 * Name and path are copied when setObject runs. They stay as set even if the asset changes,
	 * and they survive JSON round trips where the asset is ignored.
	 */
	private String name = null, path = null;

	// Work file.
	private File workFile = null;
	
	// Deployment information (disconnected from the original POJO).
	private boolean ok = true, done = false, skipped = false;
	/**
	 * A new status starts as ok with details "ok", not done and not skipped.
	 */
	private String details = "ok";
	
	@JsonIgnore
	public void setObject( DeployableAsset source ) {
		asset = source;
		// A null source clears name and path. The path is the deployable's value, or null when
		// there is no deployable.
		name = source == null ? null : source.getName();
		path = source == null || source.getDeployable() == null ? null : source.getDeployable().getValue();
	}
	
	@JsonIgnore
	public DeployableAsset getObject() {
		return asset;
	}
	
	@JsonIgnore
	public void setWorkFile( File f ) {
		workFile = f;
	}
	
	@JsonIgnore
	public File getWorkFile() {
		return workFile;
	}
	
	@JsonProperty("name")
	public String getName() { return name; }

	@JsonProperty("name")
	public void setName( String s ) { name = s; }

	@JsonProperty("path")
	public String getPath() { return path; }

	@JsonProperty("path")
	public void setPath( String s ) { path = s; }

	@JsonProperty("details") 
	public String getDetails() { return details; }

	@JsonProperty("details") 
	public void setDetails( String s ) { details = s; }

	@JsonProperty("ok") 
	public boolean getOk() { return ok; }

	/**
	 * Setting ok always marks the asset done. A later setDone(false) can undo that, so the order
	 * in which JSON fields arrive matters.
	 */
	@JsonProperty("ok") 
	public void setOk( boolean b ) { done = true; ok = b; }

	@JsonProperty("done") 
	public boolean getDone() { return done; }

	@JsonProperty("done") 
	public void setDone( boolean b ) { done = b; }

	/** This simple method allows us to pick when a fail by default or not. */
	@JsonIgnore
	public boolean isFailOnError() {
		// Failing on error is the default when there is no asset or no deployable.
		return asset != null && asset.getDeployable() != null ?
				asset.getDeployable().isFailOnError() : true;
	}
		
	/** Returns the type. */
	@JsonIgnore
	public DeployableType getDeployableType() {
		return asset != null && asset.getDeployable() != null ?
				asset.getDeployable().getType() : null;
	}

	/** Is it skipped? */
	@JsonIgnore
	public boolean isSkipped() {
		return skipped;
	}
	
	/** Sets the skipped status */
	@JsonIgnore
	public void setSkipped( boolean b ) {
		skipped = b;
	}
	
	
	/** Returns a status string. */
	@JsonIgnore
	@Override
	public String toString() {
		// For example: "name=flow1,path=a/b.xml,ok".
		return String.format( "name=%s,path=%s,%s", getName(), getPath(), details );
	}
	
	/** Returns a status string for the entire object. */
	public String toStringEx() {
		return String.format( "DeployableAssetStatus, name=%s,path=%s,%s, ok=%s, done=%s, skipped=%s", 
				getName(), getPath(), details, ok, done, skipped );
	}

	
	/** Appends all the contents to the XML string builder object. */
	@JsonIgnore
	public void toXML( StringBuilder sb ) {
		// Name, path and details are XML-escaped. done and skipped are not written.
		sb 
			.append( "<asset name=\"" ).append( XMLUtils.toXMLString( getName()))
			.append( "\" path=\"" ).append( XMLUtils.toXMLString( getPath()))
			.append( "\" ok=\"" ).append( ok )
			.append( "\" details=\"" ).append( XMLUtils.toXMLString( details ))
			.append( "\"/>" ).append( '\n' );
	}
	
	/** Returns a selected status for simple analysis. */
	@JsonIgnore
	public DeploySystemStatusDetailPOJO getSimpleStatus() {
		// skipped takes precedence and gives WARNING whatever ok and done say. Otherwise done with
		// ok gives OK, done without ok gives ERROR, and not done gives INPROGRESS.
		String s = "INPROGRESS";
		if ( skipped )
			s = "WARNING";
		else if ( done ) {
			if ( ok ) {
				s = "OK";
			} else {
				s = "ERROR";
			}
		}
		
		return DeploySystemStatusDetailPOJO.get( s, toString());
	}
}
