// Stands in for the document-management web client's plug-in API: a kind of menu (context menu or toolbar).
package com.ibm.ecm.extension;

import java.util.Locale;

public abstract class PluginMenuType {
	public abstract String getId();

	public abstract String getName(Locale locale);

	public abstract String getTooltip(Locale locale);

	public abstract boolean isToolbar();
}
