package com.ibm.cf.dao.object;

import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.G11NUtils;
import com.ibm.cf.common.util.StringUtils;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.object.pojo.NetworkAccess;
import com.ibm.cf.dao.object.pojo.NetworkAccesses;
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
import java.util.logging.Level;

/**
 * This class is the data access object (DAO) class for the object called
 * <code>NetworkAccesses</code>.
 */
public class NetworkAccessesDAO {

	/**
	 * Copyright
	 */
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Example\n\nPID 5725-P56\n\n"
			+ "(C) Copyright Acme Example 2013, 2015  All Rights Reserved\n\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with\n"
			+ "Acme Example.\n\n";

	/**
	 * Class name
	 */
	private static final String CLS = NetworkAccessesDAO.class.getName();

	/**
	 * Package name
	 */
	private static final String PKG = NetworkAccessesDAO.class.getPackage()
			.getName();

	/**
	 * Logger
	 */
	private static final CFMLogger _logger = CFMLogger.getLogger(PKG);

	/**
	 * Message key of the object type
	 */
	private static final String OBJECT_TYPE_STRING = "OBJECT_TYPE_NETWORK_ACCESS";

	/**
	 * Retrieves a object cache of type identified by <code>NetworkAccesses</code> where the object cache
	 * associated with the object instance's unique identifier by using the specified database connection.
	 * 
	 * @param connection
	 *            <code>Connection</code> The database connection associated with this operation.
	 * @param objectId
	 *            <code>objectId</code> The object's unique identifier.
	 * @param systemId
	 *            <code>systemId</code> The system's unique identifier.
	 * @return <code>NetworkAccesses</code> An object instance's object cache, or null if none was found.
	 * @throws DAOException
	 *             Signals an unrecoverable data access exception.
	 */
	public static NetworkAccesses getAll(Connection connection,
			long objectId, long systemId) throws DAOException {
		
		// The argument array is built only when FINER is enabled, while exiting is logged
		// unconditionally.
		if (_logger.isLoggable(Level.FINER)){
			_logger.entering(CLS, "getAll", new Object[] {connection, objectId, systemId});
		}
		NetworkAccess _inst = null;
		NetworkAccesses _obj = new NetworkAccesses();
		PreparedStatement _stmt = null;
		ResultSet _rs = null;

		String _SELECT = null;
		
		try {
			// No space follows X_FORWARDED_FOR, but the comma alone separates it from BROWSER, so
			// the statement still parses.
			_SELECT = "SELECT "
				+ "NETWORK_ACCESS_ID, "
				+ "IP_CLASS, "
				+ "IP_ADDRESS, "
				+ "IP_TIME_ZONE_OFFSET, "
				+ "CLIENT_TIME_ZONE_OFFSET, "
				+ "COUNTER, "
				+ "FIRST_ACCESS, "
				+ "LAST_ACCESS, "
				+ "LAST_CHANGE, "
				+ "ISP_NAME, "
				+ "ORGANIZATION, "
				+ "X_FORWARDED_FOR,"
				+ "BROWSER, "
				+ "BROWSER_VERSION, "
				+ "USER_AGENT, "
				+ "APPLICATION, "
				+ "BUSINESS, "
				+ "TIMESTAMP "
				+ "FROM CFFACT.NETWORK_ACCESS "
				+ "WHERE OBJECT_ID = ? AND SYSTEM_ID = ?";
			
			_logger.fine(_SELECT);
			_stmt = connection.prepareStatement(_SELECT);
			_stmt.setLong(1, objectId);
			_stmt.setLong(2, systemId);
			
			_rs = _stmt.executeQuery();
			
			// Each row becomes one NetworkAccess. The reads below rely on idx walking the SELECT
			// list in order from 1. NETWORK_ACCESS_ID is column 1 and TIMESTAMP is column 18, so
			// any column change has to be made in both lists together.
			while (_rs.next()) {
				int idx = 1;
				_inst = new NetworkAccess();
				
				_inst.setId(DBManager.getLong(_rs,idx++));
				_inst.setIpClass(DBManager.getString(_rs,idx++));
				_inst.setIpAddress(DBManager.getString(_rs,idx++));
				_inst.setIpTimeZoneOffset(DBManager.getInt(_rs,idx++));
				_inst.setClientTimeZoneOffset(DBManager.getInt(_rs,idx++));
				_inst.setCounter(DBManager.getInt(_rs,idx++));
				// FIRST_ACCESS, LAST_ACCESS and LAST_CHANGE are read as timestamps and handed on
				// as ISO-format strings. insert parses them back with convertFromISOFormat, so the
				// two formats must stay in step.
				_inst.setFirstAccess(StringUtils.convertToISOFormat(DBManager.getTimestamp(_rs,idx++)));
				_inst.setLastAccess(StringUtils.convertToISOFormat(DBManager.getTimestamp(_rs,idx++)));
				_inst.setLastChange(StringUtils.convertToISOFormat(DBManager.getTimestamp(_rs,idx++)));
				_inst.setIspName(DBManager.getString(_rs,idx++));
				_inst.setOrganization(DBManager.getString(_rs,idx++));
				_inst.setXForwardedFor(DBManager.getString(_rs,idx++));
				_inst.setBrowser(DBManager.getString(_rs,idx++));
				_inst.setBrowserVersion(DBManager.getString(_rs,idx++));
				_inst.setUserAgent(DBManager.getString(_rs,idx++));
				_inst.setApplication(DBManager.getString(_rs,idx++));
				_inst.setBusiness(DBManager.getString(_rs,idx++));
				_inst.setTimestamp(StringUtils.convertToISOFormat(DBManager.getTimestamp(_rs,idx++)));
				_obj.addNetworkAccess(_inst);
			}
			// An empty result comes back as null, not as an empty NetworkAccesses, so callers must
			// test for null before reading the list.
			if (_obj.getNetworkAccess() == null || _obj.getNetworkAccess().size() == 0){
				_obj = null;
			}	
		}
		catch (SQLException e) {
			Utils.logException(_logger, CLS, "getAll", _SELECT, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}		
		finally {
			// Only the result set and the statement are closed here. The connection belongs to the
			// caller and stays open.
			DBManager.close(_rs);
			DBManager.close(_stmt);
		}
		
		_logger.exiting(CLS, "getAll", _obj);
		
		return _obj;

	}

	/**
	 * Retrieves a object cache of type identified by <code>NetworkAccesses</code> where the object cache
	 * associated with the object instance's unique identifier.
	 * 
	 * @param objectId
	 *            <code>objectId</code> The object's unique identifier.
	 * @param systemId
	 *            <code>systemId</code> The system's unique identifier.
	 * @return <code>NetworkAccesses</code> An object instance's object cache, or null if none was found.
	 * @throws DAOException
	 *             Signals an unrecoverable data access exception.
	 */
	public static NetworkAccesses getAll(long objectId, long systemId) throws DAOException {
		Connection connection = null;

		try {
			// Borrows a connection for this one read. Unlike insert, delete and replace, this path
			// never calls checkAutoCommitDisabled.
			connection = DBManager.getConnection();
			return getAll(connection, objectId, systemId);
		}
		catch (SQLException sqle) {
			Utils.logException(_logger, CLS, "getAll", null, sqle);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}		
		finally {
			// Runs on every path, including when getConnection threw and connection is still null.
			DBManager.returnConnection(connection);
		}
	}

	/**
	 * Inserts a collection of the specified object cache of type identified by <code>NetworkAccesses</code> by
	 * using the specified database connection.
	 * 
	 * @param connection
	 *            The database connection associated with this operation.
	 * @param locale
	 *            The locale to use if an exception is thrown.
	 * @param inst
	 *            The object cache of type identified by <code>NetworkAccesses</code> to insert.
	 * @param objectId
	 *            <code>objectId</code> The object's unique identifier.
	 * @param systemId
	 *            <code>systemId</code> The system's unique identifier.
	 * @throws DAOException
	 *             Signals an unrecoverable data access exception.
	 * @throws DAOInputException
	 *             Signals a data access exception.
	 */
	public static void insert(Connection connection, ULocale locale,
			NetworkAccesses inst, Long objectId, Long systemId) throws DAOException,
			DAOInputException {
		
		if (_logger.isLoggable(Level.FINER)){
			_logger.entering(CLS, "insert", new Object[] {connection, locale, inst, objectId, systemId});
		}
		
		// A null holder, a null list and an empty list all make this a no-op, and the auto-commit
		// check is skipped too.
		if (inst != null && inst.getNetworkAccess() != null && inst.getNetworkAccess().size() > 0){
		
			DBManager.checkAutoCommitDisabled(connection);
		
			PreparedStatement _stmt = null;
			ResultSet _rs = null;
			String _INSERT = null;
			
			try {		
				/*
				 * Insert network accesses
				 */
				_INSERT = "insert into CFFACT.NETWORK_ACCESS"
						+ "("
						+ "OBJECT_ID, "
						+ "SYSTEM_ID, "
						+ "IP_CLASS, "
						+ "IP_ADDRESS, "
						+ "IP_TIME_ZONE_OFFSET, "
						+ "CLIENT_TIME_ZONE_OFFSET, "
						+ "COUNTER, "
						+ "FIRST_ACCESS, "
						+ "LAST_ACCESS, "
						+ "LAST_CHANGE, "
						+ "ISP_NAME, "
						+ "ORGANIZATION, "
						+ "X_FORWARDED_FOR, "
						+ "BROWSER, "
						+ "BROWSER_VERSION, "
						+ "USER_AGENT, "
						+ "APPLICATION, "
						+ "BUSINESS "
						+ ") VALUES ("
						+ "?, "
						+ "?, "
						+ "?, "
						+ "?, "
						+ "?, "
						+ "?, "
						+ "?, "
						+ "?, "
						+ "?, "
						+ "?, "
						+ "?, "
						+ "?, "
						+ "?, "
						+ "?, "
						+ "?, "
						+ "?, "
						+ "?, "
						+ "?)";
				
				_stmt = connection.prepareStatement(_INSERT);	
				
				_logger.fine(_INSERT);
				// One executeUpdate runs per access on a single prepared statement, with the
				// parameters rebound each time. Null entries are skipped. Rows already inserted
				// stay in the connection's transaction if a later one fails.
				for (NetworkAccess networkAccess : inst.getNetworkAccess()){
					if (networkAccess != null){
						int idx = 1;				
						// Parameter order must follow the INSERT column list exactly: objectId is
						// 1, systemId is 2 and BUSINESS is 18.
						DBManager.setLong(_stmt,idx++,objectId);
						DBManager.setLong(_stmt,idx++,systemId);
						DBManager.setString(_stmt,idx++,networkAccess.getIpClass());
						DBManager.setString(_stmt,idx++,networkAccess.getIpAddress());
						DBManager.setInt(_stmt,idx++,networkAccess.getIpTimeZoneOffset());
						DBManager.setInt(_stmt,idx++,networkAccess.getClientTimeZoneOffset());
						DBManager.setInt(_stmt,idx++,networkAccess.getCounter());
						// The three times are converted before executeUpdate, so if a conversion
						// throws, this row is never written, while earlier rows remain.
						DBManager.setTimestamp(_stmt,idx++,StringUtils.convertFromISOFormat("firstAccess", networkAccess.getFirstAccess()));
						DBManager.setTimestamp(_stmt,idx++,StringUtils.convertFromISOFormat("lastAccess", networkAccess.getLastAccess()));
						DBManager.setTimestamp(_stmt,idx++,StringUtils.convertFromISOFormat("lastChange", networkAccess.getLastChange()));				
						DBManager.setString(_stmt,idx++,networkAccess.getIspName());
						DBManager.setString(_stmt,idx++,networkAccess.getOrganization());
						DBManager.setString(_stmt,idx++,networkAccess.getXForwardedFor());
						DBManager.setString(_stmt,idx++,networkAccess.getBrowser());
						DBManager.setString(_stmt,idx++,networkAccess.getBrowserVersion());
						DBManager.setString(_stmt,idx++,networkAccess.getUserAgent());			
						DBManager.setString(_stmt,idx++,networkAccess.getApplication());
						DBManager.setString(_stmt,idx++,networkAccess.getBusiness());
						
						_stmt.executeUpdate();
					}
				}
				
			}
			catch (CFException e) {
				throw new DAOInputException(e.getReasonCode(), e.getArgs());
			}
			catch (SQLIntegrityConstraintViolationException e) {
				Utils.logException(_logger, CLS, "insert", _INSERT, e);
				
				throw new DAOInputException(
						CFReason.DATABASE_CONSTRAINT_VIOLATION,
						new Object[] { G11NUtils.getMessage(locale, OBJECT_TYPE_STRING) });
			}
			catch (SQLDataException e) {
				Utils.logException(_logger, CLS, "insert", _INSERT, e);
				
				throw new DAOInputException(
						CFReason.DATABASE_INPUT_TOO_LARGE_ERROR,
						new Object[] { G11NUtils.getMessage(locale, OBJECT_TYPE_STRING) });					
				
			}
			catch (SQLException e) {
				// Other SQL failures are logged without the statement text and surface as a
				// general database error.
				Utils.logException(_logger, CLS, "insert", null, e);
				throw new DAOException(CFReason.DATABASE_ERROR);
			}
			finally {
				DBManager.close(_rs);
				DBManager.close(_stmt);
			}
		}
		
		_logger.exiting(CLS, "insert");
	
	}

	/**
	 * Deletes a collection of the specified object cache of type identified by <code>NetworkAccesses</code> by
	 * using the specified database connection.
	 * 
	 * @param connection
	 *            The database connection associated with this operation.
	 * @param objectId
	 *            <code>objectId</code> The object's unique identifier.
	 * @param systemId
	 *            <code>systemId</code> The system's unique identifier.
	 * @throws DAOException
	 *             Signals an unrecoverable data access exception.
	 * @throws DAOInputException
	 *             Signals a data access exception.
	 */
	private static void delete(Connection connection, Long objectId, Long systemId)
			throws DAOInputException, DAOException {
		
		if (_logger.isLoggable(Level.FINER)){
			_logger.entering(CLS, "delete", new Object[] {connection, objectId, systemId});
		}
	
		DBManager.checkAutoCommitDisabled(connection);
	
		PreparedStatement _stmt = null;
		// Removes every row for the object and system pair. Matching no rows is not an error.
		String _DELETE = "DELETE FROM CFFACT.NETWORK_ACCESS where OBJECT_ID = ? and SYSTEM_ID = ?";
		
		_logger.fine(_DELETE);
		
		try {
			_stmt = connection.prepareStatement(_DELETE);
			DBManager.setLong(_stmt, 1, objectId);
			DBManager.setLong(_stmt, 2, systemId);
			_stmt.executeUpdate();
		}
		catch (SQLException e) {
			Utils.logException(_logger, CLS, "delete", _DELETE, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		finally {
			DBManager.close(_stmt);
		}
		
		_logger.exiting(CLS, "delete");
	
	}

	/**
	 * Replaces a collection of the specified object cache of type identified by <code>NetworkAccesses</code> by
	 * using the specified database connection.
	 * 
	 * @param connection
	 *            The java.sql.Connection object associated with this operation.
	 * @param locale
	 *            The locale to use if an exception is thrown.
	 * @param inst
	 *            The object cache of type identified by <code>NetworkAccesses</code> to replace.
	 * @param objectId
	 *            <code>objectId</code> The object's unique identifier.
	 * @param systemId
	 *            <code>systemId</code> The system's unique identifier.
	 * @throws DAOException
	 *             Signals an unrecoverable data access exception.
	 * @throws DAOInputException
	 *             Signals a data access exception.
	 */
	public static void replace(Connection connection, ULocale locale,
			NetworkAccesses inst, Long objectId, Long systemId) throws DAOInputException,
			DAOException {
		
		if (_logger.isLoggable(Level.FINER)){
			_logger.entering(CLS, "replace", new Object[] {connection, locale, inst, objectId, systemId});
		}
	
		DBManager.checkAutoCommitDisabled(connection);
		
		// Delete runs before insert so the stored rows end up matching the passed list. An empty
		// or null inst just clears the rows. If insert fails, the delete stays in effect on this
		// connection until the caller rolls back.
		delete(connection, objectId, systemId);
		insert(connection, locale, inst, objectId, systemId);
	
	}
}
