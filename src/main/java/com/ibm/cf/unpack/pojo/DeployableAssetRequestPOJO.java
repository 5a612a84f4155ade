/*
 * Carries an asset definition as an XML string and turns it on demand into a typed
 * DeployableAsset: getObject unmarshals the XML with JAXB against the schema package and wraps the
 * result according to its type. A non-null result is cached, so a later setXML does not change
 * what getObject returns.
 */
package com.ibm.cf.unpack.pojo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.cf.iuc.schema.AnalysisFlow;
import com.ibm.cf.iuc.schema.Analytic;
import com.ibm.cf.iuc.schema.BaseDeploy;
import com.ibm.cf.iuc.schema.DataScript;
import com.ibm.cf.unpack.Constants;
import com.ibm.cf.unpack.DeployableAnalysisFlow;
import com.ibm.cf.unpack.DeployableAnalytic;
import com.ibm.cf.unpack.DeployableAsset;
import com.ibm.cf.unpack.DeployableBase;
import com.ibm.cf.unpack.DeployableDataScript;

import java.io.StringReader;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

/**
 * Represents an asset to deploy in a request.
 * Only the XML is carried here; it is parsed on demand and turned
 * into the matching DeployableAsset wrapper.
 */
public class DeployableAssetRequestPOJO {
	public static final String COPYRIGHT = Constants.copyrights;

	public DeployableAssetRequestPOJO() {
		// nothing here
	}
	
	private String xml;
	/**
	 * Stays null until getObject first succeeds, and also after a call whose XML matched none of
	 * the four types, so such XML is parsed again on every call.
	 */
	private DeployableAsset<?> obj = null;
	
	@JsonIgnore
	public DeployableAsset getObject() throws JAXBException {
		if ( obj == null ) {
			Unmarshaller u = JAXBContext
					.newInstance( "com.ibm.cf.iuc.schema" )
					.createUnmarshaller();
			// Parse without DTDs and external entities
			XMLInputFactory xif = XMLInputFactory.newFactory();
			// External entities and DTD support are turned off before the reader is created, so
			// parsing reads only the given string.
			xif.setProperty( XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false );
			xif.setProperty( XMLInputFactory.SUPPORT_DTD, false );
			Object o;
			try {
				o = u.unmarshal( xif.createXMLStreamReader( new StringReader( xml )));
			} catch ( XMLStreamException e ) {
				// Stream errors are rewrapped so callers handle only JAXBException.
				throw new JAXBException( e );
			}
			// The tests run in this order and the first match wins; any other type leaves obj
			// null, so null is returned.
			if ( o instanceof AnalysisFlow )
				obj = new DeployableAnalysisFlow(( AnalysisFlow ) o ); 
			else if ( o instanceof Analytic )
				obj = new DeployableAnalytic(( Analytic ) o );
			else if ( o instanceof DataScript )
				obj = new DeployableDataScript(( DataScript ) o );
			else if ( o instanceof BaseDeploy )
				obj = new DeployableBase(( BaseDeploy ) o );
		}
		
		return obj;
	}
	
	@JsonProperty("xml")
	public String getXML() {
		return xml;
	}

	@JsonProperty("xml")
	public void setXML( String s ) {
		xml = s;
	}
}
