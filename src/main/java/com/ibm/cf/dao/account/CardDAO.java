package com.ibm.cf.dao.account;

import com.ibm.cf.CFConstants;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.G11NUtils;
import com.ibm.cf.ObjectType;
import com.ibm.cf.common.util.StringUtils;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.account.pojo.Card;
import com.ibm.cf.dao.common.GenericTypeDAO;
import com.ibm.cf.dao.common.pojo.GenericTypePOJO;
import com.ibm.cf.dao.common.pojo.ObjectRef;
import com.ibm.cf.dao.common.pojo.StereotypeLookupType;
import com.ibm.cf.dao.transaction.TransactionDAO;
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
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Data access layer for Card entity and it's relationships.
 */
public class CardDAO {
    public final static String COPYRIGHT =
            "\n\nLicensed Materials - Property of IBM\n\n" +
            "PID 5725-P56\n\n" +
            "(C) Copyright IBM Corp. 2013, 2015  All Rights Reserved\n\n" +
            "US Government Users Restricted Rights - Use, duplication or\n" +
            "disclosure restricted by GSA ADP Schedule Contract with\n" +
            "IBM Corp.\n\n";

    private static final String CLS = CardDAO.class.getName();

    private static final String PKG = CardDAO.class.getPackage().getName();

    /**
     * One logger per package, shared by all classes that ask for this package name.
     */
    private static final CFMLogger _logger = CFMLogger.getLogger(PKG);

    /** Error handling constants */
    private static final String OBJECT_TYPE_STRING = "OBJECT_TYPE_CARD";

    /** Base SELECT clause shared by the queries of this class */
    private final static String BASE_SELECT =
            "SELECT INT(ROWNUMBER() OVER(ORDER BY C.CARD_ID ASC)) as ROWNUM, " +
                    "C.CARD_ID, " +
                    "C.CARD_ID_SYS_ID, " +
                    "C.CARD_NUMBER, " +
                    "C.NAME, " +
                    "C.DESCRIPTION, " +
                    "C.EXPIRATION_DATE, " +
                    "CARDTY.STEREOTYPE AS TYPE, " +
                    "C.TIMESTAMP, " +
                    "C.ACCOUNT_ID, " +
                    "C.ACCOUNT_ID_SYS_ID ";
    /** Base FROM clause shared by the queries of this class */
    private final static String BASE_FROM =
            "FROM CFFACT.CARD C INNER JOIN CFFACT.CARD_TYPE CARDTY "
                    + "ON C.CARD_TYPE_ID = CARDTY.CARD_TYPE_ID ";

    /**
     * WHERE clause for the cards by account query
     */
    private final static String BASE_WHERE = "WHERE ACCOUNT_ID = ? AND ACCOUNT_ID_SYS_ID = ? ";

    /**
     * Get the cards of an account.
     * 
     * @param con database connection
     * @param accountId
     * @param accountSystemId
     * @param withReferences
     * @return list of cards
     * @throws DAOException
     */
    public static List<Card> getCardsByAccountID(Connection con, Long accountId, Long accountSystemId,
            boolean withReferences) throws DAOException {
        final String METHOD = "getCardsByAccountID";

        String sql = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            sql = BASE_SELECT + BASE_FROM + BASE_WHERE;
            pstmt = con.prepareStatement(sql);
            // accountId and accountSystemId must be non-null. Unboxing a null throws a
            // NullPointerException before the query runs.
            pstmt.setLong(1,
                    accountId.longValue());
            pstmt.setLong(2,
                    accountSystemId.longValue());

            rs = pstmt.executeQuery();

            return processMultipleResultSet(con, rs, withReferences);
        } catch (SQLException e) {
            // The SQL text is logged for diagnosis, but callers see only a generic DATABASE_ERROR.
            Utils.logException(_logger, CLS, METHOD, sql, e);
            throw new DAOException(CFReason.DATABASE_ERROR);
        } finally {
            DBManager.close(rs);
            DBManager.close(pstmt);
        }
    }

    /**
     * Process a multiple-record result set.
     * 
     * @param con database connection
     * @param rs result set that contains the cards info
     * @param withReferences boolean to include references or not.
     * @return List of card records
     * @throws DAOException
     * @throws SQLException
     */
    private static List<Card> processMultipleResultSet(Connection con, ResultSet rs, boolean withReferences)
            throws DAOException,
            SQLException {
        List<Card> cards = new ArrayList<Card>();

        while (rs.next()) {
            // Card
            Card card = new Card();

            // Start at column 2 because column 1 is the ROWNUM computed in BASE_SELECT. The reads
            // that follow must keep the exact column order of BASE_SELECT, so adding or moving a
            // column there means changing these indexes too.
            int idx = 2;
            card.setId(DBManager.getLong(rs,
                    idx++));
            card.setSystemId(DBManager.getLong(rs,
                    idx++));
            card.setCardNumber(DBManager.getString(rs,
                    idx++));
            card.setName(DBManager.getString(rs,
                    idx++));
            card.setDescription(DBManager.getString(rs,
                    idx++));
            card.setExpirationDate(DBManager.getDate(rs,
                    idx++));
            card.setType(DBManager.getString(rs,
                    idx++));

            card.setTimestamp(StringUtils.convertToISOFormat(DBManager.getGeneratedTimestamp(rs,
                    idx++)));
            // ACCOUNT_ID and ACCOUNT_ID_SYS_ID are the columns right after TIMESTAMP, so they are
            // read only when references are wanted. Any extra columns that search appends come
            // after them and are never read here.
            if (withReferences) {
                // Account
                ObjectRef accountRef = new ObjectRef();
                accountRef.setObjectID(DBManager.getLong(rs,
                        idx++));
                accountRef.setSystemId(DBManager.getLong(rs,
                        idx++));
                accountRef.setObjectType(ObjectType.ACCOUNT);
                card.addAccount(accountRef);
            }

            cards.add(card);
        }
        return cards;
    }

    /**
     * Process a single-record result set.
     * 
     * @param con database connection
     * @param rs ResultSet for cards
     * @param withReferences boolean to include references or not.
     * @return Card record
     * @throws DAOException
     * @throws SQLException
     */
    private static Card processSingleResultSet(Connection con, ResultSet rs, boolean withReferences)
            throws DAOException,
            SQLException {

        // Returns the first row in CARD_ID order, or null when the query matched nothing.
        List<Card> cards = processMultipleResultSet(con, rs, withReferences);
        if (cards.size() == 0) {
            return null;
        }
        return cards.get(0);
    }

    /**
     * Retrieve cards by account id from database
     * 
     * @param accountId Account id
     * @param accountSystemId
     * @param withReferences boolean to include references or not.
     * @return list of cards of the account
     * @throws DAOException
     */
    public static List<Card> getCardsByAccountID(Long accountId, Long accountSystemId, boolean withReferences)
            throws DAOException {

        final String METHOD = "getCardsByAccountID";

        List<Card> cards;

        Connection con = null;
        try {
            // The connection is returned in the finally block even when the query fails.
            // Auto-commit is left as the pool provides it.
            con = DBManager.getConnection();
            cards = getCardsByAccountID(con, accountId, accountSystemId, withReferences);
        } catch (SQLException e) {
            Utils.logException(_logger, CLS, METHOD, null,
                    e);
            throw new DAOException(CFReason.DATABASE_ERROR);
        } finally {
            // Runs on every exit path, including when getConnection itself failed and con is still
            // null.
            DBManager.returnConnection(con);
        }

        return cards;
    }

    /**
     * Retrieve card by card id from database
     * 
     * @param con database connection
     * @param cardId Card id
     * @param withReferences whether account and transaction references are retrieved
     * @return Card correspondent to id
     * @throws DAOException
     */
    public static Card getCardByCardID(Connection con, ULocale currentLocale, Long cardId, Long cardSystemId,
            boolean withReferences) throws DAOException {
        final String METHOD = "getCardByCardID";

        String sql = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            sql = BASE_SELECT + BASE_FROM
                    + "WHERE CARD_ID = ? AND CARD_ID_SYS_ID=?";
            pstmt = con.prepareStatement(sql);
            // cardId and cardSystemId must be non-null for the same unboxing reason.
            pstmt.setLong(1,
                    cardId.longValue());
            pstmt.setLong(2,
                    cardSystemId.longValue());

            rs = pstmt.executeQuery();

            Card card = processSingleResultSet(con, rs,
                    withReferences);

            // Transactions are loaded only when the card exists. They use the same connection and
            // the given locale.
            if (withReferences && card != null) {
                List<Transaction> t = TransactionDAO.getTransactionByCardId(con, currentLocale, cardId,
                        cardSystemId);
                for (Transaction transaction : t) {
                    ObjectRef tranRef = new ObjectRef();
                    tranRef.setObjectID(transaction.getId());
                    tranRef.setSystemId(transaction.getSystemId());
                    tranRef.setObjectType(ObjectType.TRANSACTION);
                    card.addTransaction(tranRef);
                }
            }
            return card;
        } catch (SQLException e) {
            Utils.logException(_logger, CLS, METHOD, sql, e);
            throw new DAOException(CFReason.DATABASE_ERROR);
        } finally {
            DBManager.close(rs);
            DBManager.close(pstmt);
        }

    }

    /**
     * Retrieve card by card id from database
     * 
     * @param cardId Card id
     * @param cardSystemId
     * @return Card correspondent to id
     * @param withReferences boolean to include references or not.
     * @throws DAOException
     */
    public static Card getCardByCardID(ULocale currentLocale, Long cardId, Long cardSystemId, boolean withReferences)
            throws DAOException {

        final String METHOD = "getCardsByAccountID";

        Card card;
        Connection con = null;
        try {
            con = DBManager.getConnection();
            // Auto-commit is off so that the read and the transaction lookup share one unit of
            // work, which the finally block then ends.
            con.setAutoCommit(false);
            card = getCardByCardID(con, currentLocale, cardId, cardSystemId, withReferences);
        } catch (SQLException e) {
            Utils.logException(_logger, CLS, METHOD, null,
                    e);
            throw new DAOException(CFReason.DATABASE_ERROR);
        } finally {
            // Runs on both normal and exceptional exit, before the connection goes back to the
            // pool.
            DBManager.commitOrRollback(con,
                    true);
            DBManager.returnConnection(con);
        }

        return card;
    }

    /**
     * Removes the references of all cards to the given account.
     * 
     * @param con database connection
     * @param accountId Account id
     */
    public static void dereferenceCards(Connection con, Long accountId) throws DAOException {
        final String METHOD = "dereferenceCards";

        if (_logger.isLoggable(Level.FINE)) {
            _logger.entering(CLS, METHOD, new Object [] {con, accountId});
        }

        PreparedStatement pstmt = null;
        String sql = null;
        try {
            // Matches on ACCOUNT_ID alone, whatever ACCOUNT_ID_SYS_ID is. The system id column is
            // left unchanged.
            sql = "UPDATE CFFACT.T_CARD SET ACCOUNT_ID = NULL WHERE ACCOUNT_ID = ?";

            pstmt = con.prepareStatement(sql);
            DBManager.setLong(pstmt,
                    1,
                    accountId);

            pstmt.execute();
        } catch (SQLException e) {
            Utils.logException(_logger, CLS, METHOD, null,
                    e);
            throw new DAOException(CFReason.DATABASE_ERROR);
        } finally {
            DBManager.close(pstmt);
        }

        _logger.exiting(CLS, METHOD);
    }

    /**
     * Parses given Card and create a record on database if id is null and does an an update if id is not null.
     * 
     * This method intentionally does not update relationship information. It simply updates and object.
     * 
     * @param con database connection
     * @param locale com.ibm.icu.util.ULocale
     * @param card Card object
     * @param accountId
     * @throws DAOInputException
     * @throws DAOException
     */
    public static void updateOrInsertCard(Connection con, ULocale locale, Card card, Long accountId)
            throws DAOInputException,
            DAOException {
        final String METHOD = "updateOrInsertCard";
        _logger.entering(CLS, METHOD, new Object [] {con, card, accountId});

        if (card != null) {
            PreparedStatement pstmt = null;
            String sql = null;
            ResultSet rs = null;

            try {
                Long cardTypeId = null;
                // A null type stores a null CARD_TYPE_ID. A type that is not found is rejected
                // before any SQL for the card runs.
                if (card.getType() != null) {
                    GenericTypePOJO cardTypePojo = GenericTypeDAO.getByStereotype(con, StereotypeLookupType.CARD_TYPE,
                            card.getType());
                    if (cardTypePojo == null) {
                        throw new DAOInputException(
                                CFReason.UNKNOWN_STEREOTYPE,
                                new Object [] {
                                        card.getType(),
                                        StereotypeLookupType.CARD_TYPE.getTable()
                                });
                    }
                    cardTypeId = cardTypePojo.getId();
                }

                // A null id means a new row. Any non-null id updates the row with that CARD_ID
                // only, with no check on the system id.
                boolean insert = (card.getId() == null) ? true : false;

                // Insert or update card
                int idx;
                if (insert) {
                    sql = "INSERT INTO CFFACT.T_CARD ( "
                            + "CARD_NUMBER, "
                            + "NAME, "
                            + "DESCRIPTION, "
                            + "ACCOUNT_ID, "
                            + "CARD_TYPE_ID, "
                            + "EXPIRATION_DATE) VALUES ( ?, ?, ?, ?, ?, ?)";
                } else {
                    sql = "UPDATE CFFACT.T_CARD SET ( "
                            + "CARD_NUMBER, "
                            + "NAME, "
                            + "DESCRIPTION, "
                            + "ACCOUNT_ID, "
                            + " CARD_TYPE_ID, "
                            + "EXPIRATION_DATE) = ( ?, ?, ?, ?, ?, ?) WHERE CARD_ID = ?";
                }

                // Generated keys are requested only for inserts, and only inserts read them back
                // below.
                pstmt = con.prepareStatement(sql, insert ? Statement.RETURN_GENERATED_KEYS : Statement.NO_GENERATED_KEYS);

                // The order of the bindings must match the column list in both statements. For an
                // update, CARD_ID is parameter 7.
                idx = 1;
                // Description can be no more than 2000 characters in length.
                card.setDescription(StringUtils.truncate(
                        card.getDescription(),
                        2000));
                DBManager.setString(pstmt,
                        idx++,
                        card.getCardNumber());
                DBManager.setString(pstmt,
                        idx++,
                        card.getName());
                DBManager.setString(pstmt,
                        idx++,
                        card.getDescription());
                // The card is tied to accountId on both insert and update. A null accountId goes
                // to DBManager.setLong as is.
                DBManager.setLong(pstmt,
                        idx++,
                        accountId);
                DBManager.setLong(pstmt,
                        idx++,
                        cardTypeId);
                DBManager.setDate(pstmt,
                        idx++,
                        card.getExpirationDate());

                if (card.getId() != null) {
                    DBManager.setLong(pstmt,
                            idx++,
                            card.getId());
                }

                pstmt.executeUpdate();

                // A new card gets the generated CARD_ID and the local federation system id.
                // Updated cards keep the ids they already have.
                if (insert) {
                    rs = pstmt.getGeneratedKeys();
                    while ((rs != null) && (rs.next())) {
                        card.setId(rs.getLong(1));
                        card.setSystemId(CFConstants.LOCAL_FEDERATION_ID);
                    }
                }
            } catch (SQLIntegrityConstraintViolationException e) {
                Utils.logException(_logger, CLS, METHOD, sql,
                        e);
                throw new DAOInputException(
                        CFReason.DATABASE_CONSTRAINT_VIOLATION,
                        new Object [] {G11NUtils.getMessage(locale,
                                OBJECT_TYPE_STRING)});
            } catch (SQLDataException e) {
                Utils.logException(_logger, CLS, METHOD, sql,
                        e);
                throw new DAOInputException(
                        CFReason.DATABASE_INPUT_TOO_LARGE_ERROR,
                        new Object [] {G11NUtils.getMessage(locale,
                                OBJECT_TYPE_STRING)});
            } catch (SQLException e) {
                Utils.logException(_logger, CLS, METHOD, null,
                        e);
                throw new DAOException(CFReason.DATABASE_ERROR);
            } finally {
                DBManager.close(rs);
                DBManager.close(pstmt);
            }
        }

        _logger.exiting(CLS, METHOD);
    }

    /**
     * Parses given Card and create a record on database if id is null and does an an update if id is not null.
     * 
     * This method intentionally does not update relationship information. It simply updates and object.
     * 
     * @param con database connection
     * @param locale com.ibm.icu.util.ULocale
     * @param card Card object
     * @throws DAOInputException
     * @throws DAOException
     */
    public static void updateOrInsertCard(Connection con, ULocale locale, Card card) throws DAOInputException,
            DAOException {
        final String METHOD = "insertCard";
        _logger.entering(CLS, METHOD, new Object [] {con, card});

        if (card != null) {
            PreparedStatement pstmt = null;
            String sql = null;
            ResultSet rs = null;

            try {
                Long cardTypeId = null;
                if (card.getType() != null) {
                    GenericTypePOJO cardTypePojo = GenericTypeDAO.getByStereotype(con, StereotypeLookupType.CARD_TYPE,
                            card.getType());
                    if (cardTypePojo == null) {
                        throw new DAOInputException(
                                CFReason.UNKNOWN_STEREOTYPE,
                                new Object [] {card.getType(), StereotypeLookupType.CARD_TYPE.getTable()});
                    }
                    cardTypeId = cardTypePojo.getId();
                }

                // Insert or update card
                int idx;
                if (card.getId() == null) {
                    sql = "INSERT INTO CFFACT.T_CARD ( "
                            + "CARD_NUMBER, "
                            + "NAME, "
                            + "DESCRIPTION, "
                            + "CARD_TYPE_ID, "
                            + "EXPIRATION_DATE) VALUES ( ?, ?, ?, ?, ?)";
                } else {
                    // This variant never writes ACCOUNT_ID, so an update leaves the existing
                    // account link in place.
                    sql = "UPDATE CFFACT.T_CARD SET ( "
                            + "CARD_NUMBER, "
                            + "NAME, "
                            + "DESCRIPTION, "
                            + "CARD_TYPE_ID, "
                            + "EXPIRATION_DATE) = ( ?, ?, ?, ?, ?) WHERE CARD_ID = ?";
                }

                // CARD_ID is requested as a generated key on both the insert and the update path.
                // Whatever the driver returns is written back to the card below.
                pstmt = con.prepareStatement(sql, new String []
                {
                        "CARD_ID"
                });

                idx = 1;
                // Description can be no more than 2000 characters in length.
                card.setDescription(StringUtils.truncate(
                        card.getDescription(),
                        2000));
                DBManager.setString(pstmt,
                        idx++,
                        card.getCardNumber());
                DBManager.setString(pstmt,
                        idx++,
                        card.getName());
                DBManager.setString(pstmt,
                        idx++,
                        card.getDescription());
                // The bindings here are one fewer than in the account variant. For an update,
                // CARD_ID is parameter 6.
                DBManager.setLong(pstmt,
                        idx++,
                        cardTypeId);
                DBManager.setDate(pstmt,
                        idx++,
                        card.getExpirationDate());

                if (card.getId() != null) {
                    DBManager.setLong(pstmt,
                            idx++,
                            card.getId());
                }

                pstmt.executeUpdate();

                rs = pstmt.getGeneratedKeys();
                while ((rs != null) && (rs.next())) {
                    card.setId(rs.getLong(1));
                    card.setSystemId(CFConstants.LOCAL_FEDERATION_ID);
                }
            } catch (SQLIntegrityConstraintViolationException e) {
                Utils.logException(_logger, CLS, METHOD, sql,
                        e);
                throw new DAOInputException(
                        CFReason.DATABASE_CONSTRAINT_VIOLATION,
                        new Object [] {G11NUtils.getMessage(locale,
                                OBJECT_TYPE_STRING)});
            } catch (SQLDataException e) {
                Utils.logException(_logger, CLS, METHOD, sql,
                        e);
                throw new DAOInputException(
                        CFReason.DATABASE_INPUT_TOO_LARGE_ERROR,
                        new Object [] {G11NUtils.getMessage(locale,
                                OBJECT_TYPE_STRING)});
            } catch (SQLException e) {
                Utils.logException(_logger, CLS, METHOD, null,
                        e);
                throw new DAOException(CFReason.DATABASE_ERROR);
            } finally {
                DBManager.close(rs);
                DBManager.close(pstmt);
            }
        }

        _logger.exiting(CLS, METHOD);
    }

    /**
     * Finds a card by type and number in the CARD table. If the card type is unknown, the card id of the input
     * is returned. Null is returned when no matching card exists.
     * 
     * @param con database connection
     * @param card POJO
     * @param cardFederationId
     * @return card id
     * @throws DAOException
     */
    public static Long findCard(Connection con, Card card, Long cardFederationId) throws DAOException {
        final String METHOD = "findCard";
        _logger.entering(CLS, METHOD, new Object [] {con, card});

        Long cardId = null;
        // A lookup runs only when the card number and the type are both non-blank. Otherwise the
        // result is null.
        if ((card != null) && (!StringUtils.isBlank(card.getCardNumber())) && (!StringUtils.isBlank(card.getType()))) {

            GenericTypePOJO cardTypePojo = GenericTypeDAO.getByStereotype(con, StereotypeLookupType.CARD_TYPE,
                    card.getType());
            if (cardTypePojo != null) {

                PreparedStatement pstmt = null;
                String sql = null;
                ResultSet rs = null;
                try {
                    // FOR UPDATE locks the matching row for the rest of the caller's transaction.
                    // Only the first match is used.
                    sql = "SELECT CARD_ID FROM CFFACT.CARD CARD" + " WHERE "
                            + "CARD.CARD_TYPE_ID = ? AND CARD.CARD_NUMBER = ? AND CARD.CARD_ID_SYS_ID = ? FOR UPDATE";
                    pstmt = con.prepareStatement(sql);
                    int idx = 1;
                    DBManager.setLong(pstmt,
                            idx++,
                            cardTypePojo.getId());
                    DBManager.setString(pstmt,
                            idx++,
                            card.getCardNumber());
                    DBManager.setLong(pstmt,
                            idx++,
                            cardFederationId);

                    rs = pstmt.executeQuery();
                    if (rs.next()) {
                        cardId = rs.getLong(1);
                    }
                } catch (SQLDataException e) {
                    Utils.logException(_logger, CLS, METHOD, sql,
                            e);
                } catch (SQLException e) {
                    Utils.logException(_logger, CLS, METHOD, sql,
                            e);
                    throw new DAOException(CFReason.DATABASE_ERROR);
                } finally {
                    DBManager.close(rs);
                    DBManager.close(pstmt);
                }
            }
            else {
                // If the type is not a known card type, the input card's own id is returned
                // without querying.
                cardId = card.getId();
            }
        }

        _logger.exiting(CLS, METHOD, cardId);
        return cardId;
    }

    /**
     * Generic search method to look for card records.
     * 
     * This method introduces additional input variables for extraColumns and fromSuffix to allow these to augment
     * or change the underlying SQL statement.
     * 
     * @param con database connection
     * @param extraColumns
     * @param fromSuffix
     * @param whereClause
     * @param whereSuffix
     * @param substitutionParms
     * @param withReferences
     * @param offset
     * @param limit
     * @return list of cards matching search criteria
     * @throws DAOException
     */
    public static List<Card> search(Connection con,
            String extraColumns,
            String fromSuffix,
            String whereClause,
            String whereSuffix,
            Map<Integer, String> substitutionParms,
            boolean withReferences,
            long offset, long limit)
                    throws DAOException {

        final String METHOD = "search";
        String sql = BASE_SELECT;
        String from = BASE_FROM;
        long startRow = offset;
        // Row window for paging. For example, offset 20 and limit 10 give endRow 31, so rows 21 to
        // 31 are kept. That is up to limit + 1 rows, not limit.
        long endRow = startRow + limit + 1;

        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, METHOD,
                    new Object [] {con, extraColumns, fromSuffix, whereClause, whereSuffix,
                            substitutionParms, Boolean.valueOf(withReferences), Long.valueOf(offset),
                            Long.valueOf(limit)});
        }

        // A null or empty whereClause returns null, not an empty list, so callers must check for
        // null.
        if ((whereClause == null) || (whereClause.isEmpty())) {
            return null;
        }
        // If extra columns to be retrieved, add them to the base SQL statement.
        // Add the suffix to the from portion of the statement.
        if (extraColumns != null) {
            // extraColumns is pasted directly after ACCOUNT_ID_SYS_ID, so it must begin with a
            // comma to form valid SQL.
            sql = sql + extraColumns;
        }

        String resultSql = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        List<Card> cards;
        StringBuilder sbuf = new StringBuilder();

        from = from + fromSuffix;

        try {

            sbuf.append("SELECT X.* FROM (SELECT Y.*, ROWNUMBER() OVER(ORDER BY ORDER OF Y) AS PAGE_ROW FROM (");
            sbuf.append(sql + from + " WHERE " + whereClause + whereSuffix);
            sbuf.append(" FETCH FIRST ")
                    .append(endRow).append(" ROWS ONLY ");
            sbuf.append(") Y) X ");
            // PAGE_ROW numbers the fetched rows in their order, and BETWEEN is inclusive. That is
            // why the lower bound is startRow + 1.
            sbuf.append("WHERE PAGE_ROW BETWEEN ").append(startRow + 1).append(" AND ").append(endRow);
            resultSql = sbuf.toString();

            _logger.fine(resultSql);
            pstmt = con.prepareStatement(resultSql);

            // Every key is a 1-based JDBC parameter index, and every value is bound as a string.
            // The map must be non-null and must cover every placeholder in whereClause,
            // whereSuffix and fromSuffix.
            for (Integer index : substitutionParms.keySet()) {
                pstmt.setString(index.intValue(),
                        substitutionParms.get(index));

                if (_logger.isLoggable(Level.FINE)) {
                    _logger.logp(Level.FINE, CLS, METHOD,
                            ", index: " + index + ", parm: " + substitutionParms.get(index));
                }
            }

            rs = pstmt.executeQuery();

            // Account references are always read here, whatever withReferences says.
            cards = processMultipleResultSet(con, rs,
                    true);
        } catch (SQLDataException e) {
            // A data error, such as a search value that cannot be converted to the column type,
            // yields an empty result without logging or throwing.
            cards = new ArrayList<Card>();
        } catch (SQLException e) {
            Utils.logException(_logger, CLS, METHOD, resultSql,
                    e);
            throw new DAOException(CFReason.DATABASE_ERROR);
        } finally {
            DBManager.close(rs);
            DBManager.close(pstmt);
        }
        _logger.exiting(CLS, METHOD, Integer.valueOf(cards.size()));
        return cards;
    }

    /**
     * Insert or update a card.
     * 
     * This method intentionally does not update relationship information. It simply updates and object.
     * 
     * @param locale com.ibm.icu.util.ULocale to localize error messages
     * @param card POJO
     * @throws DAOException
     * @throws DAOInputException
     */
    public static void updateOrInsertCard(ULocale locale, Card card) throws DAOException,
            DAOInputException {
        if (_logger.isLoggable(Level.FINE)) {
            _logger.entering(CLS, "updateOrInsertCard", card);
        }

        Connection con = null;
        // Stays false unless the inner call returns normally. The finally block uses it to choose
        // between commit and rollback.
        boolean success = false;
        try {
            con = DBManager.getConnection();
            con.setAutoCommit(false);

            updateOrInsertCard(con,
                    locale,
                    card);
            success = true;
        } catch (DAOInputException e) {
            throw e;
        } catch (DAOException e) {
            throw e;
        } catch (SQLException e) {
            Utils.logException(_logger, CLS, "updateOrInsertCard",
                    null,
                    e);
            throw new DAOException(CFReason.DATABASE_ERROR);
        } finally {
            // The transaction is ended before the connection is returned. A failed update is
            // therefore never left open on a pooled connection.
            DBManager.commitOrRollback(con,
                    success);
            DBManager.returnConnection(con);
        }

    }

    /**
     * Parses given Card and create a record on database if id is null and does an an update if id is not null.
     * 
     * This method intentionally does not update relationship information. It simply updates and object.
     * 
     * @param locale com.ibm.icu.util.ULocale
     * @param card Card object
     * @param accountId
     * @throws DAOException
     * @throws DAOInputException
     */
    public static void updateOrInsertCard(ULocale locale, Card card, Long accountId) throws DAOException,
            DAOInputException {
        if (_logger.isLoggable(Level.FINE)) {
            _logger.entering(CLS, "updateOrInsertCard", new Object [] {locale, card, accountId});
        }

        Connection con = null;
        // Stays false unless the inner call returns normally. The finally block uses it to choose
        // between commit and rollback.
        boolean success = false;
        try {
            con = DBManager.getConnection();
            con.setAutoCommit(false);

            updateOrInsertCard(con,
                    locale,
                    card,
                    accountId);
            success = true;
        } catch (DAOInputException e) {
            throw e;
        } catch (DAOException e) {
            throw e;
        } catch (SQLException e) {
            Utils.logException(_logger, CLS, "updateOrInsertCard",
                    null,
                    e);
            throw new DAOException(CFReason.DATABASE_ERROR);
        } finally {
            DBManager.commitOrRollback(con,
                    success);
            DBManager.returnConnection(con);
        }
    }

    /**
     * Returns the base from clause for this object.
     */
    public static String getFrom() {
        // Callers building search clauses can refer to the aliases C and CARDTY defined here.
        return BASE_FROM;
    }

}
