package com.ibm.mm.sdk.common;

/** Stands in for the content-manager (CM8) API: a component type; the stand-in has root item types only, no views. */
public class DKComponentTypeDefICM {
	public boolean isRoot() {
		return true;
	}

	public boolean isView() {
		return false;
	}
}
