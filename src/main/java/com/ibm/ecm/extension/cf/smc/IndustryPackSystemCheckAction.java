/*
 * Declares the system-check action for p8 servers, which is global, single-item, placed on the
 * IndustryPackToolbarMenuType toolbar and run by the client function
 * industryPackSystemCheckAction, with no icon, privilege, extra configuration or model class.
 */
package com.ibm.ecm.extension.cf.smc;

import com.ibm.ecm.extension.PluginAction;
import com.ibm.ecm.extension.cf.smc.nls.MessageResources;
import com.ibm.json.java.JSONObject;

import java.util.Locale;

public class IndustryPackSystemCheckAction extends PluginAction {
	public String getId() {
		return "IndustryPackSystemCheckAction";
	}

	public String getName(Locale locale) {
		return MessageResources.getMessage(locale, "info.IndustryPackSystemCheckAction.name");
	}

	public String getIcon() {
		return "";
	}

	public String getPrivilege() {
		return "";
	}

	public boolean isMultiDoc() {
		return false;
	}

	public boolean isGlobal() {
		return true;
	}

	public String getActionFunction() {
		return "industryPackSystemCheckAction";
	}

	public String getServerTypes() {
		return "p8";
	}

	/**
	 * Matches the id returned by IndustryPackToolbarMenuType.getId.
	 */
	public String[] getMenuTypes() {
		return new String[] { "IndustryPackToolbarMenuType" };
	}

	public JSONObject getAdditionalConfiguration(Locale locale) {
		return new JSONObject();
	}

	public String getActionModelClass() {
		return "";
	}
}
