/*
 * List of fingerprints bound by field access. The list starts empty and has no setter, but
 * getDigitalFingerprint returns the stored list itself, so callers can change it directly as well
 * as through addDigitalFingerprint.
 */
package com.ibm.cf.dao.object.pojo;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class DigitalFingerprints {
	private List<DigitalFingerprint> digitalFingerprint = new ArrayList<DigitalFingerprint>();

	public List<DigitalFingerprint> getDigitalFingerprint() { return digitalFingerprint; }
	public void addDigitalFingerprint(DigitalFingerprint value) { digitalFingerprint.add(value); }
}
