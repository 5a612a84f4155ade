/*
 * Stores one registration of a physical object as four Strings: a type, a number, and issuance and
 * expiry times.
 */
package com.ibm.cf.dao.object.pojo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class Registration {
	private String registrationType;
	private String registrationNumber;
	/**
	 * Both times are stored as given; nothing parses them or checks that expiry comes after
	 * issuance, so an expired or reversed pair is kept as is.
	 */
	private String issuanceTimestamp;
	private String expiryTimestamp;

	public String getRegistrationType() { return registrationType; }
	public void setRegistrationType(String registrationType) { this.registrationType = registrationType; }
	public String getRegistrationNumber() { return registrationNumber; }
	public void setRegistrationNumber(String registrationNumber) { this.registrationNumber = registrationNumber; }
	public String getIssuanceTimestamp() { return issuanceTimestamp; }
	public void setIssuanceTimestamp(String issuanceTimestamp) { this.issuanceTimestamp = issuanceTimestamp; }
	public String getExpiryTimestamp() { return expiryTimestamp; }
	public void setExpiryTimestamp(String expiryTimestamp) { this.expiryTimestamp = expiryTimestamp; }
}
