/*
 * Hands out connections from one DataSource, looked up under the JNDI name jdbc/cfdb on first use
 * and cached in _dataSource. Each getConnection returns a new connection from it and increments
 * _connCount; returnConnection closes a connection and decrements the count. Unlike the shared
 * per-name connections of DBImportManager, every caller gets and closes its own connection.
 */
package com.ibm.cf.dao.utils;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;

import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * Hands out connections from the jdbc/cfdb datasource and counts the
 * connections that are currently open.
 */
public class DBManager extends DBManagerBase {
    public static final String COPYRIGHT = "\n\n" + "Licensed Materials - Property of Example Corp\n\n" + "PID 5725-P56\n\n"
            + "(C) Copyright Example Corp. 2013, 2015  All Rights Reserved\n\n"
            + "US Government Users Restricted Rights - Use, duplication or\n" + "disclosure restricted by GSA ADP Schedule Contract with\n"
            + "Example Corp.\n\n";

    private static final String CLS = DBManager.class.getName();
    private static final CFMLogger _logger = CFMLogger.getLogger(DBManager.class.getPackage().getName(), "com.ibm.cf.resources.Messages");

    // Tracking the connections used.
    private static int _connCount = 0;
    /**
     * Counts connections handed out minus those this class closed; a connection closed elsewhere
     * and then returned stays counted.
     */
    public static int getConnectionCount() {
        return _connCount;
    }

    /**
     * Null until the first successful lookup; a failed lookup leaves it null, so the next call
     * tries again.
     */
    private static DataSource _dataSource = null;


    /**
     * Synchronized so that only one thread performs the lookup while _dataSource is still null.
     */
    private static synchronized DataSource getDataSource() throws DAOException {
        _logger.entering(CLS, "getDataSource");
        if (_dataSource == null) {
            try {
                // Get Default (initial) Context
                InitialContext ctx = new InitialContext();

                // Do JNDI lookup for the datasource
                _dataSource = (DataSource) ctx.lookup("jdbc/cfdb");

            } catch (Exception e) {
                // If the lookup failed, log that fact.
                CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, _logger, CLS, "getDataSource");
                throw new DAOException(CFReason.UNKNOWN_ERROR);
            }
        }
        _logger.exiting(CLS, "getDataSource", _dataSource);
        return _dataSource;
    }

    /**
     * Get a single Connection from the datasource.
     * 
     */
    public static Connection getConnection() throws SQLException, DAOException {
        _logger.entering(CLS, "getConnection");

        // Get a connection.
        Connection conn = getDataSource().getConnection();
        // Incremented only after the datasource returned a connection; an SQLException above
        // leaves the count unchanged.
        _connCount++;
        if (_logger.isLoggable(Level.FINEST)) {
            _logger.finest("Connection counter increased to " + Long.toString(_connCount));
        }
        _logger.exiting(CLS, "getConnection", conn);
        return conn;
    }

    public static void returnConnection(Connection connection) {
        _logger.entering(CLS, "returnConnection", connection);
        // A null connection is ignored: nothing is closed, logged or counted down.
        if (connection != null) {
            try {

                if (!connection.isClosed()) {
                    connection.close();
                    // Decremented only when this call closed the connection; an already closed
                    // connection or a failed close leaves the count as it was.
                    _connCount--;
                    if (_logger.isLoggable(Level.FINEST)) {
                        _logger.finest("Connection counter decreased to " + Long.toString(_connCount));
                    }
                } else {
                    CFReason.DB_CONN_CLOSED.log(_logger, CLS, "returnConnection");
                }

            } catch (SQLException e) {
                CFReason.DB_CONN_CLOSED.log(_logger, CLS, "returnConnection");
                _logger.logp(Level.WARNING, CLS, "returnConnection", "Unexpected exception while attempting to close a connection ", e);
            }
        }
        _logger.exiting(CLS, "returnConnection");
    }
}
