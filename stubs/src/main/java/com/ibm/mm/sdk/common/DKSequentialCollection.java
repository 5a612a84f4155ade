package com.ibm.mm.sdk.common;

import java.util.ArrayList;
import java.util.List;

/** Stands in for the content-manager (CM8) API: an ordered collection; its iterator runs over a copy, so callers may change the store while iterating. */
public class DKSequentialCollection implements dkCollection {
	private final List<Object> elements = new ArrayList<>();

	public void addElement(Object o) {
		elements.add(o);
	}

	public int cardinality() {
		return elements.size();
	}

	public dkIterator createIterator() {
		return new dkIterator(new ArrayList<>(elements).iterator());
	}
}
