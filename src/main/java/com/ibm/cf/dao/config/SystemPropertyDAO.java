/*
 * Reads and writes rows of the CFCONFIG.SYSTEM_PROPS table, whose rows carry a generated PROP_ID
 * and are looked up by STEREOTYPE. Each operation comes in two forms. One takes the caller's
 * Connection, runs the SQL and maps rows to POJOs. The other borrows a connection from DBManager,
 * delegates to the first, and hands the connection back in finally. Insert and delete also keep
 * translated-text rows in step through TypeCodeDAO under the source name TABLE; their
 * connection-less forms turn auto-commit off and commit or roll back depending on whether the
 * inner call returned normally.
 */
package com.ibm.cf.dao.config;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.StringUtils;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.config.pojo.SystemPropertyPOJO;
import com.ibm.cf.dao.config.pojo.SystemPropertyStereoTypePOJO;
import com.ibm.cf.dao.types.TypeCodeDAO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.dao.utils.DBManager;
import com.ibm.icu.util.ULocale;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLDataException;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Holds no instance state; every member is static, so callers use the class directly.
 */
public class SystemPropertyDAO {
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Examplesoft\n\nPID 5725-P56\n\n(C) Copyright Examplesoft Ltd. 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExamplesoft Ltd.\n\n";
    private final static String CLS = SystemPropertyDAO.class.getName();
    /**
     * The logger is obtained under the package name, so its level is shared with the other classes
     * in this package; CLS supplies the class name for the entering and exiting records.
     */
    private final static CFMLogger _logger =
        CFMLogger.getLogger(SystemPropertyDAO.class.getPackage().getName());

    /**
     * Passed as the message argument when insert or update reports input too large for a column.
     */
    private final static String OBJECT_TYPE_STRING = "SystemProperty";
    /**
     * Besides naming the table in every statement, this string is the SOURCE value that marks this
     * table's rows in the language table and in TypeCodeDAO calls.
     */
    public final static String TABLE =  "CFCONFIG.SYSTEM_PROPS";


    /**
     * @return The list of all system properties in the system. A DAOException is thrown if
     *         there is any DB error.
     */
    public static List<SystemPropertyPOJO> getAllSystemProperties(Connection connection,
                                                                  ULocale forLocale)
        throws DAOException {

        // The argument array is only built when FINER is enabled, so normal runs skip the
        // allocation.
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, "getAllSystemProperties", new Object[] {
                                                                          connection, forLocale });
        }

        // A null locale skips localisation entirely; otherwise the join and two extra columns are
        // added only when TypeCodeDAO returns a language table name.
        String langTableName =
            forLocale == null ? null : TypeCodeDAO.getLangTableName(connection, forLocale);
        List<SystemPropertyPOJO> allSystemProperties = new ArrayList<SystemPropertyPOJO>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        StringBuilder sb = new StringBuilder(200);
        sb.append("SELECT A.PROP_ID, A.NAME, A.DESCRIPTION, A.VALUE, A.STEREOTYPE, A.TIMESTAMP ");
        if (langTableName != null) {
            sb.append(", B.NAME, B.DESCRIPTION ");
        }
        sb.append(" FROM ").append(TABLE).append(" A ");
        if (langTableName != null) {
            // The outer join keeps properties that have no translation, whose B columns then read
            // as null; the inner WHERE on SOURCE keeps translation rows from other tables that
            // happen to share a CODE_ID from matching.
            sb.append(" LEFT OUTER JOIN (")
              .append("SELECT C.CODE_ID, C.NAME, C.DESCRIPTION FROM ")
              .append(langTableName)
              .append(" C WHERE C.SOURCE = '")
              .append(TABLE)
              .append("' ) AS B ")
              .append("ON A.PROP_ID = B.CODE_ID ");
        }
        // Ordering by PROP_ID makes the returned list come back in id order on every call.
        sb.append(" ORDER BY A.PROP_ID");
        String sql = sb.toString();
        try {
            _logger.fine(sql);
            ps = connection.prepareStatement(sql);
            rs = ps.executeQuery();
            while (rs.next()) {
                // Columns are read by position in SELECT order: 1 to 6 for the base columns, then
                // 7 and 8 for the translated name and description when the join is present, so any
                // change to the SELECT list must be mirrored here.
                int i = 1;
                SystemPropertyPOJO vo = new SystemPropertyPOJO();
                vo.setId(DBManager.getLong(rs, i++));
                vo.setName(DBManager.getString(rs, i++));
                vo.setDescription(DBManager.getString(rs, i++));
                vo.setValue(DBManager.getString(rs, i++));
                vo.setStereotype(DBManager.getString(rs, i++));
                // The timestamp is read by position (column 6) here, while the other readers fetch
                // it by the name TIMESTAMP, and is stored as an ISO-format string.
                vo.setTimestamp(StringUtils.convertToISOFormat(DBManager.getGeneratedTimestamp(rs,
                                                                                               i++)));
                //if we are returning translated provider values, replace the name/description
                //with the localized name/description
                if (langTableName != null) {
                    String localeName=DBManager.getString(rs, i++);
                    // Each field falls back on its own: a row with a translated name but a blank
                    // description keeps the base description.
                    if (!StringUtils.isBlank(localeName)) {
                        vo.setName(localeName);
                    }
                    String localeDescription = DBManager.getString(rs, i++);
                    if (!StringUtils.isBlank(localeDescription)) {
                        vo.setDescription(localeDescription);
                    }
                }

                allSystemProperties.add(vo);
            }
        } catch (SQLException e) {
            Utils.logException(_logger, CLS, "getAllSystemProperties", sql, e);
            throw new DAOException(CFReason.DATABASE_ERROR);
        } finally {
            // The result set and statement are closed whether or not the read succeeded; the
            // exiting record is written from finally, so after a failure it shows the rows read so
            // far.
            DBManager.close(rs);
            DBManager.close(ps);
            _logger.exiting(CLS, "getAllSystemProperties", allSystemProperties);
        }
        return allSystemProperties;
    }

    /**
     * @return The list of all system properties in the system. A DAOException is thrown if
     *         there is any DB error.
     */
    public static List<SystemPropertyPOJO> getAllSystemProperties(ULocale forLocale)
        throws DAOException {
        // conn stays null if getConnection throws, and finally still passes that value to
        // returnConnection.
        Connection conn = null;
        try {
            conn = DBManager.getConnection();
            return getAllSystemProperties(conn, forLocale);
        } catch (DAOException de) {
            throw de;
        } catch (SQLException se) {
            Utils.logException(_logger, CLS, "getAllSystemProperties", null, se);
            throw new DAOException(CFReason.DATABASE_ERROR);
        } catch (Exception e) {
            // Any other exception is logged with its message and rethrown as UNKNOWN_ERROR
            // carrying that message as its argument.
            CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e,
                                       _logger, CLS, "getAllSystemProperties");

            throw new DAOException(CFReason.UNKNOWN_ERROR,
                                   new Object[] { e.getLocalizedMessage() });
        } finally {
            DBManager.returnConnection(conn);
        }

    }


    /**
     * @param stereoType stereotype of the entry to find
     * @return The POJO of the Object specified by stereo type, or null if none exists. A
     *         DAOException is thrown if there is any DB error.
     */
    public static SystemPropertyStereoTypePOJO getSystemPropertyByStereoType(Connection connection,
                                                                             String stereoType)
        throws DAOException {
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, "getSystemPropertyByStereoType", new Object[] {
                                                                                 connection, stereoType });
        }

        // Stays null when no row matches, which is how the method reports not found.
        SystemPropertyStereoTypePOJO found = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        StringBuilder sbSql = new StringBuilder();
        // Only id, value and timestamp are selected, so name, description and stereotype are left
        // unset on the returned POJO.
        sbSql.append("SELECT PROP_ID,VALUE,TIMESTAMP FROM ").append(TABLE).append(" WHERE STEREOTYPE = ?"); //$NON-NLS-1$
        String sql = sbSql.toString();
        try {
            _logger.fine(sql);
            ps = connection.prepareStatement(sql);
            DBManager.setString(ps, 1, stereoType);
            rs = ps.executeQuery();
            // Each row overwrites found, so when several rows share the stereotype the last one
            // read is returned.
            while (rs.next()) {
                int i = 1;
                SystemPropertyStereoTypePOJO vo = new SystemPropertyStereoTypePOJO();
                vo.setId(DBManager.getLong(rs, i++));
                vo.setValue(DBManager.getString(rs, i++));
                vo.setTimestamp(StringUtils.convertToISOFormat(DBManager.getGeneratedTimestamp(rs,
                                                                                               "TIMESTAMP")));
                found = vo;
            }
        } catch (SQLException e) {
            Utils.logException(_logger, CLS, "getSystemPropertyByStereoType", sql, e);
            throw new DAOException(CFReason.DATABASE_ERROR);
        } finally {
            DBManager.close(rs);
            DBManager.close(ps);
            _logger.exiting(CLS, "getSystemPropertyByStereoType", found);
        }
        return found;
    }

    /**
     * @param stereoType stereotype of the entry to find
     * @return The POJO of the Object specified by stereo type, or null if none exists. A
     *         DAOException is thrown if there is any DB error.
     */
    public static SystemPropertyStereoTypePOJO getSystemPropertyByStereoType(String stereoType)
        throws DAOException {
        // Same borrow, delegate and return pattern as the locale-based getAllSystemProperties
        // wrapper.
        Connection conn = null;
        try {
            conn = DBManager.getConnection();
            return getSystemPropertyByStereoType(conn, stereoType);
        } catch (DAOException de) {
            throw de;
        } catch (SQLException se) {
            Utils.logException(_logger, CLS, "getSystemPropertyByStereoType", null, se);
            throw new DAOException(CFReason.DATABASE_ERROR);
        } catch (Exception e) {
            CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e,
                                       _logger, CLS, "getSystemPropertyByStereoType");

            throw new DAOException(CFReason.UNKNOWN_ERROR,
                                   new Object[] { e.getLocalizedMessage() });
        } finally {
            DBManager.returnConnection(conn);
        }

    }

    /**
     * @param stereoTypePrefix stereotype prefix to find system property entries for
     * @return The map of system properties for stereotypes that start with the given prefix. A
     *         DAOException is thrown if there is any DB error.
     */
    public static Map<String, SystemPropertyPOJO> getSystemPropertiesWithStereotypePrefix(Connection connection,
                                                                                          String stereoTypePrefix)
        throws DAOException {
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, "getSystemPropertiesWithStereotypePrefix", new Object[] {
                                                                                           connection, stereoTypePrefix });
        }

        // Keyed by each row's stereotype; two rows with the same stereotype leave only the last
        // one read, and a HashMap gives no particular iteration order.
        Map<String, SystemPropertyPOJO> found = new HashMap<String, SystemPropertyPOJO>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        StringBuilder sbSql = new StringBuilder();
        // The wildcard is appended in SQL, so callers pass a bare prefix: the prefix "mail."
        // matches "mail.host" and "mail.port". Any % or _ inside the prefix is still treated as a
        // LIKE wildcard.
        sbSql.append(
                     "SELECT PROP_ID,STEREOTYPE, NAME, VALUE,TIMESTAMP FROM " + TABLE + " WHERE STEREOTYPE LIKE ? || '%'"); //$NON-NLS-1$
        String sql = sbSql.toString();
        try {
            _logger.fine(sql);
            ps = connection.prepareStatement(sql);
            DBManager.setString(ps, 1, stereoTypePrefix);
            rs = ps.executeQuery();
            while (rs.next()) {
                int i = 1;
                SystemPropertyPOJO vo = new SystemPropertyPOJO();
                vo.setId(DBManager.getLong(rs, i++));
                vo.setStereotype(DBManager.getString(rs, i++));
                vo.setName(DBManager.getString(rs, i++));
                vo.setValue(DBManager.getString(rs, i++));
                vo.setTimestamp(StringUtils.convertToISOFormat(DBManager.getGeneratedTimestamp(rs,
                                                                                               "TIMESTAMP")));
                // The stereotype read from the row becomes the key, so the map holds no entry for
                // a prefix with no matches.
                found.put(vo.getStereotype(), vo);
            }
        } catch (SQLException e) {
            Utils.logException(_logger, CLS, "getSystemPropertiesWithStereotypePrefix", sql, e);
            throw new DAOException(CFReason.DATABASE_ERROR);
        } finally {
            DBManager.close(rs);
            DBManager.close(ps);
            _logger.exiting(CLS, "getSystemPropertiesWithStereotypePrefix", found);
        }
        return found;
    }

    /**
     * @param stereoTypePrefix stereotype prefix to find system property entries for
     * @return The map of system properties for stereotypes that start with the given prefix. A
     *         DAOException is thrown if there is any DB error.
     */
    public static Map<String, SystemPropertyPOJO> getSystemPropertiesWithStereotypePrefix(String stereoTypePrefix)
        throws DAOException {

        // The log label carries the prefix, so log entries show which lookup failed.
        String method = "getSystemPropertyByStereoType:"+stereoTypePrefix; 
        Connection conn = null;
        try {
            conn = DBManager.getConnection();
            return getSystemPropertiesWithStereotypePrefix(conn, stereoTypePrefix);
        } catch (DAOException de) {
            throw de;
        } catch (SQLException se) {
            Utils.logException(_logger, CLS, method, null, se);
            throw new DAOException(CFReason.DATABASE_ERROR);
        } catch (Exception e) {
            CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e,
                                       _logger, CLS, method);

            throw new DAOException(CFReason.UNKNOWN_ERROR,
                                   new Object[] { e.getLocalizedMessage() });
        } finally {
            DBManager.returnConnection(conn);
        }

    }


    /**
     * Inserts one row inside the caller's transaction. The connection must have auto-commit off,
     * and committing is left to the caller. On success the POJO holds the generated PROP_ID, and
     * TypeCodeDAO adds the translated-text rows for that id in the same transaction.
     */
    public static void insert(Connection connection, ULocale forLocale, SystemPropertyPOJO systemPropertyPOJO)
        throws DAOException, DAOInputException {
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, "insert", new Object[] { connection, systemPropertyPOJO });
        }
        String sql = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        // This check runs before the try, so anything it throws bypasses the catch blocks that map
        // errors to reason codes.
        DBManager.checkAutoCommitDisabled(connection);
        try {
            sql = "INSERT INTO " + TABLE + " (name, description, value, stereotype) VALUES (?, ?, ?, ?)";
            // RETURN_GENERATED_KEYS is what lets getGeneratedKeys below yield the new PROP_ID.
            ps = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);

            int i = 1;
            // Constrain the length of the string value so that we don't
            // overflow the column size in the DB
            systemPropertyPOJO.setName(StringUtils.truncate(systemPropertyPOJO.getName(),
                                                            100));
            // Truncation writes back into the caller's POJO, so after the call it holds the stored
            // name and description; value and stereotype are not truncated, so an oversized one
            // surfaces as SQLDataException.
            systemPropertyPOJO.setDescription(StringUtils.truncate(systemPropertyPOJO.getDescription(),
                                                                   2000));

            DBManager.setString(ps, i++, systemPropertyPOJO.getName());
            DBManager.setString(ps, i++, systemPropertyPOJO.getDescription());
            DBManager.setString(ps, i++, systemPropertyPOJO.getValue());
            DBManager.setString(ps, i++, systemPropertyPOJO.getStereotype());
            if (_logger.isLoggable(Level.FINE)) {
                _logger.fine(String.format("%s,params=%s,%s,%s,%s", sql, systemPropertyPOJO.getName(),
                                           systemPropertyPOJO.getDescription(), systemPropertyPOJO.getValue(),
                                           systemPropertyPOJO.getStereotype()));
            }
            ps.execute();
            rs = ps.getGeneratedKeys();
            Long generatedId = null;
            // If the driver returns no key, the POJO id is left unchanged, and TypeCodeDAO.insert
            // is still called with a null id.
            if (rs.next()) {
                generatedId = DBManager.getLong(rs, 1);
                systemPropertyPOJO.setId(generatedId);

                if (_logger.isLoggable(Level.FINE)) {
                    _logger.fine("CREATED: " + systemPropertyPOJO.toString());
                }
            }
            //insert any extra translated values that may be needed
            TypeCodeDAO.insert(connection, forLocale, TABLE, generatedId);

        } catch (SQLIntegrityConstraintViolationException e) {
            // A constraint violation is reported against the STEREOTYPE column as a caller input
            // error. These more specific SQLException subclasses must be caught before
            // SQLException, or they would fall into the generic database-error branch.
            Utils.logException(_logger, CLS, "insert", sql, e);
            throw new DAOInputException(CFReason.DATABASE_CONSTRAINT_VIOLATION_ERROR,
                                        new Object[] { TABLE, "STEREOTYPE" });
        } catch (SQLDataException e) {
            // A value the column cannot hold, for example a value or stereotype longer than its
            // column, becomes an input-too-large error naming the object type.
            Utils.logException(_logger, CLS, "insert", sql, e);
            throw new DAOInputException(CFReason.DATABASE_INPUT_TOO_LARGE_ERROR,
                                        new Object[] { OBJECT_TYPE_STRING });
        } catch (SQLException e) {
            Utils.logException(_logger, CLS, "insert", sql, e);
            throw new DAOException(CFReason.DATABASE_ERROR);
        } catch (Exception e) {
            CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger,
                                       CLS, "insert");
            throw new DAOException(CFReason.UNKNOWN_ERROR,
                                   new Object[] { e.getLocalizedMessage() });
        } finally {
            DBManager.close(rs);
            DBManager.close(ps);
        }
        // The exiting record is written only on the success path; every failure leaves through a
        // throw above.
        _logger.exiting(CLS, "insert");
    }

    /**
     * Inserts the System Property to the database.
     * 
     * @param systemPropertyPOJO
     * @throws DAOException
     * @throws DAOInputException
     */
    public static void insert(ULocale forLocale, SystemPropertyPOJO systemPropertyPOJO)
        throws DAOException, DAOInputException {

        // goodTransaction turns true only after the inner insert returns, so any exception makes
        // finally roll back both the property row and its translation rows together.
        Connection connection = null;
        boolean goodTransaction = false;
        try {
            connection = DBManager.getConnection();
            // Auto-commit is switched off before delegating, which lets the inner method's
            // checkAutoCommitDisabled pass and groups both inserts into one transaction.
            connection.setAutoCommit(false);

            insert(connection, forLocale, systemPropertyPOJO);

            goodTransaction = true;
        } catch (DAOInputException ie) {
            // Input errors are rethrown unchanged, so callers can tell bad data apart from
            // database failures.
            throw ie;
        } catch (DAOException de) {
            throw de;
        } catch (SQLException se) {
            Utils.logException(_logger, CLS, "insert", null, se);
            throw new DAOException(CFReason.DATABASE_ERROR);
        } catch (Exception e) {
            CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger,
                                       CLS, "insert");

            throw new DAOException(CFReason.UNKNOWN_ERROR,
                                   new Object[] { e.getLocalizedMessage() });
        } finally {
            DBManager.commitOrRollback(connection, goodTransaction);
            DBManager.returnConnection(connection);
        }
    }

    /**
     * Updates the System Property to the database.
     * 
     * @param systemPropertyPOJO
     * @throws DAOInputException
     */
    public static void update(Connection connection, SystemPropertyPOJO systemPropertyPOJO)
        throws DAOException, DAOInputException {
        // Changes only the VALUE column of the row whose STEREOTYPE matches; id, name and
        // description in the POJO are ignored.
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, "update", new Object[] { connection, systemPropertyPOJO });
        }
        // A null POJO, value or stereotype makes the call return silently, with no change and no
        // exception.
        if (systemPropertyPOJO == null || systemPropertyPOJO.getValue() == null ||
            systemPropertyPOJO.getStereotype() == null) {
            return;
        }

        String sql = "UPDATE " + TABLE + " SET value=? WHERE STEREOTYPE = ?";
        PreparedStatement ps = null;

        try {
            ps = connection.prepareStatement(sql);
            int i = 1;
            DBManager.setString(ps, i++, systemPropertyPOJO.getValue());
            DBManager.setString(ps, i++, systemPropertyPOJO.getStereotype());
            if (_logger.isLoggable(Level.FINEST)) {
                _logger.logp(Level.FINEST, CLS, "update", String
                    .format("%s, params=%s,%s\n", sql, systemPropertyPOJO.getValue(),
                            systemPropertyPOJO.getStereotype()));
            }
            // The updated row count is discarded, so a stereotype that matches no row is not
            // reported.
            ps.executeUpdate();
            } catch (SQLDataException e) {
                Utils.logException(_logger, CLS, "update", sql, e);
                // An oversized value is reported as an input error, matching how insert reports
                // it.
                throw new DAOInputException(CFReason.DATABASE_INPUT_TOO_LARGE_ERROR,
                                       new Object[] { OBJECT_TYPE_STRING });
            } catch (SQLException e) {
                Utils.logException(_logger, CLS, "update", sql, e);
                throw new DAOException(CFReason.DATABASE_ERROR);

        } finally {
            DBManager.close(ps);
        }
    }

        /**
     * Updates the System Property to the database.
     * 
     * @param systemPropertyPOJO
     * @throws DAOInputException
     */

    public static void update(SystemPropertyPOJO systemPropertyPOJO) throws DAOException, DAOInputException {
        // Unlike the insert and delete wrappers, this one neither changes the connection's
        // auto-commit setting nor commits, so it runs in whatever mode DBManager supplies.
        Connection connection = null;
        try {
        	connection = DBManager.getConnection();
        	update(connection, systemPropertyPOJO);
    
        } catch (DAOInputException ie) {
            throw ie;
        } catch (DAOException de) {
            throw de;
        } catch (SQLException se) {
            Utils.logException(_logger, CLS, "update", null, se);
            throw new DAOException(CFReason.DATABASE_ERROR);
        } catch (Exception e) {
            CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger,
                                       CLS, "update");

            throw new DAOException(CFReason.UNKNOWN_ERROR,
                                   new Object[] { e.getLocalizedMessage() });
        } finally {

            DBManager.returnConnection(connection);

        }
    }


    
    
    /**
     * Deletes the System Property from the database.
     * 
     * @param stereoType stereotype of the entry to delete
     */
    public static void delete(Connection connection, ULocale forLocale, String stereoType)
        throws DAOException {
        // Deletes by stereotype inside the caller's transaction, first looking the row up to get
        // its PROP_ID. A blank stereotype, or one with no row, returns quietly without error.
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, "delete", new Object[] { connection, stereoType });
        }
        DBManager.checkAutoCommitDisabled(connection);

        if (StringUtils.isBlank(stereoType)) {
            _logger.exiting(CLS, "delete");
            return;
        }

        // The lookup runs on the same connection, so it sees changes made earlier in this
        // transaction.
        SystemPropertyStereoTypePOJO sysPrpPOJO = getSystemPropertyByStereoType(connection, stereoType);
        if (sysPrpPOJO == null) {
            _logger.exiting(CLS, "delete");
            return;
        }
        String sql = "DELETE FROM " + TABLE + " WHERE PROP_ID = ?";
        PreparedStatement ps = null;
        try {
            ps = connection.prepareStatement(sql);
            // Deleting by the looked-up PROP_ID ensures the same id is used for both the property
            // row and its translation cleanup.
            DBManager.setLong(ps, 1, sysPrpPOJO.getId());
            if (_logger.isLoggable(Level.FINEST)) {
                _logger.logp(Level.FINEST, CLS, "delete", String.format("%s, params=%s\n", sql, stereoType));
            }
            // The translation rows are removed after the property row in the same transaction, so
            // a failure there lets the wrapper roll back both.
            ps.execute();

            //make sure to clean up any translated text entries related to this system property
            TypeCodeDAO.delete(connection, forLocale, TABLE, sysPrpPOJO.getId());

        } catch (SQLException e) {
            Utils.logException(_logger, CLS, "delete", sql, e);
            throw new DAOException(CFReason.DATABASE_ERROR);
        } catch (Exception e) {
            CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger,
                                       CLS, "delete");
            throw new DAOException(CFReason.UNKNOWN_ERROR,
                                   new Object[] { e.getLocalizedMessage() });
        } finally {
            DBManager.close(ps);
        }
        _logger.exiting(CLS, "delete");
    }
    
    /**
     * Deletes the System Property from the database.
     * 
     * @param stereoType stereotype of the entry to delete
     */
    public static void delete(ULocale forLocale, String stereoType)
        throws DAOException {

        // Same transaction handling as the insert wrapper: auto-commit off, and commit only if the
        // inner delete returns normally.
        Connection connection = null;
        boolean goodTransaction = false;
        try {
            connection = DBManager.getConnection();
            connection.setAutoCommit(false);
            delete(connection, forLocale, stereoType);
            goodTransaction = true;
        } catch (DAOException de) {
            throw de;
        } catch (SQLException se) {
            Utils.logException(_logger, CLS, "delete", null, se);
            throw new DAOException(CFReason.DATABASE_ERROR);
        } catch (Exception e) {
            CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger,
                                       CLS, "delete");

            throw new DAOException(CFReason.UNKNOWN_ERROR,
                                   new Object[] { e.getLocalizedMessage() });
        } finally {
            DBManager.commitOrRollback(connection, goodTransaction);
            DBManager.returnConnection(connection);
        }
    }
    


}
