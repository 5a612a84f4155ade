/*
 * Reads and writes account rows over JDBC, together with the data hung off each account, by
 * calling many sibling DAOs on the same connection. Reads build their SQL from the shared
 * BASE_SELECT and BASE_FROM text. processMultipleResultSet turns the rows into Account objects,
 * then runs follow-up lookups for each account. Writes go through insertOrUpdate. It picks insert
 * or update from the account's id, system id and remote key, then rewrites the child data before
 * or after the account row itself. Overloads without a Connection take one from DBManager, switch
 * autocommit off, and end with commitOrRollback and returnConnection. Overloads given a Connection
 * leave the transaction to their caller.
 */
package com.ibm.cf.dao.account;

import com.ibm.cf.CFConstants;
import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.G11NUtils;
import com.ibm.cf.ObjectType;
import com.ibm.cf.common.util.StringUtils;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.account.pojo.Account;
import com.ibm.cf.dao.account.pojo.AccountBalances;
import com.ibm.cf.dao.account.pojo.Card;
import com.ibm.cf.dao.account.pojo.Cards;
import com.ibm.cf.dao.account.pojo.Product;
import com.ibm.cf.dao.audit.CaseReferenceDAO;
import com.ibm.cf.dao.common.AddressDAO;
import com.ibm.cf.dao.common.AnnotationDAO;
import com.ibm.cf.dao.common.FederatedReferenceMappingDAO;
import com.ibm.cf.dao.common.FraudAssessmentDAO;
import com.ibm.cf.dao.common.GenericRelationshipDAO;
import com.ibm.cf.dao.common.GenericTypeDAO;
import com.ibm.cf.dao.common.PropertyDAO;
import com.ibm.cf.dao.common.SpatialLocationDAO;
import com.ibm.cf.dao.common.ValueAssessmentDAO;
import com.ibm.cf.dao.common.pojo.AddressPOJO;
import com.ibm.cf.dao.common.pojo.FederatedReferenceMappingPojo;
import com.ibm.cf.dao.common.pojo.GenericTypePOJO;
import com.ibm.cf.dao.common.pojo.ObjectRef;
import com.ibm.cf.dao.common.pojo.StereotypeLookupType;
import com.ibm.cf.dao.group.GroupDAO;
import com.ibm.cf.dao.group.pojo.Group;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Holds only static methods and static final fields, so no mutable state is carried from one call
 * to the next.
 */
public class AccountDAO {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Examplesoft\n\n" +
		"PID 5725-P56\n\n" +
		"(C) Copyright Examplesoft 2013, 2015  All Rights Reserved\n\n" +
		"US Government Users Restricted Rights - Use, duplication or\n" +
		"disclosure restricted by GSA ADP Schedule Contract with\n" +
		"Examplesoft\n\n";

	/**
	 * Class name passed as the source class to every entering, exiting and exception log call.
	 */
	private static final String CLS = AccountDAO.class.getName();

	/**
	 * The logger is looked up by package name, so all DAOs in this package share its level
	 * settings.
	 */
	private static final CFMLogger _logger = CFMLogger.getLogger( AccountDAO.class.getPackage().getName() );

	/**
	 * Message key resolved through G11NUtils with the caller's locale when an insert or update
	 * breaks a constraint or overflows a column.
	 */
	private final static String OBJECT_TYPE_STRING = "OBJECT_TYPE_ACCOUNT";

	//////////////////////////////////////////////
	// SQL Select statements and related constants
	private final static String BASE_SELECT =
		// RowNumber is returned to allow us to return the rows according to the applied skip/first values.
			"SELECT INT(ROWNUMBER() OVER(ORDER BY ACC.ACCOUNT_ID ASC)) as ROWNUM, " +
				"ACC.ACCOUNT_ID, ACC.ACCOUNT_ID_SYS_ID, ACC.NAME, ACC.DESCRIPTION, " +
				"ACC.UNIQUE_REFERENCE, ACC.ROUTING_CODE, " +
				"ACC.ORIGINATION_TIMESTAMP, ACC.START_TIMESTAMP, ACC.END_TIMESTAMP, ACC.CANCELLATION_TIMESTAMP, " +
				"ACC.TIMESTAMP, ACCTY.STEREOTYPE AS TYPE, " +
				" ACC.ACCOUNT_STATUS_ID, ACC.ACCOUNT_PURPOSE_ID, ACC.PRODUCT_ID , ACC.PRODUCT_ID_SYS_ID ";


	// Always include the from clause.
	private final static String BASE_FROM =
		"FROM CFFACT.ACCOUNT ACC " + "INNER JOIN CFFACT.ACCOUNT_TYPE ACCTY ON " + "ACC.ACCOUNT_TYPE_ID = ACCTY.ACCOUNT_TYPE_ID ";

	// Position of stuff in the arrays used to hold separate columns
	private final static int ACCOUNT_STATUS_ID = 0;
	private final static int ACCOUNT_PURPOSE_ID = 1;
	private final static int PRODUCT_ID = 2;
	private final static int PRODUCT_ID_SYS_ID = 3;
	/**
	 * The account's own keys are copied into the same array so the second pass in
	 * processMultipleResultSet can read every id from one place.
	 */
	private final static int ACCT_ID = 4;
	private final static int ACCT_ID_SYS_ID = 5;

	////////////////////
	// GET

	public static Account get( final Connection conn, final ULocale locale, final long id, final Long systemId, final boolean fetchRefs ) throws DAOException {
		if ( _logger.isLoggable( Level.FINER ) )
			_logger.entering( CLS, "get", new Object[] {
					conn, locale, id, systemId, fetchRefs } );

		Account retVal = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String stmtStr = null;
		
		try {
			// Both key columns must match, so a row with the same ACCOUNT_ID under a different
			// system id is not returned.
			final StringBuilder sql = new StringBuilder( BASE_SELECT + BASE_FROM + "WHERE ACC.ACCOUNT_ID = ? AND ACC.ACCOUNT_ID_SYS_ID = ?");
			stmtStr = sql.toString();
			stmt = conn.prepareStatement( stmtStr );

			int parmNum = 1;
			stmt.setLong( parmNum++, id );
			stmt.setLong( parmNum++, systemId );

			rs = stmt.executeQuery();
			// Only the first mapped account is kept, or null when no row matched; with fetchRefs
			// the extra relationship queries run on this same connection.
			retVal = processSingleResultSet( conn, locale, rs, fetchRefs );
		} catch ( final SQLException ex ) {
			Utils.logException( _logger, CLS, "get", stmtStr, ex );
			throw new DAOException( CFReason.DATABASE_ERROR );
		} finally {
			// Only the result set and statement are closed here; the connection belongs to the
			// caller and stays open.
			DBManager.close( rs );
			DBManager.close( stmt );
		}

		_logger.exiting( CLS, "get", retVal );
		return retVal;
	}

	// Search query returned accounts only, this is used to fetch
	// all associated info for an account
	private static Cards getAccountCards( Connection conn, Long acctID, Long acctSystemId ) throws DAOException {
		Cards cards = null;

		List list = CardDAO.getCardsByAccountID( conn, acctID, acctSystemId, false );
		if(list.size()>0){
			cards = new Cards();		
			cards.setCard( list );
		}

		return cards;
	}

	/**
	 * Same shape as getAccountCards: null when the lookup returns an empty list, otherwise a
	 * holder wrapping that list.
	 */
	private static AccountBalances getAccountBalances( Connection conn, ULocale locale, Long acct_ID, Long acct_IDSystemId ) throws DAOException {
		AccountBalances retVal = null; 

		List list = AccountBalanceDAO.getAccountBalanceByAcctID( conn, locale, acct_ID, acct_IDSystemId );
		if(list.size()>0){
			retVal = new AccountBalances();
			retVal.setAccountBalance( list );
		}

		return retVal;
	}

	/**
	 * Opens its own pooled connection for one read. A null id throws at longValue and is reported
	 * through the generic Exception branch as UNKNOWN_ERROR.
	 */
	public static Account get( final ULocale locale, final Long id, final Long systemId, final boolean fetchRefs ) throws DAOException {
		Connection conn = null;
		try {
			conn = DBManager.getConnection();
			conn.setAutoCommit( false );
			return get( conn, locale, id.longValue(), systemId, fetchRefs );
		} catch ( final SQLException ex ) {
			Utils.logException( _logger, CLS, "get", null, ex );
			throw new DAOException( CFReason.DATABASE_ERROR );
		} catch(Exception ex) {
			CFReason.UNKNOWN_ERROR.log( new Object[] { ex.getLocalizedMessage() }, ex, _logger, CLS, "get" );	
			throw new DAOException( CFReason.UNKNOWN_ERROR , new Object[] { ex.getLocalizedMessage() } );
		}
		finally {
			// Runs on every exit path, including after an exception, and always passes true to
			// commitOrRollback before returning the connection to the pool.
			DBManager.commitOrRollback( conn, true );
			DBManager.returnConnection( conn );
		}
	}

	/**
	 * Passes a null locale to the overload that manages its own connection.
	 */
	public static Account get( final Long id, final Long systemId, final boolean fetchRefs ) throws DAOException {
		return get( null, id, systemId, fetchRefs );
	}

	/**
	 * Fetches many accounts on one connection. Null refs are skipped and refs whose account is not
	 * found add nothing, so the result can be shorter than refs and its positions need not match
	 * them.
	 */
	public static List<Account> get( final ULocale locale, final List<ObjectRef> refs, boolean fetchRefs ) throws DAOException {
		Connection connection = null;
		try {
			final List<Account> retVal = new ArrayList<Account>( refs.size() );
			connection = DBManager.getConnection();
			connection.setAutoCommit( false );
			long count = 0;
			for( ObjectRef ref : refs ) {
				if( ref != null ) {
					final Account account = get( connection, locale, ref.getObjectID(), ref.getSystemId(), fetchRefs );
					if( account != null ) {
						retVal.add( account );
					}
					// The counter counts non-null refs looked up, not accounts found. With 1200
					// refs, commits happen after the 500th and 1000th, and the last 200 are
					// committed in the finally block.
					count++;
					// commit every 500 accounts
					if( count >= 500 ) {
						connection.commit();
						count = 0;
					}
				}
			}
			return retVal;
		} 
		catch (final SQLException ex) {
			Utils.logException(_logger, CLS, "get", null, ex );
			throw new DAOException(CFReason.DATABASE_ERROR);
		} catch (Exception ex) {
			CFReason.UNKNOWN_ERROR.log( new Object[] { ex.getLocalizedMessage() }, ex, _logger, CLS, "get" );
			throw new DAOException( CFReason.UNKNOWN_ERROR , new Object[] { ex.getLocalizedMessage() } );
		} finally {
			DBManager.commitOrRollback( connection, true );
			DBManager.returnConnection(connection);
		}
	}

	/**
	 * Do the generic processing of the result set.
	 * 
	 * The flag withRefs determines if the associated references & objects are populated.
	 */
	private static List<Account> processMultipleResultSet( final Connection conn, final ULocale locale, final ResultSet rs, final boolean withRefs ) throws DAOException, SQLException {
		// Works in two passes. First every row is read into an Account plus a parallel Long[6],
		// and only then are follow-up queries issued, so the result set is fully consumed before
		// other statements run on the connection.
		final List<Account> retVal = new ArrayList<Account>();
		final List<Long[]> extraCols = new ArrayList<Long[]>();

		while( rs.next() ) {
			// rs.getLong gives 0 for SQL NULL, so every slot holds a number. The zero tests below
			// are what treat a key as absent.
			final Long[] props = new Long[6];

			final Account account = new Account();
			account.setId(rs.getLong("ACCOUNT_ID"));
			account.setSystemId(rs.getLong("ACCOUNT_ID_SYS_ID"));
			account.setName(rs.getString("NAME"));
			account.setDescription(rs.getString("DESCRIPTION"));
			account.setUniqueReference(rs.getString("UNIQUE_REFERENCE"));
			account.setRoutingCode(rs.getString("ROUTING_CODE"));
			account.setOriginationTimestamp(StringUtils.convertToISOFormat(DBManager.getTimestamp(rs, "ORIGINATION_TIMESTAMP")));
			account.setStartTimestamp(StringUtils.convertToISOFormat(DBManager.getTimestamp(rs, "START_TIMESTAMP")));
			account.setEndTimestamp(StringUtils.convertToISOFormat(DBManager.getTimestamp(rs, "END_TIMESTAMP")));
			account.setCancellationTimestamp(StringUtils.convertToISOFormat(DBManager.getTimestamp(rs, "CANCELLATION_TIMESTAMP")));
			account.setTimeStamp(StringUtils.convertToISOFormat(DBManager.getGeneratedTimestamp(rs, "TIMESTAMP")));
			
			account.setType(rs.getString("TYPE"));

			retVal.add(account);
			props[ACCOUNT_STATUS_ID] = rs.getLong( "ACCOUNT_STATUS_ID");
			props[ACCOUNT_PURPOSE_ID] = rs.getLong( "ACCOUNT_PURPOSE_ID");
			props[PRODUCT_ID] = rs.getLong( "PRODUCT_ID");
			props[PRODUCT_ID_SYS_ID] = rs.getLong( "PRODUCT_ID_SYS_ID");
			props[ACCT_ID] = rs.getLong( "ACCOUNT_ID");
			props[ACCT_ID_SYS_ID] = rs.getLong( "ACCOUNT_ID_SYS_ID");
			extraCols.add(props);
		}

		// Index i in extraCols belongs to index i in retVal, because both lists were appended once
		// per row in the same loop.
		for ( int i = 0; i < retVal.size(); i++ ) {
			final Account account = retVal.get( i );
			final Long acct_status_id = extraCols.get( i )[ACCOUNT_STATUS_ID];
			final Long acct_purpose_id = extraCols.get( i )[ACCOUNT_PURPOSE_ID];
			final Long product_id = extraCols.get( i )[PRODUCT_ID];
			final Long product_sys_id = extraCols.get( i )[PRODUCT_ID_SYS_ID];
			final Long acct_id = extraCols.get( i )[ACCT_ID];
			final Long acct_sys_id = extraCols.get( i )[ACCT_ID_SYS_ID];
			

			// A status id of 0 means no status. A lookup that finds no stereotype also leaves
			// status unset instead of failing.
			if(null != acct_status_id && acct_status_id!=0){
				_logger.finer("setting status:" + acct_status_id);
				GenericTypePOJO GTPojo = 
						GenericTypeDAO.getByID( conn, StereotypeLookupType.ACCOUNT_STATUS, new long[] { acct_status_id } );
				if( null != GTPojo ) {
					account.setStatus( GTPojo.getStereotype() );
				}

			}

			if(null != acct_purpose_id){
				_logger.finer("setting purpose : " + acct_purpose_id);
				GenericTypePOJO GTPojo = 
						GenericTypeDAO.getByID( conn, StereotypeLookupType.ACCOUNT_PURPOSE, new long[] { acct_purpose_id } );
				if( null != GTPojo ) {
					account.setPurpose( GTPojo.getStereotype() );
				}
			}

			if(null != product_id && product_id != 0
					&& null != product_sys_id && product_sys_id != 0){
				// Runs only when both product key parts are non-zero, so half a product key loads
				// no product.
				account.setProduct( ProductDAO.getProductByID( conn, product_id , product_sys_id ));
			}

			if(null != acct_id && acct_id != 0 ) {
				// Balances and properties need only a non-zero account id. Cards, below, also
				// require a non-zero system id.
				account.setAccountBalances( getAccountBalances( conn, locale, acct_id, acct_sys_id ) );
				account.setProperties( PropertyDAO.getAll( conn, PropertyDAO.PropertyLookupType.ACCOUNT_PROPERTY, acct_id, acct_sys_id ));
			}

			if( null != acct_id && acct_id != 0 && null != acct_sys_id && acct_sys_id != 0){
				account.setCards( getAccountCards( conn, acct_id, acct_sys_id ) );
			}

			/*
			 * Load the federation mapping.
			 */
			if( account != null ) {
				// The federation mapping is looked up by local id and the account object type.
				// When one exists, the remote key and remote system id are copied onto the
				// account.
				FederatedReferenceMappingPojo pojo = FederatedReferenceMappingDAO.getRemoteKey( conn, acct_id, ObjectType.ACCOUNT.value() );
				if( pojo != null ) {
					account.setRemoteKey( pojo.getRemoteKey() );
					account.setRemoteSystemId( pojo.getSystemId() );
				}
			}

			// Fraud data is loaded whatever withRefs is. The marker map's confirmed and positive
			// entries become the past-confirmed and past-suspected flags, and a missing entry
			// leaves the flag null.
			account.setFraudAssessments( FraudAssessmentDAO.getLatestByContext( conn, FraudAssessmentDAO.FraudAssessmentType.ACCOUNT, acct_sys_id, acct_id ) );
			Map marks = FraudAssessmentDAO.getObjectMarkers( conn, FraudAssessmentDAO.FraudAssessmentType.ACCOUNT, acct_sys_id, acct_id );
			account.setPastConfirmedFraud( (Boolean) marks.get( "confirmed" ) );
			account.setPastSuspectedFraud( (Boolean) marks.get( "positive" ) );

			account.setLocations( SpatialLocationDAO.getAll( conn,  locale, ObjectType.ACCOUNT, acct_sys_id, acct_id ) );

			// Only with withRefs are the relationship collections loaded. Without it they keep
			// whatever the new Account defaults to.
			if( withRefs){
				account.setAccountReferences( AccountReferenceDAO.getAccountReferenceByAccountID( conn, locale, acct_id, acct_sys_id ) );
				account.setFacilities( FacilityDAO.getFacilitiesByAcctID( conn, locale, acct_id, acct_sys_id ) );
				account.setEventAccountReferences( GenericRelationshipDAO.getAll( conn, GenericRelationshipDAO.ObjectReferenceType.ACCOUNT_TO_EVENT, acct_id, acct_sys_id ) );
				account.setAccountRoles( AccountRoleDAO.getByAccountId( conn, acct_id.longValue(), acct_sys_id.longValue() ) );
				account.setObjectReferences( GenericRelationshipDAO.getAll( conn, GenericRelationshipDAO.ObjectReferenceType.ACCOUNT_TO_PHYSOBJ, acct_id, acct_sys_id ));
				account.setAddresses( AddressDAO.getById( conn, locale, acct_id.longValue(), acct_sys_id.longValue(), AddressPOJO.AddressType.ACCOUNT_ADDRESS ));
				account.setValueAssessments( ValueAssessmentDAO.getById( conn, locale, ValueAssessmentDAO.ValueAssessmentType.ACCOUNT, acct_id, acct_sys_id ));
				account.setAnnotations( AnnotationDAO.getAll( conn, ObjectType.ACCOUNT, acct_sys_id, acct_id ) );
				
				account.setCaseReferences( CaseReferenceDAO.getAllByRelatedObjectID( conn, ObjectType.ACCOUNT, acct_sys_id ,acct_id ) );
				account.setGroupReferences( GroupDAO.getGroupReferences( conn, acct_id, acct_sys_id,  Group.ObjectGroupReference.FEDERATED_ACCOUNT_GROUP_REFERENCE ) );
			}
		}

		return retVal;
	}

	/**
	 * Shares all mapping and follow-up loading with processMultipleResultSet, then keeps only the
	 * first account.
	 */
	private static Account processSingleResultSet( final Connection conn, final ULocale locale, final ResultSet rs, final boolean withRefs ) throws DAOException, SQLException {
		final List<Account> accts = processMultipleResultSet( conn, locale, rs, withRefs );
		if( accts.size() == 0 ) {
			return null;
		}
		return accts.get(0);
	}

	// INSERT OR UPDATE

	public static Account insertOrUpdate(final Account account) throws DAOException, DAOInputException {
		// The cast picks the ULocale overload. A bare null would match both the Connection and the
		// ULocale two-argument versions.
		return insertOrUpdate((ULocale) null, account);
	}

	public static Account insertOrUpdate(final Connection conn, final Account account) throws DAOException,
			DAOInputException {
		// Uses the caller's connection and a null locale; committing is left to the caller.
		return insertOrUpdate(conn, null, account);
	}

	public static Account insertOrUpdate(final ULocale locale, final Account account) throws DAOException,
			DAOInputException {

		if (_logger.isLoggable(Level.FINE)) {
			_logger.entering( CLS, "insertOrUpdate", new Object[] {
					locale, account });
		}

		Connection conn = null;
		// Set only after the write returns normally, so commitOrRollback gets false whenever an
		// exception left the try block.
		boolean success = false;

		try {
			conn = DBManager.getConnection();
			conn.setAutoCommit( false );

			final Account retVal = insertOrUpdate( conn, locale, account );
			success = true;

			return retVal;

		} catch (final DAOInputException ex) {
			// Validation error
			throw ex;
		} catch (final DAOException ex) {
			// Input and DAO errors pass through unchanged. Only raw SQLExceptions, such as from
			// getting the connection or setting autocommit, are wrapped as DATABASE_ERROR.
			throw ex;
		} catch (final SQLException ex) {
			Utils.logException(_logger, CLS, "insertOrUpdate", null, ex );
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.commitOrRollback(conn, success);
			DBManager.returnConnection(conn);
		}
	}

	// ////////////////////////////////
	// Partner methods

	private static Account insertOrUpdate(final Connection conn, final ULocale locale, final Account account)
			throws DAOException, DAOInputException {
		if (_logger.isLoggable(Level.FINE)) {
			_logger.entering(CLS, "insertOrUpdate", new Object[] { conn, account });
		}

		// Rejected before any database work, with MISSING_ARG naming the account argument.
		if( account == null ) {
			throw new DAOInputException( CFReason.MISSING_ARG, new String[] { "account" } );
		}

		Long id = account.getId();
		boolean insert = false;

		final Long systemId = account.getSystemId();
		final String remoteKey = account.getRemoteKey();
		// Case one: no local id and no usable remote identity (system id missing or remote key
		// blank after trimming) means a brand-new local account.
		if( id == null  && ( systemId == null || remoteKey == null || remoteKey.trim().length() == 0 ) ) {
			/*
			 * Create a new account
			 */
			insert = true;
		}
		else if( id != null && CFConstants.LOCAL_FEDERATION_ID.equals( systemId ) ) {
			/*
			 * Check whether the local account exists
			 */
			if( ! isExist( conn, id ) ) {
				// A local id that isExist cannot find is rejected before any child rows are
				// touched. Its SELECT also locks the row for the rest of the transaction.
				CFReason.OBJECT_NOT_FOUND.log( new String[] { String.valueOf( id ) }, _logger, CLS, "insertOrUpdate" );
				throw new DAOInputException( CFReason.OBJECT_NOT_FOUND, new String[] { String.valueOf( id ) } );
			}
		}
		else if( id == null && systemId != null && remoteKey != null && remoteKey.trim().length() != 0 ) {
			/*
			 * Check if there is an existing mapping
			 */
			final FederatedReferenceMappingPojo mapping = 
					FederatedReferenceMappingDAO.getLocalObjectId( conn, ObjectType.ACCOUNT.value(), systemId, remoteKey );
			// Case three: no local id but a system id and non-blank remote key. An existing
			// mapping turns the call into an update of the mapped local account, and no mapping
			// turns it into an insert.
			if( mapping != null ) {
				/*
				 * Account exists
				 */
				if( ! mapping.getObjectType().equals( ObjectType.ACCOUNT.value() ) ) {
					// Even though the lookup passed the account type, the mapping's own type is
					// checked again; any other type fails with the remote key, expected type and
					// found type.
					CFReason.RK_MISMATCHING_TYPE.log( new String[] { remoteKey }, _logger, CLS, "insertOrUpdate" );
					throw new DAOInputException( CFReason.RK_MISMATCHING_TYPE, new Object[] { remoteKey, ObjectType.ACCOUNT.value(), mapping.getObjectType() } );
				}
				// From here the account carries the local id and local system id, and the caller's
				// system id is kept as the remote system id.
				id = mapping.getObjectId();
				account.setId( id );
				account.setSystemId( CFConstants.LOCAL_FEDERATION_ID );
				account.setRemoteSystemId( mapping.getSystemId() );

				/*
				 * Make sure the account exists
				 */
				if( ! isExist( conn, id ) ) {
					CFReason.OBJECT_NOT_FOUND.log( new String[] { String.valueOf( id ) }, _logger, CLS, "insertOrUpdate" );
					throw new DAOInputException( CFReason.OBJECT_NOT_FOUND, new String[] { String.valueOf( id ) } );
				}
			}
			else {
				/*
				 * The account does not exist
				 */
				insert = true;
			}
		}

		/*
		 * Insert a new account
		 */
		if( insert ) {
			// Only the two insert branches reach here with insert true. An id paired with a
			// non-local system id matches no branch above and takes the update path, where a zero
			// row count becomes OBJECT_NOT_FOUND. The row is inserted first because every child
			// write below is keyed by its generated id.
			insertOrUpdateAccount( conn, locale, account, insert );
			/*
			 * Get the generated id
			 */
			id = account.getId();
		}

		// From this point account.getSystemId() is the local federation id, which the
		// value-assessment and location calls below rely on.
		account.setSystemId(CFConstants.LOCAL_FEDERATION_ID);

		/*
		 * Update other elements of the account.
		 */
		final Product product = account.getProduct();
		if (product != null) {
			ProductDAO.insertOrUpdate( conn, locale, product );
			// Runs after ProductDAO.insertOrUpdate so the product carries its id. Only PRODUCT_ID
			// is written on the account row.
			updateProductId( conn, id, product.getId() );
		}

		// get rid any existing bal
		AccountBalanceDAO.deletePrevAcctBalances( conn, id );
		// Balances, facilities, references, roles, cards and addresses all follow the same
		// pairing: a delete call keyed by the account id, then a write of what the Account now
		// carries.
		AccountBalanceDAO.insertAcctBalances( conn, locale, id, account.getAccountBalances() );

		FacilityDAO.deletePrevFacilities( conn, id );
		FacilityDAO.insertFacilities( conn, locale, id, account.getFacilities() );

		AccountReferenceDAO.deletePrevAcctRefs( conn, id );
		AccountReferenceDAO.insertAcctRefs( conn, id, account.getAccountReferences() );

		AccountRoleDAO.deletePrevAcctRoles( conn, id );
		AccountRoleDAO.insertAcctRoles( conn, locale, id, account.getAccountRoles() );  

		// Physical-object references and properties use single replace or upsert calls instead of
		// a separate delete and insert.
		GenericRelationshipDAO.replace( conn, locale, GenericRelationshipDAO.ObjectReferenceType.ACCOUNT_TO_PHYSOBJ, id, account.getObjectReferences() );

		CardDAO.dereferenceCards( conn, id );
		insertAcctCards( conn, locale, id, account.getCards() );

		PropertyDAO.upsert( conn, locale, id, PropertyDAO.PropertyType.ACCOUNT_PROPERTY, account.getProperties() );

		AddressDAO.deleteAddress( conn, id, AddressPOJO.AddressType.ACCOUNT_ADDRESS );
		AddressDAO.insert( conn, locale, account.getAddresses(), id, AddressPOJO.AddressType.ACCOUNT_ADDRESS );

		// account.getId() equals id here, set by the mapping branch, the insert, or the caller.
		ValueAssessmentDAO.deletePrevValAssessments( conn, ValueAssessmentDAO.ValueAssessmentType.ACCOUNT, account.getId(), account.getSystemId() );
		ValueAssessmentDAO.insert( conn, locale, account.getValueAssessments(), ValueAssessmentDAO.ValueAssessmentType.ACCOUNT, account.getId(), account.getSystemId() );

		SpatialLocationDAO.upsert( conn, locale, account.getLocations(), ObjectType.ACCOUNT, account.getSystemId(), account.getId() );

		/*
		 * Update an existing account after its related elements.
		 */
		if( ! insert ) {
			// In the update case the account row is written after every child write has succeeded.
			// A stereotype or constraint error therefore surfaces only after the child changes,
			// and the whole transaction is left to the caller.
			insertOrUpdateAccount( conn, locale, account, insert );
		}

		_logger.exiting( CLS, "insertOrUpdate", account );
		return account;
	}

	/*
	 * return true if the specified account id exists
	 */
	private static boolean isExist( final Connection conn, final long id ) throws DAOException {
		// Reports whether a row exists with the given ACCOUNT_ID only; the system id is not part
		// of the test.
		_logger.entering( CLS, "isExist", new Object[] { conn,  id } );
		boolean retVal = false;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sql = null;
		int parmNum = 0;

		try {
			// FOR UPDATE locks the matched row until the caller's transaction ends. The callers
			// run with autocommit off, so the lock lasts through the following writes.
			sql = "SELECT ACCOUNT_ID FROM CFFACT.T_ACCOUNT  " +
					"WHERE ACCOUNT_ID = ? FOR UPDATE";
			_logger.fine( sql );

			parmNum = 1;
			stmt = conn.prepareStatement( sql );
			DBManager.setLong( stmt, parmNum++, id );

			rs = stmt.executeQuery();
			if( rs.next() ) {
				retVal = true;
			}

		} catch ( final SQLException ex ) {
			Utils.logException( _logger, CLS, "isExist", sql, ex );
			throw new DAOException( CFReason.DATABASE_ERROR );
		} finally {
			DBManager.close( rs );
			DBManager.close( stmt );
		}
		_logger.exiting( CLS, "isExist" );
		return retVal;
	}


	// ////////////////////////////////
	// Helper methods

	public static void updateProductId( final Connection conn, final Long accountId, final long productId ) throws DAOException {
		if( _logger.isLoggable( Level.FINER ) )
			_logger.entering( CLS, "updateProductId", new Object[] { conn, accountId, productId } );

		PreparedStatement stmt = null;
		String stmtStr = null;
		int p = 0;

		try {
			final StringBuilder sql = new StringBuilder( "UPDATE CFFACT.T_ACCOUNT " );
			sql.append( " SET ( PRODUCT_ID ) " );
			sql.append( " = ( ? ) WHERE ACCOUNT_ID = ?" );
			stmtStr = sql.toString();

			_logger.fine( sql.toString() );
			p = 1;

			stmt = conn.prepareStatement( stmtStr );
			DBManager.setLong( stmt, p++, productId );
			DBManager.setLong( stmt, p++, accountId );

			stmt.execute();

		} catch ( final SQLException ex ) {
			Utils.logException( _logger, CLS, "updateProductId", stmtStr, ex );
			throw new DAOException( CFReason.DATABASE_ERROR );
		} finally {
			DBManager.close( stmt );
		}

		_logger.exiting( CLS, "updateProductId" );
	}

	// ////////////////////////
	// INSERT OR UPDATE ACCOUNT

	/**
	 * Make sure the account exists.
	 * 
	 * This changes the account type if the account already exist.
	 */
	private static void insertOrUpdateAccount( final Connection conn, final ULocale locale, final Account account, final boolean insert ) throws DAOException, DAOInputException {
		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "insertOrUpdateAccount", new Object[] { conn,
					locale, account, insert });
		}

		PreparedStatement stmt = null;
		String stmtStr = null;
		int parmNum = 0;
		ResultSet rs = null;
		// Captured before the method resets the system id to local at its end; this is the
		// caller's system id used for the federation mapping.
		final Long systemId = account.getSystemId();

		try {
			String sql = null;
			// Both statements list the same eleven columns in the same order, so the parameter
			// binding below serves both. The update adds ACCOUNT_ID as a twelfth parameter.
			if (insert) {
				sql = "INSERT INTO CFFACT.T_ACCOUNT (NAME, DESCRIPTION, UNIQUE_REFERENCE, ROUTING_CODE,"
						+ " ORIGINATION_TIMESTAMP, START_TIMESTAMP, END_TIMESTAMP, CANCELLATION_TIMESTAMP, ACCOUNT_PURPOSE_ID, ACCOUNT_STATUS_ID, ACCOUNT_TYPE_ID) "
						+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
			}
			else {
				sql = "UPDATE CFFACT.T_ACCOUNT  " + "SET ( NAME, DESCRIPTION, UNIQUE_REFERENCE, ROUTING_CODE,"
						+ " ORIGINATION_TIMESTAMP, START_TIMESTAMP, END_TIMESTAMP, CANCELLATION_TIMESTAMP, ACCOUNT_PURPOSE_ID, ACCOUNT_STATUS_ID, ACCOUNT_TYPE_ID) "
						+ " = (?, ?, ?, ?, ?, ?, ?, ?, ?, ? ,? ) WHERE ACCOUNT_ID = ?";

			}
			stmtStr = sql;

			Long purposeGTId = null;
			Long statusGTId = null;
			Long typeGTId = null;

			// Purpose, status and type each resolve against the local federation's stereotypes. A
			// null value leaves its id null, and a name with no match fails with
			// UNKNOWN_STEREOTYPE naming the value and lookup table.
			if (account.getPurpose() != null) {
				GenericTypePOJO pojo = GenericTypeDAO.getByStereotype(conn,
						StereotypeLookupType.ACCOUNT_PURPOSE, account.getPurpose(), CFConstants.LOCAL_FEDERATION_ID );
				if (pojo != null) {
					purposeGTId = pojo.getId();
				}
				else {
					throw new DAOInputException( CFReason.UNKNOWN_STEREOTYPE, 
							new Object[] { account.getPurpose(), StereotypeLookupType.ACCOUNT_PURPOSE.getTable() } );
				}

			}

			if (account.getStatus() != null) {
				GenericTypePOJO pojo = GenericTypeDAO.getByStereotype(conn,
						StereotypeLookupType.ACCOUNT_STATUS, account.getStatus(), CFConstants.LOCAL_FEDERATION_ID );
				if (pojo != null) {
					statusGTId = pojo.getId();
				}
				else {
					throw new DAOInputException( CFReason.UNKNOWN_STEREOTYPE, 
							new Object[] { account.getStatus(), StereotypeLookupType.ACCOUNT_STATUS.getTable() } );
				}
			}

			if (account.getType() != null) {
				GenericTypePOJO pojo = GenericTypeDAO.getByStereotype(conn,
						StereotypeLookupType.ACCOUNT_TYPE, account.getType(), CFConstants.LOCAL_FEDERATION_ID );
				if (pojo != null) {
					typeGTId = pojo.getId();
				}
				else {
					throw new DAOInputException( CFReason.UNKNOWN_STEREOTYPE, 
							new Object[] { account.getType(), StereotypeLookupType.ACCOUNT_TYPE.getTable() } );
				}
			}
			
			// The first argument names the field, so a parse problem can say which timestamp was
			// wrong.
			Calendar oCal = StringUtils.convertFromISOFormat( "originationTimestamp", account.getOriginationTimestamp() );
			Calendar sCal = StringUtils.convertFromISOFormat( "startTimestamp", account.getStartTimestamp() );
			Calendar eCal = StringUtils.convertFromISOFormat( "endTimestamp", account.getEndTimestamp() );
			Calendar cCal = StringUtils.convertFromISOFormat( "cancelTimestamp", account.getCancellationTimestamp() );					

			_logger.fine(sql);
			parmNum = 1;
			// Generated keys are requested only for the insert, the one case that reads them back.
			stmt = conn
					.prepareStatement(stmtStr, insert ? Statement.RETURN_GENERATED_KEYS : Statement.NO_GENERATED_KEYS);
			DBManager.setString(stmt, parmNum++, account.getName());
			DBManager.setString(stmt, parmNum++, account.getDescription());
			DBManager.setString(stmt, parmNum++, account.getUniqueReference());
			DBManager.setString(stmt, parmNum++,account.getRoutingCode());
			DBManager.setTimestamp( stmt,  parmNum++, oCal );
			DBManager.setTimestamp( stmt,  parmNum++, sCal );
			DBManager.setTimestamp( stmt,  parmNum++, eCal );
			DBManager.setTimestamp( stmt,  parmNum++, cCal  );            
			DBManager.setLong(stmt, parmNum++, purposeGTId);
			DBManager.setLong(stmt, parmNum++, statusGTId);
			DBManager.setLong(stmt, parmNum++, typeGTId);

			if (!insert) {
				// Update.
				DBManager.setLong(stmt, parmNum++,
						account.getId());
			}
			// Zero rows is reachable only on the update path, where it means no row had that
			// ACCOUNT_ID.
			if (stmt.executeUpdate() == 0) {
				CFReason.OBJECT_NOT_FOUND.log( new String[] { String.valueOf( account.getId() ) }, _logger, CLS, "insertOrUpdateAccount" );
				throw new DAOInputException( CFReason.OBJECT_NOT_FOUND, new String[] { String.valueOf( account.getId() ) } );
			}
			if (insert) {
				// Column 1 of the generated keys holds the new ACCOUNT_ID. If no key row comes
				// back, the account's id stays as it was.
				rs = stmt.getGeneratedKeys();
				if (rs.next()) {
					account.setId( DBManager.getLong(rs, 1) );
				}
				// Need to set these flags to be false
				account.setPastConfirmedFraud( false );
				account.setPastSuspectedFraud( false );
			}
			/*
			 * Create a cross reference between the local and remote federation systems.
			 */
			if( insert && systemId != null && account.getRemoteKey() != null && account.getRemoteKey().trim().length() != 0 ) {
				// The mapping is created only for a new account that arrived with a system id and
				// a non-blank remote key, linking the new local id to that remote key.
				FederatedReferenceMappingDAO.insert( conn, account.getId(), 
						systemId, ObjectType.ACCOUNT.value(), account.getRemoteKey() );
				account.setRemoteSystemId( systemId );
			}

			/*
			 * Update the system Id
			 */
			account.setSystemId( CFConstants.LOCAL_FEDERATION_ID );
		}
		catch( final CFException ex ) {
			// Any CFException from the try block is rethrown as a DAOInputException that keeps its
			// reason code and arguments.
			throw new DAOInputException( ex.getReasonCode(), ex.getArgs() );
		}
		catch ( final SQLIntegrityConstraintViolationException ex ) {
			// The two narrower SQLException subclasses are caught before the generic one and
			// reported as input errors, with the locale-resolved object type name as the argument.
			Utils.logException( _logger, CLS, "insertOrUpdateAccount", stmtStr, ex );
			throw new DAOInputException( CFReason.DATABASE_CONSTRAINT_VIOLATION, new Object[] { G11NUtils.getMessage( locale, OBJECT_TYPE_STRING ) } );
		}
		catch (final SQLDataException ex) {
			Utils.logException( _logger, CLS, "insertOrUpdateAccount", stmtStr, ex );
			throw new DAOInputException( CFReason.DATABASE_INPUT_TOO_LARGE_ERROR, new Object[] { G11NUtils.getMessage( locale, OBJECT_TYPE_STRING ) } );
		}
		catch (final SQLException ex) {
			Utils.logException( _logger, CLS, "insertOrUpdateAccount", stmtStr, ex );
			throw new DAOException( CFReason.DATABASE_ERROR );
		} finally {
			DBManager.close(rs);
			DBManager.close(stmt);
		}
		_logger.exiting(CLS, "insertOrUpdateAccount");
	}


	// ....................
	private static void insertAcctCards( final Connection conn, final ULocale locale, final Long accountId, final Cards cards ) throws DAOException, DAOInputException {
		if( _logger.isLoggable( Level.FINE ) ) {
			_logger.entering( CLS, "insertAcctCards", new Object[] { conn, accountId, cards, } );
		}

		// A null Cards holder or a null card list writes nothing. Cards were already dereferenced
		// from this account by the caller, so only the supplied ones are linked back.
		if( cards != null && cards.getCard() != null ) {
			for( Card card : (List<Card>) (List) cards.getCard() ) {
				if( card != null ) {
					/*
					 * Look up whether the card already exists.
					 */
					card.setId( CardDAO.findCard( conn, card, CFConstants.LOCAL_FEDERATION_ID ) );
					// findCard sets the card's id before the write, so updateOrInsertCard can tell
					// whether a matching card already exists, with the card attached to accountId.
					CardDAO.updateOrInsertCard( conn, locale, card, accountId );
				}
			}
		}
		_logger.exiting( CLS, "insertAcctCards" );
	}

	/**
	 * Runs one page of a caller-built account query. parms maps JDBC parameter positions to string
	 * values, and every value is bound with setString.
	 */
	public static List<Account> search(
		final Connection conn, final ULocale locale, final String joinExtra, final String whereExtra, final String limitWhere, final String excludeWhere,
		final Map<Integer, String> parms, final boolean fetchRefs, final long startRow, final long maxRows ) throws DAOException {
		
		String CLS_METHOD_NAME = "search";
		String _select = BASE_SELECT;
		final String _from = BASE_FROM;
		// The window covers startRow+1 through startRow+maxRows+1. For example, startRow 20 and
		// maxRows 10 give endRow 31; the inner query fetches 31 rows and rows 21 to 31 are kept,
		// one more than maxRows.
		final long endRow =  startRow + maxRows + 1;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		List<Account> retVal = null;
		
		if( _logger.isLoggable( Level.FINER ) )
			_logger.entering( CLS, CLS_METHOD_NAME, new Object[] { conn, joinExtra, whereExtra, limitWhere, excludeWhere, parms, fetchRefs, startRow, maxRows } );
		
		// An empty or null limit condition returns null, not an empty list, and no SQL is run.
		if( limitWhere == null || limitWhere.isEmpty() ) {
			return null;
		}
		//
		// Adjust for table that needs extra columns.
		if(joinExtra != null){
			// joinExtra is appended directly after the last column of BASE_SELECT, so it has to
			// start with its own comma to add columns.
			_select += joinExtra;
		}

		final StringBuilder sql = new StringBuilder();
		// whereExtra is placed right after the FROM and JOIN text and before WHERE, so it can
		// carry extra joins on the ACC and ACCTY aliases.
		final String whereClause = _from+whereExtra;

		try {
			sql.append("SELECT X.* FROM (SELECT Y.*, ROWNUMBER() OVER(ORDER BY ORDER OF Y) AS PAGE_ROW FROM (");
			// limitWhere and excludeWhere are concatenated with no separator between them, so
			// excludeWhere must begin with its own AND or OR.
			sql.append(_select).append(whereClause).append( " WHERE " + limitWhere + excludeWhere );
			sql.append(" FETCH FIRST ").append(endRow).append(" ROWS ONLY ");
			sql.append(") Y) X ");
			// PAGE_ROW numbers the fetched rows in the order they come, so the page bounds follow
			// the caller's order.
			sql.append("WHERE PAGE_ROW BETWEEN ").append(startRow+1).append( " AND " ).append(endRow);

			pstmt = conn.prepareStatement(sql.toString());
			
			// Iteration follows the map's key order, which does not matter because each value is
			// bound to its own position.
			for( Integer pos: parms.keySet()) {
				pstmt.setString(pos, parms.get(pos));
				if( _logger.isLoggable( Level.FINE ) )
					_logger.logp( Level.FINE, CLS, CLS_METHOD_NAME,", index: " + pos + ", parm: " + parms.get(pos)); 
			}
			
			_logger.fine(sql.toString());
			rs = pstmt.executeQuery();
			retVal = processMultipleResultSet(conn, locale, rs, fetchRefs);
		} catch ( final SQLException ex ) {
			// Error code -302 yields an empty result
			if ( ex.getErrorCode() != -302 ) {
				Utils.logException( _logger, CLS, "doSearch", sql.toString() , ex );
				throw new DAOException( CFReason.DATABASE_ERROR );
			}
			else {
				// In that case the caller gets an empty list rather than an exception.
				retVal = new ArrayList<Account>();
			}
		} finally {
			DBManager.close(rs);
			DBManager.close(pstmt);
		}

		_logger.exiting( CLS, CLS_METHOD_NAME );
		
		return retVal;

	}
	
	/**
	 * Returns the FROM and JOIN text shared by every query here, with the ACC and ACCTY aliases
	 * that its column lists refer to.
	 */
	public static String getFrom(){
		return BASE_FROM;
	}
}
