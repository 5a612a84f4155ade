package com.ibm.cf.spssadaptor.invoke.model;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the com.ibm.cf.spssadaptor.invoke.model package.
 * <p/>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * <p/>
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * Empty namespace URI: these elements are unqualified, matching namespace = "" in the
	 * declarations below and the plain element names in SPSSInvoke.
	 */
	private final static QName _JobPath_QNAME = new QName("", "job-path");
	private final static QName _AnalysisRunId_QNAME = new QName("",
			"analysis-run-id");

	/**
	 * Create a new ObjectFactory that can be used to create new instances of
	 * schema derived classes for package: com.ibm.cf.spssadaptor.invoke.model
	 * 
	 */
	public ObjectFactory() {
	}

	/**
	 * Create an instance of {@link JobParams }
	 * 
	 */
	public JobParams createJobParams() {
		return new JobParams();
	}

	/**
	 * Create an instance of {@link Params }
	 * 
	 */
	public Params createParams() {
		return new Params();
	}

	/**
	 * Create an instance of {@link Result }
	 * 
	 */
	public Result createResult() {
		return new Result();
	}

	/**
	 * Create an instance of {@link SPSSInvoke }
	 * 
	 */
	public SPSSInvoke createSpssJobInvoke() {
		return new SPSSInvoke();
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "job-path")
	public JAXBElement<String> createJobPath(String value) {
		// A null scope declares job-path as a global element, so it can be a document root;
		// unmarshalling such a root yields a JAXBElement, not a String.
		return new JAXBElement<String>(_JobPath_QNAME, String.class, null,
				value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "analysis-run-id")
	public JAXBElement<String> createAnalysisRunId(String value) {
		// This global declaration backs the ref to analysis-run-id in the SPSSInvoke schema.
		return new JAXBElement<String>(_AnalysisRunId_QNAME, String.class, null,
				value);
	}

}
