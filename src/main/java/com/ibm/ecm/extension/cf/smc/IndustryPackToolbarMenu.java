/*
 * Builds the default menu for the industry-pack toolbar type, listing the add, system-check and
 * deploy actions by their ids.
 */
package com.ibm.ecm.extension.cf.smc;

import com.ibm.ecm.extension.PluginMenu;
import com.ibm.ecm.extension.PluginMenuItem;
import com.ibm.ecm.extension.cf.smc.nls.MessageResources;

import java.util.Locale;

public class IndustryPackToolbarMenu extends PluginMenu {
	public String getId() {
		return "DefaultIndustryPackToolbarMenuType";
	}

	public String getName(Locale locale) {
		return MessageResources.getMessage(locale, "info.IndustryPackToolbarMenu.name");
	}

	public String getDescription(Locale locale) {
		return "";
	}

	public String getMenuType() {
		return "IndustryPackToolbarMenuType";
	}

	/**
	 * Each item names an action by the id its getId returns, in the order listed here.
	 */
	public PluginMenuItem[] getMenuItems() {
		return new PluginMenuItem[] { new PluginMenuItem("IndustryPackAddAction"),
				new PluginMenuItem("IndustryPackSystemCheckAction"),
				new PluginMenuItem("IndustryPackDeployAction") };
	}
}
