package com.ibm.mm.sdk.common;

import java.util.Iterator;

/** Stands in for the content-manager (CM8) API: an iterator over a collection. */
public class dkIterator {
	private final Iterator<?> it;

	public dkIterator(Iterator<?> it) {
		this.it = it;
	}

	public boolean more() {
		return it.hasNext();
	}

	public Object next() {
		return it.next();
	}
}
