// Stands in for the case manager API: a content-engine connection cache (the stand-in's cases use the caller's connection).
package com.ibm.casemgmt.api.context;

public class SimpleP8ConnectionCache implements P8ConnectionCache {
}
