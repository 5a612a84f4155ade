package com.ibm.cf;

import java.text.MessageFormat;

/**
 * Build Stamp is used to identify the product version and the build.
 *
 */
public class CFBuildStamp {
	
	private static final String buildVersion = "20170331-1242";
	private static final String prodVersion = "1.5.0.5-apar";

	/**
	 * Return the version and description
	 */
	public static String getVersion(){
		// Argument order matters: the DMVersion pattern gets the product version as {0} and the
		// build stamp as {1}.
		MessageFormat formatter = new MessageFormat(G11NUtils.getMessage("DMVersion"));
		return formatter.format(new Object[]{prodVersion, buildVersion});
	}
	
}
