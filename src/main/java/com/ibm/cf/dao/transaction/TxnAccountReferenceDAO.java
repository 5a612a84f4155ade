package com.ibm.cf.dao.transaction;

import com.ibm.cf.CFConstants;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.G11NUtils;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.account.AccountDAO;
import com.ibm.cf.dao.account.pojo.Account;
import com.ibm.cf.dao.common.GenericTypeDAO;
import com.ibm.cf.dao.common.pojo.AccountReference;
import com.ibm.cf.dao.common.pojo.AccountReferences;
import com.ibm.cf.dao.common.pojo.GenericTypePOJO;
import com.ibm.cf.dao.common.pojo.Stereotype;
import com.ibm.cf.dao.common.pojo.StereotypeLookupType;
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
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Class to execute the various CRUD operations against the database for TransactionAccountReference(s)
 */
public class TxnAccountReferenceDAO {
	/**
	 * Copyright notice
	 */
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Sample Vendor\n\nPID 5725-P56\n\n(C) Copyright Sample Vendor 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nSample Vendor.\n\n";

	// Reference this class for the logger
	private final static String CLS = TxnAccountReferenceDAO.class.getName();
	// Package name
	private final static String PKG = TxnAccountReferenceDAO.class.getPackage().getName();
	// Message logger
	private static final CFMLogger _logger = CFMLogger.getLogger(PKG);
	/**
	 * Message key used to name this object type in localized input-error messages.
	 */
	private static final String OBJECT_TYPE_STRING = "OBJECT_TYPE_TRANSACTION_ACCOUNT_REFERENCE";

	/**
	 * @param connection
	 * @param locale
	 * @param txnId
	 * @param txnIdSysId
	 * @return AccountReferences
	 * @throws DAOException
	 */
	public static AccountReferences getAccountReferences(final Connection connection, final ULocale locale,
			final Long txnId, final Long txnIdSysId) throws DAOException {

		List<AccountReference> acctRefsList = new ArrayList<AccountReference>();

		String query = null;

		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			query = "SELECT ACCOUNT_REF_TYPE_ID, ACCOUNT_ID, ACCOUNT_ID_SYS_ID FROM CFFACT.TXN_ACCOUNT_REFERENCE WHERE (TRANSACTION_ID = ? AND TRANSACTION_ID_SYS_ID = ?)";

			stmt = connection.prepareStatement(query);
			// Both ids must be non-null, because longValue on null throws NullPointerException.
			stmt.setLong(1, txnId.longValue());
			stmt.setLong(2, txnIdSysId.longValue());
			rs = stmt.executeQuery();

			List<AccountReferenceHolder> acctRefHolders = new ArrayList<AccountReferenceHolder>();
			while (rs.next()) {
				AccountReferenceHolder acctRefHolder = new AccountReferenceHolder();

				int index = 1;
				// getLong returns 0 for a SQL NULL, so a null column becomes 0 here and never
				// null.
				acctRefHolder.referenceTypeId = Long.valueOf(rs.getLong(index++));
				acctRefHolder.accountId = Long.valueOf(rs.getLong(index++));
				acctRefHolder.systemId = Long.valueOf(rs.getLong(index++));
				acctRefHolders.add(acctRefHolder);
			}

			// Rows are first copied into holders, so AccountDAO.get and GenericTypeDAO.getByID run
			// their queries only after this result set has been fully read. References whose
			// account is not found are dropped without error, so the result may hold fewer entries
			// than there are rows.
			for (AccountReferenceHolder acctRefHolder : acctRefHolders) {
				if (null != acctRefHolder) {
					// Go off to get the account from the DAO
					Account tmpAcct = AccountDAO.get(connection, locale,
							acctRefHolder.accountId.longValue(), acctRefHolder.systemId, false);

					// If account was found then include it in the list to return.
					if (tmpAcct != null) {
						AccountReference acctRef = new AccountReference();
						// Account and system ids come from the looked-up account, not from the
						// stored reference row.
						acctRef.setAccountId(tmpAcct.getId());

						Stereotype acctRefTypeStereotype = new Stereotype(
								StereotypeLookupType.TRANSACTION_ACCOUNT_REF_TYPE);
						// The reference type is resolved from its id with one extra query per
						// reference.
						acctRefTypeStereotype.setValue(GenericTypeDAO
								.getByID(connection, StereotypeLookupType.TRANSACTION_ACCOUNT_REF_TYPE,
										new long[] { acctRefHolder.referenceTypeId.longValue() }).getStereotype());
						acctRef.setReferenceType(acctRefTypeStereotype);
						acctRef.setSystemId(tmpAcct.getSystemId());
						acctRef.setDescription(tmpAcct.getDescription());
						acctRef.setName(tmpAcct.getName());
						acctRef.setType(tmpAcct.getType());
						acctRef.setRoutingCode(tmpAcct.getRoutingCode());
						acctRef.setStatus(tmpAcct.getStatus());
						acctRef.setUniqueReference(tmpAcct.getUniqueReference());

						acctRefsList.add(acctRef);
					}
				}
			}

		} catch (SQLException sqle) {
			Utils.logException(_logger, CLS, "getAccountReferences", query, sqle);

			throw new DAOException(CFReason.DATABASE_ERROR);

		} finally {
			DBManager.close(rs);
			DBManager.close(stmt);
		}

		// If we retrieved and populated any Account References based off the list
		// return the list. Otherwise return null.
		AccountReferences acctRefs = null;
		// When nothing is found the method returns null, not an empty container.
		if (acctRefsList.size() > 0) {
			acctRefs = new AccountReferences();
			acctRefs.setAccountReference(acctRefsList);
		}

		return acctRefs;
	}

	/**
	 * A class to cache the account ids prior to looking up the account.
	 */
	static class AccountReferenceHolder {
		/**
		 * Package-private fields, filled only while reading the result set in
		 * getAccountReferences.
		 */
		Long accountId;
		Long referenceTypeId;
		Long systemId;
	}

	/**
	 * Method to delete the entry from the T_TXN_Account_Reference table based on a txnID
	 * 
	 * @param connection
	 * @param txnID
	 * @throws DAOException
	 */
	public static void deletePrevAcctRefs(final Connection connection, final Long txnID) throws DAOException {

		if (_logger.isLoggable(Level.FINE)) {
			_logger.entering(CLS, "deletePrevAcctRefs", new Object[] { connection, txnID });
		}
		String deleteSQL = null;

		PreparedStatement preparedStatement = null;
		try {
			// The SQL statement
			deleteSQL = "DELETE FROM CFFACT.T_TXN_ACCOUNT_REFERENCE WHERE TRANSACTION_ID = ?";

			// Prepared Statement for delete
			preparedStatement = connection.prepareStatement(deleteSQL);
			// Delete is keyed on TRANSACTION_ID alone, so every reference row of that transaction
			// is removed.
			DBManager.setLong(preparedStatement, 1, txnID);
			preparedStatement.execute();

		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "deletePrevAcctRefs", deleteSQL, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(preparedStatement);
		}
		_logger.exiting(CLS, "deletePrevAcctRefs");

	}

	/**
	 * Method to insert the Transaction Account Reference(s) Information into the table
	 * 
	 * @param connection
	 * @param locale
	 * @param txnID
	 * @param acctRefs
	 * @throws DAOException
	 * @throws DAOInputException
	 */
	public static void insertAccountReferences(final Connection connection, final ULocale locale, final Long txnID,
			final AccountReferences acctRefs) throws DAOException, DAOInputException {

		if (_logger.isLoggable(Level.FINE)) {
			_logger.entering(CLS, "insertAccountReferences", new Object[] { connection, txnID, acctRefs });
		}

		// A null container or an empty list is a no-op; only the exit trace is logged.
		if (acctRefs != null) {
			List<AccountReference> acctRefList = acctRefs.getAccountReference();
			if (acctRefList != null && acctRefList.size() > 0) {
				// Bind variable index
				int index;
				// String for the Insert String
				String insertString = null;

				// Define statement
				PreparedStatement preparedStatement = null;

				try {
					// SQL statement
					insertString = "INSERT INTO CFFACT.T_TXN_ACCOUNT_REFERENCE (TRANSACTION_ID, ACCOUNT_ID, ACCOUNT_REF_TYPE_ID) "
							+ "VALUES ( ?, ?, ?) ";

					// Prepare statement
					preparedStatement = connection.prepareStatement(insertString);

					for (AccountReference acctRef : acctRefList) {

						// Null references in the list are skipped.
						if (acctRef != null) {

							// Account Ref Type ID
							Long acctRefTypeId = null;
							// A reference without a type is inserted with a null type id.
							if (acctRef.getReferenceType() != null) {
								// Search for the account reference type
								GenericTypePOJO typePOJO = GenericTypeDAO.getByStereotype(connection,
										StereotypeLookupType.TRANSACTION_ACCOUNT_REF_TYPE,
										acctRef.getReferenceType(), CFConstants.LOCAL_FEDERATION_ID);
								// An unknown reference type aborts the insert with
								// UNKNOWN_STEREOTYPE. Rows inserted for earlier references remain.
								if (typePOJO == null) {
									throw new DAOInputException(
											CFReason.UNKNOWN_STEREOTYPE,
											new Object[] {
													acctRef.getReferenceType(),
													StereotypeLookupType.TRANSACTION_ACCOUNT_REF_TYPE.getTable() });
								}
								acctRefTypeId = typePOJO.getId();
							}

							// Bind variables for the insert statement
							index = 1;
							DBManager.setLong(preparedStatement, index++, txnID);
							DBManager.setLong(preparedStatement, index++, acctRef.getAccountId());
							DBManager.setLong(preparedStatement, index++, acctRefTypeId);

							// Execute the insert statement
							preparedStatement.executeUpdate();
						}
					}
				} catch (SQLDataException sqlda) {
					// Log the error
					Utils.logException(_logger, CLS, "insertAccountReferences", insertString, sqlda);
					// Throw a properly formatted exception
					throw new DAOInputException(
							CFReason.DATABASE_INPUT_TOO_LARGE_ERROR,
							new Object[] { G11NUtils.getMessage(locale, OBJECT_TYPE_STRING) });
				} catch (SQLIntegrityConstraintViolationException sicve) {
					// Constraint violations are reported as input errors rather than database
					// errors. This catch must stay ahead of SQLException, which is its superclass.
					Utils.logException(_logger, CLS, "insertAccountReferences", insertString, sicve);
					throw new DAOInputException(CFReason.DATABASE_CONSTRAINT_VIOLATION,
							new Object[] { G11NUtils.getMessage(locale,
									OBJECT_TYPE_STRING) });

				} catch (SQLException ex) {
					Utils.logException(_logger, CLS, "insertAccountReferences", insertString, ex);
					throw new DAOException(CFReason.DATABASE_ERROR);

				} finally {
					DBManager.close(preparedStatement);
				}
			}
		}
		_logger.exiting(CLS, "insertAccountReferences");
	}
}
