// Stands in for the document-management web client's plug-in API: the plug-in's top class, naming what it contributes.
package com.ibm.ecm.extension;

import java.util.Locale;

public abstract class Plugin {
	public abstract String getId();

	public abstract String getName(Locale locale);

	public abstract String getVersion();

	public String getScript() {
		return null;
	}

	public String getCopyright() {
		return null;
	}

	public String getDojoModule() {
		return null;
	}

	public String getCSSFileName() {
		return null;
	}

	public PluginFeature[] getFeatures() {
		return new PluginFeature[0];
	}

	public PluginService[] getServices() {
		return new PluginService[0];
	}

	public PluginMenuType[] getMenuTypes() {
		return new PluginMenuType[0];
	}

	public PluginMenu[] getMenus() {
		return new PluginMenu[0];
	}

	public PluginAction[] getActions() {
		return new PluginAction[0];
	}
}
