package com.ibm.mm.sdk.common;

/** Stands in for the content-manager (CM8) API: the parts of a document. */
public class DKParts extends DKSequentialCollection {
}
