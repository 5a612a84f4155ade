package com.ibm.cf.dao.object;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.G11NUtils;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.object.pojo.PhysicalObjectAgreementRoleParty;
import com.ibm.cf.dao.object.pojo.PhysicalObjectAgreementRoles;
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
import java.util.List;
import java.util.logging.Level;

/**
 * This class is the data access object for Agreement Role for a particular agreement.
 *
 */
public class PhysicalObjectAgreementRolePartyDAO 
{
	/**
	 * Exposed as a public constant; nothing in this class reads it.
	 */
	public static final String COPYRIGHT =
		"\n\nLicensed Materials - Property of Example Corp.\n\nPID 5725-P56\n\n(C) Copyright Example Corp. 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n";
	
	private static final String CLS = PhysicalObjectAgreementRolePartyDAO.class.getName();
	
	private static final String PKG = PhysicalObjectAgreementRolePartyDAO.class.getPackage().getName();
	
	private static final CFMLogger _logger = CFMLogger.getLogger(PKG);
	
	/**
	 * Message key resolved through G11NUtils with the caller's locale, so input errors name the
	 * object type in the user's language.
	 */
	private static final String OBJECT_TYPE_STRING = "OBJECT_TYPE_PHYSICAL_OBJECT_AGREEMENT_ROLE";
	
	/**
	 * Gets all the PhysicalObjectAgreementRole records associated with the provided agreementIdSysId
	 * and agreementId.
	 * 
	 * @param connection The connection to the database to use for the action to read the object
	 * @param agreementIdSysId The system unique id of the Agreement for which the Agreement Roles exist.
	 * @param agreementId The consumer-facing unique id of the Agreement for which the Agreement Roles exist.
	 * @return A PhysicalObjectAgreementRoles POJO containing there related PhysicalObjectAgreementRoleParty POJOs
	 *         from the DB, or null if there are none
	 * @throws DAOException This is thrown for any system error conditions
	 */
	public static PhysicalObjectAgreementRoles getAll(Connection connection, long agreementIdSysId,
	                                          long agreementId) 
		throws DAOException
	{
		if (_logger.isLoggable(Level.FINER)) 
		{
			_logger.entering(CLS,"getAll", new Object[] {connection, agreementIdSysId, agreementId});
		}

		// The container is always created, even when no rows match; it is replaced by null further
		// down.
		PhysicalObjectAgreementRoles roles = new PhysicalObjectAgreementRoles();
		
		PreparedStatement stmt = null;
		ResultSet result = null;
		String sql = null;
		try 
		{
			sql = "SELECT PARTY_ID, PARTY_ID_SYS_ID FROM CFFACT.PHYSICAL_OBJECT_AGREEMENT_ROLE " +
			        "WHERE PHYSICAL_OBJECT_AGREEMENT_ID_SYS_ID = ? AND PHYSICAL_OBJECT_AGREEMENT_ID = ?";
			
			_logger.fine(sql);
			stmt = connection.prepareStatement(sql);
			DBManager.setLong(stmt, 1, agreementIdSysId);
			DBManager.setLong(stmt, 2, agreementId);
			
			result = stmt.executeQuery();
			while (result.next()) 
			{
				// Column positions start at 1 and follow the SELECT list: 1 is PARTY_ID, 2 is
				// PARTY_ID_SYS_ID. Reordering the SELECT requires reordering these reads.
				int index = 1;
				PhysicalObjectAgreementRoleParty roleParty = new PhysicalObjectAgreementRoleParty();
				roleParty.setId(DBManager.getLong(result, index++));				
				roleParty.setSystemId(DBManager.getLong(result, index++));
				
				roles.addPhysicalObjectAgreementRoleParty(roleParty);
			}
		} 
		catch (SQLException e) 
		{
			Utils.logException(_logger, CLS, "getAll", sql, e);
			// Only the DATABASE_ERROR reason reaches the caller; the SQL text and cause go to the
			// log.
			throw new DAOException(CFReason.DATABASE_ERROR);
		} 
		finally 
		{
			// The result set is closed before its statement, on success and on failure alike.
			DBManager.close(result);
			DBManager.close(stmt);
		}
		
		// Callers get null rather than an empty container when the agreement has no roles, so the
		// result must be null-checked.
		if (roles.getPhysicalObjectAgreementRoleParty() == null 
			|| roles.getPhysicalObjectAgreementRoleParty().size() == 0)
		{
			roles = null;
		}
		
		_logger.exiting(CLS,"getAll", roles);
		return roles;
	}

	/**
	 * Gets all the PhysicalObjectAgreementRole records associated with the provided agreementIdSysId
	 * and agreementId.
	 * 
	 * @param agreementIdSysId The system unique id of the Agreement for which the Agreement Roles exist.
	 * @param agreementId The consumer-facing unique id of the Agreement for which the Agreement Roles exist.
	 * @return A PhysicalObjectAgreementRoles POJO containing there related PhysicalObjectAgreementRoleParty POJOs
	 *         from the DB, or null if there are none
	 * @throws DAOException This is thrown for any system error conditions
	 */
	public static PhysicalObjectAgreementRoles getAll(long agreementIdSysId,
	                                          long agreementId) 
		throws DAOException
	{
		Connection connection = null;
		try 
		{
			connection = DBManager.getConnection();
			// Auto-commit is turned off for this read, and the finally block ends the transaction
			// through commitOrRollback before the connection is returned, whether the query
			// succeeded or threw.
			connection.setAutoCommit(false);
			return getAll(connection,agreementIdSysId ,agreementId);
		} 
		catch (SQLException e) 
		{
			Utils.logException(_logger, CLS, "getAll", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} 
		finally 
		{
			DBManager.commitOrRollback(connection, true);
			DBManager.returnConnection(connection);
		}
	}

	/**
	 * Deletes all the PhysicalObjectAgreementRole records for the given agreement id
	 * @param connection The DB connection to use for the operation.
	 * @param agreementId The consumer-facing id of the agreement to which the ID record belongs.
	 * @throws DAOException This is thrown for any system error conditions including connection not 
	 *         provided or having auto-commit enabled
	 */
	public static void delete(Connection connection, 
							  Long agreementId) 
		throws DAOException
	{
		if (_logger.isLoggable(Level.FINE)) 
		{
			_logger.entering(CLS, "delete",
							 new Object[] { connection, agreementId });
		}
		
		// A connection with auto-commit enabled is rejected, so this delete stays pending until
		// the caller commits. Replace relies on this so a failed insert can roll the delete back
		// with it.
		DBManager.checkAutoCommitDisabled(connection);
		
		String sql = null;
		PreparedStatement stmt = null;
		try 
		{
			sql = "DELETE FROM CFFACT.T_PHYSICAL_OBJECT_AGREEMENT_ROLE WHERE PHYSICAL_OBJECT_AGREEMENT_ID = ?";
			stmt = connection.prepareStatement(sql);
			
			DBManager.setLong(stmt, 1, agreementId);
			// Deleting zero rows is not an error; an agreement with no roles passes silently.
			stmt.execute();
		} 
		catch (SQLException e) 
		{
			Utils.logException(_logger, CLS, "delete", sql, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} 
		finally 
		{
			DBManager.close(stmt);
		}
	
		_logger.exiting(CLS, "delete");
	}
	
	/**
	 * Adds new PhysicalObjectAgreementRole record linked to the provided agreement id.
	 * Will NOT delete any existing records linked to the provided agreement id.
	 * @param connection The DB connection to use for the operation.
	 * @param locale The Locale used for error messaging.
	 * @param roles The PhysicalObjectAgreementRole POJOs to save
	 * @param agreementIdSysId The id of the Agreement POJO that owns the PhysicalObjectAgreementRole
	 *                   POJOs to save
	 * @throws DAOException This is thrown for any system error conditions
	 * @throws DAOInputException This is thrown for any client input error conditions
	 */
	public static void insert(Connection connection, ULocale locale, PhysicalObjectAgreementRoles roles, Long agreementIdSysId) 
		throws DAOException, DAOInputException
	{
		_logger.entering(CLS, "insert",
						 new Object[] { connection, locale, roles, agreementIdSysId });
		
	
		DBManager.checkAutoCommitDisabled(connection);
	
		// Null roles, a null list or an empty list write nothing and return normally, so replace
		// with no roles only deletes.
		if (roles == null || roles.getPhysicalObjectAgreementRoleParty() == null 
				|| roles.getPhysicalObjectAgreementRoleParty().size() == 0)
		{
			_logger.exiting(CLS, "insert");
			return;
		}
		
		String sql = "INSERT INTO CFFACT.T_PHYSICAL_OBJECT_AGREEMENT_ROLE " +
		             "(PARTY_ID, PHYSICAL_OBJECT_AGREEMENT_ID) " +
		             "VALUES (?, ?)";
		
		_logger.finer(sql);
	
		PreparedStatement stmt = null;
		try 
		{
			stmt = connection.prepareStatement(sql);
			
			List<PhysicalObjectAgreementRoleParty> roleList = roles.getPhysicalObjectAgreementRoleParty();
		
			// One statement is reused. Both parameters are rebound and executed once per party, so
			// three non-null parties issue three separate inserts in the caller's transaction.
			for (PhysicalObjectAgreementRoleParty roleParty: roleList) 
			{
				// Null entries in the list are skipped rather than rejected.
				if (roleParty != null)
				{
					int index = 1;
					DBManager.setLong(stmt, index++, roleParty.getId());
					DBManager.setLong(stmt, index++, agreementIdSysId);
					
					// If a row fails midway, rows already written by this call stay in the open
					// transaction until the caller rolls back.
					stmt.executeUpdate();
				}
			}
		}
		catch (DuplicateKeyException e) 
		{
			// These specific catches must stay ahead of the general SQLException catch. Each maps
			// a database rejection to a DAOInputException carrying the localized object type;
			// anything else becomes DATABASE_ERROR.
			Utils.logException(_logger, CLS, "insert", sql, e);
			throw new DAOInputException(CFReason.DATABASE_DUPLICATE_KEY_VIOLATION, new Object[] { G11NUtils.getMessage(
					locale, OBJECT_TYPE_STRING)
			});
		} 
		catch (SQLIntegrityConstraintViolationException e) 
		{
			Utils.logException(_logger, CLS, "insert", sql, e);
			throw new DAOInputException(CFReason.DATABASE_CONSTRAINT_VIOLATION, new Object[] { G11NUtils.getMessage(
					locale, OBJECT_TYPE_STRING)
			});
		} 
		catch (SQLDataException e) 
		{
			Utils.logException(_logger, CLS, "insert", sql, e);
			throw new DAOInputException(CFReason.DATABASE_INPUT_TOO_LARGE_ERROR, new Object[] { G11NUtils.getMessage(
					locale, OBJECT_TYPE_STRING)
			});
		} 
		catch (SQLException e) 
		{
			Utils.logException(_logger, CLS, "insert", sql, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		finally 
		{
			DBManager.close(stmt);
		}
		
		_logger.exiting(CLS, "insert");
	
	}

	/**
	 * Replaces all the PhysicalObjectAgreementRole records for the given agreement id with this set.
	 * If an empty or null set is provided, all the existing entries will be deleted
	 * @param connection The DB connection to use for the operation.
	 * @param locale The Locale used for error messaging.
	 * @param roles The new PhysicalObjectAgreementRole POJOs to replace the existing list
	 * @param agreementId The id of the Agreement POJO that owns the PhysicalObjectAgreementRole
	 *                 POJOs to replace
	 * @throws DAOException This is thrown for any system error conditions
	 * @throws DAOInputException This is thrown for any client input error conditions
	 */
	public static void replace(Connection connection, ULocale locale, PhysicalObjectAgreementRoles roles, Long agreementId) 
		throws DAOInputException, DAOException
	{
		if (_logger.isLoggable(Level.FINER)) 
		{
			_logger.entering(CLS,"replace", new Object[] {connection, locale, agreementId, roles});
		}
		
		DBManager.checkAutoCommitDisabled(connection);
		
		// The delete must run before the insert, or the new rows would be removed as well. Both
		// share the caller's transaction.
		delete(connection, agreementId);
		
		insert(connection, locale, roles, agreementId);
		
	}

}
