/*
 * Reads, deletes and inserts account role rows through JDBC using static methods. Each method that
 * takes a connection prepares one statement, binds parameters by position through DBManager,
 * closes the statement in finally and turns SQLException into a DAOException carrying a
 * database-error reason. The read joins roles to role types so each role carries its type
 * stereotype, and the insert turns a stereotype back into a type id through GenericTypeDAO before
 * binding it. The caller owns and manages the connection, except in the two-argument read, which
 * borrows one from DBManager and returns it.
 */
package com.ibm.cf.dao.account;

import com.ibm.cf.CFConstants;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.G11NUtils;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.account.pojo.AccountRole;
import com.ibm.cf.dao.account.pojo.AccountRoles;
import com.ibm.cf.dao.common.GenericTypeDAO;
import com.ibm.cf.dao.common.pojo.GenericTypePOJO;
import com.ibm.cf.dao.common.pojo.StereotypeLookupType;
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
import java.util.logging.Level;

public class AccountRoleDAO
{
	public final static String COPYRIGHT = "\n\n(C) Copyright Example Corp.  All Rights Reserved\n\n";

	private static final String CLS = AccountRoleDAO.class.getName();
	private static final String PKG = AccountRoleDAO.class.getPackage().getName();

	private static final CFMLogger _logger = CFMLogger.getLogger( PKG );
	/**
	 * Message key given to G11NUtils.getMessage so duplicate-key and constraint errors name the
	 * object type in the caller's locale.
	 */
	private static final String OBJECT_TYPE_STRING = "OBJECT_TYPE_ACCOUNT_ROLE"; //$NON-NLS-1$

	/**
	 * Get a list of Roles for the given account
	 * @param accountId ID of the account
	 * @param accountIdSysId System ID of the account
	 * @return AccountRoles object, or null if there are no roles for the specified account
	 * @throws DAOException
	 */
	public static AccountRoles
		getByAccountId( Connection conn, long accountId, long accountIdSysId )
						throws DAOException
		{
			final String M = "getByAccountId";

			if( _logger.isLoggable(Level.FINER) )
			{
				_logger.entering( CLS, M, new Object[] { conn, accountId, accountIdSysId } );
			}

			// Stays null unless at least one row is read, so a caller gets null rather than an
			// empty AccountRoles.
			AccountRoles mdId = null;
			AccountRoles results = new AccountRoles();
			PreparedStatement pstmt = null;
			ResultSet set = null;
			String sql = null;
			try
			{
				
				// The inner join on AC_ROLE_TYPE_ID leaves out any role whose type id has no row
				// in ACCOUNT_ROLE_TYPE. The column order here must match the positional reads
				// below.
				sql = "SELECT A.ROLE_ID, A.ROLE_ID_SYS_ID, A.NAME, A.DESCRIPTION, A.PARTY_ID, A.PARTY_ID_SYS_ID, B.STEREOTYPE " +
						"FROM CFFACT.ACCOUNT_ROLE A, CFFACT.ACCOUNT_ROLE_TYPE B " +
						"WHERE A.ACCOUNT_ID = ? and A.ACCOUNT_ID_SYS_ID = ? and A.AC_ROLE_TYPE_ID = B.AC_ROLE_TYPE_ID";

				_logger.fine( sql );

				pstmt = conn.prepareStatement(sql);
				DBManager.setLong( pstmt, 1, accountId );
				DBManager.setLong( pstmt, 2, accountIdSysId );

				set = pstmt.executeQuery();
				while( set.next() )
				{
					AccountRole mo = new AccountRole();

					// mapping by column position in the select list
					int ctr = 1;

					// ctr goes from 1 (ROLE_ID) to 7 (STEREOTYPE), so a column added to the select
					// list needs a getter added at the same position.
					mo.setRoleId( DBManager.getLong( set, ctr++ ) );
					mo.setSystemId( DBManager.getLong( set, ctr++ ) );
					mo.setName( DBManager.getString( set, ctr++ ) );
					mo.setDescription( DBManager.getString( set, ctr++ ) );
					mo.setPartyId( DBManager.getLong( set, ctr++ ) );
					mo.setPartyIdSystemId( DBManager.getLong( set, ctr++ ) );
					mo.setAccountRoleType( DBManager.getString( set, ctr++ ) );

					results.addAccountRole( mo );
				}
			}
			catch( SQLException e )
			{
				Utils.logException( _logger, CLS, M, sql, e );
				// The SQLException is only logged and is not attached to the DAOException, so the
				// log is the only record of the database cause.
				throw new DAOException( CFReason.DATABASE_ERROR );
			}
			finally
			{
				DBManager.close( set );
				DBManager.close( pstmt );
			}

			// For example, an account with zero matching rows leaves results empty and the method
			// returns null.
			if( results.getAccountRoles() != null && results.getAccountRoles().size() > 0 )
			{
				mdId = results;
			}

			_logger.exiting( CLS, M, mdId );

			return mdId;
		}

	/**
	 * Gets a connection from DBManager, delegates to the three-argument read and returns the
	 * connection in finally, including when the delegate throws. Because the delegate wraps its
	 * own SQLExceptions, this catch only sees failures from getConnection.
	 */
	public static AccountRoles getByAccountId( long accountId, long systemId )
	throws DAOException
	{
		Connection conn = null;

		try
		{
			conn = DBManager.getConnection();

			// call the real dao
			return getByAccountId( conn, accountId, systemId );
		}
		catch( SQLException e )
		{
			Utils.logException( _logger, CLS, "getByAccountId", null, e );
			throw new DAOException( CFReason.DATABASE_ERROR );
		}
		finally
		{
			DBManager.returnConnection( conn );
		}
	}

	/**
	 * Deletes every role row for the account and does not check how many rows were affected, so an
	 * account with no roles is not an error.
	 */
	public static void deletePrevAcctRoles(Connection conn, Long acctId) throws DAOException {
		final String M = "deletePrevAcctRoles";

		if(_logger.isLoggable(Level.FINE)) {
			_logger.entering( CLS, M, new Object[] { conn, acctId } );
		}

		PreparedStatement pstmt = null;
		String sql = null;

		try {
			sql = "DELETE FROM CFFACT.T_ACCOUNT_ROLE WHERE ACCOUNT_ID = ?";
			pstmt = conn.prepareStatement(sql);

			int ctr = 1;
			DBManager.setLong(pstmt, ctr++, acctId);

			pstmt.execute();
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, M, sql, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(pstmt);
		}

		_logger.exiting(CLS, M);
	}

	/**
	 * Does nothing when roles is null or empty and skips null entries. One prepared statement is
	 * rebound and run once per role.
	 */
	public static void insertAcctRoles(Connection conn, ULocale uLocale, Long acctId, AccountRoles roles) throws DAOException, DAOInputException {
		final String M = "insertAcctRoles";

		if(_logger.isLoggable(Level.FINE)) {
			_logger.entering( CLS, M, new Object[] { conn, uLocale, acctId } );
		}

		PreparedStatement pstmt = null;
		String sql = null;

		if(roles != null && roles.getAccountRoles() != null && roles.getAccountRoles().size() > 0)
		{
			try {
				sql = "INSERT INTO CFFACT.T_ACCOUNT_ROLE " +
						"(NAME, DESCRIPTION, PARTY_ID, AC_ROLE_TYPE_ID, ACCOUNT_ID) " +
						"VALUES ( ?, ?, ?, ?, ?) ";
				pstmt = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);

				for( AccountRole acctRole : roles.getAccountRoles() )
				{
					if(acctRole != null)
					{
						// Stays null when the role has no type and is passed as null to the
						// AC_ROLE_TYPE_ID parameter.
						Long roleTypeId = null;

						if( acctRole.getAccountRoleType() != null )
						{
							GenericTypePOJO gTypePOJO =
								GenericTypeDAO.getByStereotype( conn, StereotypeLookupType.ACCOUNT_ROLE_TYPE, acctRole.getAccountRoleType(), CFConstants.LOCAL_FEDERATION_ID );

							if( gTypePOJO == null )
							{
								// Ends the loop partway through, so rows inserted for earlier
								// roles stay on the caller's connection unless the caller rolls
								// back.
								throw new DAOInputException(
										CFReason.UNKNOWN_STEREOTYPE,
										new Object[] {acctRole.getAccountRoleType(), StereotypeLookupType.ACCOUNT_ROLE_TYPE.getTable()});
							}

							roleTypeId = gTypePOJO.getId();
						}

						int ctr = 1;
						DBManager.setString(pstmt,ctr++, acctRole.getName() );
						DBManager.setString(pstmt,ctr++, acctRole.getDescription() );
						DBManager.setLong(pstmt,ctr++, acctRole.getPartyId() );
						DBManager.setLong(pstmt,ctr++, roleTypeId );
						DBManager.setLong(pstmt,ctr++, acctId );

						pstmt.executeUpdate();

						// Get the generated id from this role and set it
						ResultSet rs = pstmt.getGeneratedKeys();
						rs.next();
						long newId = rs.getLong(1);
						acctRole.setRoleId(newId);

					}
				}
			}
			catch( DuplicateKeyException e )
			{
				Utils.logException( _logger, CLS, M, sql, e );
				throw new DAOInputException(
					CFReason.DATABASE_DUPLICATE_KEY_VIOLATION, new Object[] { G11NUtils.getMessage( uLocale, OBJECT_TYPE_STRING ) } );
			}
			catch( SQLIntegrityConstraintViolationException e )
			{
				Utils.logException( _logger, CLS, M, sql, e );
				throw new DAOInputException(
					CFReason.DATABASE_CONSTRAINT_VIOLATION, new Object[] { G11NUtils.getMessage( uLocale, OBJECT_TYPE_STRING ) } );
			}
			catch(SQLException e) {
				Utils.logException(_logger, CLS, M, sql, e);
				throw new DAOException(CFReason.DATABASE_ERROR);
			} finally {
				DBManager.close(pstmt);
			}
		}

		_logger.exiting(CLS, M);
	}

}
