/*
 * Collects addresses in a list that starts empty; addAddress appends to whichever list is current,
 * including one the caller passed in.
 */
package com.ibm.cf.dao.common.pojo;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class AddressesPOJO {
	private List<AddressPOJO> addresses = new ArrayList<AddressPOJO>();

	public List<AddressPOJO> getAddresses() {
		return addresses;
	}

	public void setAddresses(List<AddressPOJO> addresses) {
		this.addresses = addresses;
	}

	/**
	 * After setAddresses(null) this throws NullPointerException, and an unmodifiable list given to
	 * the setter makes it throw UnsupportedOperationException.
	 */
	public void addAddress(AddressPOJO address) {
		addresses.add(address);
	}

}
