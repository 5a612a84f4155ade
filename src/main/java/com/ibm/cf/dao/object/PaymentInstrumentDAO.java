/*
 * Reads, writes and searches payment instrument rows that belong to a physical object, over a
 * caller-supplied JDBC connection. There are two read paths. One selects by physical object id and
 * the other by payment instrument id. Both join the currency and type tables to turn stored ids
 * into a currency symbol and a type stereotype. insert does the reverse lookup through CurrencyDAO
 * and GenericTypeDAO before binding, then writes rejection and relationship child rows under the
 * generated instrument id. replace deletes and then inserts, and search pages through matching
 * rows by a computed row number before loading each hit as a full physical object. Statements and
 * result sets are closed in finally blocks, and the caller's connection is left open; only the
 * connection-less overload obtains and returns a connection itself.
 */
package com.ibm.cf.dao.object;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.G11NUtils;
import com.ibm.cf.ObjectType;
import com.ibm.cf.common.util.StringUtils;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.common.CurrencyDAO;
import com.ibm.cf.dao.common.GenericTypeDAO;
import com.ibm.cf.dao.common.pojo.GenericTypePOJO;
import com.ibm.cf.dao.common.pojo.ObjectRef;
import com.ibm.cf.dao.common.pojo.StereotypeLookupType;
import com.ibm.cf.dao.object.pojo.PaymentInstrument;
import com.ibm.cf.dao.object.pojo.PhysicalObject;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.dao.utils.DBManager;
import com.ibm.icu.util.ULocale;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLDataException;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Data Access Object for {@link com.ibm.cf.dao.object.pojo.PaymentInstrument
 * PaymentInstrument} data in the database.
 *  
 */
public class PaymentInstrumentDAO {

	public static final String COPYRIGHT =
	        "\n\nLicensed Materials - Property of IBM\n\n" +
		    "PID 5725-P56\n\n" +
		    "(C) Copyright IBM Corp. 2013, 2015  All Rights Reserved\n\n" +
	        "US Government Users Restricted Rights - Use, duplication or\n" +
	        "disclosure restricted by GSA ADP Schedule Contract with\n" +
	        "IBM Corp.\n\n";

    private final static String    CLS = PaymentInstrumentDAO.class.getName();
    private final static String    PKG = PaymentInstrumentDAO.class.getPackage().getName();

    private static final CFMLogger _logger = CFMLogger.getLogger( PKG );
    
    private static final String OBJECT_TYPE_STRING = "OBJECT_TYPE_PAYMENT_INSTRUMENT";
    /**
     * ROWNUM is always column 1 and the four id columns follow in a fixed order, because
     * processInitSearch reads them by position 2 to 5. Rows are numbered by physical_object_id
     * ascending, whatever order clause search appends.
     */
    private static final String BASE_SELECT = "SELECT INT(ROWNUMBER() OVER(ORDER BY pi.physical_object_id asc)) as ROWNUM, pi.physical_object_id, "
            + "pi.physical_object_system_id, pi.payment_instrument_id, pi.payment_instrument_id_sys_id ";
    /**
     * The alias pi is part of this fragment, so any foreign or where clause passed to search can
     * refer to pi columns.
     */
    private final static String BASE_FROM = "from cffact.payment_instrument pi ";
    
    /**
     * These two bounds are what insert passes to Utils.checkValue for the VALUE column; a failed
     * check ends the insert with VALUE_OUT_OF_BOUNDS before anything is written.
     */
    private static int LEFT_OF_DECIMAL = 9;
    private static int RIGHT_OF_DECIMAL = 2;
	
	/**
	 * @param connection
	 * @param locale
	 * @param objectID
	 * @param systemID
	 * @param getAll
	 * @return the payment instrument, or null if none was found
	 * @throws DAOException 
	 */
	public static PaymentInstrument get( Connection connection, ULocale locale, long objectID, long systemID, boolean getAll ) throws DAOException {
		
		// The argument array is built only when FINER is enabled, so ordinary calls pay nothing
		// for entry logging.
		if ( _logger.isLoggable( Level.FINER ) ) {
			_logger.entering( CLS, "get", new Object[] { connection, objectID, systemID, getAll } );
		}
		
		PaymentInstrument paymentInstrument = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sql = null;

		try {

			// Twenty columns are selected, and the reads below consume them strictly in this
			// order. The outer joins keep the instrument row when CURRENCY_ID or
			// PAYMENT_INSTRUMENT_TYPE_ID is null, in which case SYMBOL or STEREOTYPE reads as
			// null.
			sql = "SELECT P.TRANSACTION_ID, P.TRANSACTION_SYSTEM_ID, P.PAYMENT_INSTRUMENT_ID, P.PAYMENT_INSTRUMENT_ID_SYS_ID, "
					+ "P.ACCOUNT_NUMBER, P.ROUTING_CODE, P.INSTRUMENT_NUMBER, P.ACCOUNT_ID, P.ACCOUNT_SYSTEM_ID, P.TIMESTAMP, "
					+ "P.IMAGE, P.ORGANIZATION_NAME, P.VALUE, C.SYMBOL, P.DATE, P.PAYLINE, P.MEMOLINE, P.IS_CROSSED, "
					+ "P.ORIGIN_CODE, PT.STEREOTYPE "
					+ "FROM CFFACT.PAYMENT_INSTRUMENT P "
					+ "LEFT OUTER JOIN CFFACT.CURRENCY C ON P.CURRENCY_ID = C.CURRENCY_ID "
					+ "LEFT OUTER JOIN CFFACT.PAYMENT_INSTRUMENT_TYPE PT ON P.PAYMENT_INSTRUMENT_TYPE_ID = PT.PAYMENT_INSTRUMENT_TYPE_ID "
					+ "WHERE PHYSICAL_OBJECT_ID = ? "
					+ "and PHYSICAL_OBJECT_SYSTEM_ID = ?";

			_logger.fine( sql );

			stmt = connection.prepareStatement( sql );
			stmt.setLong( 1, objectID );
			stmt.setLong( 2, systemID );

			rset = stmt.executeQuery();

			// Only the first matching row is read; any further rows are ignored.
			if ( rset.next() ) {

				paymentInstrument = new PaymentInstrument();
				// c is the 1-based column cursor, advanced once per read, so adding, removing or
				// reordering a column in the SELECT needs the same change in this sequence.
				int c = 1;

				ObjectRef transaction = new ObjectRef();
				transaction.setObjectID( DBManager.getLong( rset, c++ ) );
				transaction.setSystemId( DBManager.getLong( rset, c++ ) );
				transaction.setObjectType( ObjectType.TRANSACTION );
				// A row whose TRANSACTION_ID is null leaves no transaction reference on the result
				// instead of a reference with a null id.
				if (transaction.getObjectID() != null ) {
					paymentInstrument.setTransaction( transaction );
				}
				paymentInstrument.setId( DBManager.getLong( rset, c++ ) );
				paymentInstrument.setSystemId( DBManager.getLong( rset, c++ ) );
				paymentInstrument.setAccountNumber( DBManager.getString( rset, c++ ) );
				paymentInstrument.setRoutingCode( DBManager.getString( rset, c++ ) );
				paymentInstrument.setInstrumentNumber( DBManager.getString( rset, c++ ) );

				ObjectRef account = new ObjectRef();
				account.setObjectID( DBManager.getLong( rset, c++ ) );
				account.setSystemId( DBManager.getLong( rset, c++ ) );
				account.setObjectType( ObjectType.ACCOUNT );
				if ( account.getObjectID() != null ) {
					paymentInstrument.setAccount( account );
				}

				// The stored timestamp is handed back as an ISO-format string, not as a date
				// object.
				String date = StringUtils.convertToISOFormat(
						DBManager.getTimestamp(rset, c++));
				paymentInstrument.setTimestamp(date);

				// Retrieve the blob image, convert to byte[], then set it
				Blob blob = rset.getBlob( c++ );
				if ( blob != null ) {
					// JDBC blob positions start at 1, so this reads the whole blob into memory;
					// the length is cast to int for the byte count.
					paymentInstrument.setImage( blob.getBytes( 1, (int) blob.length() ) );
				}

				paymentInstrument.setOrganizationName( DBManager.getString( rset, c++ ) );

				// The scale argument 2 is the same count as RIGHT_OF_DECIMAL, which insert
				// enforces on the way in.
				paymentInstrument.setValue( DBManager.getBigDecimal( rset, c++, 2 ) );

				String currency = DBManager.getString(rset, c++);
				if (currency != null) {
					// The symbol is trimmed before it is stored, so surrounding blanks from the
					// column never reach the currency field.
					paymentInstrument.setCurrency( currency.trim() );
				}

				paymentInstrument.setDate( DBManager.getDate( rset, c++ ) );
				paymentInstrument.setPayline( DBManager.getString( rset, c++ ) );
				paymentInstrument.setMemoline( DBManager.getString( rset, c++ ) );
				paymentInstrument.setCrossed( DBManager.getBoolean( rset, c++ ) );

				String originCode = DBManager.getString(rset, c++);
				if (originCode != null) {
					paymentInstrument.setOriginCode( originCode.trim() );
				}

				// The stereotype text, not the type id, is what the object carries; insert turns
				// it back into an id through GenericTypeDAO.getByStereotype.
				paymentInstrument.setPaymentInstrumentType( DBManager.getString( rset, c++ ) );

				// The physical object ids come from the arguments rather than the row, since the
				// WHERE clause already fixes them.
				paymentInstrument.setObjectId( objectID );
				paymentInstrument.setObjectSystemId( systemID );

				// Child rejections and relationships cost extra queries on the same connection,
				// keyed by the instrument id just read, and are loaded only when getAll is true.
				if ( getAll ) {

					paymentInstrument.setRejections( RejectionDAO.getAll( connection, paymentInstrument.getId() ) );
					paymentInstrument.setPaymentInstrumentsRelationships( PaymentInstrumentRelationshipDAO.getAll( connection, paymentInstrument.getId() ) );
				}

			} 

		} catch ( SQLException se ) {

			// The SQL text is logged together with the exception, and callers see only a
			// DATABASE_ERROR DAOException.
			Utils.logException( _logger, CLS, "get", sql, se );
			throw new DAOException( CFReason.DATABASE_ERROR );

		} finally {

			// The result set is closed before its statement; the connection belongs to the caller
			// and stays open.
			DBManager.close(rset);
			DBManager.close(stmt);

		}

		_logger.exiting( CLS, "get", paymentInstrument );

		return paymentInstrument;
	}

    /**
     * @param connection
     * @param id
     * @param id_sys_id
     * @return the payment instrument, or null if none was found
     * @throws DAOException 
     */
    public static PaymentInstrument getByInstrumentId(Connection connection, long id, long id_sys_id)
        throws DAOException {
    
        if ( _logger.isLoggable( Level.FINER ) )
            _logger.entering( CLS, "getByInstrumentId", new Object[]{ connection, id, id_sys_id } );
    
        PaymentInstrument paymentInstrument = null;
        PreparedStatement stmt = null;
        ResultSet rset = null;
        String sql = null;

        try {

            // Same joins and column count as get, except that columns 3 and 4 carry the physical
            // object ids instead of the instrument ids, which are already known from the
            // arguments.
            sql = "SELECT P.TRANSACTION_ID, P.TRANSACTION_SYSTEM_ID, P.PHYSICAL_OBJECT_ID, "
                    + "P.PHYSICAL_OBJECT_SYSTEM_ID, "
            		+ "P.ACCOUNT_NUMBER, P.ROUTING_CODE, P.INSTRUMENT_NUMBER, P.ACCOUNT_ID, "
            		+ "P.ACCOUNT_SYSTEM_ID, P.TIMESTAMP, P.IMAGE, P.ORGANIZATION_NAME, "
            		+ "P.VALUE, C.SYMBOL, P.DATE, P.PAYLINE, P.MEMOLINE, P.IS_CROSSED, "
            		+ "P.ORIGIN_CODE, PT.STEREOTYPE FROM CFFACT.PAYMENT_INSTRUMENT P "
            		+ "LEFT OUTER JOIN CFFACT.CURRENCY C ON P.CURRENCY_ID = C.CURRENCY_ID "
            		+ "LEFT OUTER JOIN CFFACT.PAYMENT_INSTRUMENT_TYPE PT ON P.PAYMENT_INSTRUMENT_TYPE_ID = PT.PAYMENT_INSTRUMENT_TYPE_ID "
            		+ "WHERE PAYMENT_INSTRUMENT_ID = ? "
            		+ "AND PAYMENT_INSTRUMENT_ID_SYS_ID = ?";

        _logger.fine( sql );

    	stmt = connection.prepareStatement( sql );
        stmt.setLong( 1, id );
        stmt.setLong( 2, id_sys_id );

        rset = stmt.executeQuery();

        // Each row builds a fresh object, so with several matching rows the last one read is
        // returned, and with none the result stays null. Child rejections and relationships are
        // never loaded on this path.
        while (rset.next()) {

        	paymentInstrument = new PaymentInstrument();
        	int c = 1;

        	ObjectRef transaction = new ObjectRef();
        	transaction.setObjectID( DBManager.getLong( rset, c++) );
        	transaction.setSystemId( DBManager.getLong( rset, c++) );
        	transaction.setObjectType( ObjectType.TRANSACTION );
        	if (transaction.getObjectID() != null ) {
        		paymentInstrument.setTransaction( transaction );
        	}
                           
        	// The physical object ids come from the row here, the reverse of get, which takes them
        	// from its arguments.
        	paymentInstrument.setObjectId( DBManager.getLong( rset, c++) );
        	paymentInstrument.setObjectSystemId( DBManager.getLong( rset, c++) );
            paymentInstrument.setAccountNumber( DBManager.getString( rset, c++) );
            paymentInstrument.setRoutingCode( DBManager.getString( rset, c++) );
            paymentInstrument.setInstrumentNumber( DBManager.getString( rset, c++) );

            ObjectRef account = new ObjectRef();
            account.setObjectID( DBManager.getLong( rset, c++) );
            account.setSystemId( DBManager.getLong( rset, c++) );
            account.setObjectType( ObjectType.ACCOUNT );
            if (account.getObjectID() != null ) {
                paymentInstrument.setAccount( account );
            }

            String date = StringUtils.convertToISOFormat(
            		DBManager.getTimestamp(rset, c++));
            paymentInstrument.setTimestamp( date );

            //retrieve the blob image, convert to byte[], then set it
            Blob blob = rset.getBlob( c++);
            if (blob != null) {
            	// As in get, a null IMAGE column leaves the image unset rather than empty.
            	paymentInstrument.setImage( blob.getBytes(1, (int) blob.length()) );
            }
                   
            paymentInstrument.setOrganizationName( DBManager.getString( rset, c++) );

            paymentInstrument.setValue( DBManager.getBigDecimal( rset, c++, 2 ));

            String currency = DBManager.getString(rset, c++);
            if (currency != null) {
            	paymentInstrument.setCurrency( currency.trim() );
            }

            paymentInstrument.setDate( DBManager.getDate( rset, c++) );
            paymentInstrument.setPayline( DBManager.getString( rset, c++) );
            paymentInstrument.setMemoline( DBManager.getString( rset, c++) );
            paymentInstrument.setCrossed( DBManager.getBoolean( rset, c++) );

            String originCode = DBManager.getString(rset, c++);
            if (originCode != null) {
            	paymentInstrument.setOriginCode( originCode.trim() );
            }
                   
            paymentInstrument.setPaymentInstrumentType( DBManager.getString( rset, c++) );
        }

        } catch (SQLException se) {

            Utils.logException( _logger, CLS, "getByInstrumentId", sql, se);
            throw new DAOException(CFReason.DATABASE_ERROR);

        } finally {

        	DBManager.close(rset);
        	DBManager.close(stmt);
            
        }

        _logger.exiting( CLS, "getByInstrumentId", paymentInstrument );

        return paymentInstrument;
    }

    /**
     * Gets a connection from the DBManager and looks up a payment instrument by its instrument id.
     * @param id
     * @param id_sys_id
	 * @return the payment instrument, or null if none was found
	 * @throws DAOException 
     */
    public static PaymentInstrument getByInstrumentId(long id, long id_sys_id)
        throws DAOException {
        
        Connection conn = null;

        try{
            // The connection is borrowed from DBManager for this single lookup only.
            conn = DBManager.getConnection();
            return PaymentInstrumentDAO.getByInstrumentId(conn, id, id_sys_id);
        } catch (SQLException se) {
            // No SQL text exists at this level, so null is logged; this catch covers failure to
            // obtain the connection.
            Utils.logException( _logger, CLS, "getByInstrumentId", null, se);
            throw new DAOException(CFReason.DATABASE_ERROR);
        } finally {
            // Running in finally returns the connection even when the lookup throws; conn is still
            // null if getConnection itself failed.
            DBManager.returnConnection(conn);
        }
    }
	
	/**
	 * 
	 * @param connection
	 * @param locale
	 * @param paymentInstrument
	 * @param physicalObjectId
	 * @param physicalObjectSystemId
	 * @throws DAOException
	 * @throws DAOInputException
	 */
	public static void insert( Connection connection, ULocale locale, PaymentInstrument paymentInstrument, Long physicalObjectId, Long physicalObjectSystemId ) throws DAOException, DAOInputException {

		if ( _logger.isLoggable( Level.FINER ) ) {
			_logger.entering( CLS, "insert", new Object[] { connection, locale, paymentInstrument, physicalObjectId, physicalObjectSystemId } );
		}
		
		// The check happens before any write; nothing in this class commits, so the caller owns
		// the transaction that holds this row and its child rows.
		DBManager.checkAutoCommitDisabled(connection);

		// A null instrument writes nothing and returns quietly, without the exit log entry.
		if ( paymentInstrument != null ) {

			String sql = null;
			PreparedStatement stmt = null;
			ResultSet rset = null;

			try {

				// Eighteen columns and eighteen placeholders. PAYMENT_INSTRUMENT_ID is absent
				// because the database generates it, and it is read back below.
				sql = "INSERT INTO CFFACT.T_PAYMENT_INSTRUMENT ( PHYSICAL_OBJECT_ID, TRANSACTION_ID, "
						+ "TRANSACTION_SYSTEM_ID, ACCOUNT_NUMBER, ROUTING_CODE, INSTRUMENT_NUMBER, "
						+ "ACCOUNT_ID, ACCOUNT_SYSTEM_ID,  IMAGE, ORGANIZATION_NAME, VALUE, CURRENCY_ID, "
						+ "DATE, PAYLINE, MEMOLINE, IS_CROSSED, ORIGIN_CODE, PAYMENT_INSTRUMENT_TYPE_ID) "
						+ "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

				// Generated keys are requested so that getGeneratedKeys can supply the new
				// instrument id that the child rows are keyed by.
				stmt = connection.prepareStatement( sql, Statement.RETURN_GENERATED_KEYS );
				_logger.fine( sql );

				Long paymentInstrumentTypeId = null;
				String paymentInstrumentTypeString = paymentInstrument.getPaymentInstrumentType();
				// A null type leaves PAYMENT_INSTRUMENT_TYPE_ID null. A type string with no
				// matching stereotype fails with UNKNOWN_STEREOTYPE, naming the string and the
				// lookup table.
				if ( paymentInstrumentTypeString != null ) {
					GenericTypePOJO paymentInstrumentTypeObj = GenericTypeDAO.getByStereotype( connection, StereotypeLookupType.PAYMENT_INSTRUMENT_TYPE, paymentInstrumentTypeString );
					if ( paymentInstrumentTypeObj == null ) {
						throw new DAOInputException( CFReason.UNKNOWN_STEREOTYPE, new Object[] { paymentInstrumentTypeString, StereotypeLookupType.PAYMENT_INSTRUMENT_TYPE.getTable() } );
					} else {
						paymentInstrumentTypeId = paymentInstrumentTypeObj.getId();
					}
				}

				Long currencyID = null;
				
				String currency = paymentInstrument.getCurrency();
				// Currency follows the same rule: null stores a null CURRENCY_ID, and an unknown
				// currency string fails with UNKNOWN_STEREOTYPE before the statement runs.
				if (currency != null) {
					currencyID = CurrencyDAO.getByString(connection, currency );
					if (currencyID == null) {
						throw new DAOInputException( CFReason.UNKNOWN_STEREOTYPE, new Object[] { currency, "CFFACT.CURRENCY" } );
					}
				}

				// The value is validated before any parameter is bound, so an out-of-range value
				// never reaches the database.
				if ( !Utils.checkValue( paymentInstrument.getValue(), LEFT_OF_DECIMAL, RIGHT_OF_DECIMAL ) ) {
					throw new DAOInputException( CFReason.VALUE_OUT_OF_BOUNDS, 
							new Object[] { String.valueOf(paymentInstrument.getValue()), "CFFACT.T_PAYMENT_INSTRUMENT.VALUE" } );
				}

				// The cursor must follow the column list: 1 physical object, 2-3 transaction, 4-6
				// account number, routing code and instrument number, 7-8 account, 9 image, 10
				// organization, 11 value, 12 currency, 13 date, 14 payline, 15 memoline, 16
				// crossed flag, 17 origin code, 18 type.
				int index = 1;
				DBManager.setLong( stmt, index++, physicalObjectId );

				ObjectRef transaction = paymentInstrument.getTransaction();
				// Nulls are bound for both slots when there is no transaction, keeping every later
				// index in place; the account branch below does the same.
				if ( transaction != null ) {
					DBManager.setLong( stmt, index++, transaction.getObjectID() );
					DBManager.setLong( stmt, index++, transaction.getSystemId() );
				} else {
					DBManager.setLong( stmt, index++, null );
					DBManager.setLong( stmt, index++, null );
				}

				DBManager.setString( stmt, index++, paymentInstrument.getAccountNumber() );
				DBManager.setString( stmt, index++, paymentInstrument.getRoutingCode() );
				DBManager.setString( stmt, index++, paymentInstrument.getInstrumentNumber() );

				ObjectRef account = paymentInstrument.getAccount();
				if ( account != null ) {
					DBManager.setLong( stmt, index++, account.getObjectID() );
					DBManager.setLong( stmt, index++, account.getSystemId() );
				} else {
					DBManager.setLong( stmt, index++, null );
					DBManager.setLong( stmt, index++, null );
				}

				byte[] image = paymentInstrument.getImage();
				// An empty byte array is stored as SQL NULL, exactly like a null image, so get
				// later returns no image for either case.
				if (image != null && image.length > 0) {
					Blob blob = connection.createBlob();
					blob.setBytes(1, image);
					stmt.setBlob( index++, blob );
				} else {
					stmt.setNull(index++, Types.BLOB);
				}

				DBManager.setString( stmt, index++, paymentInstrument.getOrganizationName() );
				DBManager.setBigDecimal( stmt, index++, paymentInstrument.getValue() );
				DBManager.setLong( stmt, index++, currencyID );
				DBManager.setDate( stmt, index++, paymentInstrument.getDate() );
				DBManager.setString( stmt, index++, paymentInstrument.getPayline() );
				DBManager.setString( stmt, index++, paymentInstrument.getMemoline() );
				DBManager.setBoolean( stmt, index++, paymentInstrument.isCrossed() );
				
				DBManager.setString( stmt, index++, paymentInstrument.getOriginCode() );
				DBManager.setLong( stmt, index++, paymentInstrumentTypeId );

				stmt.executeUpdate();

				// One row is inserted, so one key is expected. The loop leaves the id unchanged if
				// the driver returns none.
				rset = stmt.getGeneratedKeys();

				while ( rset.next() ) {
					paymentInstrument.setId( rset.getLong( 1 ) );
				}

				// The child rows can only be written after the generated id is set on the object,
				// because both replace calls key on it.
				PaymentInstrumentRelationshipDAO.replace( connection, locale, paymentInstrument.getPaymentInstrumentsRelationships(), paymentInstrument.getId() );
				RejectionDAO.replace( connection, locale, paymentInstrument.getRejections(), paymentInstrument.getId() );

			} catch ( SQLIntegrityConstraintViolationException sicve ) {

				Utils.logException( _logger, CLS, "insert", sql, sicve );
				throw new DAOInputException( CFReason.DATABASE_CONSTRAINT_VIOLATION, new Object[] { G11NUtils.getMessage(locale, OBJECT_TYPE_STRING) } );

			} catch ( SQLDataException sde ) {

				Utils.logException( _logger, CLS, "insert", sql, sde );
				throw new DAOInputException( CFReason.DATABASE_INPUT_TOO_LARGE_ERROR, new Object[] { G11NUtils.getMessage(locale, OBJECT_TYPE_STRING) } );

			} catch ( SQLException se ) {

				// Any other SQL failure is reported as DATABASE_ERROR, and null is logged in place
				// of the SQL text.
				Utils.logException( _logger, CLS, "insert", null, se );
				throw new DAOException( CFReason.DATABASE_ERROR );

			} finally {

				DBManager.close( rset );
				DBManager.close( stmt );

			}

			_logger.exiting( CLS, "insert" );
		}
	}

	/**
	 * 
	 * @param connection
	 * @param objectID
	 * @param systemID
	 * @throws DAOException
	 * @throws DAOInputException
	 */
	private static void delete(Connection connection,  Long objectID, Long systemID) throws DAOInputException, DAOException {

		if ( _logger.isLoggable( Level.FINER ) ) {
			_logger.entering( CLS, "delete", new Object[] { connection, objectID, systemID } );
		}
		DBManager.checkAutoCommitDisabled(connection);

		PreparedStatement stmt = null;
		// Rows are matched on PHYSICAL_OBJECT_ID alone, so every row with that id is removed;
		// deleting zero rows is not an error.
		String sql = "DELETE FROM CFFACT.T_PAYMENT_INSTRUMENT where PHYSICAL_OBJECT_ID = ?"; 

		_logger.fine(sql);

		try{

			stmt = connection.prepareStatement( sql );

			// Only objectID is bound; systemID appears solely in the entry log.
			DBManager.setLong( stmt, 1, objectID );

			stmt.executeUpdate();

		} catch (SQLException se) {

			Utils.logException( _logger, CLS, "delete", sql, se );
			throw new DAOException( CFReason.DATABASE_ERROR );

		} finally {

			DBManager.close( stmt );

		}

		_logger.exiting( CLS, "delete" );
	}

	/**
	 * 
	 * @param connection
	 * @param locale
	 * @param origPaymentInstrument
	 * @param physicalObjectId
	 * @param physicalObjectSystemId
	 * @throws DAOException
	 * @throws DAOInputException
	 */
	public static void replace(Connection connection,  ULocale locale, PaymentInstrument origPaymentInstrument, Long physicalObjectId, Long physicalObjectSystemId) throws DAOInputException, DAOException {

		if ( _logger.isLoggable( Level.FINER ) ) {
			_logger.entering( CLS, "replace", new Object[] { connection, locale, origPaymentInstrument, physicalObjectId, physicalObjectSystemId } );
		}
		
		DBManager.checkAutoCommitDisabled( connection );

		// Delete runs before insert on the same uncommitted connection. If insert throws, the
		// delete is still pending and the caller must roll back to keep the old row.
		delete( connection, physicalObjectId, physicalObjectSystemId );

		insert( connection, locale, origPaymentInstrument, physicalObjectId, physicalObjectSystemId );

		// getId() here returns the key that insert wrote into this object, so these calls address
		// the newly inserted row.
		if ( origPaymentInstrument != null ) {

			RejectionDAO.replace( connection, locale, origPaymentInstrument.getRejections(), origPaymentInstrument.getId() );

			PaymentInstrumentRelationshipDAO.replace( connection, locale, origPaymentInstrument.getPaymentInstrumentsRelationships(), origPaymentInstrument.getId() );
		}
	}
	
	/**
	 * Callers building foreign or where clauses can reuse this fragment, with the same pi alias
	 * that search uses.
	 */
	public static String getFrom() {
	    return BASE_FROM;
	}
	
	/**
	 * Searches payment instruments with the given clauses and returns the
	 * matching physical objects for the requested page of rows.
	 * @param connection
	 * @param locale
	 * @param accountId
	 * @param foreignClause
	 * @param where
	 * @param order
	 * @param parms
	 * @param getAllElements
	 * @param startRow
	 * @param resultSetSize
	 * @return the physical objects found, null if the where clause is empty or nothing matched
	 * @throws DAOException
	 */
	public static List<PhysicalObject> search(Connection connection, ULocale locale, String accountId, String foreignClause, String where, String order, Map<Integer, String> parms,
			boolean getAllElements, long startRow, long resultSetSize ) throws DAOException {

		final String METHOD = "search";

		String baseSelect = PaymentInstrumentDAO.BASE_SELECT;
		String baseFrom = PaymentInstrumentDAO.BASE_FROM;
		// Example: startRow 20 and resultSetSize 10 give endRow 31. The inner query fetches 31
		// rows, and the outer filter keeps ROWNUM 21 through 31, which is up to eleven rows.
		long endRow = startRow + resultSetSize + 1;

		if ( _logger.isLoggable( Level.FINER ) ) {
			_logger.entering( CLS, METHOD, new Object[] { connection, accountId, 
					foreignClause, where, order, parms, getAllElements, startRow, resultSetSize } );
		}

		// A missing where clause returns null before any statement is prepared, so this method
		// never runs an unfiltered search.
		if ( where == null || where.isEmpty() ) {
			return null;
		}

		List<PhysicalObject> pos = null;
		List<PhysicalObject> resultSet = new ArrayList<PhysicalObject>();
		PreparedStatement stmt = null;
		ResultSet rset = null;

		StringBuilder sb = new StringBuilder();
		String from = baseFrom + foreignClause;

		try {

			sb.append("SELECT X.* FROM (");
			// where and order are spliced in as raw SQL text, so order must be empty or begin with
			// its own leading space; values belong in parms as placeholders.
			sb.append(baseSelect + from + " WHERE " + where + order );
			sb.append(" FETCH FIRST ").append(endRow).append(" ROWS ONLY ");
			sb.append(") X ");
			sb.append("WHERE ROWNUM BETWEEN ").append(startRow + 1).append(" AND ").append(endRow);

			stmt = connection.prepareStatement( sb.toString() );

			// Map keys are 1-based parameter indexes and every value is bound as a string, so each
			// placeholder in foreignClause, where and order needs an entry.
			for ( Integer parmKey : parms.keySet() ) {
				stmt.setString(parmKey, parms.get(parmKey));
				if (_logger.isLoggable( Level.FINE )) {
					_logger.logp( Level.FINE, CLS, METHOD, ", index: " + parmKey + ", parm: " + parms.get(parmKey) );
				}
			}

			_logger.fine( sb.toString() );

			rset = stmt.executeQuery();

			// The query yields only ids; each hit is then loaded through PhysicalObjectDAO.get,
			// one extra lookup per row.
			List<PaymentInstrument> instruments = processInitSearch(connection, rset);

			if ( instruments != null && !instruments.isEmpty() ) {

				for ( PaymentInstrument pi : instruments ) {
					PhysicalObject po = 
							PhysicalObjectDAO.get( connection, locale, pi.getObjectId(), pi.getObjectSystemId(), getAllElements );

					// An id whose physical object cannot be loaded is left out of the page without
					// raising an error.
					if ( po != null ) {
						resultSet.add( po );
					}
				}
			} else {
				// pos is still null at this point, so a search with no matches returns null rather
				// than an empty list.
				resultSet = pos;
			}

		} catch (SQLException se) {

			// Error code -302 ends the search with the results gathered so far instead of failing
			if (se.getErrorCode() != -302) {
				Utils.logException( _logger, CLS, "doSearch", sb.toString(), se);
				throw new DAOException(CFReason.DATABASE_ERROR);
			}
			pos = new ArrayList<PhysicalObject>();
		} finally {

			DBManager.close(rset);
			DBManager.close(stmt);

		}

		// Only method exit is logged; the result list is not passed to the logger.
		_logger.exiting( CLS, METHOD );

		return resultSet;
	}

    /**
     * Reads the ids of the payment instruments returned by the search query,
     * skipping the leading ROWNUM column.
     * @param conn
     * @param rset
     * @return
     * @throws DAOException
     * @throws SQLException
     */
    private static List<PaymentInstrument> processInitSearch(
            Connection conn, ResultSet rset)
            throws DAOException, SQLException {
        
        // An empty result set yields an empty list, never null.
        List<PaymentInstrument> initObjectList = new ArrayList<PaymentInstrument>();
        
        while( rset.next() ){

            PaymentInstrument pi = new PaymentInstrument();
            int c = 1;
            // Column 1 is ROWNUM from BASE_SELECT and is skipped; columns 2 to 5 hold the physical
            // object ids and then the instrument ids.
            c++;
            // rset.getLong returns 0 for SQL NULL, so a null id column becomes 0 here instead of
            // null.
            pi.setObjectId( rset.getLong( c++ ) );
            pi.setObjectSystemId( rset.getLong( c++ ) );
            pi.setId( rset.getLong( c++ ) );
            pi.setSystemId( rset.getLong( c++ ) );
            
            initObjectList.add( pi );
            
        }
        
        return initObjectList;
    }
}
