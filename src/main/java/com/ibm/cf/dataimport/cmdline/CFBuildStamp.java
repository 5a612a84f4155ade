/*
 * Supplies fixed product and build version constants, joined into one display string by a static
 * accessor.
 */
package com.ibm.cf.dataimport.cmdline;

import java.text.MessageFormat;

public class CFBuildStamp { 
    
    private final static String prodVersion = "1.5.0.5-apar"; 
    
    private final static String buildVersion = "20170331-1242"; 
    
    public static String getVersion() { 
        // MessageFormat puts the product version before the build version, with " : " between
        // them.
        return MessageFormat.format("{0} : {1}", new Object[]
        {prodVersion, buildVersion}); 
    } 
}
