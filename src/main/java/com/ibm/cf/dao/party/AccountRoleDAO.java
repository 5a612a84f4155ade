package com.ibm.cf.dao.party;

import com.ibm.cf.CFConstants;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.G11NUtils;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.common.GenericTypeDAO;
import com.ibm.cf.dao.common.pojo.GenericTypePOJO;
import com.ibm.cf.dao.common.pojo.StereotypeLookupType;
import com.ibm.cf.dao.party.pojo.AccountRolePOJO;
import com.ibm.cf.dao.party.pojo.AccountRolesPOJO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.dao.utils.DBManager;
import com.ibm.icu.util.ULocale;
import com.ibm.websphere.ce.cm.DuplicateKeyException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

/**
 * This class implements the Data Access Object pattern for the Account Role
 * entity.
 *
 */
public class AccountRoleDAO {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Systems\n\nPID 5725-P56\n\n(C) "
			+ "Copyright Acme Systems 2013, 2015  All Rights Reserved\n\nUS Government Users "
			+ "Restricted Rights - Use, duplication or\ndisclosure restricted by GSA "
			+ "ADP Schedule Contract with\nAcme Systems\n\n";

	// CLS may be used during logging
	private static final String CLS = AccountRoleDAO.class.getName();
	private static final String PKG = AccountRoleDAO.class.getPackage().getName();

	/**
	 * Logger is per package, shared with other classes in it.
	 */
	private static final CFMLogger _logger = CFMLogger.getLogger(PKG);

	private static final String OBJECT_TYPE_STRING = "OBJECT_TYPE_PARTY_ACCOUNT_ROLE";

	/**
	 * Get the account roles of the party by partyId and partyIdSystemId.
	 *
	 * @param conn Database connection
	 * @param partyId Party Id
	 * @param partyIdSystemId Party Id System Id
	 * @return AccountRoles POJO object, or null if there are none
	 * @throws DAOException
	 */
	public static AccountRolesPOJO getByPartyId(Connection conn, long partyId, long partyIdSystemId) throws DAOException {
		AccountRolesPOJO responseValue = null;
		AccountRolesPOJO activityRepos = new AccountRolesPOJO();

		if (_logger.isLoggable(Level.FINER)) {
			Object[] args = {conn, partyId, partyIdSystemId};
			_logger.entering(AccountRoleDAO.class.getName(), "getByPartyId", args);
		}
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String query = null;
		try {
			query = "SELECT ar.role_id, ar.role_id_sys_id, ar.name, ar.description, "
					+ " art.stereotype, ar.account_id, ar.account_id_sys_id from cffact.account_role_type art, "
					+ "cffact.account_role ar WHERE ar.ac_role_type_id = art.ac_role_type_id " + "and ar.party_id= ? and party_id_sys_id=?";

			_logger.fine(query);

			pstmt = conn.prepareStatement(query);
			pstmt.setLong(1, partyId);
			pstmt.setLong(2, partyIdSystemId);

			rs = pstmt.executeQuery();
			int index = 0;
			while (rs.next()) {
				// Positions restart at 1 per row and must follow the SELECT list order. role_id is
				// read through plain JDBC getLong, which yields 0 for SQL NULL.
				index = 1;

				AccountRolePOJO activity = new AccountRolePOJO();

				activity.setId(rs.getLong(index++));
				activity.setSystemId(DBManager.getLong(rs, index++));
				activity.setName(DBManager.getString(rs, index++));
				activity.setDescription(DBManager.getString(rs, index++));

				activity.setAcctRoleType(DBManager.getString(rs, index++));
				activity.setAccountId(DBManager.getLong(rs, index++));
				activity.setAccountIdSystemId(DBManager.getLong(rs, index++));

				activityRepos.addAccountRole(activity);
			}
		}
		catch (SQLException sqle) {
			Utils.logException(_logger, CLS, "getByPartyId", query, sqle);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		finally {
			DBManager.close(rs);
			DBManager.close(pstmt);
		}

		List accountRoles = activityRepos.getAccountRoles();
		if (accountRoles != null && accountRoles.size() > 0) {
			responseValue = activityRepos;
		}

		_logger.exiting(AccountRoleDAO.class.getName(), "getByPartyId", responseValue);
		return responseValue;
	}

	/**
	 * get the account roles by party id and party id system id.
	 *
	 * @param partyId The party Id
	 * @param partyIdSystemId The party id system id
	 * @return AccountRoles POJO object
	 * @throws DAOException
	 */
	public static AccountRolesPOJO getByPartyId(long partyId, long partyIdSystemId) throws DAOException {
		Connection conn = null;
		try {
			conn = DBManager.getConnection();
			return getByPartyId(conn, partyId, partyIdSystemId);
		}
		catch (SQLException sqle) {
			Utils.logException(_logger, CLS, "getByPartyId", null, sqle);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		finally {
			DBManager.returnConnection(conn);
		}
	}

	/**
	 * This method will make a database call to delete the list of account role associated with given party ID.
	 *
	 * @param conn - Database connection
	 * @param partyId - party to delete accountRoles
	 * @throws DAOException
	 */
	public static void deleteAllAssociatedAcctRoles(Connection conn, Long partyId) throws DAOException {

		if (_logger.isLoggable(Level.FINER)) {
			Object[] args = {conn, partyId};
			_logger.entering(CLS, "deleteAllAssociatedAcctRoles", args);
		}
		String query = null;
		PreparedStatement pstmt = null;
		try {
			query = "DELETE FROM CFFACT.T_ACCOUNT_ROLE WHERE PARTY_ID= ?";
			_logger.fine(query);

			pstmt = conn.prepareStatement(query);
			DBManager.setLong(pstmt, 1, partyId);
			pstmt.execute();

		}
		catch (SQLException sqle) {
			Utils.logException(_logger, CLS, "deleteAllAssociatedAcctRoles", null, sqle);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		finally {
			DBManager.close(pstmt);
		}
		_logger.exiting(CLS, "deleteAllAssociatedAcctRoles");
	}

	/**
	 * This method will make a database call to create account roles.
	 *
	 * @param conn Database connection
	 * @param locale This parameter is used for error message translations
	 * @param accountRolesPOJO AccountRolesPOJO which contains information about account roles of a party.
	 * @param partyId Id of specific party
	 * @throws DAOException
	 * @throws DAOInputException
	 */
	public static void insert(Connection conn, ULocale locale, AccountRolesPOJO accountRolesPOJO, Long partyId) throws DAOException,
			DAOInputException {

		if (_logger.isLoggable(Level.FINER)) {
			Object[] args = {conn, locale, partyId, accountRolesPOJO};
			_logger.entering(CLS, "insert", args);
		}
		// A null container or a null list does nothing. An empty list prepares the statement but
		// inserts no rows.
		if (accountRolesPOJO != null) {
			List roles = accountRolesPOJO.getAccountRoles();
			if (roles != null) {

				String query = null;
				PreparedStatement pstmt = null;
				try {
					// insert an account_role representing a role instance played by a
					// party with an account
					query = "INSERT INTO CFFACT.T_ACCOUNT_ROLE (PARTY_ID, ACCOUNT_ID, NAME,"
							+ " DESCRIPTION," + " AC_ROLE_TYPE_ID) VALUES (?, ?, ?, ?, ?)";
					_logger.fine(query);

					pstmt = conn.prepareStatement(query, Statement.RETURN_GENERATED_KEYS);
					for (Iterator iterator = roles.iterator(); iterator.hasNext();) {
						AccountRolePOJO activity = (AccountRolePOJO) iterator.next();

						if (activity != null) {

							Long acctRoleTypeId = null;

							// A null role type binds a null type id. An unknown stereotype aborts
							// the loop with DAOInputException, and earlier inserts remain pending
							// in the caller's transaction.
							if (activity.getAcctRoleType() != null) {
								GenericTypePOJO type =
										GenericTypeDAO.getByStereotype(conn, StereotypeLookupType.ACCOUNT_ROLE_TYPE,
											activity.getAcctRoleType());
								if (type != null) {
									acctRoleTypeId = type.getId();
								}
								else {
									throw new DAOInputException(CFReason.UNKNOWN_STEREOTYPE, new Object[] {activity.getAcctRoleType(),
											StereotypeLookupType.ACCOUNT_ROLE_TYPE.getTable()});
								}
							}

							// initialize pstmt for reuse
							pstmt.clearParameters();

							int index = 1;
							DBManager.setLong(pstmt, index++, partyId);
							DBManager.setLong(pstmt, index++, activity.getAccountId());
							DBManager.setString(pstmt, index++, activity.getName());
							DBManager.setString(pstmt, index++, activity.getDescription());
							DBManager.setLong(pstmt, index++, acctRoleTypeId);
							pstmt.executeUpdate();

							// Each row's key result set is closed before the next insert.
							ResultSet rs = null;
							try {
								rs = pstmt.getGeneratedKeys();
								// Only the first generated key is used. A locally created role
								// always gets the local federation id as its system id.
								if (rs.next()) {
									// set system ID to the current fedID
									activity.setId(rs.getLong(1));
									activity.setSystemId(CFConstants.LOCAL_FEDERATION_ID);
								}
							}
							finally {
								DBManager.close(rs);
							}
						}
					}
				}
				catch (DuplicateKeyException sqle) {
					// raise the new duplicate exception
					Utils.logException(_logger, CLS, "insert", query, sqle);
					Object args[] = new Object[] {G11NUtils.getMessage(locale, OBJECT_TYPE_STRING)};
					throw new DAOInputException(CFReason.DATABASE_DUPLICATE_KEY_VIOLATION, args);

				}
				catch (SQLIntegrityConstraintViolationException sqle) {
					Utils.logException(_logger, CLS, "insert", query, sqle);
					Object args[] = new Object[] {G11NUtils.getMessage(locale, OBJECT_TYPE_STRING)};
					throw new DAOInputException(CFReason.DATABASE_CONSTRAINT_VIOLATION, args);

				}
				catch (SQLException sqle) {
					Utils.logException(_logger, CLS, "insert", null, sqle);
					throw new DAOException(CFReason.DATABASE_ERROR);
				}
				finally {
					DBManager.close(pstmt);
				}
			}
		}
		_logger.exiting(AccountRoleDAO.class.getName(), "insert");
	}
}
