/*
 * Records one agreement attached to a physical object: an id pair, a type, an amount, three
 * timestamps and a nested holder of role parties. It is a passive bean that JAXB binds by field,
 * and the roles holder must be set before parties can be added to it.
 */
package com.ibm.cf.dao.object.pojo;

import java.math.BigDecimal;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class PhysicalObjectAgreement {
	private Long physicalObjectAgreementId;
	private Long systemId;
	private String agreementType;
	/**
	 * No sign, scale or currency is enforced here; the BigDecimal is stored exactly as passed.
	 */
	private BigDecimal value;
	/**
	 * Start, end and established times are independent unparsed Strings; nothing checks that start
	 * precedes end.
	 */
	private String startTimestamp;
	private String endTimestamp;
	private String establishedTimestamp;
	/**
	 * Starts null; set a PhysicalObjectAgreementRoles instance before calling its add method.
	 */
	private PhysicalObjectAgreementRoles physicalObjectAgreementRoles;

	public Long getPhysicalObjectAgreementId() { return physicalObjectAgreementId; }
	public void setPhysicalObjectAgreementId(Long physicalObjectAgreementId) { this.physicalObjectAgreementId = physicalObjectAgreementId; }
	public Long getSystemId() { return systemId; }
	public void setSystemId(Long systemId) { this.systemId = systemId; }
	public String getAgreementType() { return agreementType; }
	public void setAgreementType(String agreementType) { this.agreementType = agreementType; }
	public BigDecimal getValue() { return value; }
	public void setValue(BigDecimal value) { this.value = value; }
	public String getStartTimestamp() { return startTimestamp; }
	public void setStartTimestamp(String startTimestamp) { this.startTimestamp = startTimestamp; }
	public String getEndTimestamp() { return endTimestamp; }
	public void setEndTimestamp(String endTimestamp) { this.endTimestamp = endTimestamp; }
	public String getEstablishedTimestamp() { return establishedTimestamp; }
	public void setEstablishedTimestamp(String establishedTimestamp) { this.establishedTimestamp = establishedTimestamp; }
	public PhysicalObjectAgreementRoles getPhysicalObjectAgreementRoles() { return physicalObjectAgreementRoles; }
	public void setPhysicalObjectAgreementRoles(PhysicalObjectAgreementRoles physicalObjectAgreementRoles) { this.physicalObjectAgreementRoles = physicalObjectAgreementRoles; }
}
