/*
 * Holds the rejections of one PaymentInstrument in insertion order; the getter returns the backing
 * list, so callers can change it in place.
 */
package com.ibm.cf.dao.object.pojo;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class Rejections {
	private List<Rejection> rejections = new ArrayList<Rejection>();

	public List<Rejection> getRejections() { return rejections; }
	public void addRejection(Rejection value) { rejections.add(value); }
}
