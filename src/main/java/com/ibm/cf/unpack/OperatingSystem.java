package com.ibm.cf.unpack;

import java.util.Locale;

/**
 * Class that provides operating system information.
 */
public class OperatingSystem
{
    /** The type of operating system: 1 - AIX, 2 - HP-UX, 3 - Solaris, 4 - HP-UX Itanium (HPIA) */
    static private int m_osType;
    /** The name of the operating system. */
    static private String m_osName;
    /** The version number of the operating system. */
    static private String m_osVersion;
    /** The system architecture of the operating system. */
    static private String m_osArch;

    /** Constant indicating an undefined operating system type. */
    public static int OS_TYPE_UNDEFINED = -1;
    /** Constant indicating a Windows operating system type. */
    public static int OS_TYPE_WINDOWS = 0;
    /** Constant indicating an AIX operating system type. */
    public static int OS_TYPE_AIX = 1;
    /** Constant indicating an HP-UX operating system type. */
    public static int OS_TYPE_HP = 2;
    /** Constant indicating a Solaris operating system type. */
    public static int OS_TYPE_SOLARIS = 3;
    /** Constant indicating an HP-UX Itanium (HPIA) operating system type. */
    public static int OS_TYPE_HP_ITAN = 4;

    /**
     * This runs once at class load, and all getters return these cached values. It assumes os.name
     * is set.
     */
    static
    {
    	m_osName = System.getProperty("os.name");
    	m_osVersion = System.getProperty("os.version");
    	m_osArch = System.getProperty("os.arch");
    	String upperName = m_osName.toUpperCase(Locale.ENGLISH);
    	if (upperName.indexOf("WINDOWS") > -1)
    	{
    		m_osType = OS_TYPE_WINDOWS;
    	}
    	else if (upperName.indexOf("HP-UX") > -1)
    	{
    		// Within HP-UX, only an architecture containing "IA64N" counts as Itanium. Any other
    		// architecture maps to plain HP-UX.
    		if (m_osArch.toUpperCase(Locale.ENGLISH).indexOf("IA64N") > -1)
    		{
    			m_osType = OS_TYPE_HP_ITAN;
    		}
    	    else
    		{
    			m_osType = OS_TYPE_HP;
    		}
    	}
    	else if (upperName.indexOf("AIX") > -1)
    	{
    		m_osType = OS_TYPE_AIX;
    	}
        else if (upperName.indexOf("SOLARIS") > -1 || upperName.indexOf("SUNOS") > -1)
        {
    		// Both "Solaris" and "SunOS" name strings map to Solaris.
    		m_osType = OS_TYPE_SOLARIS;
        }
        else
        {
        	// Anything unrecognized, such as Linux or macOS, gets OS_TYPE_UNDEFINED (-1).
        	m_osType = OS_TYPE_UNDEFINED;
        }
    }

    /**
     * Indicates whether this operating system is Windows or not.
     * @return <code>true</code> if Windows, <code>false</code> otherwise.
     */
    public static boolean isWindows()
    {
    	return m_osType == OS_TYPE_WINDOWS;
    }
    
    /**
     * Gets this operating system type.
     * @return The <code>OS_TYPE_UNDEFINED</code>, <code>OS_TYPE_WINDOWS</code>, <code>OS_TYPE_AIX</code>, <code>OS_TYPE_HP</code>,
     * <code>OS_TYPE_SOLARIS</code>, or <code>OS_TYPE_HP_ITAN</code>.
     */
    public static int getType()
    {
    		return m_osType;
    }
    
    /**
     * Gets this operating system name.
     * @return The operating system name.
     */
    public static String getName()
    {
    	return m_osName;
    }
    
    /**
     * Gets this operating system version.
     * @return The operating system version.
     */
    public static String getVersion()
    {
    	return m_osVersion;
    }
    
    /**
     * Gets the system architecture for this operating system.
     * @return The system architecture.
     */
    public static String getArchitecture()
    {
    	return m_osArch;
    }
}
