/*
 * Reads, inserts and deletes the names that belong to a party. A read selects the name rows for a
 * party and system id, then looks up each stored type id to fill in that type's stereotype. An
 * insert goes the other way: it turns each stereotype into a type id, binds it, and copies the
 * generated key back onto the name object. The methods that take a connection use the caller's
 * connection and never commit, roll back or close it, so they can run inside one transaction that
 * the caller manages. Only the two-argument read borrows a pooled connection and hands it back
 * itself.
 */
package com.ibm.cf.dao.party;

import com.ibm.cf.CFConstants;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.G11NUtils;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.common.GenericTypeDAO;
import com.ibm.cf.dao.common.pojo.GenericTypePOJO;
import com.ibm.cf.dao.common.pojo.StereotypeLookupType;
import com.ibm.cf.dao.party.pojo.NamePOJO;
import com.ibm.cf.dao.party.pojo.NamesPOJO;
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
import java.util.List;
import java.util.logging.Level;

/**
 * DAO for the manipulation of the party name table
 */
public class NameDAO {

    /**
     * This is the copyright notice for the file.
     */
    public static final String COPYRIGHT = "\n\n" + 
        "Licensed Materials - Property of IBM\n\n" +
        "PID 5725-P56\n\n" +
        "(C) Copyright IBM Corp. 2013, 2015  All Rights Reserved\n\n" +
        "US Government Users Restricted Rights - Use, duplication or\n" +
        "disclosure restricted by GSA ADP Schedule Contract with\n" +
        "IBM Corp.\n\n";

    /**
     * The class name and package name feed the entry and exit trace calls and pick the shared
     * package logger.
     */
    private static final String CLS = NameDAO.class.getName();
    private static final String PKG = NameDAO.class.getPackage().getName();

    private static final CFMLogger _logger = CFMLogger.getLogger(PKG);
    
    /**
     * Message key that G11NUtils resolves for the caller's locale, so constraint and size errors
     * can name the object type.
     */
    private static final String OBJECT_TYPE_STRING = "OBJECT_TYPE_PARTY_NAME";

    /**
     * Get the names for a specific party
     * @param connection
     * @param partyId
     * @param systemId
     * @return the names, or null if the party has none
     * @throws DAOException
     */
    public static NamesPOJO getByPartyId(Connection connection, long partyId, long systemId) throws DAOException {

        // Entry tracing is guarded, so the argument array is only built when FINER logging is on.
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, "getByPartyId", new Object[] { connection, partyId, systemId });
        }

        NamesPOJO result = null;
        NamesPOJO names = null;

        // This object is filled row by row and kept apart from result, so that an empty read can
        // be turned into null at the end.
        names = new NamesPOJO();

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String operation = null;
        try {
            // Rows are keyed by both the party id and its system id. The name type comes back only
            // as an id and is resolved to a stereotype further down.
            operation = "SELECT party_name_id,  party_name_type_id, text FROM cffact.party_name WHERE party_id=? and party_id_sys_id=?";
            _logger.fine(operation);
            int i = 1;
            pstmt = connection.prepareStatement(operation);
            pstmt.setLong(i++, partyId);
            pstmt.setLong(i++, systemId);

            rs = pstmt.executeQuery();

            while (rs.next()) {
                i = 1;
                NamePOJO name = new NamePOJO();
                name.setId(rs.getLong(i++));
                
                // getLong returns 0 for SQL NULL, so wasNull decides whether a type id is set at
                // all. A NULL column leaves the name's type id unset instead of storing 0.
                Long currId = rs.getLong(i++);
                if (!rs.wasNull()) {
                    name.setPartyNameTypeId(currId);
                }
                
                name.setPartyNameText(rs.getString(i++));
                // The system id is not selected; each name takes the one it was queried with.
                name.setSystemId(systemId);

                names.addName(name);
            }

            // Resolve the name type stereotypes from their ids
            List<NamePOJO> namesList = names.getNames();
            // This costs one extra lookup per name that carries a type id. Names whose id is unset
            // or 0 are skipped and get no stereotype set.
            if (namesList != null && namesList.size() > 0) {
                for (NamePOJO currName: namesList) {
                    Long currId = currName.getPartyNameTypeId();
                    if (currId != null && currId.longValue() != 0) {
                        GenericTypePOJO currType = GenericTypeDAO.getByID(connection, StereotypeLookupType.PARTY_NAME_TYPE, new long[] { currId.longValue() });
                        currName.setPartyNameType(currType.getStereotype());
                    }
                }
            }
        } catch (SQLException s) {
            Utils.logException(_logger, CLS, "getByPartyId", operation, s);
            throw new DAOException(CFReason.DATABASE_ERROR);
        } finally {
            DBManager.close(rs);
            DBManager.close(pstmt);
        }

        // An empty result is reported as null rather than as an empty NamesPOJO, so callers must
        // check for null. The organization read in this package behaves differently and always
        // returns an object.
        List<NamePOJO> namesList = names.getNames();
        if (namesList != null && namesList.size() > 0) {
            result = names;
        }

        _logger.exiting(CLS, "getByPartyId", result);

        return result;
    }

    /**
     * Get the names for a specific party
     * @param partyId
     * @param systemId
     * @return the names, or null if the party has none
     * @throws DAOException
     */
    public static NamesPOJO getByPartyId(long partyId, long systemId) throws DAOException {

        Connection connection = null;
        NamesPOJO names = null;

        try {
            // Borrows a pooled connection just for this read. The inner call declares no checked
            // SQLException, so this catch only covers getting the connection.
            connection = DBManager.getConnection();

            names = getByPartyId(connection, partyId, systemId);

        } catch (SQLException s) {
            Utils.logException(_logger, CLS, "getByPartyId", null, s);
            throw new DAOException(CFReason.DATABASE_ERROR);
        } finally {
            // Runs even when the read throws, so the connection goes back to the pool on every
            // path.
            DBManager.returnConnection(connection);
        }

        return names;
    }

    /**
     * Insert the names of a party
     * @param connection  database connection
     * @param uLocale locale for error messages
     * @param names list of names
     * @param partyId party the names belong to
     * @throws DAOInputException
     * @throws DAOException
     */
    public static void insert(Connection connection, ULocale uLocale, NamesPOJO names, Long partyId) throws DAOException, DAOInputException {

        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, "insertOrUpdate", new Object[] { connection, uLocale, partyId, names });
        }

        // A null names object or an empty list does nothing: no statement is prepared or executed.
        if (names != null) {
            List<NamePOJO> namesList = names.getNames();
            if (namesList != null && namesList.size() > 0) {
                PreparedStatement pstmt = null;
                String operation = null;
                try {

                    operation = "INSERT INTO CFFACT.T_PARTY_NAME (PARTY_ID, TEXT,  PARTY_NAME_TYPE_ID) " + "values (?, ? , ?)";
                    // One statement with generated-key retrieval is prepared once and executed
                    // again for each name, with all three parameters bound afresh each time.
                    pstmt = connection.prepareStatement(operation, Statement.RETURN_GENERATED_KEYS);
                    _logger.fine(operation);

                    for (NamePOJO name : namesList) {

                        // Null entries in the list are skipped without any error.
                        if (name != null) {

                            // A stereotype given by the caller wins: it is looked up and
                            // overwrites any type id already on the name. With no stereotype, the
                            // name's existing type id, which may be null, is bound as it is.
                            if (name.getPartyNameType() != null) {
                                GenericTypePOJO genericType = GenericTypeDAO.getByStereotype(connection, StereotypeLookupType.PARTY_NAME_TYPE, name
                                        .getPartyNameType());

                                if (genericType == null) {
                                    // An unknown stereotype stops the whole loop. Names earlier in
                                    // the list have already been executed on the caller's
                                    // connection, so undoing them is left to the caller's
                                    // transaction handling.
                                    throw new DAOInputException(CFReason.UNKNOWN_STEREOTYPE, new Object[] { name.getPartyNameType(),
                                            StereotypeLookupType.PARTY_NAME_TYPE.getTable() });

                                } else {
                                    name.setPartyNameTypeId(genericType.getId());
                                }
                            }
                            
                            int i = 1;
                            DBManager.setLong(pstmt, i++, partyId);
                            DBManager.setString(pstmt, i++, name.getPartyNameText());
                            DBManager.setLong(pstmt, i++, name.getPartyNameTypeId());
                            pstmt.execute();
                            // The generated key becomes the name's id, and the name is marked with
                            // the local federation system id. The caller's NamePOJO objects are
                            // therefore updated in place.
                            ResultSet rs = pstmt.getGeneratedKeys();
                            while (rs.next()) {
                                name.setId(rs.getLong(1));
                                name.setSystemId(CFConstants.LOCAL_FEDERATION_ID);
                            }
                        }
                    }
                } catch (SQLIntegrityConstraintViolationException s) {
                    Utils.logException(_logger, CLS, "insertOrUpdate", operation, s);
                    throw new DAOInputException(CFReason.DATABASE_CONSTRAINT_VIOLATION, new Object[] { G11NUtils.getMessage(uLocale, OBJECT_TYPE_STRING) });
                } catch (SQLDataException s) {
                    Utils.logException(_logger, CLS, "insertOrUpdate", operation, s);
                    throw new DAOInputException(CFReason.DATABASE_INPUT_TOO_LARGE_ERROR, new Object[] { G11NUtils.getMessage(uLocale, OBJECT_TYPE_STRING) });
                } catch (SQLException s) {
                    Utils.logException(_logger, CLS, "insertOrUpdate", operation, s);
                    throw new DAOException(CFReason.DATABASE_ERROR);
                } finally {
                    DBManager.close(pstmt);
                }
            }
        }

        _logger.exiting(CLS, "insertOrUpdate");

        return;

    }

    /**
     * Delete all associated names for this party
     * @param connection
     * @param partyId
     * @throws DAOException
     */
    public static void deleteAllAssociatedNames(Connection connection, Long partyId) throws DAOException {
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, "deleteAllAssociatedNames", new Object[] { connection, partyId });
        }

        PreparedStatement pstmt = null;
        // Removes every name row of the party in one statement. A party with no names deletes zero
        // rows, and that is not treated as an error.
        String operation = new String("DELETE FROM CFFACT.T_PARTY_NAME where PARTY_ID = ?");

        _logger.fine(operation);
        try {
            pstmt = connection.prepareStatement(operation);
            DBManager.setLong(pstmt, 1, partyId);
            pstmt.execute();
        } catch (SQLException s) {
            Utils.logException(_logger, CLS, "deleteAllAssociatedNames", operation, s);
            throw new DAOException(CFReason.DATABASE_ERROR);
        } finally {
            DBManager.close(pstmt);
        }

        _logger.exiting(CLS, "deleteAllAssociatedNames");
    }

}
