/*
 * Details of an assessment result: typed result properties and references to related objects, a
 * nested JAXB type marshalled by field. Both lists start empty and have no setters, so they are
 * never null and are filled through their getters.
 */
package com.ibm.cf.analysis.message;

import com.ibm.cf.dao.common.pojo.ObjectRef;
import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class ResultDetails {
	private List<ResultProperty> resultProperties = new ArrayList<ResultProperty>();
	private List<ObjectRef> objectRefs = new ArrayList<ObjectRef>();

	public List<ResultProperty> getResultProperties() { return resultProperties; }
	public List<ObjectRef> getObjectRefs() { return objectRefs; }
}
