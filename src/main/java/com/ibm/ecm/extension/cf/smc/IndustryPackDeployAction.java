/*
 * Declares the deploy action for p8 servers on the IndustryPackToolbarMenuType toolbar, run by the
 * client function industryPackDeployAction. Unlike the add and system-check actions, it is not
 * global and it names a client action model class.
 */
package com.ibm.ecm.extension.cf.smc;

import com.ibm.ecm.extension.PluginAction;
import com.ibm.ecm.extension.cf.smc.nls.MessageResources;
import com.ibm.json.java.JSONObject;

import java.util.Locale;

public class IndustryPackDeployAction extends PluginAction {
    public String getId() {
        return "IndustryPackDeployAction";
    }

    public String getName(Locale locale) {
        return MessageResources.getMessage(locale, "info.IndustryPackDeployAction.name");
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
        return false;
    }

    public String getActionFunction() {
        return "industryPackDeployAction";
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

    /**
     * A slash-separated path under the CounterFraudSMCPluginDojo module, unlike the dotted form
     * the feature uses for its content class.
     */
    public String getActionModelClass() {
        return "CounterFraudSMCPluginDojo/IndustryPackDeployAction";
    }
}
