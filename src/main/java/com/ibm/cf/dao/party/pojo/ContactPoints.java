/*
 * Ordered list of ContactPoint entries, empty at start; addContact appends, and getContacts
 * returns the backing list rather than a copy.
 */
package com.ibm.cf.dao.party.pojo;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class ContactPoints {
	private List<ContactPoint> contacts = new ArrayList<ContactPoint>();

	public List<ContactPoint> getContacts() { return contacts; }
	public void addContact(ContactPoint value) { contacts.add(value); }
}
