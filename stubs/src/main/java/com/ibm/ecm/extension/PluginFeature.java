// Stands in for the document-management web client's plug-in API: a feature (a pane of the client) a plug-in contributes.
package com.ibm.ecm.extension;

import java.util.Locale;

public abstract class PluginFeature {
	public abstract String getId();

	public abstract String getName(Locale locale);

	public abstract String getDescription(Locale locale);

	public abstract String getIconUrl();

	public abstract String getFeatureIconTooltipText(Locale locale);

	public abstract String getPopupWindowTooltipText(Locale locale);

	public abstract String getContentClass();

	public abstract String getPopupWindowClass();

	public abstract boolean isPreLoad();
}
