// Stands in for the case manager API: a cache of content-engine connections.
package com.ibm.casemgmt.api.context;

public interface P8ConnectionCache {
}
