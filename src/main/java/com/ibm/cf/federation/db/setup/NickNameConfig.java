/*
 * Holds a local nickname and the remote schema and table it refers to, as public fields. Equality
 * and hashing use nickName alone, so two configs with the same nickname count as one in a set;
 * nickName must be non-null.
 */
package com.ibm.cf.federation.db.setup;

public class NickNameConfig {
    
    public static final String COPYRIGHT = "" + //$NON-NLS-1$
    "\n\nLicensed Materials - Property of Acme Software\n\n" + 
    "PID 5725-P56\n\n" +
    "(C) Copyright Acme Software 2013, 2015 " +
    " All Rights Reserved\n\n" +
    "US Government Users Restricted Rights - Use, duplication or\n" +
    "disclosure restricted by GSA ADP Schedule Contract with\n" +
    "Acme Software.\n\n";
    
    public String nickName = null;
    public String remoteSchemaName = null;
    public String remoteTableName = null;

    public int hashCode() {return nickName.hashCode();}
    public boolean equals(Object other) {
        if (other instanceof NickNameConfig) {
            return nickName.equals(((NickNameConfig)other).nickName);
        }
        
        return false;
    }
}
