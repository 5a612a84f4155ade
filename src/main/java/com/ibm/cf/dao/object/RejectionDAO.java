/*
 * Reads and writes the payment instrument rejection rows of one payment instrument. getAll joins
 * each rejection to its type table and maps each row to a Rejection collected in a Rejections
 * holder, and the overload without a connection borrows a pooled one and returns it afterwards.
 * insert resolves each rejection's type stereotype to a type id, writes the row and copies the
 * generated key back onto the Rejection. replace runs the private delete and then insert on one
 * connection. None of the writes commit; each first calls DBManager.checkAutoCommitDisabled, so
 * the caller decides when the changes take effect.
 */
package com.ibm.cf.dao.object;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.G11NUtils;
import com.ibm.cf.common.util.StringUtils;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.common.GenericTypeDAO;
import com.ibm.cf.dao.common.pojo.GenericTypePOJO;
import com.ibm.cf.dao.common.pojo.StereotypeLookupType;
import com.ibm.cf.dao.object.pojo.Rejection;
import com.ibm.cf.dao.object.pojo.Rejections;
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
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

public class RejectionDAO {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Systems\n\nPID 5725-P56\n\n(C) "
								+ "Copyright Acme Systems 2013, 2015  All Rights Reserved\n\nUS Government Users "
								+ "Restricted Rights - Use, duplication or\ndisclosure restricted by GSA "
								+ "ADP Schedule Contract with\nAcme Systems\n\n";

	// CLS may be used during logging
	private static final String CLS = RejectionDAO.class.getName();
	private static final String PKG = RejectionDAO.class.getPackage().getName();

	/**
	 * The logger is named after the package, so CLS is passed on each entering and exiting call to
	 * tie the records to this class.
	 */
	private static final CFMLogger _logger = CFMLogger.getLogger(PKG);

	/**
	 * Message key that G11NUtils.getMessage turns into a localized object-type name, which is used
	 * as the argument of the constraint and size errors raised by insert.
	 */
	private static final String OBJECT_TYPE_STRING = "OBJECT_TYPE_PAYMENT_INSTRUMENT_REJECTION";

	/**
	 * This method will make a database call to get all the PAYMENT_INSTRUMENT_REJECTION for given payment instument ID.
	 *
	 * @param conn - Database connection
	 * @param paymentInstrumentId - The payment instrument ID
	 * @return Rejections, or null if there are none
	 * @throws DAOException
	 * 
	 */
	public static Rejections getAll(Connection conn, long paymentInstrumentId) throws DAOException {
		// The argument array is built only when FINER is loggable, so entry tracing costs nothing
		// otherwise.
		if (_logger.isLoggable(Level.FINER)) {
			Object[] args = {conn, paymentInstrumentId};
			_logger.entering(CLS, "getAll", args);
		}

		// Stays null unless at least one row is read, as checked after the query.
		Rejections responseValue = null;
		Rejections rejectionRepos = new Rejections();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String query = null;
		try {
			query = "SELECT REJ.PAYMENT_INSTRUMENT_REJECTION_ID, REJ.PAYMENT_INSTRUMENT_REJECTION_ID_SYS_ID,"
					+ " REJTYPE.STEREOTYPE, REJ.TIMESTAMP, REJ.DETAILS FROM CFFACT.PAYMENT_INSTRUMENT_REJECTION REJ"
					+ " INNER JOIN CFFACT.PAYMENT_INSTRUMENT_REJECTION_TYPE REJTYPE ON REJ.PAYMENT_INSTRUMENT_REJECTION_TYPE_ID ="
					+ " REJTYPE.PAYMENT_INSTRUMENT_REJECTION_TYPE_ID WHERE REJ.PAYMENT_INSTRUMENT_ID = ?";
			_logger.fine(query);

			pstmt = conn.prepareStatement(query);
			// The primitive long parameter means this bind never receives null.
			pstmt.setLong(1, paymentInstrumentId);

			rs = pstmt.executeQuery();
			int index = 0;
			while (rs.next()) {
				// The index restarts at 1 for each row and follows the SELECT list: rejection id,
				// system id, type stereotype, timestamp, details.
				index = 1;

				Rejection rejection = new Rejection();
				rejection.setRejectionId(DBManager.getLong(rs, index++));
				rejection.setSystemId(DBManager.getLong(rs, index++));
				rejection.setType(DBManager.getString(rs, index++));
				// The database timestamp is handed to the Rejection as an ISO-format string, not
				// as a Timestamp.
				rejection.setTimestamp(StringUtils.convertToISOFormat(DBManager.getTimestamp(rs, index++)));
				rejection.setDetails(DBManager.getString(rs, index++));

				rejectionRepos.addRejection(rejection);
			}
		}
		catch (SQLException sqle) {
			// The query text is logged with the SQLException before it is replaced by a
			// DAOException carrying only DATABASE_ERROR.
			Utils.logException(_logger, CLS, "getAll", query, sqle);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		finally {
			// Runs on success and on failure, closing the result set before its statement.
			DBManager.close(rs);
			DBManager.close(pstmt);
		}
		List rejectionList = rejectionRepos.getRejections();
		// An instrument with no rejections gives an empty list here, so null is returned rather
		// than an empty Rejections; callers must check for null.
		if (rejectionList != null && rejectionList.size() > 0) {
			responseValue = rejectionRepos;
		}

		_logger.exiting(CLS, "getAll", responseValue);
		return responseValue;
	}

	/**
	 * Borrows a connection for a single read; the finally block returns it to DBManager whether
	 * getAll succeeds or throws, and a failure to obtain it surfaces as DATABASE_ERROR.
	 */
	public static Rejections getAll(long paymentInstrumentId) throws DAOException {
		Connection conn = null;
		try {
			conn = DBManager.getConnection();
			return getAll(conn, paymentInstrumentId);
		}
		catch (SQLException sqle) {
			Utils.logException(_logger, CLS, "getAll", null, sqle);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		finally {
			DBManager.returnConnection(conn);
		}
	}

	/**
	 * This method will make a database call to create new Rejections for payment instrument.
	 *
	 * @param conn - Database connection
	 * @param locale - Locale to use for translation
	 * @param rejectionRepos - Rejections that need to be created
	 * @param paymentInstrumentId - The payment instrument ID
	 * @throws DAOException
	 * @throws DAOInputException
	 */
	public static void insert(Connection conn, ULocale locale, Rejections rejectionRepos, Long paymentInstrumentId)
			throws DAOException, DAOInputException {
		if (_logger.isLoggable(Level.FINER)) {
			Object[] args = {conn, locale, rejectionRepos, paymentInstrumentId};
			_logger.entering(CLS, "insert", args);
		}

		DBManager.checkAutoCommitDisabled(conn);

		// A null holder or an empty list prepares no statement, and the method only logs its exit.
		if (rejectionRepos != null) {
			List rejections = rejectionRepos.getRejections();
			if (rejections != null && rejections.size() > 0) {

				String query = null;
				PreparedStatement pstmt = null;
				ResultSet rs = null;

				try {
					query =
							"INSERT INTO CFFACT.T_PAYMENT_INSTRUMENT_REJECTION"
								+ " (PAYMENT_INSTRUMENT_REJECTION_TYPE_ID, PAYMENT_INSTRUMENT_ID,"
								+ " DETAILS) values" + " (?, ?, ?)";

					// One statement is prepared with RETURN_GENERATED_KEYS and reused for every
					// rejection, so each executeUpdate exposes its own key.
					pstmt = conn.prepareStatement(query, Statement.RETURN_GENERATED_KEYS);
					_logger.fine(query);

					for (Iterator iterator = rejections.iterator(); iterator.hasNext();) {
						Rejection rejection = (Rejection) iterator.next();

						// Null entries in the list are skipped without error.
						if (rejection != null) {

							String type = rejection.getType();

							Long rejectionTypeId = null;
							// A null type leaves rejectionTypeId null, and that null is passed to
							// DBManager.setLong as the type id.
							if (type != null) {
								// The lookup uses the same connection, so it runs inside the
								// caller's transaction.
								GenericTypePOJO type1 =
										GenericTypeDAO.getByStereotype(conn, StereotypeLookupType.PAYMENT_INSTRUMENT_REJECTION_TYPE,
											type);
								if (type1 != null) {
									rejectionTypeId = type1.getId();
								}
								else {
									// Rows executed earlier in this loop stay on the connection
									// when this is thrown; the caller decides whether to roll them
									// back.
									throw new DAOInputException(CFReason.UNKNOWN_STEREOTYPE, new Object[] {type,
										StereotypeLookupType.PAYMENT_INSTRUMENT_REJECTION_TYPE.getTable()});
								}
							}

							int index = 1;
							DBManager.setLong(pstmt, index++, rejectionTypeId);
							DBManager.setLong(pstmt, index++, paymentInstrumentId);
							// The truncated details are written back onto the Rejection, so after
							// the insert the caller sees the stored value.
							rejection.setDetails(StringUtils.truncate(rejection.getDetails(),
								2000));
							DBManager.setString(pstmt, index++, rejection.getDetails());

							pstmt.executeUpdate();

							// The first key column becomes the new rejection id on the same
							// Rejection object.
							rs = pstmt.getGeneratedKeys();
							while (rs.next()) {
								index = 1;
								long rejectionId = rs.getLong(index++); //REJECTION_ID
								rejection.setRejectionId(rejectionId);

							}
						}
					}
				}
				catch (SQLIntegrityConstraintViolationException sqlie) {
					Utils.logException(_logger, CLS, "insert", query, sqlie);
					Object args[] = new Object[] {G11NUtils.getMessage(locale, OBJECT_TYPE_STRING)};
					throw new DAOInputException(CFReason.DATABASE_CONSTRAINT_VIOLATION, args);
				}
				catch (SQLDataException sqlde) {
					Utils.logException(_logger, CLS, "insert", query, sqlde);
					Object args[] = new Object[] {G11NUtils.getMessage(locale, OBJECT_TYPE_STRING)};
					throw new DAOInputException(CFReason.DATABASE_INPUT_TOO_LARGE_ERROR, args);
				}
				catch (SQLException sqle) {
					Utils.logException(_logger, CLS, "insert", null, sqle);
					throw new DAOException(CFReason.DATABASE_ERROR);
				}
				finally {
					DBManager.close(rs);
					DBManager.close(pstmt);
				}
			}
		}
		_logger.exiting(CLS, "insert");
	}

	/**
	 * This method will make a database call to delete the rejection entry for a given paymentInstrumentId
	 *
	 * @param conn - Database connection
	 * @param paymentInstrumentId - The payment instrument ID
	 * @throws DAOInputException
	 * @throws DAOException
	 */
	private static void delete(Connection conn, Long paymentInstrumentId) throws DAOInputException, DAOException {
		if (_logger.isLoggable(Level.FINER)) {
			Object[] args = {conn, paymentInstrumentId};
			_logger.entering(CLS, "delete", args);
		}
		DBManager.checkAutoCommitDisabled(conn);
		PreparedStatement pstmt = null;
		try {
			String query =
					"DELETE FROM CFFACT.T_PAYMENT_INSTRUMENT_REJECTION where PAYMENT_INSTRUMENT_ID" + " = ?";
			_logger.fine(query);

			pstmt = conn.prepareStatement(query);
			int index = 1;
			// Bound through DBManager.setLong because the id is a Long wrapper rather than a
			// primitive.
			DBManager.setLong(pstmt, index++, paymentInstrumentId);

			pstmt.executeUpdate();
		}
		catch (SQLException sqle) {
			Utils.logException(_logger, CLS, "delete", null, sqle);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		finally {
			DBManager.close(pstmt);
		}
		_logger.exiting(CLS, "delete");
	}

	/**
	 * This method will make a database call to replace the list of PAYMENT_INSTRUMENT_REJECTION for given payment instument ID.
	 *
	 * @param conn - Database connection
	 * @param locale - Locale to use for translation
	 * @param repos - The Rejections that need to be replaced
	 * @param paymentInstrumentId - The payment instrument ID
	 * @throws DAOInputException
	 * @throws DAOException
	 */
	public static void replace(Connection conn, ULocale locale, Rejections repos, Long paymentInstrumentId) throws DAOInputException,
			DAOException {
		if (_logger.isLoggable(Level.FINER)) {
			Object[] args = {conn, repos, paymentInstrumentId};
			_logger.entering(CLS, "replace", args);
		}
		// The delete always runs before the insert. A null or empty repos therefore just clears
		// the instrument's rejections, and if the insert fails the delete has already executed on
		// the connection.
		DBManager.checkAutoCommitDisabled(conn);
		delete(conn, paymentInstrumentId);
		insert(conn, locale, repos, paymentInstrumentId);
	}
}
