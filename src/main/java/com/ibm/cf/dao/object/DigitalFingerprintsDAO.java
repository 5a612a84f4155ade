package com.ibm.cf.dao.object;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.G11NUtils;
import com.ibm.cf.common.util.StringUtils;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.object.pojo.DigitalFingerprint;
import com.ibm.cf.dao.object.pojo.DigitalFingerprints;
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
 * <code>DigitalFingerprints</code>.
 */
public class DigitalFingerprintsDAO {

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
	private static final String CLS = DigitalFingerprintsDAO.class.getName();

	/**
	 * Package name
	 */
	private static final String PKG = DigitalFingerprintsDAO.class.getPackage()
			.getName();

	/**
	 * Logger
	 */
	private static final CFMLogger _logger = CFMLogger.getLogger(PKG);

	/**
	 * Message key of the object type
	 */
	private static final String OBJECT_TYPE_STRING = "OBJECT_TYPE_DIGITAL_FINGERPRINT";

	/**
	 * Retrieves a object cache of type identified by <code>DigitalFingerprints</code> where the object cache
	 * associated with the object instance's unique identifier by using the specified database connection.
	 * 
	 * @param connection
	 *            <code>Connection</code> The database connection associated with this operation.
	 * @param objectId
	 *            <code>objectId</code> The object's unique identifier.
	 * @param systemId
	 *            <code>systemId</code> The system's unique identifier.
	 * @return <code>DigitalFingerprints</code> An object instance's object cache, or null if none was found.
	 * @throws DAOException
	 *             Signals an unrecoverable data access exception.
	 */
	public static DigitalFingerprints getAll(Connection connection,
			long objectId, long systemId) throws DAOException {
		
		// The argument array is built only when FINER is enabled, while exiting is logged
		// unconditionally.
		if (_logger.isLoggable(Level.FINER)){
			_logger.entering(CLS, "getAll", new Object[] {connection, objectId, systemId});
		}
		DigitalFingerprint _inst = null;
		DigitalFingerprints _obj = new DigitalFingerprints();
		PreparedStatement _stmt = null;
		ResultSet _rs = null;

		String _SELECT = null;
		
		try {
			// No space follows PLATFORM, but the comma alone separates it from OS, so the
			// statement still parses.
			_SELECT = "SELECT "
				+ "DIGITAL_FINGERPRINT_ID, "
				+ "SCREEN_WIDTH, "
				+ "SCREEN_HEIGHT, "
				+ "SCREEN_DPI, "
				+ "SCREEN_TOUCH, "
				+ "CLIENT_LANGUAGE, "
				+ "ACCEPT_ENCODING, "
				+ "ACCEPT_LANGUAGE, "
				+ "ACCEPT_CHARSET, "
				+ "ACTIVEX_ENABLED, "
				+ "JS_ENABLED, "
				+ "PLATFORM,"
				+ "OS, "
				+ "CPU, "
				+ "PRIMARY_MAC, "
				+ "TIMESTAMP "
				+ "FROM CFFACT.DIGITAL_FINGERPRINT "
				+ "WHERE OBJECT_ID = ? AND SYSTEM_ID = ?";
			
			_logger.fine(_SELECT);
			_stmt = connection.prepareStatement(_SELECT);
			_stmt.setLong(1, objectId);
			_stmt.setLong(2, systemId);
			
			_rs = _stmt.executeQuery();
			
			// Each row becomes one DigitalFingerprint. The reads below rely on idx walking the
			// SELECT list in order, starting at 1 as JDBC column indexes do.
			// DIGITAL_FINGERPRINT_ID is column 1 and TIMESTAMP is column 16, so adding, removing
			// or moving a column means changing both lists together.
			while (_rs.next()) {
				int idx = 1;
				_inst = new DigitalFingerprint();
				
				_inst.setId(DBManager.getLong(_rs,idx++));
				_inst.setScreenWidth(DBManager.getInt(_rs,idx++));
				_inst.setScreenHeight(DBManager.getInt(_rs,idx++));
				_inst.setScreenDPI(DBManager.getInt(_rs,idx++));
				_inst.setScreenTouch(DBManager.getBoolean(_rs,idx++));
				_inst.setClientLanguage(DBManager.getString(_rs,idx++));
				_inst.setAcceptEncoding(DBManager.getString(_rs,idx++));
				_inst.setAcceptLanguage(DBManager.getString(_rs,idx++));
				_inst.setAcceptCharset(DBManager.getString(_rs,idx++));
				_inst.setActiveXEnabled(DBManager.getBoolean(_rs,idx++));
				_inst.setJSEnabled(DBManager.getBoolean(_rs,idx++));
				_inst.setPlatform(DBManager.getString(_rs,idx++));
				_inst.setOS(DBManager.getString(_rs,idx++));
				_inst.setCPU(DBManager.getString(_rs,idx++));
				_inst.setPrimaryMAC(DBManager.getString(_rs,idx++));
				_inst.setTimestamp(StringUtils.convertToISOFormat(DBManager.getTimestamp(_rs,idx++)));
				_obj.addDigitalFingerprint(_inst);
			}
			// An empty result comes back as null, not as an empty DigitalFingerprints, so callers
			// must test for null before reading the list.
			if (_obj.getDigitalFingerprint() == null || _obj.getDigitalFingerprint().size() == 0){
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
	 * Retrieves a object cache of type identified by <code>DigitalFingerprints</code> where the object cache
	 * associated with the object instance's unique identifier.
	 * 
	 * @param objectId
	 *            <code>ObjectId</code> The object's unique identifier.
	 * @param systemId
	 *            <code>systemId</code> The system's unique identifier.
	 * @return <code>DigitalFingerprints</code> An object instance's object cache, or null if none was found.
	 * @throws DAOException
	 *             Signals an unrecoverable data access exception.
	 */
	public static DigitalFingerprints getAll(long objectId, long systemId) throws DAOException {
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
	 * Inserts a collection of the specified object cache of type identified by <code>DigitalFingerprints</code> by
	 * using the specified database connection.
	 * 
	 * @param connection
	 *            The database connection associated with this operation.
	 * @param locale
	 *            The locale to use if an exception is thrown.
	 * @param inst
	 *            The object cache of type identified by <code>DigitalFingerprints</code> to insert.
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
			DigitalFingerprints inst, Long objectId, Long systemId) throws DAOException,
			DAOInputException {
		
		if (_logger.isLoggable(Level.FINER)){
			_logger.entering(CLS, "insert", new Object[] {connection, inst, objectId, systemId});
		}
		
		// A null holder, a null list and an empty list all make this a no-op, and the auto-commit
		// check is skipped too.
		if (inst != null && inst.getDigitalFingerprint() != null && inst.getDigitalFingerprint().size() > 0){
		
			DBManager.checkAutoCommitDisabled(connection);
		
			PreparedStatement _stmt = null;
			ResultSet _rs = null;
			String _INSERT = null;
			
			try {		
				/*
				 * Insert digital fingerprints
				 */
				_INSERT = "insert into CFFACT.DIGITAL_FINGERPRINT"
						+ "("
						+ "OBJECT_ID, "
						+ "SYSTEM_ID, "
						+ "SCREEN_WIDTH, "
						+ "SCREEN_HEIGHT, "
						+ "SCREEN_DPI, "
						+ "SCREEN_TOUCH, "
						+ "CLIENT_LANGUAGE, "
						+ "ACCEPT_ENCODING, "
						+ "ACCEPT_LANGUAGE, "
						+ "ACCEPT_CHARSET, "
						+ "ACTIVEX_ENABLED, "
						+ "JS_ENABLED, "
						+ "PLATFORM, "
						+ "OS, "
						+ "CPU, "
						+ "PRIMARY_MAC "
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
						+ "?)";
				
				_stmt = connection.prepareStatement(_INSERT);	
				
				_logger.fine(_INSERT);
				// One executeUpdate runs per fingerprint on a single prepared statement, with the
				// parameters rebound each time. Null entries are skipped. If a later row fails,
				// the rows already inserted stay in the connection's transaction, and undoing them
				// is up to the caller.
				for (DigitalFingerprint digitalFingerprint : inst.getDigitalFingerprint()){
					if (digitalFingerprint != null){
						
						int idx = 1;					
						// Parameter order must follow the INSERT column list exactly: objectId is
						// 1, systemId is 2 and PRIMARY_MAC is 16.
						DBManager.setLong(_stmt,idx++,objectId);				
						DBManager.setLong(_stmt,idx++,systemId);				
						DBManager.setInt(_stmt,idx++,digitalFingerprint.getScreenWidth());
						DBManager.setInt(_stmt,idx++,digitalFingerprint.getScreenHeight());
						DBManager.setInt(_stmt,idx++,digitalFingerprint.getScreenDPI());
						DBManager.setBoolean(_stmt,idx++,digitalFingerprint.isScreenTouch());
						DBManager.setString(_stmt,idx++,digitalFingerprint.getClientLanguage());
						DBManager.setString(_stmt,idx++,digitalFingerprint.getAcceptEncoding());
						DBManager.setString(_stmt,idx++,digitalFingerprint.getAcceptLanguage());
						DBManager.setString(_stmt,idx++,digitalFingerprint.getAcceptCharset());
						DBManager.setBoolean(_stmt,idx++,digitalFingerprint.isActiveXEnabled());
						DBManager.setBoolean(_stmt,idx++,digitalFingerprint.isJSEnabled());				
						DBManager.setString(_stmt,idx++,digitalFingerprint.getPlatform());
						DBManager.setString(_stmt,idx++,digitalFingerprint.getOS());
						DBManager.setString(_stmt,idx++,digitalFingerprint.getCPU());
						DBManager.setString(_stmt,idx++,digitalFingerprint.getPrimaryMAC());
						
						_stmt.executeUpdate();
					}
				}
				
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
	 * Deletes a collection of the specified object cache of type identified by <code>DigitalFingerprints</code> by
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
		String _DELETE = "DELETE FROM CFFACT.DIGITAL_FINGERPRINT where OBJECT_ID = ? and SYSTEM_ID = ?";
		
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
	 * Replaces a collection of the specified object cache of type identified by <code>DigitalFingerprints</code> by
	 * using the specified database connection.
	 * 
	 * @param connection
	 *            The java.sql.Connection object associated with this operation.
	 * @param locale
	 *            The locale to use if an exception is thrown.
	 * @param inst
	 *            The object cache of type identified by <code>DigitalFingerprints</code> to replace.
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
			DigitalFingerprints inst, Long objectId, Long systemId) throws DAOInputException,
			DAOException {
		
		if (_logger.isLoggable(Level.FINER)){
			_logger.entering(CLS, "replace", new Object[] {connection, inst, objectId, systemId});
		}
	
		DBManager.checkAutoCommitDisabled(connection);
		
		// Delete runs before insert so the stored rows end up matching the passed list. If inst is
		// null or empty, insert does nothing and the call only clears the rows. A failing insert
		// leaves the delete in effect on this connection, and rolling it back belongs to the
		// caller.
		delete(connection, objectId, systemId);
		insert(connection, locale, inst, objectId, systemId);
	
	}
}
