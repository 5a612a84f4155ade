// Stands in for the document-management web client's plug-in API: a menu entry naming an action by its ID.
package com.ibm.ecm.extension;

public class PluginMenuItem {
	private final String id;

	public PluginMenuItem(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
