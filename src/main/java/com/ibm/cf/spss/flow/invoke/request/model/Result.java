/*
 * JAXB writes the single successful flag as a child element taken straight from the field, so an
 * instance left unset marshals as false.
 */
package com.ibm.cf.spss.flow.invoke.request.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/** Outcome of a scoring job run. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "successful" })
public class Result {
	protected boolean successful;

	public boolean isSuccessful() { return successful; }
	public void setSuccessful(boolean value) { this.successful = value; }
}
