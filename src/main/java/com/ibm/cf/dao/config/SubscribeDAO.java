/*
 * Reads and writes rows of the CFCONFIG.SUBSCRIBE table, mapping them to and from SubscribePOJO,
 * and carries each subscribe's alerts along through SubscribeAlertDAO. Each operation has two
 * forms. One takes the caller's Connection so it can join a larger transaction and leaves the
 * transaction to the caller. The other gets a connection from DBManager, calls the first form and
 * hands the connection back in a finally block. SQL failures are logged and turned into
 * DAOInputException for constraint violations or oversized data, and into DAOException for every
 * other SQL error.
 */
package com.ibm.cf.dao.config;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.config.pojo.SubscribeAlertPOJO;
import com.ibm.cf.dao.config.pojo.SubscribePOJO;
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

public class SubscribeDAO
{
	/**
	 * Licence notice kept as a public constant; no method in this class reads it.
	 */
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Northwind Systems\n\nPID 5725-P56\n\n(C) Copyright Northwind Systems 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nNorthwind Systems.\n\n";

	/** Class name for logging. */
	private final static String CLS = SubscribeDAO.class.getName();

	/** Package name for logger. */
	private final static String PKG = SubscribeDAO.class.getPackage().getName();

	/** Logger. */
	private final static CFMLogger _logger = CFMLogger.getLogger(PKG);
	
	/**
	 * Passed as the message argument of every DAOInputException thrown here, so input errors name
	 * the kind of object that failed.
	 */
	private static final String OBJECT_TYPE_STRING = "Subscribe";

	
	/**
	 * Update an subscribe in the database
	 * @param con 
	 * @param subscribe
	 * @return
	 * @throws DAOException 
	 */
	public static SubscribePOJO update(Connection con, SubscribePOJO subscribe) throws DAOException, DAOInputException {
		// The entry trace is guarded so the argument array is only built when FINER logging is on.
		if(_logger.isLoggable(Level.FINER)){
			_logger.entering(CLS, "update", new Object[]{con, subscribe});
		}
		// The row is picked by the id read from the POJO and written straight into the statement
		// text. The five column values are bound by position below, so the setter order must match
		// the order of the SET list.
		String sql = "UPDATE CFCONFIG.SUBSCRIBE SET NAME=?, DESCRIPTION=?, SUBSCRIBE_TARGET=?, AUDIT=?, INIT_STRING=? where SUBSCRIBE_ID="+subscribe.getSubscribe_id();
		PreparedStatement pstmt = null;
		int update = 0;
		try{
			pstmt = con.prepareStatement(sql);
			// JDBC parameter positions start at 1; each setter uses the current value and then
			// advances it.
			int index = 1;
			pstmt.setString(index++, subscribe.getName());
			pstmt.setString(index++, subscribe.getDescription());
			pstmt.setString(index++, subscribe.getSubscribe_target());
			pstmt.setLong(index++, subscribe.getAudit());
			pstmt.setString(index++, subscribe.getInit_string());
			_logger.logp(Level.FINE, CLS, "update", "sql=" + sql);
			update = pstmt.executeUpdate();
			// executeUpdate returns the number of rows changed. For example, an id of 42 with no
			// matching row gives 0, the method returns null and no alert is touched.
			if(0 == update){
				_logger.logp(Level.FINE, CLS, "update", "Subscribe record id=" + subscribe.getSubscribe_id() + " was not found");
				subscribe = null;
			}
			if (subscribe != null)
			{
				// Each alert is stamped with the parent id before its update, so every alert row
				// stays linked to this subscribe whatever id the alert object held before.
				for (SubscribeAlertPOJO alert : subscribe.getSubscribe_alerts())
				{
					alert.setSubscribe_id(subscribe.getSubscribe_id());
					// Update the subscribeAlert
					SubscribeAlertDAO.updateBySubscribeId(con, alert);
				}
			}
		}
		catch(SQLIntegrityConstraintViolationException sqlExc){
			// The catch blocks run from most to least specific, because both subclasses extend
			// SQLException and the general handler must come last. Constraint violations are
			// reported as input errors naming this object type.
			Utils.logException(_logger, CLS, "update", sql, sqlExc);
			throw new DAOInputException(CFReason.DATABASE_CONSTRAINT_VIOLATION, new Object[]{OBJECT_TYPE_STRING});
		}
		catch(SQLDataException sqlExc){
			// SQLDataException, such as a value too long for its column, is reported as an
			// input-too-large error.
			Utils.logException(_logger, CLS, "update", sql, sqlExc);
			throw new DAOInputException(CFReason.DATABASE_INPUT_TOO_LARGE_ERROR, new Object[]{OBJECT_TYPE_STRING});
		}
		catch(SQLException sqlExc){
			// Any other SQL failure becomes a plain DATABASE_ERROR; the original exception is only
			// logged, not attached.
			Utils.logException(_logger, CLS, "update", sql, sqlExc);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		finally {
			// Only the statement is closed. The connection still belongs to the caller, who also
			// decides on commit.
			DBManager.close(pstmt);
		}
		_logger.exiting(CLS, "update", subscribe);
		return subscribe;
	}
	
	/**
	 * used when not part of a larger transaction
	 * @param subscribe
	 * @return
	 * @throws DAOException
	 * @throws DAOInputException
	 */
	public static SubscribePOJO update(SubscribePOJO subscribe) throws DAOException, DAOInputException {
		Connection con = null;
		boolean commit = false;
		try {
			con = DBManager.getConnection();
			// With auto-commit off, the subscribe row and its alert updates succeed or fail as one
			// unit.
			con.setAutoCommit(false);
			subscribe = update(con, subscribe);
			// Set only after the inner call returns normally, including when it returns null
			// because no row matched.
			commit = true;
		} catch(SQLException sqlExc){
			// The inner method catches its own SQL errors, so an SQLException reaching this point
			// comes from getting the connection or switching off auto-commit.
			Utils.logException(_logger, CLS, "update", (String)null, sqlExc);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} catch (DAOInputException e) {
			// Input errors are rethrown unchanged so callers can tell bad data from a database
			// failure; this catch has to stay ahead of the general Exception handler.
			throw e;
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[]{e.getLocalizedMessage()}, e, _logger, CLS, "update");
			throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[]{e.getLocalizedMessage()});
		} finally {
			// Runs on every exit path, so the flag is still false whenever an exception ended the
			// try block; con may be null if getConnection failed.
			DBManager.commitOrRollback(con, commit);
			DBManager.returnConnection(con);
		}
		return subscribe;
	}
	
	
	/**
	 * Insert an subscribe in the database
	 * @param con
	 * @param subscribe
	 * @return
	 * @throws DAOException
	 * @throws DAOInputException
	 */
	public static SubscribePOJO insert(Connection con, SubscribePOJO subscribe) throws DAOException, DAOInputException {
		if(_logger.isLoggable(Level.FINER)){
			_logger.entering(CLS, "insert", new Object[]{con, subscribe});
		}
		String sql = "INSERT INTO CFCONFIG.SUBSCRIBE (NAME, DESCRIPTION, SUBSCRIBE_TARGET, AUDIT, INIT_STRING) VALUES ( ?,?,?,?,? )";
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int index;
		try{
			// RETURN_GENERATED_KEYS asks the driver to expose the id the database assigns to the
			// new row.
			pstmt = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			index = 1;
			pstmt.setString(index++, subscribe.getName());
			pstmt.setString(index++, subscribe.getDescription());
			pstmt.setString(index++, subscribe.getSubscribe_target());
			pstmt.setLong(index++, subscribe.getAudit());
			pstmt.setString(index++, subscribe.getInit_string());
			_logger.logp(Level.FINE, CLS, "insert", "sql=" + sql);
			pstmt.execute();
			// Get any ids auto-generated
			rs = pstmt.getGeneratedKeys();
			// If the driver returns no key row, the POJO keeps whatever id it already had.
			if (rs != null && rs.next())
			{
				// The generated key is read from the first column of the key result set.
				subscribe.setSubscribe_id(rs.getLong(1));
			}
			
			// Insert the existing alerts
			for (SubscribeAlertPOJO alert : subscribe.getSubscribe_alerts())
			{
				// This loop must run after the key is read, so each alert row is inserted with the
				// new subscribe id.
				alert.setSubscribe_id(subscribe.getSubscribe_id());
				// Insert the subscribeAlert
				SubscribeAlertDAO.insert(con, alert);
			}
		}
		catch(SQLIntegrityConstraintViolationException sqlExc){
			Utils.logException(_logger, CLS, "insert", sql, sqlExc);
			throw new DAOInputException(CFReason.DATABASE_CONSTRAINT_VIOLATION, new Object[]{OBJECT_TYPE_STRING});
		}
		catch(SQLDataException sqlExc){
			Utils.logException(_logger, CLS, "insert", sql, sqlExc);
			throw new DAOInputException(CFReason.DATABASE_INPUT_TOO_LARGE_ERROR, new Object[]{OBJECT_TYPE_STRING});
		}
		catch(SQLException sqlExc){
			// A driver may chain several SQLExceptions. The loop logs each link until
			// getNextException returns null.
			SQLException exc = sqlExc;
			Utils.logException(_logger, CLS, "insert", sql, exc);
			while(null != (exc = exc.getNextException())){
				Utils.logException(_logger, CLS, "insert", sql, exc);
			}
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		finally {
			DBManager.close(pstmt);
		}
		_logger.exiting(CLS, "insert", subscribe);
		return subscribe;
	}
	
	/**
	 * used when not part of a larger transaction
	 * @param subscribe
	 * @return
	 * @throws DAOException
	 * @throws DAOInputException
	 */
	public static SubscribePOJO insert(SubscribePOJO subscribe) throws DAOException, DAOInputException {
		Connection con = null;
		boolean commit = false;
		try {
			con = DBManager.getConnection();
			// As in update, the subscribe row and all its alert inserts commit or roll back
			// together.
			con.setAutoCommit(false);
			subscribe = insert(con, subscribe);
			commit = true;
		} catch(SQLException sqlExc){
			SQLException exc = sqlExc;
			Utils.logException(_logger, CLS, "insert", (String)null, exc);
			while(null != (exc = exc.getNextException())){
				Utils.logException(_logger, CLS, "insert", (String)null, exc);
			}
			throw new DAOException(CFReason.DATABASE_ERROR);
		} catch (DAOInputException e) {
			throw e;
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[]{e.getLocalizedMessage()}, e, _logger, CLS, "insert");
			throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[]{e.getLocalizedMessage()});
		} finally {
			DBManager.commitOrRollback(con, commit);
			DBManager.returnConnection(con);
		}
		return subscribe;
	}
	
	/**
	 * Delete a single subscribe from a specified connection.
	 * @param con - DB connection
	 * @param deleteSubscribeId - id of the subscribe to be deleted
	 * @return true if the subscribe was deleted, false otherwise
	 * @throws DAOInputException 
	 */
	public static boolean delete(Connection con, long deleteSubscribeId) throws DAOException, DAOInputException {
		if(_logger.isLoggable(Level.FINER)){
			_logger.entering(CLS, "delete", new Object[]{con, Long.valueOf(deleteSubscribeId)});
		}
		String sql = "DELETE FROM CFCONFIG.SUBSCRIBE WHERE SUBSCRIBE_ID=?";
		PreparedStatement pstmt = null;
		Statement stmt = null;
		// Stays true unless the delete changes no rows.
		boolean rc = true;	//initialize to true, if the delete fails, set to false
		try{
			pstmt = con.prepareStatement(sql);
			
			//Delete the Subscribe
			pstmt.setLong(1, deleteSubscribeId);
			if(_logger.isLoggable(Level.FINE)){
				_logger.logp(Level.FINE, CLS, "delete", "sql=" + sql);
			}
			// For example, deleting id 7 when no such row exists changes 0 rows, so false is
			// returned and no exception is raised.
			if(0 == pstmt.executeUpdate()){
				_logger.logp(Level.FINE, CLS, "delete", "Subscribe record id=" + deleteSubscribeId + " was not found");
				rc = false;	//rc will be returned false
			}
		}
		catch(SQLException sqlExc){
			Utils.logException(_logger, CLS, "delete", sql, sqlExc);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		finally {
			DBManager.close(pstmt);
			DBManager.close(stmt);
		}
		_logger.exiting(CLS, "delete", Boolean.valueOf(rc));
		return rc;
	}
	/**
	 * Delete a single subscribe, when it is not part of a bigger transaction
	 * @param deleteSubscribeId - id of the subscribe to be deleted
	 * @return  true if the subscribe was deleted, false otherwise
	 * @throws DAOInputException 
	 */
	
	public static boolean delete(long deleteSubscribeId) throws DAOException, DAOInputException {
		boolean commit = true;
		Connection con = null;
		try {
			// Unlike the insert and update wrappers, this one leaves the connection's auto-commit
			// mode as DBManager supplies it and makes no commit call of its own.
			con = DBManager.getConnection();
			// Returning from inside the try still runs the finally block, so the connection goes
			// back to DBManager.
			return delete(con, deleteSubscribeId);
			
		} catch(SQLException sqlExc){
			SQLException exc = sqlExc;
			Utils.logException(_logger, CLS, "delete", (String)null, exc);
			while(null != (exc = exc.getNextException())){
				Utils.logException(_logger, CLS, "delete", (String)null, exc);
			}
			throw new DAOException(CFReason.DATABASE_ERROR);
		} catch (DAOInputException e) {
			throw e;
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[]{e.getLocalizedMessage()}, e, _logger, CLS, "delete");
			throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[]{e.getLocalizedMessage()});
		} finally {
			DBManager.returnConnection(con);
		}
	}
	
	public static List<SubscribePOJO> getAllSubscriptions() throws DAOException, DAOInputException {
		// Filled from the connection-based form. An empty table gives an empty list, not null.
		List<SubscribePOJO> subscriptions = new ArrayList<SubscribePOJO>();
		Connection con = null;
		try {
			con = DBManager.getConnection();
			subscriptions.addAll(getAllSubscriptions(con));
		} catch(SQLException sqlExc){
			SQLException exc = sqlExc;
			Utils.logException(_logger, CLS, "getAllSubscriptions", (String)null, exc);
			while(null != (exc = exc.getNextException())){
				Utils.logException(_logger, CLS, "getAllSubscriptions", (String)null, exc);
			}
			throw new DAOException(CFReason.DATABASE_ERROR);
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[]{e.getLocalizedMessage()}, e, _logger, CLS, "getAllSubscriptions");
			throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[]{e.getLocalizedMessage()});
		} finally {
			DBManager.returnConnection(con);
		}
		return subscriptions;
	}

	/**
	 * The FINEST entry and exit traces in this method are recorded under the name
	 * getBySubscribeId.
	 */
	public static List<SubscribePOJO> getAllSubscriptions(Connection con) throws DAOException, DAOInputException {
		if(_logger.isLoggable(Level.FINEST)){
			_logger.entering(CLS, "getBySubscribeId", con);
		}
		List<SubscribePOJO> subscriptions = new ArrayList<SubscribePOJO>();
		String sql = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try{
			// There is no WHERE or ORDER BY clause, so every row is returned in whatever order the
			// database gives.
			sql = "SELECT SUBSCRIBE_ID, NAME, DESCRIPTION, SUBSCRIBE_TARGET, AUDIT, INIT_STRING FROM CFCONFIG.SUBSCRIBE";
			pstmt = con.prepareStatement(sql);
			rs = pstmt.executeQuery();
			while( rs.next() ){
				SubscribePOJO subscribe =new SubscribePOJO(); 
				subscribe.setSubscribe_id(rs.getLong("SUBSCRIBE_ID"));
				subscribe.setName(rs.getString("NAME"));
				subscribe.setDescription(rs.getString("DESCRIPTION" ));
				subscribe.setSubscribe_target(rs.getString("SUBSCRIBE_TARGET" ));
				// AUDIT is read as an int, although insert and update bind it with setLong.
				subscribe.setAudit(rs.getInt("AUDIT" ));
				subscribe.setInit_string(rs.getString("INIT_STRING"));
				// One extra alert query runs per row on the same connection while this result set
				// is still open, so N subscriptions cost N+1 queries.
				subscribe.setSubscribe_alerts(SubscribeAlertDAO.getBySubscribeId(con, subscribe.getSubscribe_id()));
				subscriptions.add(subscribe);
			}
		}
		catch(SQLException sqlExc){
			Utils.logException(_logger, CLS, "getBySubscribeId", sql, sqlExc);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		finally {
			// The result set is closed before the statement that produced it.
			DBManager.close(rs);
			DBManager.close(pstmt);
		}
		if(_logger.isLoggable(Level.FINEST)){
			_logger.exiting(CLS, "getBySubscribeId", subscriptions);
		}
		return subscriptions;
	}
	
	/**
	 * Retrieve a single subscribe from the DB
	 * @param subscribeId
	 * @return the subscribe, or null if it was not found
	 * @throws DAOInputException 
	 */
	public static SubscribePOJO getBySubscribeId(long subscribeId) throws DAOException, DAOInputException {
		SubscribePOJO subscribe = null;
		Connection con = null;
		try {
			con = DBManager.getConnection();
			
			// The inner call returns null when the id is not found. That null is passed through,
			// and the finally block still returns the connection.
			return getBySubscribeId(con, subscribeId);
			
		} catch(SQLException sqlExc){
			SQLException exc = sqlExc;
			Utils.logException(_logger, CLS, "getBySubscribeId", (String)null, exc);
			while(null != (exc = exc.getNextException())){
				Utils.logException(_logger, CLS, "getBySubscribeId", (String)null, exc);
			}
			throw new DAOException(CFReason.DATABASE_ERROR);
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[]{e.getLocalizedMessage()}, e, _logger, CLS, "getBySubscribeId");
			throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[]{e.getLocalizedMessage()});
		} finally {
			DBManager.returnConnection(con);
		}
	}
	/**
	 * Retrieve a single subscribe from the DB
	 * @param con - DB connection
	 * @param subscribeId - id of the subscribe to be retrieved
	 * @return
	 * @throws DAOInputException 
	 */
	public static SubscribePOJO getBySubscribeId(Connection con, long subscribeId) throws DAOException, DAOInputException {
		if(_logger.isLoggable(Level.FINEST)){
			_logger.entering(CLS, "getBySubscribeId", subscribeId);
		}
		SubscribePOJO subscribe = null;
		String sql = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try{
			sql = "SELECT SUBSCRIBE_ID, NAME, DESCRIPTION, SUBSCRIBE_TARGET, AUDIT, INIT_STRING FROM CFCONFIG.SUBSCRIBE WHERE SUBSCRIBE_ID = ?";
			pstmt = con.prepareStatement(sql);
			pstmt.setLong(1, subscribeId);
			rs = pstmt.executeQuery();
			// At most one row is read. If none matches, subscribe stays null and null is returned.
			if(rs != null && rs.next()){
				subscribe =new SubscribePOJO(); 
				subscribe.setSubscribe_id(rs.getLong("SUBSCRIBE_ID"));
				subscribe.setName(rs.getString("NAME"));
				subscribe.setDescription(rs.getString("DESCRIPTION" ));
				subscribe.setSubscribe_target(rs.getString("SUBSCRIBE_TARGET" ));
				subscribe.setAudit(rs.getInt("AUDIT" ));
				subscribe.setInit_string(rs.getString("INIT_STRING"));
				// Loads the alerts with the same connection, so inside a transaction they reflect
				// any changes it has not yet committed.
				subscribe.setSubscribe_alerts(SubscribeAlertDAO.getBySubscribeId(con, subscribe.getSubscribe_id()));
			}
		}
		catch(SQLException sqlExc){
			Utils.logException(_logger, CLS, "getBySubscribeId", sql, sqlExc);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		finally {
			DBManager.close(rs);
			DBManager.close(pstmt);
		}
		if(_logger.isLoggable(Level.FINEST)){
			_logger.exiting(CLS, "getBySubscribeId", subscribe);
		}
		return subscribe;
	}
}
