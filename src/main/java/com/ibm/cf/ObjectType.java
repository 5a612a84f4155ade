/*
 * Names the fact store object types and the type lookups, each with the text used in REST paths,
 * XML and JSON. value() is the text Jackson writes. fromValue, Jackson's creator, matches that
 * text ignoring case, so "PARTY" gives PARTY and "partytype" gives PARTY_TYPE. isObject goes by
 * the constant name: PHYS_OBJECT_TYPE ends in _TYPE and counts as a lookup, while PHYSICAL_OBJECT
 * counts as an object.
 */
package com.ibm.cf;

import javax.xml.bind.annotation.XmlEnum;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Types of the business objects of the fact store, named as in the REST paths.
 */
@XmlType(name = "ObjectType")
@XmlEnum
public enum ObjectType {

	@XmlEnumValue("party") PARTY("party"),
	@XmlEnumValue("account") ACCOUNT("account"),
	@XmlEnumValue("transaction") TRANSACTION("transaction"),
	@XmlEnumValue("event") EVENT("event"),
	@XmlEnumValue("physical_object") PHYSICAL_OBJECT("physical_object"),
	@XmlEnumValue("group") GROUP("group"),
	@XmlEnumValue("documentref") DOCUMENTREF("documentref"),
	@XmlEnumValue("partyType") PARTY_TYPE("partyType"),
	@XmlEnumValue("accountType") ACCOUNT_TYPE("accountType"),
	@XmlEnumValue("transactionType") TRANSACTION_TYPE("transactionType"),
	@XmlEnumValue("eventType") EVENT_TYPE("eventType"),
	@XmlEnumValue("physicalObjectType") PHYS_OBJECT_TYPE("physicalObjectType");

	private final String value;

	ObjectType(String value) {
		this.value = value;
	}

	/** True for the business object types, false for the type lookups. */
	public boolean isObject() {
		return !name().endsWith("_TYPE");
	}

	@JsonValue
	public String value() {
		return value;
	}

	/**
	 * The type of the given name, in any case.
	 * @throws IllegalArgumentException for a name that is no object type
	 */
	@JsonCreator
	public static ObjectType fromValue(String v) {
		for (ObjectType type : values()) {
			if (type.value.equalsIgnoreCase(v)) {
				return type;
			}
		}
		// Null or unknown text ends here, because equalsIgnoreCase(null) is false for every
		// constant.
		throw new IllegalArgumentException(v);
	}
}
