/*
 * Describes the plugin's feature pane: a localized name, description and tooltips from the message
 * bundle, an icon class, and the Dojo widget class that fills the pane.
 */
package com.ibm.ecm.extension.cf.smc;

import com.ibm.ecm.extension.PluginFeature;
import com.ibm.ecm.extension.cf.smc.nls.MessageResources;

import java.util.Locale;

public class CounterFraudSMCPluginFeature extends PluginFeature {
	public String getId() {
		return "CounterFraudSMCPluginFeature";
	}

	public String getName(Locale locale) {
		return MessageResources.getMessage(locale, "info.CounterFraudSMCPluginFeature.name");
	}

	public String getDescription(Locale locale) {
		return  MessageResources.getMessage(locale, "info.CounterFraudSMCPluginFeature.description");
	}

	public String getIconUrl() {
		return "cfSMCLaunchIcon";
	}

	public String getFeatureIconTooltipText(Locale locale) {
		return  MessageResources.getMessage(locale, "info.CounterFraudSMCPluginFeature.name");
	}

	public String getPopupWindowTooltipText(Locale locale) {
		return  MessageResources.getMessage(locale, "info.CounterFraudSMCPluginFeature.name");
	}

	/**
	 * Names a widget inside the Dojo module the plugin declares in getDojoModule, written in
	 * dotted form.
	 */
	public String getContentClass() {
		return "CounterFraudSMCPluginDojo.CounterFraudSMCFeaturePane";
	}

	/**
	 * Null: the feature supplies no popup window class.
	 */
	public String getPopupWindowClass() {
		return null;
	}

	public boolean isPreLoad() {
		return false;
	}
}
