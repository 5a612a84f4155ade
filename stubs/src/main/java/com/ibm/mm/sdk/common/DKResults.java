package com.ibm.mm.sdk.common;

/** Stands in for the content-manager (CM8) API: the items a query found. */
public class DKResults extends DKSequentialCollection {
}
