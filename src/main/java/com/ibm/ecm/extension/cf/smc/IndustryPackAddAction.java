/*
 * Declares the add action for p8 servers, which is shown on the IndustryPackToolbarMenuType
 * toolbar and run by the client function industryPackAddAction. It is global and works on a single
 * item, with no icon, privilege, extra configuration or model class.
 */
package com.ibm.ecm.extension.cf.smc;

import com.ibm.ecm.extension.PluginAction;
import com.ibm.ecm.extension.cf.smc.nls.MessageResources;
import com.ibm.json.java.JSONObject;

import java.util.Locale;

public class IndustryPackAddAction extends PluginAction {
    public String getId() {
        return "IndustryPackAddAction";
    }

    public String getName(Locale locale) {
        return MessageResources.getMessage(locale, "info.IndustryPackAddAction.name");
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

    /**
     * Global, as is the system-check action; the deploy action is not.
     */
    public boolean isGlobal() {
        return true;
    }

    public String getActionFunction() {
        return "industryPackAddAction";
    }

    public String getServerTypes() {
        return "p8";
    }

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
