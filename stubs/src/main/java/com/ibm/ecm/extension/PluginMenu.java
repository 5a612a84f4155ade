// Stands in for the document-management web client's plug-in API: a menu of one menu type, listing actions by ID.
package com.ibm.ecm.extension;

import java.util.Locale;

public abstract class PluginMenu {
	public abstract String getId();

	public abstract String getName(Locale locale);

	public abstract String getDescription(Locale locale);

	public abstract String getMenuType();

	public abstract PluginMenuItem[] getMenuItems();
}
