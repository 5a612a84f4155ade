/*
 * Reads and writes the relationships between payment instruments. The single-argument getAll
 * borrows a pooled connection, turns off auto-commit, delegates to the connection-taking getAll,
 * and then ends the transaction and returns the connection. That query finds every row where the
 * instrument is either the source or the target. It turns each row around so the result names the
 * other instrument, and looks up that instrument's object through PaymentInstrumentDAO. replace
 * runs on a caller-owned connection with auto-commit off: it first deletes all rows touching the
 * instrument, then inserts the given list through the private insert.
 */
package com.ibm.cf.dao.object;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.G11NUtils;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.common.GenericTypeDAO;
import com.ibm.cf.dao.common.pojo.GenericTypePOJO;
import com.ibm.cf.dao.common.pojo.StereotypeLookupType;
import com.ibm.cf.dao.object.pojo.PaymentInstrument;
import com.ibm.cf.dao.object.pojo.PaymentInstrumentsRelationship;
import com.ibm.cf.dao.object.pojo.PaymentInstrumentsRelationships;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.dao.utils.DBManager;
import com.ibm.icu.util.ULocale;
import com.ibm.websphere.ce.cm.DuplicateKeyException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLDataException;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 *	Data Access Object construct (DAO) for payment instrument relationships.
 */
public class PaymentInstrumentRelationshipDAO {

	public final static String COPYRIGHT = "\n\n"
			+ "Licensed Materials - Property of IBM\n\n"
			+ "PID 5725-P56\n\n"
			+ "(C) Copyright IBM Corp. 2013, 2015 "
			+ " All Rights Reserved\n\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with\n"
			+ "IBM Corp.\n\n";

	/**
	 * Fully qualified class name, passed as the source class to every entering, exiting and
	 * logException call.
	 */
	private static final String CLS = PaymentInstrumentRelationshipDAO.class.getName();
	/**
	 * The logger is named after the package, not the class, so its level settings cover the whole
	 * package.
	 */
	private static final CFMLogger _logger = CFMLogger.getLogger(PaymentInstrumentRelationshipDAO.class.getPackage().getName());

	/**
	 * Message key resolved through G11NUtils.getMessage to supply the localized object-type name
	 * in input-error arguments.
	 */
	private static final String OBJECT_TYPE_STRING = "OBJECT_TYPE_PAYMENT_INSTRUMENT_RELATIONSHIP";

	/**
	 * Retrieves a list of payment instruments relationships from the data store.
	 *
	 * @param connection  The database connection object.
	 * @param paymentInstrumentId The entities payment instrument ID.
	 * @return  The payment instrument relationships from the data store.
	 *
	 * @throws DAOException
	 *             DAO exception.
	 */
	public static PaymentInstrumentsRelationships getAll(Connection connection, Long paymentInstrumentId) throws DAOException {

		// The FINER check avoids building the argument array when entry tracing is off.
		if (_logger.isLoggable(Level.FINER)){
			_logger.entering(CLS,"getAll", new Object[] { connection, paymentInstrumentId});
		}

		List<PaymentInstrumentsRelationship> piRelationshipList = new ArrayList<PaymentInstrumentsRelationship>();
		// Stays null unless at least one row was read, so callers receive null rather than an
		// empty container.
		PaymentInstrumentsRelationships paymentInstrumentsRelationships  = null;
		PaymentInstrumentsRelationships tempPaymentInstrumentRelationships = new PaymentInstrumentsRelationships();

		String selectStatement = null;
		PreparedStatement selectPstmt = null;
		ResultSet resultSet = null;
		try {
			// The LEFT OUTER JOIN keeps relationships whose type id has no matching type row;
			// their STEREOTYPE comes back null.
			selectStatement = "SELECT A.SRC_PAYMENT_INSTRUMENT_ID, A.TRG_PAYMENT_INSTRUMENT_ID, A.SRC_PAYMENT_INSTRUMENT_ID_SYS_ID, A.TRG_PAYMENT_INSTRUMENT_ID_SYS_ID, B.STEREOTYPE"
				+ " from CFFACT.PAYMENT_INSTRUMENT_RELATIONSHIP A LEFT OUTER JOIN CFFACT.PAYMENT_INSTRUMENT_RELATIONSHIP_TYPE B ON"
				+ " (A.PAYMENT_INSTRUMENT_RELATIONSHIP_TYPE_ID = B.PAYMENT_INSTRUMENT_RELATIONSHIP_TYPE_ID)"
				+ " WHERE (A.SRC_PAYMENT_INSTRUMENT_ID = ?) or (A.TRG_PAYMENT_INSTRUMENT_ID = ?)";

			selectPstmt = connection.prepareStatement(selectStatement);
			// The same id is bound to both placeholders so that rows where it is either the source
			// or the target match.
			selectPstmt.setLong(1, paymentInstrumentId);
			selectPstmt.setLong(2, paymentInstrumentId);
			resultSet = selectPstmt.executeQuery();

			while (resultSet.next()) {
				// pos walks the columns in SELECT order, so the order of the reads below must
				// match the column list.
				int pos = 1;
				PaymentInstrument paymentInstrument = null;
				PaymentInstrument updatedPaymentInstrument = null;
				updatedPaymentInstrument = new PaymentInstrument();
				PaymentInstrumentsRelationship tempPIRelationship = new PaymentInstrumentsRelationship();
				Long srcId = DBManager.getLong(resultSet, pos++);
				Long trgId = DBManager.getLong(resultSet, pos++);
				Long srcSystemId = DBManager.getLong(resultSet, pos++);
				Long trgSystemId = DBManager.getLong(resultSet, pos++);
				Long updatedId = null;
				Long systemId = null;
				// The relationship is stored from the other instrument's side. For a row with
				// src=10 and trg=20, querying 10 gives paymentInstrumentId 20 with source=false,
				// and querying 20 gives paymentInstrumentId 10 with source=true. A row with
				// src=trg takes this first branch.
				if (paymentInstrumentId.equals(srcId)) {
					tempPIRelationship.setPaymentInstrumentId(trgId);
					tempPIRelationship.setSource(false);
					tempPIRelationship.setSystemId(trgSystemId);
					updatedId = trgId;
					systemId = trgSystemId;
				} else {
					tempPIRelationship.setPaymentInstrumentId(srcId);
					tempPIRelationship.setSource(true);
					tempPIRelationship.setSystemId(srcSystemId);
					updatedId = srcId;
					systemId = srcSystemId;
				}
				// pos is now 5, the STEREOTYPE column, no matter which branch ran.
				String stereoType = DBManager.getString(resultSet, pos++);
				tempPIRelationship.setRelationshipType(stereoType);
				// One extra lookup per row, made without the connection passed to this method.
				paymentInstrument = PaymentInstrumentDAO.getByInstrumentId(updatedId, systemId);
				// When no instrument is found, the object id fields stay unset on the
				// relationship.
				if (paymentInstrument != null) {
					tempPIRelationship.setObjectId(paymentInstrument.getObjectId());
					tempPIRelationship.setObjectIdSystemId(paymentInstrument.getObjectSystemId());
				}

				tempPaymentInstrumentRelationships.addPaymentInstrumentsRelationships(tempPIRelationship);
			}
		} catch (SQLException e) {
			// The statement text goes to the log, and the caller only sees DATABASE_ERROR.
			Utils.logException(_logger, CLS, "getAll", selectStatement, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			// Only the result set and statement are closed here; the connection belongs to the
			// caller.
			DBManager.close(resultSet);
			DBManager.close(selectPstmt);
		}

		List<PaymentInstrumentsRelationship> cfPayInstRelList = tempPaymentInstrumentRelationships.getPaymentInstrumentsRelationships();
		// A null or empty list yields null, matching the no-rows case.
		if ( (cfPayInstRelList != null) && (cfPayInstRelList.size() > 0)  ) {
			paymentInstrumentsRelationships = tempPaymentInstrumentRelationships;
		}
		_logger.exiting(CLS, "getAll", paymentInstrumentsRelationships);
		return paymentInstrumentsRelationships;
	}

	/**
	 * Retrieves a list of payment instruments relationships from the data store.
	 *
	 * @param paymentInstrumentId The entities payment instrument ID.
	 *
	 * @return  The payment instrument relationships from the data store.
	 *
	 * @throws DAOException
	 *             DAO exception.
	 */
	public static PaymentInstrumentsRelationships getAll(Long paymentInstrumentId)
			throws DAOException {

		Connection connection = null;
		PaymentInstrumentsRelationships paymentInstrumentsRelationships = null;
		try {
			connection = DBManager.getConnection();
			// The delegated read runs inside a transaction, which the finally block ends through
			// commitOrRollback.
			connection.setAutoCommit(false);
			paymentInstrumentsRelationships = getAll(connection, paymentInstrumentId);

		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "getAll", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			// Runs on both success and failure, so the connection always goes back to DBManager.
			DBManager.commitOrRollback(connection, true);
			DBManager.returnConnection(connection);
		}
		return paymentInstrumentsRelationships;
	}

	/**
	 * Inserts the list of payment instrument relationships into the data store.
	 *
	 * @param connection  The database connection object.
	 * @param locale The locale.
	 * @param paymentInstrumentsRelationships  The payment instrument relationships to be inserted.
	 * @param paymentInstrumentId The entities payment instrument ID.
	 *
	 * @throws DAOInputException
	 *             DAO input exception.
	 * @throws DAOException
	 *             DAO exception.
	 */
	private static void insert(Connection connection, ULocale locale,
			PaymentInstrumentsRelationships paymentInstrumentsRelationships, Long paymentInstrumentId)
			throws DAOException, DAOInputException {

		_logger.entering(CLS,"insert", new Object[] { connection, locale,  paymentInstrumentsRelationships, paymentInstrumentId });
		// The caller must have disabled auto-commit, so that these inserts share a transaction
		// with the delete that replace runs first.
		DBManager.checkAutoCommitDisabled(connection);

		// A null container inserts nothing and skips the exit log entry.
		if(paymentInstrumentsRelationships != null) {
			String insertStatement = null;
			PreparedStatement insertPstmt = null;
			// One prepared statement is reused for every element, with its parameters rebound on
			// each pass.
			insertStatement = "INSERT INTO CFFACT.T_PAYMENT_INSTRUMENT_RELATIONSHIP (SRC_PAYMENT_INSTRUMENT_ID , TRG_PAYMENT_INSTRUMENT_ID , PAYMENT_INSTRUMENT_RELATIONSHIP_TYPE_ID) VALUES (?, ?, ?)";
			_logger.finer(insertStatement);
			try {
				insertPstmt = connection.prepareStatement(insertStatement);
				List<PaymentInstrumentsRelationship> piRelationshipList = paymentInstrumentsRelationships.getPaymentInstrumentsRelationships();
				// A null or empty list inserts no rows.
				if(piRelationshipList != null && piRelationshipList.size() > 0) {

					for( PaymentInstrumentsRelationship tempPayInst : piRelationshipList) {

						// Null elements are skipped without error.
						if ( tempPayInst != null) {

							int pos = 1;
							// This reverses the orientation used in getAll. With
							// paymentInstrumentId 20 and an element holding 10 with source=true,
							// the row written is (10, 20); with source=false it is (20, 10).
							if (tempPayInst.isSource() == true) {
								DBManager.setLong(insertPstmt, pos++, tempPayInst.getPaymentInstrumentId() );
								DBManager.setLong(insertPstmt, pos++, paymentInstrumentId );
							} else {
								DBManager.setLong(insertPstmt, pos++, paymentInstrumentId );
								DBManager.setLong(insertPstmt, pos++, tempPayInst.getPaymentInstrumentId() );
							}
							String relationshipType = tempPayInst.getRelationshipType();
							Long relationshipTypeId = null;
							// With no type, relationshipTypeId stays null and is handed as such to
							// DBManager.setLong.
							if (relationshipType != null) {
								// The stereotype is resolved to its type id on the same
								// connection.
								GenericTypePOJO pojo = GenericTypeDAO
										.getByStereotype(connection, StereotypeLookupType.PAYMENT_INSTRUMENT_RELATIONSHIP_TYPE,
												relationshipType);
								// An unknown stereotype stops the loop; rows already inserted
								// earlier in the loop stay in the caller's transaction.
								if (pojo == null)
									throw new DAOInputException(
											CFReason.UNKNOWN_STEREOTYPE,
											new Object[] {
													relationshipType,
													StereotypeLookupType.PAYMENT_INSTRUMENT_RELATIONSHIP_TYPE
															.getTable() });
								relationshipTypeId =  pojo.getId();
							}
							DBManager.setLong(insertPstmt, pos++, relationshipTypeId);
							// Each element is written as a separate update; there is no batching.
							insertPstmt.executeUpdate();
						}
					}
				}
			} catch (DuplicateKeyException e) {
				// The narrower SQL exceptions are caught before the general SQLException, so each
				// maps to its own input-error reason naming the localized object type.
				Utils.logException(_logger, CLS, "insert", insertStatement, e);
				throw new DAOInputException(CFReason.DATABASE_DUPLICATE_KEY_VIOLATION, new Object[] {
						G11NUtils.getMessage(locale, OBJECT_TYPE_STRING)});
			} catch (SQLIntegrityConstraintViolationException e) {
				Utils.logException(_logger, CLS, "insert", insertStatement, e);
				throw new DAOInputException(CFReason.DATABASE_CONSTRAINT_VIOLATION, new Object[] {
						G11NUtils.getMessage(locale, OBJECT_TYPE_STRING)});
			} catch (SQLDataException e) {
				Utils.logException(_logger, CLS, "insert", insertStatement, e);
				throw new DAOInputException(CFReason.DATABASE_INPUT_TOO_LARGE_ERROR, new Object[] {
						G11NUtils.getMessage(locale, OBJECT_TYPE_STRING)});
			} catch (SQLException e) {
				Utils.logException(_logger, CLS, "insert", insertStatement, e);
				// Any other SQL failure becomes a plain DATABASE_ERROR without the object-type
				// argument.
				throw new DAOException(CFReason.DATABASE_ERROR);
			} finally {
				// The statement is closed whether or not an exception escaped.
				DBManager.close(insertPstmt);
			}
			_logger.exiting(CLS, "insert");
		}
	}

	/**
	 * Deletes the list of payment instrument relationships from the data store for a given Payment Instrument ID.
	 *
	 * @param connection  The database connection object.
	 * @param paymentInstrumentId The entities payment instrument ID.
	 *
	 * @throws DAOInputException
	 *             DAO input exception.
	 * @throws DAOException
	 *             DAO exception.
	 */
	private static void  delete(Connection connection, Long paymentInstrumentId) throws DAOException, DAOInputException {
		_logger.entering(CLS,"delete", new Object[] {connection, paymentInstrumentId});
		DBManager.checkAutoCommitDisabled(connection);

		// This matches the read's scope, removing every row where the instrument is the source or
		// the target.
		String deleteStatement = "DELETE FROM CFFACT.T_PAYMENT_INSTRUMENT_RELATIONSHIP WHERE SRC_PAYMENT_INSTRUMENT_ID = ? OR TRG_PAYMENT_INSTRUMENT_ID = ?";
		_logger.finer(deleteStatement);
		PreparedStatement deletePstmt = null;
		try {
			deletePstmt = connection.prepareStatement(deleteStatement);
			int pos = 1;
			DBManager.setLong(deletePstmt, pos++, paymentInstrumentId );
			DBManager.setLong(deletePstmt, pos++, paymentInstrumentId );
			// The result is ignored, so deleting zero rows is not an error.
			deletePstmt.execute();
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "delete", deleteStatement, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(deletePstmt);
		}
		_logger.exiting(CLS, "delete");
	}

	/**
	 * Replaces the list of payment instrument relationships in the data store.
	 *
	 * @param connection  The database connection object.
	 * @param locale The locale.
	 * @param paymentInstrumentsRelationships   The payment instrument relationships.
	 * @param paymentInstrumentId The entities payment instrument ID.
	 *
	 * @throws DAOInputException
	 *             DAO input exception.
	 * @throws DAOException
	 *             DAO exception.
	 */
	public static void replace(Connection connection, ULocale locale,
			PaymentInstrumentsRelationships paymentInstrumentsRelationships, Long paymentInstrumentId)
			throws DAOInputException, DAOException {
		if (_logger.isLoggable(Level.FINER)){
			_logger.entering(CLS, "replace", new Object[] { connection, paymentInstrumentsRelationships, paymentInstrumentId });
		}
		// The check runs before any statement is issued.
		DBManager.checkAutoCommitDisabled(connection);

		// Delete must come first, or it would remove the rows just inserted. With a null or empty
		// container, the instrument is left with no relationships.
		delete(connection, paymentInstrumentId);
		insert(connection, locale, paymentInstrumentsRelationships, paymentInstrumentId);
		_logger.exiting(CLS, "replace");
	}
}
