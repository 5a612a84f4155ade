/*
 * Holds one address with its type, validity window and primary flag, and a nested AddressType enum
 * that names the base table, federated view and owner key columns for account and party addresses.
 * The bean's getId and getSystemId return field values, whereas the enum's getId and getSystemId
 * return column names, so the same method names mean different things. JAXB binds the bean through
 * its fields.
 */
package com.ibm.cf.dao.common.pojo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class AddressPOJO {
	private Long id;
	private Long systemId;
	private String addressType;
	/**
	 * Start and end are strings, not parsed times; nothing here checks that the end follows the
	 * start or that either one is set.
	 */
	private String startTimestamp;
	private String endTimestamp;
	/**
	 * isPrimary is a Boolean, so null means unstated and differs from false; the wrapper getter is
	 * named getIsPrimary, which bean tools read as the property isPrimary.
	 */
	private Boolean isPrimary;
	/**
	 * number and code are strings, so leading zeros and letters are kept exactly as given.
	 */
	private String number;
	private String careOf;
	private String line1;
	private String line2;
	private String line3;
	private String city;
	private String code;
	private String county;
	private String state;
	private String country;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getSystemId() {
		return systemId;
	}

	public void setSystemId(Long systemId) {
		this.systemId = systemId;
	}

	public String getAddressType() {
		return addressType;
	}

	public void setAddressType(String addressType) {
		this.addressType = addressType;
	}

	public String getStartTimestamp() {
		return startTimestamp;
	}

	public void setStartTimestamp(String startTimestamp) {
		this.startTimestamp = startTimestamp;
	}

	public String getEndTimestamp() {
		return endTimestamp;
	}

	public void setEndTimestamp(String endTimestamp) {
		this.endTimestamp = endTimestamp;
	}

	public Boolean getIsPrimary() {
		return isPrimary;
	}

	public void setIsPrimary(Boolean isPrimary) {
		this.isPrimary = isPrimary;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getCareOf() {
		return careOf;
	}

	public void setCareOf(String careOf) {
		this.careOf = careOf;
	}

	public String getLine1() {
		return line1;
	}

	public void setLine1(String line1) {
		this.line1 = line1;
	}

	public String getLine2() {
		return line2;
	}

	public void setLine2(String line2) {
		this.line2 = line2;
	}

	public String getLine3() {
		return line3;
	}

	public void setLine3(String line3) {
		this.line3 = line3;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	/** The owners of addresses: base reference table, its federated view and the owner's key columns. */
	public enum AddressType {
		/**
		 * Each constant passes, in order, the base table, the federated view, the owner id column
		 * and the owner system id column. The constructor assigns them in that order, so swapping
		 * two arguments would silently make the getters return the wrong names.
		 */
		ACCOUNT_ADDRESS("CFFACT.T_ACCOUNT_ADDRESS_REF", "CFFACT.ACCOUNT_ADDRESS_REF", "ACCOUNT_ID", "ACCOUNT_ID_SYS_ID"),
		PARTY_ADDRESS("CFFACT.T_PARTY_ADDRESS_REF", "CFFACT.PARTY_ADDRESS_REF", "PARTY_ID", "PARTY_ID_SYS_ID");

		/**
		 * All four fields are final and set once in the constructor, so each constant's names stay
		 * fixed for the life of the program.
		 */
		private final String baseAddressTable, federatedAddressView, id, systemId;

		AddressType(String baseAddressTable, String federatedAddressView, String id, String systemId) {
			this.baseAddressTable = baseAddressTable;
			this.federatedAddressView = federatedAddressView;
			this.id = id;
			this.systemId = systemId;
		}

		/**
		 * The table and view names returned here already carry their schema prefix, so callers
		 * should not add one.
		 */
		public String getBaseAddressTable() {
			return baseAddressTable;
		}

		public String getFederatedAddressView() {
			return federatedAddressView;
		}

		/** The column of the owner's id. */
		public String getId() {
			return id;
		}

		/** The column of the owner's system id. */
		public String getSystemId() {
			return systemId;
		}
	}

}
