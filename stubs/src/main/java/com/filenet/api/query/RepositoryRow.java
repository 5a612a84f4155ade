// Stands in for the content engine API: one row of a query: the selected properties.
package com.filenet.api.query;

import com.filenet.api.property.Properties;

public class RepositoryRow {
	private final Properties properties;

	RepositoryRow(Properties properties) {
		this.properties = properties;
	}

	public Properties getProperties() {
		return properties;
	}
}
