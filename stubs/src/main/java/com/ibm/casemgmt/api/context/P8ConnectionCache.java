// Stands in for the case manager API: a cache of content-engine connections by URI.
package com.ibm.casemgmt.api.context;

import com.filenet.api.core.Connection;

public interface P8ConnectionCache {
	Connection getP8Connection(String uri);
}
