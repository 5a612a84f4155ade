/*
 * JAXB-bound link pairing an ObjectRef target with a Stereotype reference type and a source flag.
 */
package com.ibm.cf.dao.common.pojo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class TypedObjectReference {
	private ObjectRef objectReference;
	private Stereotype referenceType;
	/**
	 * Boxed Boolean, so null means unspecified and is left out of the XML, while false is written.
	 */
	private Boolean source;

	public ObjectRef getObjectReference() {
		return objectReference;
	}

	public void setObjectReference(ObjectRef objectReference) {
		this.objectReference = objectReference;
	}

	public Stereotype getReferenceType() {
		return referenceType;
	}

	public void setReferenceType(Stereotype referenceType) {
		this.referenceType = referenceType;
	}

	public Boolean getSource() {
		return source;
	}

	public void setSource(Boolean source) {
		this.source = source;
	}

}
