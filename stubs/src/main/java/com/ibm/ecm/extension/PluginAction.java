// Stands in for the document-management web client's plug-in API: an action a plug-in contributes to menus of given types.
package com.ibm.ecm.extension;

import com.ibm.json.java.JSONObject;

import java.util.Locale;

public abstract class PluginAction {
	public abstract String getId();

	public abstract String getName(Locale locale);

	public abstract String getIcon();

	public abstract String getPrivilege();

	public abstract boolean isMultiDoc();

	public abstract boolean isGlobal();

	public abstract String getActionFunction();

	public abstract String getServerTypes();

	public abstract String[] getMenuTypes();

	public abstract JSONObject getAdditionalConfiguration(Locale locale);

	public abstract String getActionModelClass();
}
