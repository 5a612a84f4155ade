package com.ibm.cf.dao.transaction;

import com.ibm.cf.CFConstants;
import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.G11NUtils;
import com.ibm.cf.common.util.StringUtils;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.common.GenericTypeDAO;
import com.ibm.cf.dao.common.pojo.GenericTypePOJO;
import com.ibm.cf.dao.common.pojo.StereotypeLookupType;
import com.ibm.cf.dao.transaction.pojo.TransactionDisposition;
import com.ibm.cf.dao.transaction.pojo.TransactionDispositions;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.dao.utils.DBManager;
import com.ibm.icu.util.ULocale;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLDataException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.logging.Level;

/**
 * Class to execute the various CRUD operations against the database for TransactionDisposition(s)
 */
public class TransactionDispoitionDAO {

	/**
	 * Copyright notice
	 */
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Sample Vendor\n\nPID 5725-P56\n\n(C) Copyright Sample Vendor 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nSample Vendor.\n\n";

	// Reference this class for the logger
	private final static String CLS = TransactionDispoitionDAO.class.getName();
	// Package name
	private final static String PKG = TransactionDispoitionDAO.class.getPackage().getName();
	// Message logger
	private static final CFMLogger _logger = CFMLogger.getLogger(PKG);
	/**
	 * Message key passed to G11NUtils.getMessage so that "input too large" errors name this object
	 * type in the caller's locale.
	 */
	private final static String OBJECT_TYPE_STRING = "OBJECT_TYPE_TRANSACTION_DISPOSITION";
	// Common Table names / Base Select / From / Where clauses
	private static final String BASE_SELECT = "SELECT A.TRANSACTION_DISPOSITION_ID, B.STEREOTYPE, A.DISPOSITION_REASON, A.DISPOSITION_TIMESTAMP ";
	private static final String BASE_FROM = "FROM CFFACT.TRANSACTION_DISPOSITION A, CFFACT.TRANSACTION_DISPOSITION_TYPE B ";
	/**
	 * Joins each disposition to its type table so that queries return the type's stereotype text
	 * rather than its numeric id. Callers append further conditions starting with "AND".
	 */
	private static final String BASE_WHERE = "WHERE A.TRANSACTION_DISPOSITION_TYPE_ID = B.TRANSACTION_DISPOSITION_TYPE_ID ";

	/**
	 * Get TransactionDisposition objects that match the given transactionId and transactionIdSysId
	 * 
	 * @param connection
	 * @param transactionId
	 * @param transactionIdSysId
	 * @return TransactionDisposition objects
	 * @throws DAOException
	 */
	public static TransactionDispositions getByTransactionId(Connection connection, long transactionId,
			long transactionIdSysId)
			throws DAOException {

		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "getByTransactionId", new Object[] { connection, transactionId, transactionIdSysId });
		}
		TransactionDispositions result, temp;
		result = null;
		temp = new TransactionDispositions();
		PreparedStatement preparedStatement = null;
		ResultSet rs = null;
		String selectSQL = null;
		try {

			// Setup a query by transaction id and transaction id system id
			selectSQL = BASE_SELECT + BASE_FROM + BASE_WHERE + "AND A.TRANSACTION_ID = ? and A.TRANSACTION_DISPOSITION_ID_SYS_ID = ?";
			_logger.fine(selectSQL);

			// Query data lookup
			preparedStatement = connection.prepareStatement(selectSQL);
			// Set the transaction id
			preparedStatement.setLong(1, transactionId);

			// Set the system id
			preparedStatement.setLong(2, transactionIdSysId);

			// Execute the query
			rs = preparedStatement.executeQuery();

			// Process the result set
			temp.setTransactionDispositions(processMultipleResultSet(connection, rs));

		} catch (SQLException e) {

			// Logs the SQL text with the cause. The DAOException thrown next carries only the
			// reason code.
			Utils.logException(_logger, CLS, "getByTransactionId", selectSQL, e);

			throw new DAOException(CFReason.DATABASE_ERROR);

		} finally {

			// Close the database references
			DBManager.close(rs);
			DBManager.close(preparedStatement);
		}
		// An empty result is returned as null, not as an empty container, so callers must check
		// for null.
		if (temp.getTransactionDispositions() != null && temp.getTransactionDispositions().size() > 0)
			result = temp;

		_logger.exiting(CLS, "getByTransactionId", result);

		return result;
	}

	/**
	 * Build a list of TransactionDisposition objects from all rows of the result set
	 * 
	 * @param connection
	 * @param rs
	 * @return list of TransactionDisposition objects
	 * @throws DAOException
	 * @throws SQLException
	 */
	private static List<TransactionDisposition> processMultipleResultSet(Connection connection, ResultSet rs)
			throws DAOException, SQLException {

		// Always returns a list, which is empty when the result set has no rows.
		List<TransactionDisposition> txnList = new ArrayList<TransactionDisposition>();

		// Loop over result set and extract data
		int index = 1;
		while (rs.next()) {

			TransactionDisposition txnDisposition = new TransactionDisposition();
			// Column order must match BASE_SELECT: 1 id, 2 stereotype, 3 reason, 4 timestamp.
			index = 1;
			txnDisposition.setDispositionId(rs.getLong(index++));
			txnDisposition.setDispositionType(rs.getString(index++));
			txnDisposition.setReason(rs.getString(index++));
			//Last updated time, convert from Timestamp to ISO Format
			txnDisposition.setTimestamp(StringUtils.convertToISOFormat(DBManager.getTimestamp(rs, index++)));

			txnList.add(txnDisposition);

		}
		// Return the list
		return txnList;

	}

	/**
	 * Return the first TransactionDisposition of the result set, or null if there is none
	 * 
	 * @param connection
	 * @param rs
	 * @return TransactionDisposition object or null
	 * @throws DAOException
	 * @throws SQLException
	 */
	private static TransactionDisposition processSingleResultSet(Connection connection, ResultSet rs)
			throws DAOException, SQLException {

		TransactionDisposition txnDisposition = null;

		// Extract single object
		List<TransactionDisposition> txnList = processMultipleResultSet(connection, rs);

		// Should be a single object in the list
		if (txnList.size() == 0) {
			txnDisposition = null;
		} else {
			// Only the first row is used, and any further rows are ignored.
			txnDisposition = txnList.get(0);
		}
		return txnDisposition;
	}

	/**
	 * Get TransactionDisposition objects that match the given transactionId and transactionIdSysId
	 * 
	 * @param transactionId
	 * @param transactionIdSysId
	 * @return TransactionDisposition objects
	 * @throws DAOException
	 */
	public static TransactionDispositions getByTransactionId(long transactionId, long transactionIdSysId)
			throws DAOException {

		Connection connection = null;
		try {
			connection = DBManager.getConnection();
			// Uses a pooled connection that is handed back in the finally block, whether the query
			// succeeds or throws.
			return getByTransactionId(connection, transactionId, transactionIdSysId);
		} catch (SQLException ex) {
			Utils.logException(_logger, CLS, "getByTransactionId", null, ex);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			//Return connection to pool
			DBManager.returnConnection(connection);
		}
	}

	/**
	 * Method to insert the transaction disposition
	 * 
	 * @param connection
	 * @param locale
	 * @param txnId
	 * @param txnDispositions
	 * @throws DAOException
	 * @throws DAOInputException
	 */
	public static void insertTxnDispositions(Connection connection, final ULocale locale,
			Long txnId, TransactionDispositions txnDispositions) throws DAOException,
			DAOInputException {

		if (_logger.isLoggable(Level.FINE)) {
			_logger.entering(CLS, "insertTxnDispositions", new Object[] { connection, txnId, txnDispositions });
		}
		//On null simply return
		if (txnDispositions == null) {
			// A null container is a no-op, and no statement is prepared.
			_logger.exiting(CLS, "insertTxnDispositions");
			return;
		}

		List<TransactionDisposition> disps = txnDispositions.getTransactionDispositions();

		//On null or empty simply return
		if (disps == null || disps.size() <= 0) {
			_logger.exiting(CLS, "insertTxnDispositions");
			return;
		}

		//Define statement
		PreparedStatement preparedStatement = null;

		// Reset to 1 for every row, because the same prepared statement is rebound for each
		// disposition.
		int index;
		String insertString = null;

		ResultSet rs = null;

		try {

			// SQL statement
			insertString = "INSERT INTO CFFACT.T_TRANSACTION_DISPOSITION (TRANSACTION_ID, TRANSACTION_DISPOSITION_TYPE_ID, DISPOSITION_REASON, DISPOSITION_TIMESTAMP) "
					+ "VALUES ( ?, ?, ?, ?) ";
			_logger.fine(insertString);

			//Prepare statement
			preparedStatement = connection.prepareStatement(insertString, Statement.RETURN_GENERATED_KEYS);

			for (TransactionDisposition disp : disps) {

				// Null entries in the list are skipped.
				if (disp != null) {

					// Txn Disposition Type ID
					Long txnDispTypeId = null;
					// A disposition without a type is not rejected; txnDispTypeId stays null and
					// is bound as such.
					if (disp.getDispositionType() != null) {
						// Search for DispositionType
						GenericTypePOJO typePOJO = GenericTypeDAO.getByStereotype(connection,
								StereotypeLookupType.TRANSACTION_DISPOSITION_TYPE, disp.getDispositionType(),
								CFConstants.LOCAL_FEDERATION_ID);
						// An unknown type aborts the whole batch with UNKNOWN_STEREOTYPE. Rows
						// already inserted for earlier entries in the list are not removed by this
						// method.
						if (typePOJO == null) {
							throw new DAOInputException(
									CFReason.UNKNOWN_STEREOTYPE,
									new Object[] {
											disp.getDispositionType(),
											StereotypeLookupType.TRANSACTION_DISPOSITION_TYPE.getTable() });
						}
						txnDispTypeId = typePOJO.getId();
					}

					//Parse timestamp
					Calendar timestamp = StringUtils.convertFromISOFormat("timeStamp", disp.getTimestamp());

					// Bind variables for the insert statement
					index = 1;

					// Pre-process the string type fields to ensure that they are not beyond their specified length
					disp.setReason(StringUtils.truncate(disp.getReason(), 2000));

					DBManager.setLong(preparedStatement, index++, txnId);
					DBManager.setLong(preparedStatement, index++, txnDispTypeId);
					DBManager.setString(preparedStatement, index++, disp.getReason());
					DBManager.setTimestamp(preparedStatement, index++, timestamp);

					// Execute the insert statement
					preparedStatement.executeUpdate();
					//Set the generated id
					rs = preparedStatement.getGeneratedKeys();
					// The statement was prepared with RETURN_GENERATED_KEYS, so this reads the key
					// of the row just inserted. That key is written back into the caller's
					// disposition object, which also receives the truncated reason.
					rs.next();
					disp.setDispositionId(rs.getLong(1));
				}
			}
		} catch (CFException e) {
			// A CFException raised inside the loop becomes a DAOInputException with the same
			// reason code and arguments.
			throw new DAOInputException(e.getReasonCode(), e.getArgs());
		} catch (SQLDataException sqlda) {

			// Log the error
			Utils.logException(_logger, CLS, "insertTxnDispositions", insertString, sqlda);
			// Throw a properly formatted exception
			throw new DAOInputException(CFReason.DATABASE_INPUT_TOO_LARGE_ERROR,
					new Object[] { G11NUtils.getMessage(locale, OBJECT_TYPE_STRING) });

		} catch (SQLException e) {

			// SQLDataException is caught above it because it is a subclass of SQLException. Any
			// other SQL failure is reported only as a generic database error.
			Utils.logException(_logger, CLS, "insertTxnDispositions", insertString, e);

			throw new DAOException(CFReason.DATABASE_ERROR);

		} finally {

			DBManager.close(preparedStatement);
		}
		_logger.exiting(CLS, "insertTxnDispositions");
	}

	/**
	 * Deletes every disposition row whose TRANSACTION_ID matches. Finding no matching rows is not
	 * an error.
	 */
	public static void deletePrevTxnDispositions(Connection connection, Long txnID) throws DAOException {

		if (_logger.isLoggable(Level.FINE)) {
			_logger.entering(CLS, "deletePrevTxnDispositions", new Object[] { connection, txnID });
		}
		String deleteSQL = null;
		PreparedStatement preparedStatement = null;
		try {

			// The SQL statement
			deleteSQL = "DELETE FROM CFFACT.T_TRANSACTION_DISPOSITION WHERE TRANSACTION_ID = ?";
			_logger.fine(deleteSQL);

			preparedStatement = connection.prepareStatement(deleteSQL);

			DBManager.setLong(preparedStatement, 1, txnID);

			preparedStatement.execute();

		} catch (SQLException e) {

			Utils.logException(_logger, CLS, "deletePrevTxnDispositions", deleteSQL, e);

			throw new DAOException(CFReason.DATABASE_ERROR);

		} finally {

			DBManager.close(preparedStatement);
		}
		_logger.exiting(CLS, "deletePrevTxnDispositions");

	}

}
