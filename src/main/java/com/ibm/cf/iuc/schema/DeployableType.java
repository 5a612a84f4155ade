/*
 * Lists the allowed values of the deployable type attribute, each constant holding the lowercase
 * XML token that JAXB reads and writes.
 */
package com.ibm.cf.iuc.schema;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "deployableType")
@XmlEnum
public enum DeployableType {

	@XmlEnumValue("iib")
	IIB("iib"), @XmlEnumValue("odm")
	ODM("odm"), @XmlEnumValue("spss")
	SPSS("spss"), @XmlEnumValue("sql")
	SQL("sql"), @XmlEnumValue("war")
	WAR("war"), @XmlEnumValue("cognos")
	COGNOS("cognos"), @XmlEnumValue("mdb")
	MDB("mdb"), @XmlEnumValue("isii")
	ISII("isii"), @XmlEnumValue("ica")
	ICA("ica"), @XmlEnumValue("did")
	DID("did"), @XmlEnumValue("script")
	SCRIPT("script"), @XmlEnumValue("console")
	CONSOLE("console");
	private final String value;

	DeployableType(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	/**
	 * Scans the constants and compares tokens case-sensitively, so "war" gives WAR but "WAR" or
	 * null gives IllegalArgumentException.
	 */
	public static DeployableType fromValue(String v) {
		for (DeployableType c : DeployableType.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}

}
