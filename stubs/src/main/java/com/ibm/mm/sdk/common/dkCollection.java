package com.ibm.mm.sdk.common;

/** Stands in for the content-manager (CM8) API: a collection of results or definitions. */
public interface dkCollection {
	dkIterator createIterator();

	int cardinality();
}
