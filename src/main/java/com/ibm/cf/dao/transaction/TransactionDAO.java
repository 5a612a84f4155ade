package com.ibm.cf.dao.transaction;

import com.ibm.cf.CFConstants;
import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.G11NUtils;
import com.ibm.cf.ObjectType;
import com.ibm.cf.common.util.StringUtils;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.account.CardDAO;
import com.ibm.cf.dao.account.pojo.Card;
import com.ibm.cf.dao.audit.CaseReferenceDAO;
import com.ibm.cf.dao.common.AnnotationDAO;
import com.ibm.cf.dao.common.CurrencyDAO;
import com.ibm.cf.dao.common.FederatedReferenceMappingDAO;
import com.ibm.cf.dao.common.FraudAssessmentDAO;
import com.ibm.cf.dao.common.GenericRelationshipDAO;
import com.ibm.cf.dao.common.GenericTypeDAO;
import com.ibm.cf.dao.common.PropertyDAO;
import com.ibm.cf.dao.common.SpatialLocationDAO;
import com.ibm.cf.dao.common.ValueAssessmentDAO;
import com.ibm.cf.dao.common.pojo.FederatedReferenceMappingPojo;
import com.ibm.cf.dao.common.pojo.GenericTypePOJO;
import com.ibm.cf.dao.common.pojo.ObjectRef;
import com.ibm.cf.dao.common.pojo.ObjectReferences;
import com.ibm.cf.dao.common.pojo.Stereotype;
import com.ibm.cf.dao.common.pojo.StereotypeLookupType;
import com.ibm.cf.dao.group.GroupDAO;
import com.ibm.cf.dao.group.pojo.Group;
import com.ibm.cf.dao.transaction.pojo.Transaction;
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

public class TransactionDAO
{
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n\nPID 5725-P56\n\n(C) Copyright Example Vendor 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor.\n\n";
    
    /**
     * Both digit counts are passed to Utils.checkValue before the amounts are written.
     * RIGHT_OF_DECIMAL is also passed when the amounts are read back, so reads and writes use the
     * same fractional digit count.
     */
    private static int LEFT_OF_DECIMAL = 17;
    private static int RIGHT_OF_DECIMAL = 2;

    /**
     * CLS - Name of the class. Uses the CFMLogger instance to assist in logging.
     */
    private static final String CLS = TransactionDAO.class.getName();
    private static final CFMLogger _logger = CFMLogger.getLogger(TransactionDAO.class.getPackage().getName());

    /**
     * Message key resolved through G11NUtils to name the object type in constraint-violation and
     * input-too-large errors.
     */
    private static final String OBJECT_TYPE_STRING = "OBJECT_TYPE_TRANSACTION";

    /**
     * Columns are read by position in processMultipleResultSet, so adding, removing or reordering
     * a column here means shifting the reads there. ROWNUM is column 1 and is skipped when rows
     * are read. Extra columns that search appends come after STATUS and are never
     * read.
     */
    private static final String BASE_SELECT = 
             "SELECT INT(ROWNUMBER() OVER(ORDER BY TXN.TRANSACTION_ID ASC)) as ROWNUM, TXN.TRANSACTION_ID, TXN.TRANSACTION_ID_SYS_ID, " +
             "TXN.BUSINESS_TIMESTAMP, TXN.SUBMISSION_TIMESTAMP, TXN.COMPLETED_TIMESTAMP, TXN.CURRENCY_VALUE, TXN.NORMALIZED_VALUE, " +
             "TXN.CURRENCY_ID, TXNTY.STEREOTYPE AS TYPE, TXN.TRANSACTION_REFERENCE, TXN.DESCRIPTION, TXN.CARD_ID, TXN.CARD_ID_SYS_ID, " +
             "TXN.TIMESTAMP, CHL.STEREOTYPE, TXNS.STEREOTYPE AS STATUS "; 

    /**
     * The INNER JOIN drops records whose type id has no match in TRANSACTION_TYPE. Channel and
     * status are outer joins, so their stereotypes may come back null.
     */
    private static final String BASE_FROM = 
             "FROM CFFACT.TRANSACTION_RECORDS TXN " +
             "INNER JOIN CFFACT.TRANSACTION_TYPE TXNTY " +
             "ON TXN.TRANSACTION_TYPE_ID = TXNTY.TRANSACTION_TYPE_ID " +
             "LEFT OUTER JOIN CFFACT.CHANNEL CHL " +
             "ON TXN.CHANNEL_ID = CHL.CHANNEL_ID " +
             "LEFT OUTER JOIN CFFACT.TRANSACTION_STATUS TXNS " + 
             "ON TXN.TRANSACTION_STATUS_ID = TXNS.TRANSACTION_STATUS_ID ";

    /**
     * Slots of the per-row Long[3] in processMultipleResultSet. The card slots stay null unless a
     * full profile is read.
     */
    private final static int CURRENCY_ID = 0;

    private final static int CARD_ID = 1;
    private final static int CARD_SYS_ID = 2;

    /**
     * Searches for a Transaction by its transaction id and full profile.
     * 
     * @param connection used for all database access
     * @param transactionId - Platform identifier for a Transaction
     * @param systemId - Identifier for a System
     * @param full - If true, retrieves all attributes for the found Transaction; if false, retrieves summary attributes for the found Transaction.
     * @return Transaction - Transaction within the system that has the transactionId.
     */
    public static Transaction get(Connection connection, ULocale locale, Long transactionId, Long systemId, boolean full) throws DAOException
    {
        // Only the first matching row is returned, or null when none matches. setLong unboxes
        // transactionId and systemId, so a null in either ends in a NullPointerException that is
        // not turned into a DAOException.
        if ( _logger.isLoggable(Level.FINER)) _logger.entering(CLS, "get", new Object[]{connection, transactionId, systemId});
        Transaction result = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        String sql = null;
        try
        {
            StringBuilder builder = new StringBuilder();
            builder.append(BASE_SELECT).append(BASE_FROM);
            builder.append("WHERE TXN.TRANSACTION_ID = ? and TXN.TRANSACTION_ID_SYS_ID = ?");
            sql = builder.toString();
            statement = connection.prepareStatement(builder.toString());
            statement.setLong(1, transactionId);
            statement.setLong(2, systemId);
            _logger.fine(sql);
            resultSet = statement.executeQuery();

            result = processSingleResultSet(connection, locale, resultSet, full);
        }
        catch (SQLException e)
        {
            Utils.logException(_logger, CLS, "get", sql, e);
            throw new DAOException(CFReason.DATABASE_ERROR);
        }
        finally
        {
            DBManager.close(resultSet);
            DBManager.close(statement);
        }
        _logger.exiting(CLS, "get", result);
        return result;
    }

    /**
     * Get all transaction base on the list of references provided
     * @param locale
     * @param refs
     * @param full
     * @return
     * @throws DAOException 
     */
    public static List<Transaction> get(ULocale locale, List<ObjectRef> refs, boolean full) 
    	throws DAOException
    {
    	List<Transaction> txns = null;
    	Connection con = null;
        try
        {
        	// Null entries in refs are skipped and ids without a record are left out. The result
        	// can therefore be shorter than refs, and its positions do not line up with it. A null
        	// refs list fails here and is reported as UNKNOWN_ERROR.
        	txns = new ArrayList<Transaction>(refs.size());
            con = DBManager.getConnection();
            con.setAutoCommit(false);
            // The work is read-only. The commit every 500 references, with null entries counted
            // too, only ends the unit of work so whatever the reads hold is released mid-list.
            long commitIterSize = 500L;
            long i = 0;
            for (ObjectRef ref : refs)
            {
            	if ( ref != null )
            	{
            		Transaction txn = get(con, locale, ref.getObjectID(), ref.getSystemId(), full);
            		if ( txn != null )
            			txns.add(txn);
            	}
                i++;
                if ( i >= commitIterSize )
                {
                	con.commit();
                	i = 0;
                }
            }
            return txns;
        }
    	catch (SQLException e)
        {
	    	Utils.logException(_logger, CLS, "get", null, e);
	    	throw new DAOException(CFReason.DATABASE_ERROR);
        }
        catch (Exception e)
        {
            CFReason.UNKNOWN_ERROR.log(new Object[]{e.getLocalizedMessage()}, e, _logger, CLS, "get");
            throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[]{e.getLocalizedMessage()});
        }
        finally
        {
        	// Only reads happen here, so the finally always commits.
        	DBManager.commitOrRollback(con, true);
        	DBManager.returnConnection(con);
        }
    }

    /**
     * Searches for the Transactions of a card.
     * 
     * @param connection used for all database access
     * @param cardId - Platform identifier for a Card
     * @param cardSysId - Card system id
     * @return list of Transactions that belong to the card.
     */
    public static List<Transaction> getTransactionByCardId(Connection connection, ULocale locale, Long cardId, Long cardSysId) throws DAOException
    {
        // Always reads the summary profile (full is false), so card, account references,
        // relationships and the other full-only parts are not loaded. Returns an empty list when
        // the card has no transactions.
        if ( _logger.isLoggable(Level.FINER)) _logger.entering(CLS, "getTransactionByCardId", new Object[]{connection, cardId, cardSysId});
        List<Transaction> result = new ArrayList<Transaction>();
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        String sql = null;
        try
        {
            StringBuilder builder = new StringBuilder();
            builder.append(BASE_SELECT).append(BASE_FROM);
            builder.append("WHERE TXN.CARD_ID = ? and TXN.CARD_ID_SYS_ID =?");
            sql = builder.toString();
            statement = connection.prepareStatement(builder.toString());
            statement.setLong(1, cardId);
            statement.setLong(2, cardSysId);
            _logger.fine(sql);
            resultSet = statement.executeQuery();

            result = processMultipleResultSet(connection, locale, resultSet, false);
        }
        catch (SQLException e)
        {
            Utils.logException(_logger, CLS, "getTransactionByCardId", sql, e);
            throw new DAOException(CFReason.DATABASE_ERROR);
        }
        finally
        {
            DBManager.close(resultSet);
            DBManager.close(statement);
        }
        _logger.exiting(CLS, "getTransactionByCardId", result);
        return result;
    }
    
    /**
     * Processes the result set from one of the SELECT queries and returns a list of Transaction.
     * This method does not close the resultSet. The invoker must do so.
     *
     * @param connection used for all database access
     * @param resultSet
     * @return
     * @throws DAOException
     * @throws SQLException
     */
    private static List<Transaction> processMultipleResultSet(Connection connection, ULocale locale, ResultSet resultSet, boolean full)
        throws DAOException, SQLException
    {
        // This works in two passes. Every row is read into memory first, and only then do the
        // follow-up lookups run on the same connection, so none of them runs while this cursor is
        // still being stepped. The result set is not closed here.
        int ndx = 0;
        /* init array for all sub records join */
        Long [] joinArray;
        /* init all returning objects */
        List<Transaction> result = new ArrayList<Transaction>();
        List<Long[]> ids = new ArrayList<Long[]>();
        
        while (resultSet.next()) 
        {
            joinArray = new Long[3];                    
            // Starts at column 1, and the increment below skips ROWNUM. From then on every read
            // must follow BASE_SELECT's column order.
            ndx = 1;
            Transaction transaction = new Transaction();

            ndx++;
            transaction.setId(resultSet.getLong(ndx++));
            transaction.setSystemId(resultSet.getLong(ndx++));
            transaction.setBusinessTimestamp(StringUtils.convertToISOFormat(DBManager.getTimestamp(resultSet, ndx++)));
            transaction.setSubmissionTimestamp(StringUtils.convertToISOFormat(DBManager.getTimestamp(resultSet, ndx++)));
            transaction.setCompletionTimestamp(StringUtils.convertToISOFormat(DBManager.getTimestamp(resultSet, ndx++)));
            transaction.setCurrencyValue(DBManager.getBigDecimal(resultSet, ndx++, RIGHT_OF_DECIMAL));
            transaction.setNormalizedValue(DBManager.getBigDecimal(resultSet, ndx++, RIGHT_OF_DECIMAL));
            joinArray[CURRENCY_ID] = DBManager.getLong(resultSet, ndx++);
            transaction.setTransactionType(resultSet.getString(ndx++));
            transaction.setTransactionReference(resultSet.getString(ndx++));
            transaction.setDescription(resultSet.getString(ndx++));
            // In summary mode the two card columns are still stepped over, so TIMESTAMP, channel
            // and status keep their indexes.
            if (!full)
            {	/* skip the card_id, card_id_sys_id fields if not needed */
            	ndx += 2;
            }
            else
            {
            	/* put the card_id and sys_id on an array for card reference */
                joinArray[CARD_ID] = DBManager.getLong(resultSet, ndx++);
                joinArray[CARD_SYS_ID] = DBManager.getLong(resultSet, ndx++);
            }
            transaction.setTimestamp(StringUtils.convertToISOFormat(DBManager.getGeneratedTimestamp(resultSet, ndx++)));
            // Channel and status come from outer joins. A null leaves the stereotype unset rather
            // than holding an empty one.
            String channelType = DBManager.getString(resultSet, ndx++);
            if ( channelType != null )
            {
            	Stereotype stereotype = new Stereotype(StereotypeLookupType.CHANNEL_TYPE);
            	stereotype.setValue(channelType);
            	transaction.setChannelType(stereotype);
            }
            String transStatus = DBManager.getString(resultSet, ndx++);
            if ( transStatus != null )
            {
            	Stereotype stereotype = new Stereotype(StereotypeLookupType.TRANSACTION_STATUS);
            	stereotype.setValue(transStatus);
            	transaction.setTransactionStatus(stereotype);
            }

            result.add(transaction);
            /* Save the arrays with ids for sub list */
            ids.add(joinArray);
        }

        /* get all sub list records */
        for (int i = 0; i < result.size(); i++) 
        {
            Transaction tran = result.get(i);
            Long currencyId = ids.get(i)[CURRENCY_ID];
            // These 0L defaults are never used, because the card ids are only read and used when
            // full is true.
            Long cardId = 0L;
            Long cardSysId = 0L;
            if (full)
            {
	            cardId = ids.get(i)[CARD_ID];
	            cardSysId = ids.get(i)[CARD_SYS_ID];
            }

            if (tran != null)
            {
                Long transID = tran.getId();
                Long sysId = tran.getSystemId();
                if( null != currencyId)
                {
                	tran.setCurrency(CurrencyDAO.getByID(connection, currencyId));
                }
                tran.setProperties(PropertyDAO.getAll(connection, PropertyDAO.PropertyLookupType.TRANSACTION_PROPERTY, transID, sysId));		

                // Looked up by transaction id and object type only, without the system id. Remote
                // key and remote system stay unset when no mapping exists.
                FederatedReferenceMappingPojo frp = FederatedReferenceMappingDAO.getRemoteKey(connection, transID, ObjectType.TRANSACTION.value());
                if (frp != null)
                {
                    tran.setRemoteKey(frp.getRemoteKey());
                    tran.setRemoteSystemId(frp.getSystemId());
                }

                /* the latest assessments only */
                tran.setFraudAssessments(FraudAssessmentDAO.getLatestByContext(connection, FraudAssessmentDAO.FraudAssessmentType.TRANSACTION, sysId, transID));
                
                //get the is confirmed fraud and is suspected fraud for this here
                Map<?, ?> result_set = FraudAssessmentDAO.getObjectMarkers(connection,
                		FraudAssessmentDAO.FraudAssessmentType.TRANSACTION, sysId, transID);
                // A key missing from the marker map gives null here. The "positive" marker feeds
                // the suspected-fraud flag.
                tran.setPastConfirmedFraud((Boolean) result_set.get("confirmed"));
                tran.setPastSuspectedFraud((Boolean) result_set.get("positive"));
                
                //get all locations:
                tran.setLocations(SpatialLocationDAO.getAll(connection, locale, ObjectType.TRANSACTION, sysId, transID));

                // Everything below runs only for a full profile. A full row costs up to 16
                // follow-up queries (6 above plus up to 10 here), so a page of 11 full rows means
                // about 176 extra queries.
                if ( full )
                {
                	/* get only non-null index, id will be not-null as well */
                	if (cardId != null)
                	{
                    	/* get card for txn */
                		tran.setCard(getTransactionCard(connection, locale, cardId, cardSysId));
                	}
                	
	                /* get all account references */
	                tran.setAccountReferences(TxnAccountReferenceDAO.getAccountReferences(connection, locale, transID, sysId));
	
	                //get all related transactions
	                tran.setTransactionRelationships(GenericRelationshipDAO.getAll(connection, GenericRelationshipDAO.ObjectReferenceType.TXN_TO_TXN, transID, sysId));

	                //get all txn dispositions objects
	                tran.setTransactionDispositions(TransactionDispoitionDAO.getByTransactionId(connection, transID.longValue(), sysId.longValue()));
	                
	                tran.setTransactionRoles(GenericRelationshipDAO.getAll(connection, GenericRelationshipDAO.ObjectReferenceType.TXN_TO_PARTY, transID, sysId));
	                
	                //get all risk assessment objects 
	                tran.setValueAssessments(ValueAssessmentDAO.getById(connection, locale, ValueAssessmentDAO.ValueAssessmentType.TRANSACTION, transID, sysId));
	                
	                //get all annotation objects 
	                tran.setAnnotations(AnnotationDAO.getAll(connection, ObjectType.TRANSACTION, sysId, transID));
	                
	                //get all Case references
	                tran.setCaseReferences(CaseReferenceDAO.getAllByRelatedObjectID(connection, ObjectType.TRANSACTION, sysId, transID));
	                
	                // Related events are set only when at least one exists, so an empty lookup
	                // leaves the Transaction's default in place.
	                ObjectReferences relatedEventsList = GenericRelationshipDAO.getAll(connection, GenericRelationshipDAO.ObjectReferenceType.TXN_TO_EVENT, transID, sysId);
	                if (relatedEventsList != null && relatedEventsList.getObjectReferences().size() > 0) {
	                	tran.setRelatedEvents(relatedEventsList);
	                }
	                tran.setGroupReferences(GroupDAO.getGroupReferences(connection, transID, sysId, Group.ObjectGroupReference.FEDERATED_TXN_GROUP_REFERENCE));
	               }

            }
        }
        return result;
    }

    /**
     * Processes the result set from one of the SELECT queries and returns a Transaction.
     * This method does not close the resultSet. The invoker must do so.
     *
     * @param connection used for all database access
     * @param resultSet
     * @return Transaction
     * @throws DAOException
     * @throws SQLException
     */
    private static Transaction processSingleResultSet(Connection connection, ULocale locale, ResultSet resultSet, boolean full)
        throws DAOException, SQLException
    {
        Transaction transaction = null;
        // Every row is processed with all its lookups, but only the first is returned; null when
        // the result set is empty.
        List<Transaction> resultList = processMultipleResultSet(connection, locale, resultSet, full);
        if (resultList.size() == 0) return null;
        transaction = resultList.get(0);
       
        return transaction;
    }

    /**
     * get transaction's card
     * invoked when card ID isn't null
     * 
     * @param connection
     * @param locale
     * @param cardId - transaction's card ID
     * @param cardSysId - transaction's card ID system ID
     * @return
     * @throws DAOException
     */
	private static Card getTransactionCard(Connection connection, ULocale locale, Long cardId, Long cardSysId) 
			throws DAOException
	{
		Card card = null;
		card = CardDAO.getCardByCardID(connection, locale, cardId, cardSysId, false);		
		return card;
	}
    
    /**
     * Gets a Transaction by its transaction id and system id using a new connection.
     *
     * @param transactionId
     * @param systemId
     * @return
     * @throws DAOException
     */
    public static Transaction get(Long transactionId, Long systemId, boolean full) throws DAOException
    {
        // The null locale is passed on to the lookups that take one.
        return get((ULocale)null, transactionId, systemId, full);
    }

    /**
     * Searches for a Transaction by its transaction id and full profile.
     * 
     * @param transactionId - Platform identifier for a Transaction
     * @param systemId - Identifier for a System
     * @param full - If true, retrieves all attributes for the found Transaction; if false, retrieves summary attributes for the found Transaction.
     * @return Transaction - Transaction within the system that has the transactionId.
     */
    public static Transaction get(ULocale locale, Long transactionId, Long systemId, boolean full) throws DAOException
    {
        Transaction result = null;
        Connection connection = null;
        try
        {
            // Own connection. Since this only reads, the finally always commits rather than
            // rolling back.
            connection = DBManager.getConnection();
            connection.setAutoCommit(false);
            result = get(connection, locale, transactionId, systemId, full);
        }
        catch (SQLException e)
        {
            Utils.logException(_logger, CLS, "get", null, e);
            throw new DAOException(CFReason.DATABASE_ERROR);
        }
        finally
        {
            DBManager.commitOrRollback(connection, true);
            DBManager.returnConnection(connection);
        }
        return result;
    }

    /**
     * Searches for the Transactions of a card.
     * 
     * @param cardId - Platform identifier for a Card
     * @param cardSysId - Card system id
     * @return list of Transactions that belong to the card.
     */
    public static List<Transaction> getTransactionByCardId(ULocale locale, Long cardId, Long cardSysId) throws DAOException
    {
        Connection connection = null;
        try
        {
            // Own connection, read-only, so the finally always commits.
            connection = DBManager.getConnection();
            connection.setAutoCommit(false);
            return getTransactionByCardId(connection, locale, cardId, cardSysId);
        }
        catch (SQLException e)
	    {
	        Utils.logException(_logger, CLS, "getTransactionByCardId", null, e);
	        throw new DAOException(CFReason.DATABASE_ERROR);
	    }
        finally
        {
            DBManager.commitOrRollback(connection, true);
            DBManager.returnConnection(connection);
        }
    }

    /**
     * Inserts a new or updates an existing Transaction based on the value of the Transaction ID, system ID and remote key.
     * 
     * @param transaction - the Transaction object to be inserted.
     * @throws DAOException - if a database error has occurred. 
     * @throws DAOInputException - if there is any input/field validation error.
     */
    public static void insertOrUpdate(Transaction transaction) throws DAOException, DAOInputException
    {
    	// Runs on its own connection with a null locale. It commits on success and rolls back
    	// otherwise.
    	insertOrUpdate((ULocale)null, transaction);
    }
    
    /**
     * Inserts a new or updates an existing Transaction based on the value of the Transaction ID, system ID and remote key.
     * 
     * @param connection used for all database access
     * @param transaction - the Transaction object to be inserted.
     * @throws DAOException - if a database error has occurred. 
     * @throws DAOInputException - if there is any input/field validation error.
     */
    public static void insertOrUpdate(Connection connection, Transaction transaction) throws DAOException, DAOInputException
    {
    	// Uses the caller's connection and never commits or rolls back; the caller owns the
    	// transaction.
    	insertOrUpdate(connection, null, transaction);
    }
    
    /**
     * Inserts a new or updates an existing Transaction based on the value of the Transaction ID, system ID and remote key.
     * 
     * @param locale retrieved from HTTP request header
     * @param transaction - the Transaction object to be inserted.
     * @throws DAOException - if a database error has occurred. 
     * @throws DAOInputException - if there is any input/field validation error.
     */
    public static void insertOrUpdate(ULocale locale, Transaction transaction) throws DAOInputException, DAOException
    {
        Connection connection = null;
        boolean commitTransaction = false;
        try 
        {
            connection = DBManager.getConnection();
            connection.setAutoCommit(false);
            insertOrUpdate(connection, locale, transaction);
            // Set only after the whole write returns. Any exception, including input errors,
            // leaves it false, and the finally rolls back every partial write.
            commitTransaction = true;
        }
        catch (SQLException e)
        {
            Utils.logException(_logger, CLS, "insertOrUpdate", COPYRIGHT, e);
            throw new DAOException(CFReason.DATABASE_ERROR);
        }
        finally
        {
            DBManager.commitOrRollback(connection, commitTransaction);
            DBManager.returnConnection(connection);
        } 
    }

    /**
     * Inserts a new or updates an existing Transaction based on the value of the Transaction ID, system ID and remote key.
     * 
     * @param connection used for all database access
     * @param locale retrieved from HTTP request header
     * @param transaction - the Transaction object to be inserted.
     * @throws DAOException - if a database error has occurred. 
     * @throws DAOInputException - if there is any input/field validation error.
     */
    private static void insertOrUpdate(Connection connection, ULocale locale, Transaction transaction) throws DAOInputException, DAOException
    {
    	_logger.entering(CLS, "insertOrUpdate", new Object[]{connection, locale, transaction});
        if (transaction == null)
        {
            throw new DAOInputException(CFReason.MISSING_ARG, new String[]{"transaction"});
        }

        // The ids decide the path. No id with a missing system id or a missing or blank remote key means insert. An
        // id with the local system id means update of an existing record. No id with a system id
        // and a non-blank remote key means update of the record mapped to that key, or insert when
        // no mapping exists. Any other combination runs the update path with the given id and no
        // existence check.
        boolean insert = false;
		Long transactionId = transaction.getId();
		Long systemId = transaction.getSystemId();
		String remoteKey = transaction.getRemoteKey();

		//This is for the case of creation of new transaction (primary key)
    	if (transactionId == null && (systemId == null || remoteKey == null || remoteKey.trim().length() == 0))
        {
        	insert = true;
        }
    	//This is for the case of updating local transaction
    	else if (transactionId != null && CFConstants.LOCAL_FEDERATION_ID.equals(systemId))
        {
			// isExist selects FOR UPDATE, so the record stays locked until the caller commits or
			// rolls back.
			if (isExist(connection, transactionId) == false)
			{
                CFReason.OBJECT_NOT_FOUND.log(new String[]{String.valueOf(transactionId)}, _logger, CLS, "insertOrUpdate" );
				throw new DAOInputException(CFReason.OBJECT_NOT_FOUND, new String[]{String.valueOf(transactionId)});
			}
			//update when transactionId in systemId found
        }
        //This is the case for replication to make sure it is a new transaction (secondary key)
    	else if (transactionId == null && systemId != null && remoteKey != null && remoteKey.trim().length() != 0)
        {
			FederatedReferenceMappingPojo frm = FederatedReferenceMappingDAO.getLocalObjectId(connection, ObjectType.TRANSACTION.value(), systemId, remoteKey);

            if (frm != null)
            {
				//check for object type
				if (!frm.getObjectType().equals(ObjectType.TRANSACTION.value()))
                {
                    CFReason.RK_MISMATCHING_TYPE.log(new String[]{remoteKey}, _logger, CLS, "insertOrUpdate" );
                	throw new DAOInputException(CFReason.RK_MISMATCHING_TYPE, new Object[]{remoteKey, ObjectType.TRANSACTION.value(), frm.getObjectType()});
                }
				//update when data found
                transactionId = frm.getObjectId();
                transaction.setId(transactionId);
                transaction.setSystemId(CFConstants.LOCAL_FEDERATION_ID);
                transaction.setRemoteSystemId(frm.getSystemId());
				if (isExist(connection, transactionId) == false)
				{
        		    // FederatedReferenceMapping found but object doesn't exist.
                    CFReason.OBJECT_NOT_FOUND.log(new String[]{String.valueOf(transactionId)}, _logger, CLS, "insertOrUpdate" );
                    throw new DAOInputException(CFReason.OBJECT_NOT_FOUND, new String[]{String.valueOf(transactionId)});
				}
            }
            else
            {
            	insert = true;
            }
        }
		
		// An insert must come first so its generated id is available to every child write below.
		// An update writes the main record last, at the end of this method.
		if (insert)
        {
			insertOrUpdateTransaction(connection, locale, transaction, insert);
			transactionId = transaction.getId();
        }
        // This is set after the insert because the insert reads the incoming system id to record
        // the remote key mapping. From here on, every child row is written under the local system
        // id.
        transaction.setSystemId(CFConstants.LOCAL_FEDERATION_ID);

        //find the new card/new card id:
		Long cardId = CardDAO.findCard(connection, transaction.getCard(), transaction.getSystemId());
        
        //if does not exist create a new card record
        if ( transaction.getCard() != null )
        {
            transaction.getCard().setId(cardId);
            CardDAO.updateOrInsertCard(connection, locale, transaction.getCard());
            cardId = transaction.getCard().getId();
        }

        //update the txn record with the new card id if needed:
        updateTranCardID(connection, locale, transactionId, cardId);
        
       	//properties
       	PropertyDAO.upsert(connection, locale, transactionId, PropertyDAO.PropertyType.TRANSACTION_PROPERTY, transaction.getProperties());

        //Replace the associated Transaction Relationships with the Transaction Relationships in the update
        GenericRelationshipDAO.replace(connection, locale, GenericRelationshipDAO.ObjectReferenceType.TXN_TO_TXN, transactionId, transaction.getTransactionRelationships());

        //Replace the associated transaction dispositions with the update transaction dispositions
        TransactionDispoitionDAO.deletePrevTxnDispositions(connection, transactionId);
        // Old dispositions are deleted unconditionally just above, so an update without
        // dispositions leaves none. The delete must stay before this insert, or the new rows would
        // be removed along with the old.
        TransactionDispoitionDAO.insertTxnDispositions(connection, locale, transactionId, transaction.getTransactionDispositions());

        //Replace the associated Transaction role objects with the Transaction roles in the update
        GenericRelationshipDAO.replace(connection, locale, GenericRelationshipDAO.ObjectReferenceType.TXN_TO_PARTY, transactionId, transaction.getTransactionRoles());

        //Replace the associated risk Assessments with the risk assessments in the update
        ValueAssessmentDAO.deletePrevValAssessments(connection, ValueAssessmentDAO.ValueAssessmentType.TRANSACTION, transactionId, transaction.getSystemId());
        // Same rule as for dispositions: the delete above must precede this insert.
        ValueAssessmentDAO.insert(connection, locale, transaction.getValueAssessments(), ValueAssessmentDAO.ValueAssessmentType.TRANSACTION, transactionId, transaction.getSystemId());

        //insert/update spatial location(s):
        SpatialLocationDAO.upsert(connection, locale, transaction.getLocations(), ObjectType.TRANSACTION, transaction.getSystemId(), transactionId );

        //insert/update account references
        TxnAccountReferenceDAO.deletePrevAcctRefs(connection, transactionId);
        // Same delete-then-insert rule as for dispositions.
        TxnAccountReferenceDAO.insertAccountReferences(connection, locale, transactionId, transaction.getAccountReferences());

        //Replace the associated related events with the related events in the update
        GenericRelationshipDAO.replace(connection, locale, GenericRelationshipDAO.ObjectReferenceType.TXN_TO_EVENT, transaction.getId(), transaction.getRelatedEvents());
       	
        // On update, the main record is written after all child rows. A missing record then fails
        // with OBJECT_NOT_FOUND, and on the connection-owning overload the rollback undoes the
        // child writes.
        if (!insert) //update the rest of the Transaction info
        {
        	insertOrUpdateTransaction(connection, locale, transaction, insert); //Only TXN data
        }
        _logger.exiting(CLS, "insertOrUpdate", transaction);
    }

    private static void updateTranCardID(Connection connection, ULocale locale, Long txnID, Long cardID) throws DAOInputException, DAOException
    {
    	// Sets only CARD_ID. The row count is not checked, so an unknown txnID changes nothing and
    	// raises no error.
    	_logger.entering(CLS, "updateTranCardID", new Object[]{connection, locale, txnID, cardID});

        String sql = null;
        PreparedStatement statement = null;
        try
        {
            sql = "UPDATE CFFACT.T_TRANSACTION_RECORDS" +
                " SET (CARD_ID) = (?)" +
                " WHERE TRANSACTION_ID = ?";
            statement = connection.prepareStatement(sql);
            int ndx = 1;
            DBManager.setLong(statement, ndx++, cardID);
            DBManager.setLong(statement, ndx++, txnID);
            statement.executeUpdate();
        }
        catch (SQLIntegrityConstraintViolationException exception)
        {
            Utils.logException(_logger, CLS, "updateTranCardID", sql, exception);
            throw new DAOInputException(CFReason.DATABASE_CONSTRAINT_VIOLATION, new Object[]{G11NUtils.getMessage(locale, OBJECT_TYPE_STRING)});
        }
    	catch (SQLException e)
        {
	    	Utils.logException(_logger, CLS, "updateTranCardID", sql, e);
	    	throw new DAOException(CFReason.DATABASE_ERROR);
        }
        finally
        {
            DBManager.close(statement);
        }
       	_logger.exiting(CLS, "updateTranCardID", txnID);
    }

    private static void insertOrUpdateTransaction(Connection connection, ULocale locale, Transaction transaction, boolean isInsert) throws DAOException, DAOInputException
    {
		if ( _logger.isLoggable(Level.FINER) ) _logger.entering(CLS, "insertOrUpdateTransaction", new Object[] {connection, locale, transaction, isInsert});
        String sql = null;
        PreparedStatement statement = null;
        ResultSet rs = null;
        // Captured before the generated-key loop overwrites the system id, because the remote key
        // mapping below must use the system the request came from.
        Long sysId = transaction.getSystemId();
        
        //get currency stereotype
        Long currencyId = null;
        // Each stereotype is resolved to its id before any SQL is prepared. An unknown value fails
        // with UNKNOWN_STEREOTYPE, and a null one leaves that column's id null.
        if (transaction.getCurrency() != null )
        {
        	currencyId = CurrencyDAO.getByString(connection, transaction.getCurrency());
        	if (currencyId == null)
        	{
        		throw new DAOInputException(CFReason.UNKNOWN_STEREOTYPE, new Object[]{ transaction.getCurrency(), "CFFACT.CURRENCY"});
        	}
        }

        //get txn type stereotype
        Long typeId = null;
        if ( transaction.getTransactionType() != null )
        {
        	GenericTypePOJO type = GenericTypeDAO.getByStereotype(connection, StereotypeLookupType.TRANSACTION_TYPE, transaction.getTransactionType());
        	if ( type == null )
        	{
        		throw new DAOInputException(CFReason.UNKNOWN_STEREOTYPE, new Object[]{ transaction.getTransactionType(), StereotypeLookupType.TRANSACTION_TYPE.getTable()});
        	}
        	typeId = type.getId();
        }
        
        //get status stereotype
        Long statusId = null;
        if ( transaction.getTransactionStatus() != null )
        {
        	GenericTypePOJO type = GenericTypeDAO.getByStereotype(connection, StereotypeLookupType.TRANSACTION_STATUS, transaction.getTransactionStatus());
        	if ( type == null )
        	{
        		throw new DAOInputException(CFReason.UNKNOWN_STEREOTYPE, new Object[]{ transaction.getTransactionStatus(), StereotypeLookupType.TRANSACTION_STATUS.getTable()});
        	}
        	statusId = type.getId();
        }
        
        //get channel type stereotype
        Long channelTypeId = null;
        if ( transaction.getChannelType() != null )
        {
        	GenericTypePOJO type = GenericTypeDAO.getByStereotype(connection, StereotypeLookupType.CHANNEL_TYPE, transaction.getChannelType());
        	if ( type == null )
        	{
        		throw new DAOInputException(CFReason.UNKNOWN_STEREOTYPE, new Object[]{ transaction.getChannelType(), StereotypeLookupType.CHANNEL_TYPE.getTable()});
        	}
        	channelTypeId = type.getId();
        }
        
        try
        {
            Calendar bussTimestamp = StringUtils.convertFromISOFormat("businessTimestamp", transaction.getBusinessTimestamp());
            Calendar submTimestamp = StringUtils.convertFromISOFormat("submissionTimestamp", transaction.getSubmissionTimestamp());
            Calendar compTimestamp = StringUtils.convertFromISOFormat("completionTimestamp", transaction.getCompletionTimestamp());

            if ( isInsert ) 
            {
                sql = "INSERT INTO CFFACT.T_TRANSACTION_RECORDS" +
                    " (TRANSACTION_REFERENCE, DESCRIPTION, BUSINESS_TIMESTAMP, SUBMISSION_TIMESTAMP" +
                     ", COMPLETED_TIMESTAMP, NORMALIZED_VALUE, CURRENCY_VALUE, TRANSACTION_TYPE_ID" +
                     ", TRANSACTION_STATUS_ID, CURRENCY_ID, CHANNEL_ID) " +
                    " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";
            }
            else 
            {
                sql = "UPDATE  CFFACT.T_TRANSACTION_RECORDS SET" +
                    " (TRANSACTION_REFERENCE, DESCRIPTION, BUSINESS_TIMESTAMP, SUBMISSION_TIMESTAMP" +
         		     ", COMPLETED_TIMESTAMP, NORMALIZED_VALUE, CURRENCY_VALUE, TRANSACTION_TYPE_ID" + 
         		     ", TRANSACTION_STATUS_ID, CURRENCY_ID, CHANNEL_ID)" +
                    " = (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ) WHERE TRANSACTION_ID = ?";
            }
            // Generated keys are requested only for an insert, the only path that reads them.
            statement = connection.prepareStatement(sql, (isInsert) ? Statement.RETURN_GENERATED_KEYS : Statement.NO_GENERATED_KEYS);

    		// Both amounts are checked with LEFT_OF_DECIMAL (17) and RIGHT_OF_DECIMAL (2) before
    		// any value is bound.
    		if (!Utils.checkValue(transaction.getNormalizedValue()
    				, LEFT_OF_DECIMAL, RIGHT_OF_DECIMAL))
    		{
                throw new DAOInputException(CFReason.VALUE_OUT_OF_BOUNDS
                		, new Object[]{String.valueOf(transaction.getNormalizedValue()), "CFFACT.T_TRANSACTION_RECORDS.NORMALIZED_VALUE"});
    		}

    		if (!Utils.checkValue(transaction.getCurrencyValue()
    				, LEFT_OF_DECIMAL, RIGHT_OF_DECIMAL))
    		{
                throw new DAOInputException(CFReason.VALUE_OUT_OF_BOUNDS
                		, new Object[]{String.valueOf(transaction.getCurrencyValue()), "CFFACT.T_TRANSACTION_RECORDS.CURRENCY_VALUE"});
    		}
            
            int ndx = 1;
            // This truncates the caller's object too, so the description it holds afterwards
            // matches what was stored.
            transaction.setDescription(StringUtils.truncate(transaction.getDescription(), 2000));
            // Bind order must match the column list of both statements: 11 values, plus the id for
            // the update's WHERE as parameter 12.
            DBManager.setString(statement, ndx++, transaction.getTransactionReference());
            DBManager.setString(statement, ndx++, transaction.getDescription());
            DBManager.setTimestamp(statement, ndx++, bussTimestamp);
            DBManager.setTimestamp(statement, ndx++, submTimestamp);
            DBManager.setTimestamp(statement, ndx++, compTimestamp);
            DBManager.setBigDecimal(statement, ndx++, transaction.getNormalizedValue());
            DBManager.setBigDecimal(statement, ndx++, transaction.getCurrencyValue());
            DBManager.setLong(statement, ndx++, typeId);
            DBManager.setLong(statement, ndx++, statusId);
            DBManager.setLong(statement, ndx++, currencyId);
            DBManager.setLong(statement, ndx++, channelTypeId);
            if (!isInsert)
            {
            	DBManager.setLong(statement, ndx++, transaction.getId());
            }

            // On update, zero rows means no record has that id, and the whole write is refused as
            // OBJECT_NOT_FOUND.
            if ( statement.executeUpdate() == 0 )
            {
            	//There is no transaction with that ID to be updated.
                CFReason.OBJECT_NOT_FOUND.log(new String[]{String.valueOf(transaction.getId())}, _logger, CLS, "insertOrUpdateTransaction" );
                throw new DAOInputException(CFReason.OBJECT_NOT_FOUND, new String[]{String.valueOf(transaction.getId())});
            }

            if (isInsert)
            {
	            rs = statement.getGeneratedKeys();
	            // If no key comes back, the id stays as it was. With several key rows, the last
	            // one wins.
	            while (rs != null && rs.next()) 
	            {
	                transaction.setId(rs.getLong(1));
	                transaction.setSystemId(CFConstants.LOCAL_FEDERATION_ID);
	            }
            }

            if (isInsert) 
            {
            	// A new record starts with both fraud flags false instead of looking them up.
            	transaction.setPastConfirmedFraud(false);
            	transaction.setPastSuspectedFraud(false);
            }

            if (isInsert) //map the remote key if it exists
            {
	            // The mapping is recorded only on insert, and only when both the incoming system
	            // id and a non-blank remote key are present. Otherwise the record is inserted without one.
	            if(sysId != null && transaction.getRemoteKey() != null && transaction.getRemoteKey().trim().length() != 0)
	            {
	                FederatedReferenceMappingDAO.insert(connection, transaction.getId(), sysId, ObjectType.TRANSACTION.value(), transaction.getRemoteKey());
	            	transaction.setRemoteSystemId(sysId);
	            }
            }
        }
        catch (CFException exception)
        {
            // A CFException from inside the try keeps its reason code and arguments but is
            // re-raised as an input error.
            throw new DAOInputException(exception.getReasonCode(), exception.getArgs());
        }
        catch (SQLIntegrityConstraintViolationException exception)
	    {
            // The constraint and data exceptions are subclasses of SQLException, so their handlers
            // must stay above the general one; Java rejects an unreachable catch otherwise.
            Utils.logException(_logger, CLS, "insertOrUpdateTransaction", sql, exception);
            throw new DAOInputException(CFReason.DATABASE_CONSTRAINT_VIOLATION, new Object[]{G11NUtils.getMessage(locale, OBJECT_TYPE_STRING)});
	    }
        catch (SQLDataException exception)
        {
            Utils.logException(_logger, CLS, "insertOrUpdateTransaction", sql, exception);
            throw new DAOInputException(CFReason.DATABASE_INPUT_TOO_LARGE_ERROR, new Object[]{G11NUtils.getMessage(locale, OBJECT_TYPE_STRING)});
        }
        catch (SQLException e)
        {
            Utils.logException(_logger, CLS, "insertOrUpdateTransaction", sql, e);
            throw new DAOException(CFReason.DATABASE_ERROR);
        }
        finally
        {
            DBManager.close(rs);
            DBManager.close(statement);
        }
    }

	private static boolean isExist(Connection connection, long txnID) throws DAOException
	{
		// Returns whether the record exists and, through FOR UPDATE, locks it for the rest of the
		// caller's transaction.
		_logger.entering(CLS, "isExist", new Object[]{connection, txnID});
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        String sql = null;
        boolean found;

        try
        {
            sql = "SELECT TRANSACTION_ID FROM CFFACT.T_TRANSACTION_RECORDS " +
            		" WHERE TRANSACTION_ID = ? FOR UPDATE";
			_logger.fine(sql);

            int ndx = 1;
            statement = connection.prepareStatement(sql);
            DBManager.setLong(statement, ndx++, txnID);
            resultSet = statement.executeQuery();

            found = resultSet.next();
        }
        catch (SQLException e)
        {
            Utils.logException(_logger, CLS, "isExist", sql, e);
            throw new DAOException(CFReason.DATABASE_ERROR);
        }
        finally
        {
            DBManager.close(resultSet);
            DBManager.close(statement);
        }
       	_logger.exiting(CLS, "isExist");
		return found;
	}

    /**
     * Searches for Transactions based on the query parts provided
     * @param connection used for all database access
     * @param locale
     * @param select - additional select fields, appended to the base select
     * @param from - additional from clause, appended to the base from
     * @param where - where clause; if null or empty, null is returned
     * @param order - order clause
     * @param parms - string parameters by index
     * @param details - if true, retrieves all attributes of the found Transactions
     * @param offset - number of rows to skip
     * @param rowcount - number of rows to return
     * @return
     * @throws DAOException 
     */
    public static List<Transaction> search(Connection connection, ULocale locale, String select, String from, String where, String order, Map<Integer, String> parms, boolean details, long offset, long rowcount) 
    	throws DAOException
    {
        final String METHOD_NAME = "search";

        // Rows offset+1 through offset+rowcount+1 are returned, which is one more than a page. For
        // offset 20 and rowcount 10, the inner query fetches 31 rows and the outer filter keeps
        // row numbers 21 to 31, up to 11 rows.
        long rowcountPlusOne = (offset + rowcount) + 1L;
    	if ( _logger.isLoggable(Level.FINER) ) _logger.entering(CLS, METHOD_NAME, new Object[]{connection, select, from, where, order, parms, details, offset, rowcount});
		// A missing or empty where clause returns null, not an empty list.
		if ( where == null || where.isEmpty() )
		{
	    	_logger.exiting(CLS, METHOD_NAME, null);
	        return null;
		}

        //init all returning objects
		if ( select != null )
		{
			select = BASE_SELECT + select;
		}
		else
		{
			select = BASE_SELECT;
		}
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        StringBuilder buffer = new StringBuilder();
        // from and order are concatenated as given, so each needs its own leading space. where is
        // joined after " WHERE ".
        String fullFrom = BASE_FROM + from;
		List<Transaction> results = null;

        try
        {
            buffer.append("SELECT X.* FROM (SELECT Y.*, ROWNUMBER() OVER(ORDER BY ORDER OF Y) AS PAGE_ROW FROM (");
            buffer.append(select + fullFrom + " WHERE " + where + order);
            //FETCH FIRST n ROWS ONLY
            buffer.append(" FETCH FIRST ").append(rowcountPlusOne).append(" ROWS ONLY ");
            buffer.append(") Y) X ");
            // PAGE_ROW numbers the fetched rows in the order clause's order, so the window picks
            // rows by their position in that order.
            buffer.append("WHERE PAGE_ROW BETWEEN ").append(offset + 1L).append(" AND ").append(rowcountPlusOne);
            buffer.append(" ORDER BY PAGE_ROW");

			_logger.fine(buffer.toString());

            statement = connection.prepareStatement(buffer.toString());
            // Keys are 1-based JDBC parameter indexes, and every value is bound as a string.
            for ( Integer parmNo : parms.keySet() )
            {
                statement.setString(parmNo, parms.get(parmNo));
				if ( _logger.isLoggable(Level.FINE) ) _logger.logp(Level.FINE, CLS, METHOD_NAME, ", index: " + parmNo + ", parm: " + parms.get(parmNo));
            }
            resultSet = statement.executeQuery();
            results = processMultipleResultSet(connection, locale, resultSet, details);
        }
        catch (SQLException e)
        {
        	// SQL error code -302 is answered with an empty list instead of an error.
        	if ( e.getErrorCode() == -302 )
        	{
        		//RETURN an empty list.
        		results = new ArrayList<Transaction>();
        	}
        	else
        	{
                Utils.logException(_logger, CLS, "doSearch", buffer.toString(), e);
                throw new DAOException(CFReason.DATABASE_ERROR);
        	}
        }
        finally
        {
            DBManager.close(resultSet);
            DBManager.close(statement);
        }
    	_logger.exiting(CLS, METHOD_NAME);
        return results;
    }
    /**
     * 
     * @return base FROM clause
     */
	public static String getFrom()
	{
		// The aliases TXN, TXNTY, CHL and TXNS in this clause are what search callers refer to in
		// their where and order text.
		return BASE_FROM;
	}
}
