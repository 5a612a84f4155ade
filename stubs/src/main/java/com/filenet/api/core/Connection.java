// Stands in for the content engine API: a connection to a server, named by its URI.
package com.filenet.api.core;

public class Connection {
	final String uri;

	Connection(String uri) {
		this.uri = uri;
	}
}
