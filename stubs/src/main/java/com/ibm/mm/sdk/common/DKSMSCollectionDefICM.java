package com.ibm.mm.sdk.common;

/** Stands in for the content-manager (CM8) API: a storage collection definition (declared by the callers, never used). */
public class DKSMSCollectionDefICM {
}
