/*
 * Reads and writes street addresses that belong to an owning object, taking the relationship
 * table, view and owner column names from an AddressPOJO.AddressType. getById joins a federated
 * relationship view with CFFACT street address rows for one owner id and system id, and turns
 * stored address-type and country ids back into a stereotype and a localized name through
 * GenericTypeDAO. insert does the reverse lookups, then updates or inserts each street address row
 * and adds a relationship row linking it to the owner. deleteAddress removes relationship rows by
 * owner column. The methods that take a Connection leave commit to the caller; the connection-less
 * getById manages its own.
 */
package com.ibm.cf.dao.common;

import com.ibm.cf.CFConstants;
import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.G11NUtils;
import com.ibm.cf.common.util.StringUtils;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.common.pojo.AddressPOJO;
import com.ibm.cf.dao.common.pojo.AddressesPOJO;
import com.ibm.cf.dao.common.pojo.GenericTypePOJO;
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
import java.util.Calendar;
import java.util.List;
import java.util.logging.Level;

public class AddressDAO {

    public static final String COPYRIGHT = "\n\n"
            + "Licensed Materials - Property of Example\n\n"
            + "PID 5725-P56\n\n"
            + "(C) Copyright Example Corp. 2013, 2015  All Rights Reserved\n\n"
            + "US Government Users Restricted Rights - Use, duplication or\n"
            + "disclosure restricted by GSA ADP Schedule Contract with\n"
            + "Example Corp.\n\n";

    /**
     * Class name passed to the logger's entering, exiting and exception calls.
     */
    private static final String CLS = AddressDAO.class.getName();
    private static final String PKG = AddressDAO.class.getPackage().getName();
    private static final CFMLogger _logger = CFMLogger.getLogger(PKG);

    /**
     * Message key that G11NUtils resolves in the caller's locale to name the object type in
     * input-error reasons.
     */
    private static final String OBJECT_TYPE_STRING = "OBJECT_TYPE_ADDRESS";

    /**
     * Requires a connection with auto-commit off, which DBManager.checkAutoCommitDisabled
     * enforces. Returns null, not an empty container, when the owner has no addresses. Each row
     * runs further GenericTypeDAO lookups on the same connection while the result set is still
     * open.
     */
    public static AddressesPOJO getById(Connection con, ULocale locale, long id, long systemId,
            AddressPOJO.AddressType type) throws DAOException {
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, "getById", new Object[] { con, locale, id, systemId, type });
        }

        DBManager.checkAutoCommitDisabled(con);
        AddressesPOJO addresses = null;
        AddressesPOJO addressObjects = new AddressesPOJO();
        PreparedStatement statement = null;
        ResultSet rs = null;
        String sql = null;
        try {

            // Only the view and column names come from the type and are spliced into the text; the
            // owner id and system id are bound as parameters. The select list order must match the
            // positional reads in the loop below.
            sql = "SELECT ar.address_id, ar.address_type_id, ar.start_date, ar.end_date, ar.is_primary, "
                    + "ad.number, ad.care_of, ad.line1, ad.line2, ad.line3, ad.city, ad.code, "
                    + "ad.county, ad.state, ad.country_id "
                    + "FROM "
                    + type.getFederatedAddressView()
                    + " ar, cffact.street_address ad "
                    + "WHERE ar.address_id=ad.address_id and ar." + type.getId() + "=? and ar." +
                    type.getSystemId() + " =?";

            _logger.fine(sql);

            statement = con.prepareStatement(sql);
            statement.setLong(1, id);
            statement.setLong(2, systemId);
            rs = statement.executeQuery();

            while (rs.next()) {
                AddressPOJO pojo = new AddressPOJO();
                // The column counter walks the select list in order, so adding or moving a
                // selected column means moving the matching read here.
                int i = 1;
                pojo.setId(rs.getLong(i++));
                // The address type column may be null. An id that GenericTypeDAO cannot resolve
                // leaves the address type unset instead of failing.
                Long addressTypeId = DBManager.getLong(rs, i++);
                if (addressTypeId != null) {
                    GenericTypePOJO addressTypeGenericTypePOJO = GenericTypeDAO
                            .getByID(
                                    con,
                                    StereotypeLookupType.ADDRESS_TYPE, new long[] { addressTypeId });
                    if (addressTypeGenericTypePOJO != null) {
                        pojo.setAddressType(addressTypeGenericTypePOJO.getStereotype());
                    }
                }

                // Stored timestamps are returned as ISO-format strings. insert parses the same
                // format back with convertFromISOFormat.
                pojo.setStartTimestamp(StringUtils.convertToISOFormat(DBManager.getTimestamp(rs, i++)));
                pojo.setEndTimestamp(StringUtils.convertToISOFormat(DBManager.getTimestamp(rs, i++)));
                pojo.setIsPrimary(DBManager.getBoolean(rs, i++));
                pojo.setNumber(DBManager.getString(rs, i++));
                pojo.setCareOf(DBManager.getString(rs, i++));
                pojo.setLine1(DBManager.getString(rs, i++));
                pojo.setLine2(DBManager.getString(rs, i++));
                pojo.setLine3(DBManager.getString(rs, i++));
                pojo.setCity(DBManager.getString(rs, i++));
                pojo.setCode(DBManager.getString(rs, i++));
                pojo.setCounty(DBManager.getString(rs, i++));
                pojo.setState(DBManager.getString(rs, i++));
                // The country is resolved with the caller's locale to a display name, not a
                // stereotype. insert maps that name back to an id with getByName in the same way.
                Long countryId = DBManager.getLong(rs, i++);
                if (countryId != null) {
                    GenericTypePOJO countryGenericTypePOJO = GenericTypeDAO.getByID(con,
                            StereotypeLookupType.COUNTRY,
                            locale, new long[] { countryId });
                    if (countryGenericTypePOJO != null) {
                        pojo.setCountry(countryGenericTypePOJO.getName());
                    }
                }
                // The system id is copied from the argument, not read from the row.
                pojo.setSystemId(systemId);
                addressObjects.addAddress(pojo);
            }

        } catch (SQLException e) {
            // The SQL text is logged with the cause, and the caller only sees a generic
            // database-error reason. The finally block closes the result set and statement on both
            // paths.
            Utils.logException(_logger, CLS, "getById", sql, e);
            throw new DAOException(CFReason.DATABASE_ERROR);
        } finally {
            DBManager.close(rs);
            DBManager.close(statement);
        }

        // An empty result collapses to null, so callers test for null rather than for an empty
        // list.
        List<AddressPOJO> addressList = addressObjects.getAddresses();
        if (addressList != null && addressList.size() > 0) {
            addresses = addressObjects;
        }

        _logger.exiting(CLS, "getById", addresses);
        return addresses;
    }

    /**
     * Convenience overload that owns its connection. Auto-commit is turned off before delegating
     * so that the precondition check in the other overload passes. The finally block hands the
     * connection to commitOrRollback and then returns it to DBManager on success and on error.
     */
    public static AddressesPOJO getById(ULocale locale, long id, long systemId,
            AddressPOJO.AddressType type) throws DAOException {

        Connection con = null;
        try {
            con = DBManager.getConnection();
            con.setAutoCommit(false);
            return AddressDAO.getById(con, locale, id, systemId, type);
        } catch (SQLException e) {
            Utils.logException(_logger, CLS, "getById", null, e);
            throw new DAOException(CFReason.DATABASE_ERROR);
        } finally {
            DBManager.commitOrRollback(con, true);
            DBManager.returnConnection(con);
        }
    }    
    
    /**
     * Delegates with a null locale, so country names are resolved by getByName with no locale, and
     * error messages are built by G11NUtils with no locale.
     */
    public static void insert(Connection con, AddressesPOJO addressesPOJO, Long id,
            AddressPOJO.AddressType type) throws DAOException, DAOInputException {

        insert(con, null, addressesPOJO, id, type);

    }

    /**
     * Logs under the name insertOrUpdate. A null container or a null address list makes this a
     * no-op. Nothing is committed here: the caller's transaction decides whether rows written
     * before a failure are kept.
     */
    public static void insert(Connection con, ULocale locale, AddressesPOJO addressesPOJO, Long id,
            AddressPOJO.AddressType type) throws DAOException, DAOInputException {

        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, "insertOrUpdate", new Object[] { con, locale, addressesPOJO, id });
        }

        if (addressesPOJO != null) {
            List<AddressPOJO> addresses = addressesPOJO.getAddresses();

            if (addresses != null) {

                String sqlInsert = null;
                String sqlUpdate = null;
                String sqlRelationship = null;

                PreparedStatement statementInsert = null;
                PreparedStatement statementUpdate = null;
                PreparedStatement statementRelationship = null;

                boolean update = false;

                try {

                    // Ten columns in the same order that updateAddressPreparedStmnt binds them.
                    // ADDRESS_ID is not listed, and the database generates it.
                    sqlInsert = "INSERT INTO CFFACT.T_STREET_ADDRESS (  number, care_of, line1, line2, line3, city, "
                            +
                            "code, county, state, country_id ) " +
                            "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";

                    // Same ten columns as the insert, with ADDRESS_ID as an eleventh parameter in
                    // the WHERE clause.
                    sqlUpdate =
                            "UPDATE CFFACT.T_STREET_ADDRESS set (  "
                                + " number, care_of, line1, line2, line3, city, code, county, state, country_id "
                                + ") = (?, ?, ?, ?, ?, ?, ?, ?, ?,  ? )" + " where ADDRESS_ID = ?";

                    // The relationship row's six parameters are bound in this order: address id,
                    // owner id, start, end, primary flag, address type id. The table and owner
                    // column come from the type.
                    StringBuilder rel = new StringBuilder(400);
                    rel.append("INSERT INTO ").append(type.getBaseAddressTable()).append(" ( ADDRESS_ID,").append(type.getId()).
                            append(",  START_DATE, END_DATE, IS_PRIMARY, ADDRESS_TYPE_ID) ")
                            .append("VALUES (?, ?, ?, ? , ? ,  ?)");
                    sqlRelationship = rel.toString();

                    // ADDRESS INSERT
                    statementInsert =
                            con.prepareStatement(sqlInsert,
                                    new String[] { "ADDRESS_ID" });
                    // ADDRES UPDATE
                    statementUpdate = con.prepareStatement(sqlUpdate);

                    // The three statements are prepared once and reused for every address, with
                    // their parameters rebound on each pass.
                    statementRelationship = con.prepareStatement(sqlRelationship);

                    // Null entries in the list are skipped without error.
                    for (AddressPOJO addressObj : addresses) {

                        if (addressObj != null) {

                            Long addressTypeId = null;
                            Long countryId = null;

                            // The field name is passed together with the value so that a
                            // conversion problem can name the offending field.
                            Calendar startTimestamp =
                                    StringUtils.convertFromISOFormat("startTimestamp",
                                            addressObj.getStartTimestamp());
                            Calendar endTimestamp =
                                    StringUtils.convertFromISOFormat("endTimestamp",
                                            addressObj.getEndTimestamp());
                            // An address type is mandatory. A missing one fails with
                            // MISSING_ADDRESS_TYPE, and an unknown one fails with
                            // UNKNOWN_STEREOTYPE naming the value and the lookup table. Addresses
                            // earlier in the list have already been written by then.
                            if (addressObj.getAddressType() != null) {
                                GenericTypePOJO addressGenericTypePOJO = GenericTypeDAO.
                                        getByStereotype(con, StereotypeLookupType.ADDRESS_TYPE,
                                                addressObj.getAddressType());
                                if (addressGenericTypePOJO == null) {
                                    throw new DAOInputException(CFReason.UNKNOWN_STEREOTYPE,
                                            new Object[] { addressObj.getAddressType(),
                                                    StereotypeLookupType.ADDRESS_TYPE.getTable() });
                                }
                                addressTypeId = addressGenericTypePOJO.getId();
                            }
                            else {
                                throw new DAOInputException(CFReason.MISSING_ADDRESS_TYPE);
                            }

                            // A country is optional. When it is absent, countryId stays null and
                            // is bound as such.
                            if (addressObj.getCountry() != null) {
                                GenericTypePOJO countryGenericTypePOJO =
                                        GenericTypeDAO.getByName(
                                                con, StereotypeLookupType.COUNTRY, locale,
                                                addressObj.getCountry());
                                if (countryGenericTypePOJO == null) {
                                    throw new DAOInputException(CFReason.UNKNOWN_COUNTRY,
                                            new Object[] { addressObj.getCountry(),
                                                    StereotypeLookupType.COUNTRY.getTable() });
                                }
                                countryId = countryGenericTypePOJO.getId();
                            }

                            // A positive id marks an existing street address row to update; a
                            // null, zero or negative id means insert. For example, id 42 updates
                            // the row where ADDRESS_ID = 42 and then adds a relationship row for
                            // 42.
                            if (addressObj.getId() != null && addressObj.getId() > 0) {

                                _logger.fine(sqlUpdate);
                                // This flag only decides which SQL text is logged if a
                                // SQLException follows.
                                update = true;
                                updateAddressPreparedStmnt(statementUpdate, addressObj, countryId);
                                statementUpdate.execute();

                                // Update relationship table
                                int i = 1;
                                DBManager.setLong(statementRelationship, i++,
                                        addressObj.getId());
                                DBManager.setLong(statementRelationship, i++, id);
                                DBManager.setTimestamp(statementRelationship, i++, startTimestamp);
                                DBManager.setTimestamp(statementRelationship, i++, endTimestamp);
                                DBManager
                                        .setBoolean(statementRelationship, i++,
                                                addressObj.getIsPrimary());
                                DBManager.setLong(statementRelationship, i++, addressTypeId);

                                // The relationship statement is an INSERT, so the update path also
                                // adds a new row linking the address to the owner.
                                statementRelationship.executeUpdate();
                            }
                            else { // Insert
                                _logger.fine(sqlInsert);
                                update = false;
                                updateAddressPreparedStmnt(statementInsert, addressObj, countryId);
                                statementInsert.execute();
                                // The generated ADDRESS_ID is written back into the caller's
                                // AddressPOJO, together with the local federation system id. No
                                // relationship row is written unless the driver returns a key row.
                                ResultSet generatedKeys = statementInsert.getGeneratedKeys();

                                while (generatedKeys.next()) {

                                    // The counter restarts at 1 for each key row, because the
                                    // relationship parameters are rebound from the first position.
                                    int i = 1;
                                    long generatedId = generatedKeys.getLong(1);
                                    addressObj.setId(generatedId);
                                    addressObj.setSystemId(CFConstants.LOCAL_FEDERATION_ID);
                                    DBManager.setLong(statementRelationship, i++, generatedId);
                                    DBManager.setLong(statementRelationship, i++, id);
                                    DBManager.setTimestamp(statementRelationship, i++, startTimestamp);
                                    DBManager.setTimestamp(
                                            statementRelationship, i++, endTimestamp);
                                    DBManager.setBoolean(statementRelationship, i++,
                                            addressObj.getIsPrimary());
                                    DBManager.setLong(statementRelationship, i++, addressTypeId);

                                    statementRelationship.executeUpdate();
                                }
                            }
                        }
                    }
                } catch (CFException ce) {
                    // Any CFException raised in the loop becomes an input error that keeps the
                    // same reason code and arguments.
                    throw new DAOInputException(ce.getReasonCode(), ce.getArgs());
                } catch (SQLDataException sdex) {
                    // SQLDataException and SQLIntegrityConstraintViolationException are subclasses
                    // of SQLException. They must be caught before the generic handler, or they
                    // would surface as a plain database error.
                    Utils.logException(_logger, CLS, "insertOrUpdate",
                            update ? sqlUpdate : sqlInsert, sdex);
                    throw new DAOInputException(CFReason.DATABASE_INPUT_TOO_LARGE_ERROR,
                            new Object[] { G11NUtils.getMessage(locale, OBJECT_TYPE_STRING) });
                } catch (SQLIntegrityConstraintViolationException sicvex) {
                    Utils.logException(_logger, CLS, "insertOrUpdate",
                            update ? sqlUpdate : sqlInsert, sicvex);
                    throw new DAOInputException(CFReason.DATABASE_CONSTRAINT_VIOLATION,
                            new Object[] { G11NUtils.getMessage(locale, OBJECT_TYPE_STRING) });
                } catch (SQLException e) {
                    Utils.logException(_logger, CLS, "insertOrUpdate",
                            update ? sqlUpdate : sqlInsert, e);
                    throw new DAOException(CFReason.DATABASE_ERROR);
                } finally {
                    // All three statements are closed whether the loop finished or threw.
                    DBManager.close(statementInsert);
                    DBManager.close(statementUpdate);
                    DBManager.close(statementRelationship);
                }
            }
        }

        _logger.exiting(CLS, "insertOrUpdate");
    }

    /**
     * Binds the ten address columns at positions 1 to 10 and appends the id as the eleventh only
     * when it is positive. That test must stay in step with the branch in insert, because the
     * insert statement has just ten placeholders.
     */
    private static void updateAddressPreparedStmnt(PreparedStatement statement,
            AddressPOJO addressObj, Long countryId) throws SQLException {
        int i = 1;
        DBManager.setString(statement, i++, addressObj.getNumber());
        DBManager.setString(statement, i++, addressObj.getCareOf());
        DBManager.setString(statement, i++, addressObj.getLine1());
        DBManager.setString(statement, i++, addressObj.getLine2());
        DBManager.setString(statement, i++, addressObj.getLine3());
        DBManager.setString(statement, i++, addressObj.getCity());
        DBManager.setString(statement, i++, addressObj.getCode());
        DBManager.setString(statement, i++, addressObj.getCounty());
        DBManager.setString(statement, i++, addressObj.getState());
        DBManager.setLong(statement, i++, countryId);

        if (addressObj.getId() != null && addressObj.getId() > 0) {
            DBManager.setLong(statement, i++, addressObj.getId());
        }
    }

    /**
     * Runs on the caller's connection without committing. Any SQLException is logged with the
     * statement text and rethrown as a generic database error.
     */
    public static void deleteAddress(Connection con, Long addressId, AddressPOJO.AddressType type) throws DAOException {

        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, "deleteAddress", new Object[] { con, addressId });
        }

        PreparedStatement statement = null;
        // The value passed as addressId is matched against the column named by type.getId().
        // getById and insert bind the owner id to that same column.
        String sql = new String("DELETE FROM " + type.getBaseAddressTable() + " WHERE " + type.getId() + " = ? ");
        _logger.fine(sql);

        try {
            statement = con.prepareStatement(sql);
            DBManager.setLong(statement, 1, addressId);
            statement.execute();
        } catch (SQLException e) {
            Utils.logException(_logger, CLS, "deleteAddress", sql, e);
            throw new DAOException(CFReason.DATABASE_ERROR);
        } finally {
            DBManager.close(statement);
        }

        _logger.exiting(CLS, "deleteAddress");
    }

}
