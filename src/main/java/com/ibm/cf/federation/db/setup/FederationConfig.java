/*
 * Plain holder of the settings FederationDBInitializer reads to build the wrapper, server and user
 * mapping. dbType picks the statement form and stays None until set, which makes wrapper creation
 * fail; every other field defaults to null.
 */
package com.ibm.cf.federation.db.setup;

public class FederationConfig {
    
    public static final String COPYRIGHT = "" + //$NON-NLS-1$
    "\n\nLicensed Materials - Property of Acme Software\n\n" + 
    "PID 5725-P56\n\n" +
    "(C) Copyright Acme Software 2013, 2015 " +
    " All Rights Reserved\n\n" +
    "US Government Users Restricted Rights - Use, duplication or\n" +
    "disclosure restricted by GSA ADP Schedule Contract with\n" +
    "Acme Software.\n\n";
    
    public static enum DBType {None, DB2, SQLServer};

    public DBType dbType = DBType.None;
    public String remoteServerName = null;
    public String dbVersion = null;
    public String dbAliasName = null;
    public String odbcSourceName = null;
    public String dbLocalUserName = null;
    public String dbRemoteUserName = null;
    public String dbRemotePassword = null;

}
