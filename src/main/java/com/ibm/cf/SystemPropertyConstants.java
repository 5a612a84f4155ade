package com.ibm.cf;

import java.io.File;

/**
 * Defaults of system properties.
 */
public class SystemPropertyConstants {

	/** Folder of the JRE below the integration node's install folder. */
	public static final String CF_MQSI_JRE_HOME_DEFAULT = File.separator + "jre";
}
