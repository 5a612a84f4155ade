/*
 * Reads and writes rows of the CFCONFIG.SUBSCRIBE_ALERTS table, where each row links a subscribe
 * id to an alert type id and a resulting event type id. Most operations come in two forms. One
 * takes a caller's Connection, runs the SQL and turns SQLExceptions into DAOException or
 * DAOInputException. The other borrows a connection from DBManager, calls the first and returns
 * the connection in a finally block. Deletes and filtered reads share private helpers that take
 * the column name to match, and filtered reads also fill in stereotype names from GenericTypeDAO.
 */
package com.ibm.cf.dao.config;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.common.GenericTypeDAO;
import com.ibm.cf.dao.common.pojo.GenericTypePOJO;
import com.ibm.cf.dao.common.pojo.StereotypeLookupType;
import com.ibm.cf.dao.config.pojo.SubscribeAlertPOJO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.dao.utils.DBManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLDataException;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * All members are static, so the class keeps no per-instance state; the only shared fields are the
 * logging constants below.
 */
public class SubscribeAlertDAO {

	public static final String COPYRIGHT =
	        "\n\nLicensed Materials - Property of IBM\n\nPID 5725-P56\n\n" +
	        "(C) Copyright IBM Corp. 2013, 2015  All Rights Reserved\n\n" +
	        "US Government Users Restricted Rights - Use, duplication or\n" +
	        "disclosure restricted by GSA ADP Schedule Contract with\n" +
	        "IBM Corp.\n\n";

    // Logger Specific information for DAO
    private static final String CLS = SubscribeAlertDAO.class.getName();
    /**
     * The logger is looked up by package name, while CLS is passed as the source class in every
     * entering, exiting and log call.
     */
    private static final String PKG = SubscribeAlertDAO.class.getPackage().getName();
    private static final CFMLogger _logger = CFMLogger.getLogger(PKG);
    /**
     * Passed as the message argument of each DAOInputException so that the reported error names
     * the kind of object involved.
     */
    private static final String OBJECT_TYPE_STRING = "SubscribeAlert";

    /**
     * Sets the alert type and resulting event type on every row with the POJO's subscribe id. The
     * id is written into the SQL text and only the two type ids are bound. The row count from
     * executeUpdate is not examined, so it returns the same object it was given even when no row
     * matched.
     */
    public static SubscribeAlertPOJO updateBySubscribeId(Connection connection, SubscribeAlertPOJO subscribeAlert)
        throws DAOException, DAOInputException {

        // The guard keeps the argument array from being built unless FINER logging is on.
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS,"update", new Object[]{connection, subscribeAlert});
        }

        PreparedStatement ps = null;
        String issueSQL = "UPDATE CFCONFIG.SUBSCRIBE_ALERTS SET " +
                          "ALERT_TYPE_ID=?, " +
                          "RESULTING_EVENT_TYPE_ID=? " +
                          "where SUBSCRIBE_ID=" + subscribeAlert.getSubscribe_id();
        try {
            ps = connection.prepareStatement(issueSQL);
            // The index increments after each bind, so alert type goes to placeholder 1 and
            // resulting event type to placeholder 2, matching the SET clause order.
            int index = 1;

            ps.setLong(index++, subscribeAlert.getAlert_type_id());
            ps.setLong(index++, subscribeAlert.getResulting_event_type_id());


            _logger.logp(Level.FINE, CLS,"update", issueSQL);
            ps.executeUpdate();

        }catch (SQLIntegrityConstraintViolationException e) {
            // The subclass catches must come before the general SQLException one. A constraint
            // violation or oversized data becomes a DAOInputException with a specific reason, and
            // any other SQL failure becomes a plain DATABASE_ERROR.
            Utils.logException(_logger, CLS,"update", issueSQL, e);
            throw new DAOInputException(CFReason.DATABASE_CONSTRAINT_VIOLATION, new Object[]{OBJECT_TYPE_STRING});
        }catch (SQLDataException e) {
            Utils.logException(_logger, CLS,"update", issueSQL, e);
            throw new DAOInputException(CFReason.DATABASE_INPUT_TOO_LARGE_ERROR, new Object[]{OBJECT_TYPE_STRING});
        }catch (SQLException e) {
            Utils.logException(_logger, CLS,"update", issueSQL, e);
            throw new DAOException(CFReason.DATABASE_ERROR );
        } finally {
            // The statement is closed on both success and failure; the connection belongs to the
            // caller and is left open.
            DBManager.close(ps);
        }

        _logger.exiting(CLS,"update", subscribeAlert);
        return subscribeAlert;
    }

    /**
     * Borrows a pooled connection for a single update. DAOInputException and DAOException pass
     * through unchanged, and any other exception is logged and replaced by UNKNOWN_ERROR.
     */
    public static SubscribeAlertPOJO updateBySubscribeId(SubscribeAlertPOJO subscribeAlert) throws DAOException, DAOInputException {

        Connection con = null;

        try {
            con = DBManager.getConnection();
            return SubscribeAlertDAO.updateBySubscribeId(con, subscribeAlert);
        }
        catch (DAOInputException e)
        {
            throw e;
        }
        catch (DAOException e)
        {
            throw e;
        }
        catch(Exception e) {
            CFReason.UNKNOWN_ERROR.log(new Object[] {e.getLocalizedMessage()},e, _logger, CLS,"update");
            throw new DAOException(CFReason.UNKNOWN_ERROR);
        }
        finally {
            // Runs on every path, including the one where getConnection threw and con is still
            // null.
            DBManager.returnConnection(con);
        }

    }

    /**
     * Inserts one row, binding subscribe id, alert type id and resulting event type id in the
     * column order of the INSERT. It returns the object it was given, unchanged. Constraint and
     * data errors map to DAOInputException, as in the update.
     */
    public static SubscribeAlertPOJO insert(Connection connection, SubscribeAlertPOJO subscribeAlert) throws DAOException, DAOInputException {
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, "insert", new Object[] {connection, subscribeAlert});
        }

        PreparedStatement ps = null;
        String issueSQL =
            "INSERT INTO CFCONFIG.SUBSCRIBE_ALERTS (SUBSCRIBE_ID, ALERT_TYPE_ID, RESULTING_EVENT_TYPE_ID) " +
            "VALUES ( ?,?,? )";
        try {

            ps = connection.prepareStatement(issueSQL, Statement.RETURN_GENERATED_KEYS );

            int i = 1;
            ps.setLong(i++, subscribeAlert.getSubscribe_id());
            ps.setLong(i++, subscribeAlert.getAlert_type_id());
            ps.setLong(i++, subscribeAlert.getResulting_event_type_id());

            _logger.logp(Level.FINE, CLS, "insert", issueSQL);

            ps.execute();

        }
        catch(SQLIntegrityConstraintViolationException e) {
            Utils.logException(_logger, CLS, "insert", issueSQL, e);
            throw new DAOInputException(CFReason.DATABASE_CONSTRAINT_VIOLATION, new Object[] {OBJECT_TYPE_STRING});
        }
        catch (SQLDataException e) {
            Utils.logException(_logger, CLS, "insert", issueSQL, e);
            throw new DAOInputException(CFReason.DATABASE_INPUT_TOO_LARGE_ERROR, new Object[] {OBJECT_TYPE_STRING});
        }
        catch (SQLException e) {
            Utils.logException(_logger, CLS, "insert", issueSQL, e);
            // Walks the getNextException chain so each chained driver error is logged before one
            // DAOException is thrown. For example, a chain of three exceptions produces three log
            // entries.
            SQLException ne = e;
            while (null != (ne = ne.getNextException())) {
                Utils.logException(_logger, CLS, "insert", issueSQL, ne);
            }
            throw new DAOException(CFReason.DATABASE_ERROR);
        } finally {
            DBManager.close(ps);
        }

        _logger.exiting(CLS, "insert", subscribeAlert);
        return subscribeAlert;
    }

    /**
     * Borrows a connection for a single insert. Only DAOInputException is rethrown as is. A
     * DAOException from the inner insert falls to the general branch and is reported as
     * UNKNOWN_ERROR.
     */
    public static SubscribeAlertPOJO insert(SubscribeAlertPOJO subscribeAlert)
            throws DAOException, DAOInputException {

        Connection con = null;

        try {
            con = DBManager.getConnection();
            return SubscribeAlertDAO.insert(con, subscribeAlert);
        }
        catch (DAOInputException e) {
            throw e;
        }
        catch (Exception e) {
            CFReason.UNKNOWN_ERROR.log(new Object[] {e.getLocalizedMessage()}, e, _logger, CLS, "insert");
            throw new DAOException(CFReason.UNKNOWN_ERROR);
        }
        finally {
            DBManager.returnConnection(con);
        }
    }

    /*
     * Doesn't do input validation. You must do this before getting here.
     */
    private static boolean deleteHelper(Connection connection, long value, String columnToUse)
        throws DAOException, DAOInputException {

        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS,"deleteHelper", new Object[]{connection, value, columnToUse});
        }

        // Stays false unless executeUpdate reports at least one deleted row.
        boolean retVal = false;

        PreparedStatement preparedStatement = null;
        int count = 1;
        // The column name is placed into the SQL text and only the value is bound. Each caller in
        // this class passes one of three fixed column names.
        String SQL = "DELETE FROM CFCONFIG.SUBSCRIBE_ALERTS WHERE " + columnToUse + "=?";
        try {
            preparedStatement = connection.prepareStatement(SQL);

            //Set input parameters
            preparedStatement.setLong(1, value);

            //Execute Query
            if(_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLS, "deleteHelper", SQL);
            }

            count = preparedStatement.executeUpdate();
            // For example, deleting by a subscribe id that has two rows gives count 2 and true,
            // while an id with no rows gives 0 and false.
            retVal = (count > 0);

        }
        catch (SQLException se) {
            // Unlike insert and update, every SQLException here, including a constraint violation,
            // becomes DATABASE_ERROR.
            Utils.logException(_logger, CLS,"deleteHelper", SQL, se);
            throw new DAOException(CFReason.DATABASE_ERROR);
        }
        finally {
            DBManager.close(preparedStatement);
        }

        _logger.exiting(CLS,"deleteHelper", retVal);

        return retVal;
    }

    /**
     * Removes every row for the subscribe id, not just one. Returns true if any row was removed.
     */
    public static boolean deleteBySubscribeId(Connection connection, long subscribeId)
        throws DAOException, DAOInputException {
        return deleteHelper(connection, subscribeId, "SUBSCRIBE_ID");
    }

    /**
     * Removes every subscription row that refers to the given alert type id.
     */
    public static boolean deleteByAlertTypeId(Connection connection, long alertTypeId)
        throws DAOException, DAOInputException {
        return deleteHelper(connection, alertTypeId, "ALERT_TYPE_ID");
    }

    /**
     * Removes every subscription row that refers to the given resulting event type id.
     */
    public static boolean deleteByResultingEventTypeId(Connection connection, long resultingEventTypeId)
        throws DAOException, DAOInputException {
        return deleteHelper(connection, resultingEventTypeId, "RESULTING_EVENT_TYPE_ID");
    }


    /**
     * Borrows a connection for a single delete. An SQLException that reaches here, such as one
     * raised while getting the connection, is logged with its chain. Other failures, apart from
     * DAOInputException, are logged and reported as UNKNOWN_ERROR carrying the original message.
     */
    public static boolean deleteBySubscribeId(long subscribeId) throws DAOException, DAOInputException {
        Connection con = null;

        try {
            con = DBManager.getConnection();
            return SubscribeAlertDAO.deleteBySubscribeId(con, subscribeId);
        }
        catch (SQLException e) {
            SQLException ne = e;
            // The SQL argument is null because the statement text is not known at this level.
            Utils.logException(_logger, CLS, "deleteBySubscribeId", null, ne);
            while (null != (ne = ne.getNextException())) {
                Utils.logException(_logger, CLS, "deleteBySubscribeId", null, ne);
            }
            throw new DAOException(CFReason.DATABASE_ERROR);
        }
        catch (DAOInputException e) {
            // This branch must precede the general Exception branch, or input errors would be
            // reported as UNKNOWN_ERROR.
            throw e;
        }
        catch (Exception e) {
            CFReason.UNKNOWN_ERROR.log(new Object[] {e.getLocalizedMessage()}, e, _logger, CLS, "deleteBySubscribeId");
            throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[] {e.getLocalizedMessage()});
        }
        finally {
            DBManager.returnConnection(con);
        }
    }
    /**
     * Same connection and error handling as deleteBySubscribeId, matching on the alert type id.
     */
    public static boolean deleteByAlertTypeId(long alertTypeId) throws DAOException, DAOInputException {
        Connection con = null;

        try {
            con = DBManager.getConnection();
            return SubscribeAlertDAO.deleteByAlertTypeId(con, alertTypeId);
        }
        catch (SQLException e) {
            SQLException ne = e;
            Utils.logException(_logger, CLS, "deleteByAlertTypeId", null, ne);
            while (null != (ne = ne.getNextException())) {
                Utils.logException(_logger, CLS, "deleteByAlertTypeId", null, ne);
            }
            throw new DAOException(CFReason.DATABASE_ERROR);
        }
        catch (DAOInputException e) {
            throw e;
        }
        catch (Exception e) {
            CFReason.UNKNOWN_ERROR.log(new Object[] {e.getLocalizedMessage()}, e, _logger, CLS, "deleteByAlertTypeId");
            throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[] {e.getLocalizedMessage()});
        }
        finally {
            DBManager.returnConnection(con);
        }
    }
    /**
     * Same connection and error handling as deleteBySubscribeId, matching on the resulting event
     * type id.
     */
    public static boolean deleteByResultingEventTypeId(long resultingEventTypeId) throws DAOException, DAOInputException {
        Connection con = null;

        try {
            con = DBManager.getConnection();
            return SubscribeAlertDAO.deleteByResultingEventTypeId(con, resultingEventTypeId);
        }
        catch (SQLException e) {
            SQLException ne = e;
            Utils.logException(_logger, CLS, "deleteByResultingEventTypeId", null, ne);
            while (null != (ne = ne.getNextException())) {
                Utils.logException(_logger, CLS, "deleteByResultingEventTypeId", null, ne);
            }
            throw new DAOException(CFReason.DATABASE_ERROR);
        }
        catch (DAOInputException e) {
            throw e;
        }
        catch (Exception e) {
            CFReason.UNKNOWN_ERROR.log(new Object[] {e.getLocalizedMessage()}, e, _logger, CLS, "deleteByResultingEventTypeId");
            throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[] {e.getLocalizedMessage()});
        }
        finally {
            DBManager.returnConnection(con);
        }
    }

    /**
     * Copies the rows read over a borrowed connection into a new list. There is no branch that
     * rethrows DAO exceptions unchanged, so inner failures pass through the catch branches below.
     */
    public static List<SubscribeAlertPOJO> getAllSubscriptions() throws DAOException, DAOInputException {
        List<SubscribeAlertPOJO> retval = new ArrayList<SubscribeAlertPOJO>();

        Connection con = null;

        try {
            con = DBManager.getConnection();
            retval.addAll(SubscribeAlertDAO.getAllSubscriptions(con));
        }
        catch (SQLException e) {
            SQLException ne = e;
            Utils.logException(_logger, CLS, "getAllSubscriptions", null, ne);
            while (null != (ne = ne.getNextException())) {
                Utils.logException(_logger, CLS, "getAllSubscriptions", null, ne);
            }
            throw new DAOException(CFReason.DATABASE_ERROR);
        }
        catch (Exception e) {
            CFReason.UNKNOWN_ERROR.log(new Object[] {e.getLocalizedMessage()}, e, _logger, CLS, "getAllSubscriptions");
            throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[] {e.getLocalizedMessage()});
        }
        finally {
            DBManager.returnConnection(con);
        }
        return retval;
    }


    /**
     * Reads every row but fills in only the three ids. Unlike the filtered reads, it makes no
     * stereotype lookups. An empty table gives an empty list, never null.
     */
    public static List<SubscribeAlertPOJO> getAllSubscriptions(Connection connection) throws DAOException, DAOInputException {

        if (_logger.isLoggable(Level.FINEST)) {
            _logger.entering(CLS, "getBySubscribeId", connection);
        }

        List<SubscribeAlertPOJO> retval = new ArrayList<SubscribeAlertPOJO>();

        String SQL = null;
        PreparedStatement preparedStatement = null;
        ResultSet result = null;

        try {
            SQL = "SELECT SUBSCRIBE_ID, ALERT_TYPE_ID, RESULTING_EVENT_TYPE_ID FROM CFCONFIG.SUBSCRIBE_ALERTS";
            preparedStatement = connection.prepareStatement(SQL);

            result = preparedStatement.executeQuery();

            // Rows are added in the order the database returns them, since the query has no ORDER
            // BY.
            while (result.next()) {

                SubscribeAlertPOJO subscribe = new SubscribeAlertPOJO();

                subscribe.setSubscribe_id(result.getLong("SUBSCRIBE_ID"));
                subscribe.setAlert_type_id(result.getLong("ALERT_TYPE_ID"));
                subscribe.setResulting_event_type_id(result.getLong("RESULTING_EVENT_TYPE_ID"));

                retval.add(subscribe);
            }
        }
        catch (SQLException se) {
            Utils.logException(_logger, CLS, "getBySubscribeId", SQL, se);
            throw new DAOException(CFReason.DATABASE_ERROR);
        }
        finally {
            // The result set is closed before the statement that produced it.
            DBManager.close(result);
            DBManager.close(preparedStatement);
        }
        if (_logger.isLoggable(Level.FINEST)) {
            _logger.exiting(CLS, "getBySubscribeId", retval);
        }
        return retval;
    }

    /*
     * Doesn't do input validation. You must do this before getting here.
     */
    private static List<SubscribeAlertPOJO> getHelper(Connection connection, long value, String columnToUse)
        throws DAOException, DAOInputException {

        if (_logger.isLoggable(Level.FINEST)) {
            _logger.entering(CLS, "getBySubscribeId", new Object[] {connection, value, columnToUse});
        }
        ResultSet result = null;
        // Builds one POJO per row that matches the value in the given column. Both stereotype
        // names are resolved for each row, so the list holds complete objects.
        List<SubscribeAlertPOJO> retval = new ArrayList<SubscribeAlertPOJO>();

        String SQL = null;
        PreparedStatement preparedStatement = null;

        try {
            // As in deleteHelper, the column name goes into the SQL text and only the value is
            // bound.
            SQL = "SELECT SUBSCRIBE_ID, ALERT_TYPE_ID, RESULTING_EVENT_TYPE_ID " +
                  "FROM CFCONFIG.SUBSCRIBE_ALERTS WHERE " + columnToUse + " = ?";
            preparedStatement = connection.prepareStatement(SQL);

            //Set input parameters
            preparedStatement.setLong(1, value);
            result = preparedStatement.executeQuery();

            while (result.next()) {
                SubscribeAlertPOJO subscribe = new SubscribeAlertPOJO();
                // JDBC getLong returns 0 for SQL NULL, so these boxed values are never null when
                // passed to the lookups below.
                Long alert_type_id = result.getLong("ALERT_TYPE_ID");
                Long event_type_id = result.getLong("RESULTING_EVENT_TYPE_ID");

                subscribe.setSubscribe_id(result.getLong("SUBSCRIBE_ID"));
                subscribe.setAlert_type_id(alert_type_id);
                subscribe.setResulting_event_type_id(event_type_id);

                // Each row makes two GenericTypeDAO lookups, one per type, without passing this
                // connection. For example, three matching rows cause six lookups.
                GenericTypePOJO alert_type = GenericTypeDAO.getByID(StereotypeLookupType.ALERT_TYPE, alert_type_id);
                if (alert_type != null)
                  subscribe.setAlert_stereotype(alert_type.getStereotype());
                else {
                  // A missing alert type does not abort the read. It is logged, a placeholder
                  // stereotype is set and the row is still returned.
                  CFReason.UNKNOWN_ERROR.log(new Object[] {""}, _logger, CLS, "getBySubscribeId");
                  subscribe.setAlert_stereotype("FATAL_INTERNAL_ERROR");
                }

                GenericTypePOJO event_type = GenericTypeDAO.getByID(StereotypeLookupType.EVENT_TYPE, event_type_id);
                if (event_type != null)
                  subscribe.setResulting_event_stereotype(event_type.getStereotype());
                else {
                  // The same fallback as for the alert type applies when the resulting event type
                  // is not found.
                  CFReason.UNKNOWN_ERROR.log(new Object[] {""}, _logger, CLS, "getBySubscribeId");
                  subscribe.setResulting_event_stereotype("FATAL_INTERNAL_ERROR");
                }
                retval.add(subscribe);
            }
        }
        catch (SQLException se) {
            Utils.logException(_logger, CLS, "getBySubscribeId", SQL, se);
            throw new DAOException(CFReason.DATABASE_ERROR);
        }
        finally {
            DBManager.close(result);
            DBManager.close(preparedStatement);
        }
        if (_logger.isLoggable(Level.FINEST)) {
            _logger.exiting(CLS, "getBySubscribeId", retval);
        }
        return retval;
    }


    /**
     * Borrows a connection for a lookup by subscribe id. It returns a new list holding whatever
     * the inner read produced, and an unknown id gives an empty list.
     */
    public static List<SubscribeAlertPOJO> getBySubscribeId(long subscribeId) throws DAOException, DAOInputException {
        List<SubscribeAlertPOJO> retval = new ArrayList<SubscribeAlertPOJO>();

        Connection con = null;

        try {
            con = DBManager.getConnection();
            retval.addAll(SubscribeAlertDAO.getBySubscribeId(con, subscribeId));
        }
        catch (SQLException e) {
            SQLException ne = e;
            Utils.logException(_logger, CLS, "getBySubscribeId", null, ne);
            while (null != (ne = ne.getNextException())) {
                Utils.logException(_logger, CLS, "getBySubscribeId", null, ne);
            }
            throw new DAOException(CFReason.DATABASE_ERROR);
        }
        catch (Exception e) {
            CFReason.UNKNOWN_ERROR.log(new Object[] {e.getLocalizedMessage()}, e, _logger, CLS, "getBySubscribeId");
            throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[] {e.getLocalizedMessage()});
        }
        finally {
            DBManager.returnConnection(con);
        }
        return retval;
    }

    /**
     * Matches on SUBSCRIBE_ID through getHelper, so the results include stereotype names.
     */
    public static List<SubscribeAlertPOJO> getBySubscribeId(Connection connection, long subscribeId)
        throws DAOException, DAOInputException {

        return getHelper(connection, subscribeId, "SUBSCRIBE_ID");
    }

    /**
     * Borrows a connection and returns all rows for the alert type id, with the same error
     * handling as getBySubscribeId.
     */
    public static List<SubscribeAlertPOJO> getByAlertTypeId(long alertTypeId) throws DAOException, DAOInputException {
        List<SubscribeAlertPOJO> retval = new ArrayList<SubscribeAlertPOJO>();

        Connection con = null;

        try {
            con = DBManager.getConnection();
            retval.addAll(SubscribeAlertDAO.getByAlertTypeId(con, alertTypeId));
        }
        catch (SQLException e) {
            SQLException ne = e;
            Utils.logException(_logger, CLS, "getByAlertTypeId", null, ne);
            while (null != (ne = ne.getNextException())) {
                Utils.logException(_logger, CLS, "getByAlertTypeId", null, ne);
            }
            throw new DAOException(CFReason.DATABASE_ERROR);
        }
        catch (Exception e) {
            CFReason.UNKNOWN_ERROR.log(new Object[] {e.getLocalizedMessage()}, e, _logger, CLS, "getByAlertTypeId");
            throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[] {e.getLocalizedMessage()});
        }
        finally {
            DBManager.returnConnection(con);
        }
        return retval;
    }

    /**
     * Matches on ALERT_TYPE_ID through getHelper on the caller's connection.
     */
    public static List<SubscribeAlertPOJO> getByAlertTypeId(Connection connection, long alertTypeId)
        throws DAOException, DAOInputException {

        return getHelper(connection, alertTypeId, "ALERT_TYPE_ID");
    }

    /**
     * Borrows a connection and returns all rows for the resulting event type id, with the same
     * error handling as getBySubscribeId.
     */
    public static List<SubscribeAlertPOJO> getByResultingEventTypeId(long resultingEventTypeId)
        throws DAOException, DAOInputException {
        List<SubscribeAlertPOJO> retval = new ArrayList<SubscribeAlertPOJO>();

        Connection con = null;

        try {
            con = DBManager.getConnection();
            retval.addAll(SubscribeAlertDAO.getByResultingEventTypeId(con, resultingEventTypeId));
        }
        catch (SQLException e) {
            SQLException ne = e;
            Utils.logException(_logger, CLS, "getByResultingEventTypeId", null, ne);
            while (null != (ne = ne.getNextException())) {
                Utils.logException(_logger, CLS, "getByResultingEventTypeId", null, ne);
            }
            throw new DAOException(CFReason.DATABASE_ERROR);
        }
        catch (Exception e) {
            CFReason.UNKNOWN_ERROR.log(new Object[] {e.getLocalizedMessage()}, e, _logger, CLS, "getByResultingEventTypeId");
            throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[] {e.getLocalizedMessage()});
        }
        finally {
            DBManager.returnConnection(con);
        }
        return retval;
    }

    /**
     * Matches on RESULTING_EVENT_TYPE_ID through getHelper on the caller's connection.
     */
    public static List<SubscribeAlertPOJO> getByResultingEventTypeId(Connection connection, long resultingEventTypeId)
        throws DAOException, DAOInputException {

        return getHelper(connection, resultingEventTypeId, "RESULTING_EVENT_TYPE_ID");
    }

}
