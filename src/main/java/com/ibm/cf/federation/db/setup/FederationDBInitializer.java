/*
 * Sets up and tears down the federation objects for one remote source described by a
 * FederationConfig: a wrapper, a server definition and a user mapping, each created by sending DDL
 * through a plain Statement. createFederationWithDB creates them in the order wrapper, server,
 * mapping because each statement names the object made before it. dropFederationWithDB removes the
 * mapping before the server and leaves the wrapper in place. Names are passed through
 * quoteIdentifier and option values through quoteLiteral before being spliced into the SQL.
 */
package com.ibm.cf.federation.db.setup;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DBManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

public class FederationDBInitializer {
    
    public static final String COPYRIGHT = "" + //$NON-NLS-1$
    "\n\nLicensed Materials - Property of Acme Software\n\n" + 
    "PID 5725-P56\n\n" +
    "(C) Copyright Acme Software 2013, 2015 " +
    " All Rights Reserved\n\n" +
    "US Government Users Restricted Rights - Use, duplication or\n" +
    "disclosure restricted by GSA ADP Schedule Contract with\n" +
    "Acme Software.\n\n";
    
    private static final String CLS = FederationDBInitializer.class.getName();

    protected static final CFMLogger _logger = CFMLogger.getLogger(CLS);

    /**
     * Error code that the create paths treat as an already existing object: createWrapper and
     * createRemoteServer swallow it, and updateUserMapping answers it by dropping and recreating
     * the mapping.
     */
    private static final int SQL_ERROR_OBJECT_ALREADY_EXIST = -601;

    /**
     * Wraps the name in double quotes and doubles any double quote inside it, so a"b becomes
     * "a""b"; as a delimited identifier, the name keeps its case as given. A null name goes
     * through String.valueOf and comes out as the quoted text null.
     */
    private static String quoteIdentifier(String name) {
        return '"' + String.valueOf(name).replace("\"", "\"\"") + '"'; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Wraps the value in single quotes and doubles embedded single quotes, so it's becomes
     * 'it''s'. A null value becomes the quoted text null, not SQL NULL.
     */
    private static String quoteLiteral(String value) {
        return '\'' + String.valueOf(value).replace("'", "''") + '\''; //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    /**
     * The steps run in a fixed order because the server statement names the wrapper and the
     * mapping statement names the server. A SQLException from any step is logged and rethrown as
     * DAOException, while a DAOException from the mapping step passes through unchanged; steps
     * already completed are not undone here.
     */
    public static void createFederationWithDB (Connection dbConn, FederationConfig config) throws DAOException {

        if(_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, "createFederationWithDB", new Object[] {config}); //$NON-NLS-1$
        }

        try {
            createWrapper(dbConn, config);
            createRemoteServer(dbConn, config);
            createUserMapping(dbConn, config);
            
        } catch (SQLException sx) {
            Utils.logException(_logger, CLS, "createFederationWithDB", null, sx);
            throw new DAOException(CFReason.DATABASE_ERROR);
        }
        
        if(_logger.isLoggable(Level.FINER)) {
            _logger.exiting(CLS, "createFederationWithDB"); //$NON-NLS-1$
        }
    }
    
    /**
     * Drops the mapping first, then the server definition it belongs to. SQLException from the
     * server drop is wrapped in DAOException, while dropUserMapping already raises DAOException
     * itself.
     */
    public static void dropFederationWithDB (Connection dbConn, FederationConfig config) throws DAOException {

        if(_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, "dropFederationWithDB", new Object[] {config}); //$NON-NLS-1$
        }
        
        try {
            dropUserMapping(dbConn, config);
            dropRemoteServer(dbConn, config);
            
        } catch (SQLException sx) {
            Utils.logException(_logger, CLS, "dropFederationWithDB", null, sx);
            throw new DAOException(CFReason.DATABASE_ERROR);
        }
        
        if(_logger.isLoggable(Level.FINER)) {
            _logger.exiting(CLS, "dropFederationWithDB"); //$NON-NLS-1$
        }
        
    }

    /**
     * Sends a one-entry map whose false flag makes updateUserMapping issue DROP USER MAPPING for
     * dbLocalUserName on remoteServerName. The remote credentials are passed only because that
     * method also builds the create statement for every entry.
     */
    private static void dropUserMapping(Connection dbConn, FederationConfig config) throws DAOException {
        HashMap<String, Boolean> localUserList = new HashMap<String, Boolean>();
        Boolean toBeCreated = new Boolean(false);
        localUserList.put(config.dbLocalUserName, toBeCreated);

        updateUserMapping(dbConn, config.remoteServerName, localUserList, config.dbRemoteUserName, config.dbRemotePassword);
    }
    
    /**
     * No error code is tolerated here, unlike in the create steps, so any failure of DROP SERVER
     * reaches dropFederationWithDB as a SQLException.
     */
    private static void dropRemoteServer(Connection dbConn, FederationConfig config) throws SQLException {
        if(_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, "dropRemoteServer", new Object[] {dbConn, config}); //$NON-NLS-1$
        }
        
        Statement stmt = dbConn.createStatement();
        try {
            String sql = "DROP SERVER " + quoteIdentifier(config.remoteServerName); //$NON-NLS-1$
            stmt.execute(sql);
        } finally {
            stmt.close();
        }
        
        if(_logger.isLoggable(Level.FINER)) {
            _logger.exiting(CLS, "dropRemoteServer"); //$NON-NLS-1$
        }
    }

    /**
     * Same shape as dropUserMapping but with the flag set to true, so updateUserMapping creates
     * the mapping. If the create reports the already-exists code, the existing mapping is
     * replaced.
     */
    private static void createUserMapping(Connection dbConn, FederationConfig config) throws SQLException, DAOException {
        HashMap<String, Boolean> localUserList = new HashMap<String, Boolean>();
        Boolean toBeCreated = new Boolean(true);
        localUserList.put(config.dbLocalUserName, toBeCreated);

        updateUserMapping(dbConn, config.remoteServerName, localUserList, config.dbRemoteUserName, config.dbRemotePassword);
    }
    
    /**
     * Looks the mapping up in the SYSCAT.USEROPTIONS catalog view. The query upper-cases the local
     * name itself, so abc matches ABC, while the server name must match exactly. Returns true when
     * at least one row exists; query failures are logged and raised as DAOException.
     */
    public static boolean hasUserMapping(Connection dbConn, String remoteServerName, String localUserName) 
        throws SQLException, DAOException {
        
        if(_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, "hasUserMapping", new Object[] {remoteServerName,localUserName}); //$NON-NLS-1$
        }
        
        PreparedStatement stmt = null;
        boolean mappingExists = false; 
        try {
            stmt = dbConn.prepareStatement("SELECT AUTHID FROM SYSCAT.USEROPTIONS WHERE AUTHID = UPPER(CAST(? AS VARCHAR(128))) AND SERVERNAME = ? FETCH FIRST 1 ROW ONLY"); //$NON-NLS-1$
            stmt.setString(1, localUserName);
            stmt.setString(2, remoteServerName);
            ResultSet rs = stmt.executeQuery();
            mappingExists = rs.next();         
        } catch (SQLException sx) {
            Utils.logException(_logger, CLS, "hasUserMapping", null, sx);
            throw new DAOException(CFReason.DATABASE_ERROR);
        } finally {
            if (null != stmt) {
                stmt.close();
            }
        }
        
        if(_logger.isLoggable(Level.FINER)) {
            _logger.exiting(CLS, "hasUserMapping"); //$NON-NLS-1$
        }
        
        return mappingExists;
    }
    
    /**
     * Associate local user IDs to remote user IDs on a remote server
     * @param dbConn            The database connection to use
     * @param remoteServerName  The name of the remote (data source) server
     * @param localUserList     A map list of local user and whether the mapping should be added
     * @param remoteUserName    The name of the remote user
     * @param remotePassword    The password of the remote user
     * @throws DAOException
     */
    public static void updateUserMapping(Connection dbConn, String remoteServerName, HashMap<String, Boolean> localUserList, String remoteUserName,
            String remotePassword) throws DAOException {
        if (_logger.isLoggable(Level.FINER)) {
            // the password is masked so that it never reaches the log
            _logger.entering(CLS, "updateUserMapping", //$NON-NLS-1$
                    new Object[] { remoteServerName, localUserList, remoteUserName, "********" }); //$NON-NLS-1$
        }

        Statement stmt = null;
        try {
            stmt = dbConn.createStatement();
            // Each entry is handled on its own, and HashMap gives no iteration order. The first
            // entry that fails with an unexpected error stops the loop, so later entries are left
            // untouched. Values must be non-null, because unboxing in the test below would
            // otherwise throw.
            for (Map.Entry<String, Boolean> localUser : localUserList.entrySet()) {
                // Both statements are built for every entry because the recovery path below may
                // need either one. The key is upper-cased with Locale.ENGLISH so the result does
                // not depend on the default locale, and quoting then keeps that exact upper-case
                // form, in line with the UPPER used in hasUserMapping.
                String dropSql = "DROP USER MAPPING FOR " + //$NON-NLS-1$
                        quoteIdentifier(String.valueOf(localUser.getKey()).toUpperCase(Locale.ENGLISH)) +
                        " SERVER " + quoteIdentifier(remoteServerName); //$NON-NLS-1$
                String createSql = "CREATE USER MAPPING FOR " + quoteIdentifier(String.valueOf(localUser.getKey()).toUpperCase(Locale.ENGLISH)) + " SERVER " + //$NON-NLS-1$ //$NON-NLS-2$
                        quoteIdentifier(remoteServerName) + " OPTIONS(ADD REMOTE_AUTHID " + quoteLiteral(remoteUserName) + //$NON-NLS-1$
                        ", ADD REMOTE_PASSWORD " + quoteLiteral(remotePassword) + ")"; //$NON-NLS-1$ //$NON-NLS-2$

                try {
                    if (!localUser.getValue()) {
                        // Drop user mapping
                        stmt.execute(dropSql);
                    } else {
                        // Create user mapping 
                        stmt.execute(createSql);
                    }
                } catch (SQLException sx) {

                    // Only the already-exists code gets a second attempt: the mapping is dropped
                    // and created again. For a create request, the existing mapping therefore ends
                    // up with the new remote user and password. Any other code, or a failure of
                    // the retry, is logged and ends processing with DAOException.
                    if (sx.getErrorCode() == SQL_ERROR_OBJECT_ALREADY_EXIST) {
                        // mapping may already exist, so drop and recreate it
                        try {
                            stmt.execute(dropSql);
                            stmt.execute(createSql);
                        } catch (SQLException sx2) {
                            Utils.logException(_logger, CLS, "updateUserMapping", null, sx2);
                            throw new DAOException(CFReason.DATABASE_ERROR);
                        }
                    } else {
                        Utils.logException(_logger, CLS, "updateUserMapping", null, sx);
                        throw new DAOException(CFReason.DATABASE_ERROR);
                    }
                }
            }
        } catch (SQLException sx) {
            Utils.logException(_logger, CLS, "updateUserMapping", null, sx);
            throw new DAOException(CFReason.DATABASE_ERROR);
        } finally {
            DBManager.close(stmt);
        }

        if (_logger.isLoggable(Level.FINER)) {
            _logger.exiting(CLS, "updateUserMapping");
        }
    }       
    
    private static void createRemoteServer(Connection dbConn, FederationConfig config) throws SQLException {
        if(_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, "createRemoteServer", new Object[] {dbConn, config}); //$NON-NLS-1$
        }
        
        Statement stmt = dbConn.createStatement();
        try {
            String sql = null;
            
            if (config.dbType == FederationConfig.DBType.DB2) {
                
                // Only these exact version strings are accepted, so config.dbVersion, which is
                // spliced into the SQL unquoted, can only be one of them. A null dbVersion would
                // throw NullPointerException here.
                if (config.dbVersion.equals("9.5") || //$NON-NLS-1$
                    config.dbVersion.equals("9.7") || //$NON-NLS-1$
                    config.dbVersion.equals("10.1") || //$NON-NLS-1$
                    config.dbVersion.equals("10.5")) { //$NON-NLS-1$
                    // DB2 supported
                    sql = "CREATE SERVER " + quoteIdentifier(config.remoteServerName) + //$NON-NLS-1$
                    " TYPE DB2/UDB VERSION '" + config.dbVersion + //$NON-NLS-1$
                    "' WRAPPER DRDA AUTHORIZATION " + quoteIdentifier(config.dbRemoteUserName) + //$NON-NLS-1$
                    " PASSWORD " + quoteIdentifier(config.dbRemotePassword) + //$NON-NLS-1$
                    " OPTIONS(ADD DBNAME " + quoteLiteral(config.dbAliasName) + ")";  //$NON-NLS-1$ //$NON-NLS-2$
                                      
                } else {
                    // This SQLException carries error code 0, so the catch below does not take it
                    // for an existing server and rethrows it. For example, a version of 11.1
                    // reaches the caller as this exception.
                    throw new SQLException("Source database version '" + config.dbVersion + "' is not supported.");           
                }
                
            } else if (config.dbType == FederationConfig.DBType.SQLServer) {
                
                // The SQLServer form also passes odbcSourceName as the NODE option, next to the
                // alias given as DBNAME.
                if (config.dbVersion.equals("2008") || //$NON-NLS-1$
                    config.dbVersion.equals("2012") || //$NON-NLS-1$
                    config.dbVersion.equals("2014")) { //$NON-NLS-1$
                    // SQL Server supported
                    sql = "CREATE SERVER " + quoteIdentifier(config.remoteServerName) + //$NON-NLS-1$
                    " TYPE MSSQLSERVER VERSION '" + config.dbVersion + //$NON-NLS-1$
                    "' WRAPPER MSSQLODBC3 AUTHORIZATION " + quoteIdentifier(config.dbRemoteUserName) + //$NON-NLS-1$
                    " PASSWORD " + quoteIdentifier(config.dbRemotePassword) + //$NON-NLS-1$
                    " OPTIONS(ADD DBNAME " + quoteLiteral(config.dbAliasName) + ", ADD NODE " + quoteLiteral(config.odbcSourceName) +  ")";  //$NON-NLS-1$ //$NON-NLS-2$
                
                } else {
                    throw new SQLException("Source database version '" + config.dbVersion + "' is not supported.");           
                }
            } 
            
            stmt.execute(sql);
        } catch (SQLException sx) {
            // An existing server definition is left as it is, so a repeated setup run passes this
            // step without changing it. Every other failure, including the unsupported-version
            // exception above, is rethrown.
            if (sx.getErrorCode() != SQL_ERROR_OBJECT_ALREADY_EXIST) {
                throw sx;
            }
        } finally {
            stmt.close();
        }
        
        if(_logger.isLoggable(Level.FINER)) {
            _logger.exiting(CLS, "createRemoteServer"); //$NON-NLS-1$
        }

    }

    /**
     * Picks the wrapper name that createRemoteServer later names in its WRAPPER clause for the
     * same dbType. With DBType.None no wrapper can be chosen, and the SQLException raised here is
     * rethrown by the catch because its error code is 0.
     */
    private static void createWrapper(Connection dbConn, FederationConfig config) throws SQLException {
        if(_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, "createWrapper", new Object[] {dbConn, config}); //$NON-NLS-1$
        }

        Statement stmt = dbConn.createStatement();
        try {
            String sql;
            
            if (config.dbType == FederationConfig.DBType.DB2) {
                sql = "CREATE WRAPPER DRDA"; //$NON-NLS-1$
            } else if (config.dbType == FederationConfig.DBType.SQLServer) {
                sql = "CREATE WRAPPER MSSQLODBC3"; //$NON-NLS-1$
            } else {
                throw new SQLException("Unable to configure wrapper for federation because the database type is not specified.");           
            }

            stmt.execute(sql);
        } catch (SQLException sx) {
            if (sx.getErrorCode() != SQL_ERROR_OBJECT_ALREADY_EXIST) {
                throw sx;
            }
        } finally {
            stmt.close();
        }

        if(_logger.isLoggable(Level.FINER)) {
            _logger.exiting(CLS, "createWrapper"); //$NON-NLS-1$
        }

    }

}
