/*
 * JAXB root wrapper collecting TypedObjectReference entries, each of which pairs an ObjectRef with
 * a reference type.
 */
package com.ibm.cf.dao.common.pojo;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ObjectReferences {
	/**
	 * Empty list by default; add appends to it, so after setObjectReferences(null), a call to add
	 * throws NullPointerException.
	 */
	private List<TypedObjectReference> objectReferences = new ArrayList<TypedObjectReference>();

	public List<TypedObjectReference> getObjectReferences() {
		return objectReferences;
	}

	public void setObjectReferences(List<TypedObjectReference> objectReferences) {
		this.objectReferences = objectReferences;
	}

	public void add(TypedObjectReference ref) {
		objectReferences.add(ref);
	}

}
