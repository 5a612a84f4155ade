// Stands in for the content engine API: the network of domains; it has only the local one.
package com.filenet.api.core;

public class EntireNetwork {
	private final Domain domain;

	EntireNetwork(Domain domain) {
		this.domain = domain;
	}

	public Domain get_LocalDomain() {
		return domain;
	}
}
