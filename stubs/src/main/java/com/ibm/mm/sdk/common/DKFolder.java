package com.ibm.mm.sdk.common;

/** Stands in for the content-manager (CM8) API: the items filed in a folder (the folder's DKFolder attribute). */
public class DKFolder extends DKSequentialCollection {
}
