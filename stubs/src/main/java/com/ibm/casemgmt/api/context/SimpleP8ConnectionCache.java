// Stands in for the case manager API: a content-engine connection cache kept in a map.
package com.ibm.casemgmt.api.context;

import com.filenet.api.core.Connection;
import com.filenet.api.core.Factory;

import java.util.HashMap;
import java.util.Map;

public class SimpleP8ConnectionCache implements P8ConnectionCache {
	private final Map<String, Connection> connections = new HashMap<>();

	@Override
	public synchronized Connection getP8Connection(String uri) {
		return connections.computeIfAbsent(uri, Factory.Connection::getConnection);
	}
}
