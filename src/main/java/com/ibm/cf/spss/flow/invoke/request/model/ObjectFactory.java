/*
 * JAXB registry that supplies no-argument factories for the request model classes and wraps plain
 * strings as path and analysis-run-id elements in the empty namespace. A JAXB context built from
 * this package uses these methods to create and recognise those elements.
 */
package com.ibm.cf.spss.flow.invoke.request.model;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

	private final static QName _Path_QNAME = new QName("", "path");
	private final static QName _AnalysisRunId_QNAME = new QName("", "analysis-run-id");
	
	public ObjectFactory() {

    }

    public SPSSInvoke createSpssInvoke() {
        return new SPSSInvoke();
    }
    
    public JobParams createJobParams() {
		return new JobParams();
	}

	public Params createParams() {
		return new Params();
	}
	
	public Result createResult() {
		return new Result();
	}

    @XmlElementDecl(namespace = "", name = "path")
    public JAXBElement<String> createPath(String value) {
        // The null scope makes the declaration global, so a path string can be marshalled as a
        // standalone element outside any enclosing type.
        return new JAXBElement<String>(_Path_QNAME, String.class, null, value);
    }
    
    @XmlElementDecl(namespace = "", name = "analysis-run-id")
    public JAXBElement<String> createAnalysisRunId(String value) {
        // Same global wrapping as createPath, under the analysis-run-id name.
        return new JAXBElement<String>(_AnalysisRunId_QNAME, String.class, null, value);
    }


}
