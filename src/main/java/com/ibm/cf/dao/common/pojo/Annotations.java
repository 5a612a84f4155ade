/*
 * Wraps Annotation entries in a list that starts empty; add appends to the current list and fails
 * with NullPointerException after setAnnotation(null).
 */
package com.ibm.cf.dao.common.pojo;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Annotations {
	private List<Annotation> annotation = new ArrayList<Annotation>();

	public List<Annotation> getAnnotation() {
		return annotation;
	}

	public void setAnnotation(List<Annotation> annotation) {
		this.annotation = annotation;
	}

	public void add(Annotation a) {
		annotation.add(a);
	}

}
