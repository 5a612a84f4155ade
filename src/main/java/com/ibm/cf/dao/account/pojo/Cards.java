/*
 * Wraps a list of Card objects, marshalled as repeated card elements. The list starts empty, and
 * the setter replaces it outright.
 */
package com.ibm.cf.dao.account.pojo;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Cards {
	private List<Card> card = new ArrayList<Card>();

	public List<Card> getCard() {
		return card;
	}

	public void setCard(List<Card> card) {
		this.card = card;
	}

}
