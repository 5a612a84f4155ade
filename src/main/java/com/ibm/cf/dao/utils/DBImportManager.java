/*
 * Shares one JDBC connection per JNDI datasource name among callers and keeps a use count for it.
 * getConnection looks the datasource up through getDataSource on the first request for a name,
 * opens a connection and records it in both maps with count 1. Later requests for the same name
 * return the same Connection and raise its count. returnConnection lowers the count and, at zero,
 * closes the connection and drops it from both maps, so each getConnection must be paired with
 * exactly one returnConnection. getConnectionCount reads the current count.
 */
package com.ibm.cf.dao.utils;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;

import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * Shares one JDBC connection per JNDI datasource name and keeps a use count
 * for each connection; the connection is closed when its count drops to zero.
 */
public class DBImportManager extends DBManagerBase {
    public static final String COPYRIGHT = "\n\n" + "Licensed Materials - Property of Example Corp\n\n" + "PID 5725-P56\n\n"
            + "(C) Copyright Example Corp. 2013, 2015  All Rights Reserved\n\n"
            + "US Government Users Restricted Rights - Use, duplication or\n" + "disclosure restricted by GSA ADP Schedule Contract with\n"
            + "Example Corp.\n\n";

    private static final String CLS = DBImportManager.class.getName();
    private static final CFMLogger _logger = CFMLogger.getLogger(DBImportManager.class.getPackage().getName(), "com.ibm.cf.resources.Messages");

    // Use count per open connection, and the open connection per datasource name
    private static HashMap<Connection, Integer> connectionCountMap = new HashMap<Connection, Integer>();
    /**
     * Both maps change only inside the synchronized getConnection and returnConnection, where an
     * entry is added to or removed from each map together, so every connection stored per name
     * also has a count.
     */
    private static HashMap<String, Connection> jdbcToConnectionMap = new HashMap<String, Connection>();

    /**
     * Get the count of connections being requested.
     * 
     * @param connection
     *            the database connection
     * @return the count
     */
    public static int getConnectionCount(Connection connection) throws DAOException {
        _logger.entering(CLS, "getConnectionCount", connection);
        Integer count = connectionCountMap.get(connection);
        // A connection never handed out here, or already returned down to zero, has no entry and
        // is reported as a DAOException rather than as a count of 0.
        if (count == null) {
            _logger.fine("Connection not found. Conn=" + connection);
            throw new DAOException(CFReason.FAILED_TO_OBTAIN_CONNECTION, new Object[] { "unknown Connection=" + connection });
        } else {
            _logger.exiting(CLS, "getConnectionCount", count);
            return (count.intValue());
        }
    }

    /**
     * Get the data source.
     * 
     * @throws DAOException
     */
    private static DataSource getDataSource(String jdbcDataSource) throws DAOException {
        _logger.entering(CLS, "getDataSource");
        DataSource dataSource = null;

        // Any failure, including a ClassCastException when the bound object is not a DataSource,
        // is logged and rethrown as FAILED_TO_GET_DATASOURCE naming the lookup name.
        try {
            // Get Default (initial) Context
            InitialContext ctx = new InitialContext();

            // Do JNDI lookup for the datasource
            dataSource = (DataSource) ctx.lookup(jdbcDataSource);

        } catch (Exception e) {
            // If the lookup failed, log that fact.
            CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, _logger, CLS, "getDataSource");
            throw new DAOException(CFReason.FAILED_TO_GET_DATASOURCE, new Object[] { jdbcDataSource });
        }
        _logger.exiting(CLS, "getDataSource", dataSource);
        return dataSource;
    }

    /**
     * Get a single Connection from the data source.
     * 
     * @throws DAOException
     */
    public static synchronized Connection getConnection(String jdbcDataSource) throws SQLException, DAOException {
        _logger.entering(CLS, "getConnection", jdbcDataSource);

        DataSource dataSource = null;
        // Stays 1 for a newly opened connection; the reuse branch overwrites it with the stored
        // count plus one, e.g. a third request for the same name turns 2 into 3, so the trace
        // below logs the new count either way.
        Integer connCount = new Integer(1);

        Connection connection = jdbcToConnectionMap.get(jdbcDataSource);
        if (connection == null) {
            dataSource = getDataSource(jdbcDataSource);

            // A lookup that succeeds but yields null becomes FAILED_TO_OBTAIN_CONNECTION instead
            // of a NullPointerException at the next line.
            if (dataSource == null) {
                _logger.fine("Failure getting DataSource to jdbc datasource (" + jdbcDataSource + ")");
                throw new DAOException(CFReason.FAILED_TO_OBTAIN_CONNECTION, new Object[] { jdbcDataSource });
            }
            connection = dataSource.getConnection();
            if (connection == null) {
                _logger.fine("Failure getting connection to jdbc datasource (" + jdbcDataSource + ")");
                // connection not obtainable.
                throw new DAOException(CFReason.FAILED_TO_OBTAIN_CONNECTION, new Object[] { jdbcDataSource });
            }
            if (_logger.isLoggable(Level.FINEST)) {
                _logger.finest("Created new connection from datasource=" + jdbcDataSource);
            }

            // Registered only after a connection was obtained, so a failure above leaves both maps
            // unchanged and the next call retries the lookup.
            jdbcToConnectionMap.put(jdbcDataSource, connection);
            connectionCountMap.put(connection, connCount);

        } else {
            connCount = connectionCountMap.get(connection);
            connCount = connCount + 1;
            connectionCountMap.put(connection, connCount);

        }

        if (_logger.isLoggable(Level.FINEST)) {
            _logger.finest("Connection counter increased to " + connCount);
        }
        _logger.exiting(CLS, "getConnection", connection);

        return connection;
    }

    /**
     * Example: two getConnection calls for one name give count 2; the first return stores 1 and
     * leaves the connection open, the second reaches 0, closes it and removes it, so the next
     * getConnection opens a fresh one.
     */
    @SuppressWarnings("rawtypes")
    public static synchronized void returnConnection(Connection connection) throws DAOException {
        _logger.entering(CLS, "returnConnection", connection);

        Integer connCount = connectionCountMap.get(connection);
        if (connCount == null) {
            _logger.fine("Attempt to return unknown connection, conn=" + connection);
            throw new DAOException(CFReason.FAILED_TO_OBTAIN_CONNECTION, new Object[] { "unknown Connection=" + connection });
        }
        connCount = Integer.valueOf(connCount.intValue() - 1);
        // A failed or redundant close is only logged; the map entries are removed regardless, so
        // the connection is forgotten either way.
        if (connCount <= 0) {
            try {
                if (!connection.isClosed()) {
                    connection.close();
                } else {
                    CFReason.DB_CONN_CLOSED.log(_logger, CLS, "returnConnection");
                }
            } catch (SQLException e) {
                CFReason.DB_CONN_CLOSED.log(_logger, CLS, "returnConnection");
            }
            connectionCountMap.remove(connection);
            // The name map is keyed by datasource name, so the name is found by scanning its
            // values; the break right after removal is needed because advancing a HashMap key
            // iterator after a direct remove throws ConcurrentModificationException.
            Iterator it = jdbcToConnectionMap.keySet().iterator();
            String jdbcToken;
            while (it.hasNext()) {
                jdbcToken = (String) it.next();
                if (connection.equals(jdbcToConnectionMap.get(jdbcToken))) {
                    if (_logger.isLoggable(Level.FINEST)) {
                        _logger.finest("Removing wth jdbc token=" + jdbcToken);
                    }

                    jdbcToConnectionMap.remove(jdbcToken);
                    break;
                }
            }
        } else {
            connectionCountMap.put(connection, connCount);
        }
        _logger.exiting(CLS, "returnConnection");
    }

}
