/*
 * Registers the plugin with the plugin framework. It supplies its id, localized name, client
 * script, Dojo module and CSS file, plus the one feature, two services, one menu type, one menu
 * and three actions it provides. These objects refer to one another by the strings their getId
 * methods return; for example, each action names IndustryPackToolbarMenuType as its menu type, and
 * getMenuTypes supplies that type.
 */
package com.ibm.ecm.extension.cf.smc;

import com.ibm.ecm.extension.Plugin;
import com.ibm.ecm.extension.PluginAction;
import com.ibm.ecm.extension.PluginFeature;
import com.ibm.ecm.extension.PluginMenu;
import com.ibm.ecm.extension.PluginMenuType;
import com.ibm.ecm.extension.PluginService;
import com.ibm.ecm.extension.cf.smc.nls.MessageResources;

import java.util.Locale;

/**
 * A plugin class 
 */
public class CounterFraudSMCPlugin extends Plugin {

	public String getId() {
		return "CounterFraudSMCPlugin";
	}

	/**
	 * The name comes from the message bundle, so it follows the caller's locale.
	 */
	public String getName(Locale locale) {
		return MessageResources.getMessage(locale, "info.CounterFraudSMCPlugin.name");
	}

	public String getScript() {
		return "CounterFraudSMCPlugin.js";
	}

	public String getVersion() {
		return "1.5.0.5";
	}

	public String getCopyright() {
		return "Licensed Materials \u2013 Property of Northwind Systems. 5725-P56 \u00a9 Copyright 2013, 2015 Northwind Systems. Northwind Systems and the Northwind Systems logo are trademarks of Northwind Systems, registered in many jurisdictions worldwide. Java and all Java-based trademarks and logos are trademarks or registered trademarks of Oracle and/or its affiliates. Other product and service names might be trademarks of Northwind Systems or other companies. This Program is licensed under the terms of the license agreement accompanying the Program. This license agreement may be either located in a Program directory folder or library identified as \"License\" or \"Non_Northwind_License\", if applicable, or provided as a printed license agreement. Please read this agreement carefully before using the Program. By using the Program, you agree to these terms.";
	}


	
	
	/**
	 * Names the Dojo module; the feature's content class and the deploy action's model class both
	 * sit under this CounterFraudSMCPluginDojo prefix.
	 */
	public String getDojoModule() {
		return "CounterFraudSMCPluginDojo";
	}

	public String getCSSFileName() {
		return "CounterFraudSMCPlugin.css";
	}

	/**
	 * This method returns an array of supported features.
	 * 
	 * @return feature array
	 */
	public PluginFeature[] getFeatures() {
		return new PluginFeature[] { new CounterFraudSMCPluginFeature() };
	}

	/**
	 * This method returns an array of supported services.
	 * 
	 * @return service array
	 */
	public PluginService[] getServices() {
		// Each service answers under the id its own getId returns, which is the class name in both
		// cases.
		return new PluginService[] {
				new CounterFraudSMCAddContentPackService(),
				new CounterFraudSMCCPBootstrapService()};
	}

	public PluginMenuType[] getMenuTypes() {
		return new PluginMenuType[] { new IndustryPackToolbarMenuType() };
	}

	public PluginMenu[] getMenus() {
		return new PluginMenu[] { new IndustryPackToolbarMenu() };
	}

	/**
	 * The ids of these three actions match the three items that IndustryPackToolbarMenu lists.
	 */
	public PluginAction[] getActions() {
		return new PluginAction[] { new IndustryPackAddAction(),
				new IndustryPackSystemCheckAction(),
				new IndustryPackDeployAction() };
	}
}
