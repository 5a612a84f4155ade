package com.ibm.ecm.extension.cf.smc;

import com.ibm.ecm.extension.PluginMenuType;
import com.ibm.ecm.extension.cf.smc.nls.MessageResources;

import java.util.Locale;

/**
 * This plug-in defines a toolbar menu type for the industry pack actions.
 *
 */
public class IndustryPackToolbarMenuType extends PluginMenuType {
	/**
	 * The ID is shared by IndustryPackToolbarMenu and by each action's getMenuTypes.
	 */
	public String getId() {
		return "IndustryPackToolbarMenuType";
	}

	public String getName(Locale locale) {
		return MessageResources.getMessage(locale, "info.IndustryPackToolbarMenuType.name");
	}

	public String getTooltip(Locale locale) {
		return "";
	}

	/**
	 * Marks the menu type as a toolbar.
	 */
	public boolean isToolbar() {
		return true;
	}
}
