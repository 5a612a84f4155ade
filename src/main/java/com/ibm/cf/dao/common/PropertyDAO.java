/*
 * Reads and rewrites the typed value properties attached to owner records such as accounts,
 * parties, transactions, cases, events, physical objects, groups, spatial locations and document
 * references. PropertyType describes the table and columns used for writes and points to a
 * PropertyLookupType, which describes the table and WHERE clause used for reads. The public upsert
 * reads the stored properties through getAll, matches them to the incoming ones by stereotype
 * value, deletes stored ones that are no longer present, then updates the matches and inserts the
 * rest. All of this runs on the caller's connection, so the caller decides when to commit. Type
 * and form ids are turned into stereotype strings, and back again, through GenericTypeDAO.
 */
package com.ibm.cf.dao.common;

import com.ibm.cf.CFConstants;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.G11NUtils;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.common.pojo.GenericTypePOJO;
import com.ibm.cf.dao.common.pojo.Properties;
import com.ibm.cf.dao.common.pojo.Property;
import com.ibm.cf.dao.common.pojo.Stereotype;
import com.ibm.cf.dao.common.pojo.StereotypeLookupType;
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
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;

/**
 * All members are static and the class holds no state, so every call works only on the connection
 * it is given or on one it obtains itself.
 */
public class PropertyDAO {

    public static final String COPYRIGHT = "\n\nLicensed Materials - "
            + "Property of Example\n\nPID 5725-P56\n\n"
            + "(C) Copyright Example Corp. 2013, 2015  All Rights Reserved\n\n"
            + "US Government Users Restricted Rights - Use, duplication or\n"
            + "disclosure restricted by GSA ADP Schedule Contract with\n"
            + "Example Corp.\n\n";

    /**
     * Class name passed as the source class to the entering/exiting trace calls and to
     * Utils.logException.
     */
    private static final String CLS = PropertyDAO.class.getName();
    private static final CFMLogger _logger =
            CFMLogger.getLogger(PropertyDAO.class.getPackage().getName());

    /**
     * Message key resolved for the caller's locale through G11NUtils and passed as the argument of
     * each DAOInputException raised for a database input error.
     */
    private static final String OBJECT_TYPE_STRING = "OBJECT_TYPE_PROPERTY";

    /**
     * Write-side description of one owner kind: the table that UPDATE, INSERT and DELETE target,
     * the owner key column, the type-id column and the stereotype lookup used to turn type values
     * into ids. Reads go through the linked PropertyLookupType instead, whose table can differ, as
     * with T_party_property for writes and party_property for reads.
     */
    public enum PropertyType {

        ACCOUNT_PROPERTY("CFFACT.T_ACCOUNT_PROPERTY", " ACCOUNT_ID = ? ",
                "ACCOUNT_PROPERTY_TYPE_ID", "ACCOUNT_ID",
                StereotypeLookupType.ACCOUNT_PROPERTY_TYPE,
                PropertyLookupType.ACCOUNT_PROPERTY),
        PARTY_PROPERTY("cffact.T_party_property",
                " party_id = ? ", "party_property_type_id",
                "PARTY_ID",
                StereotypeLookupType.PARTY_PROPERTY_TYPE,
                PropertyLookupType.PARTY_PROPERTY), 
        TRANSACTION_PROPERTY("cffact.T_TRANSACTION_PROPERTY",
                " (transaction_id = ? )", "TXN_PROPERTY_TYPE_ID",
                "transaction_id",
                StereotypeLookupType.TRANSACTION_PROPERTY_TYPE,
                PropertyLookupType.TRANSACTION_PROPERTY), 
        CASE_PROPERTY("cffact.T_case_property", " case_id = ?",
                "case_property_type_id",
                "case_id",
                StereotypeLookupType.CASE_PROPERTY_TYPE,
                PropertyLookupType.CASE_PROPERTY),
        EVENT_PROPERTY("cffact.T_event_property",
                " event_id = ? ", "event_property_type_id",
                "event_id",
                StereotypeLookupType.EVENT_PROPERTY_TYPE,
                PropertyLookupType.EVENT_PROPERTY), 
        PHYSICAL_OBJECT_PROPERTY(
                "cffact.T_physical_object_property",
                " object_id = ? ", "physical_object_property_type_id",
                "object_id",
                StereotypeLookupType.PHYSICAL_OBJECT_PROPERTY_TYPE,
                PropertyLookupType.PHYSICAL_OBJECT_PROPERTY),
        GROUP_PROPERTY("cffact.T_group_property",
                " group_id = ? ", "group_property_type_id",
                "group_id",
                StereotypeLookupType.GROUP_PROPERTY_TYPE,
                PropertyLookupType.GROUP_PROPERTY), 
        SPATIAL_PROPERTY("SPATIAL.SPATIAL_LOCATION_PROPERTY",
                "spatial_location_id = ?",
                "SPATIAL_LOCATION_PROPERTY_TYPE_ID",
                "spatial_location_id",
                StereotypeLookupType.SPATIAL_LOCATION_PROPERTY_TYPE,
                PropertyLookupType.SPATIAL_PROPERTY),
        DOCUMENT_REF_PROPERTY("CFDOC.DOCUMENT_REF_PROPERTY",
                "DOCUMENT_REF_ID = ?",
                "DOCUMENT_REF_PROPERTY_TYPE_ID",
                "document_ref_id",
                StereotypeLookupType.DOCUMENT_REF_PROPERTY_TYPE,
                PropertyLookupType.DOCUMENT_REF_PROPERTY);

        private String _tableName;

        private String _indexQuery;
        private String _typeColumn;
        private String _typePrimaryKey;
        private StereotypeLookupType _lookupType;
        private PropertyLookupType _propertyLookupType;

        /**
         * The primaryKey argument is the owner id column, used as the first key column in the
         * WHERE and INSERT column lists built by upsert and delete.
         */
        private PropertyType(String tableName, String indexQuery,
                String typeColumn, String primaryKey,
                StereotypeLookupType lookupType,
                PropertyLookupType propertyLookupType) {
            _tableName = tableName;
            _indexQuery = indexQuery;
            _typeColumn = typeColumn;
            _lookupType = lookupType;
            _propertyLookupType = propertyLookupType;
            _typePrimaryKey = primaryKey;
        }

        public String getTableName() {
            return _tableName;
        }

        public String getIndexQuery() {
            return _indexQuery;
        }

        public String getTypeColumn() {
            return _typeColumn;
        }

        public StereotypeLookupType getLookupType() {
            return _lookupType;
        }

        public String getTypePrimaryKey() {
            return _typePrimaryKey;
        }

        public PropertyLookupType getPropertyLookupType() {
            return _propertyLookupType;
        }
    }

    /**
     * Read-side description used by getAll, which builds its SELECT from these values. Most index
     * queries also match the id's sys id and need two keys. The spatial, document-ref and case
     * queries need only the owner id.
     */
    public enum PropertyLookupType {

        ACCOUNT_PROPERTY("CFFACT.ACCOUNT_PROPERTY",
                "ACCOUNT_ID = ? and ACCOUNT_ID_SYS_ID = ?",
                "ACCOUNT_PROPERTY_TYPE_ID",
                StereotypeLookupType.ACCOUNT_PROPERTY_TYPE),
        PARTY_PROPERTY("cffact.party_property",
                "party_id = ? and party_id_sys_id = ?",
                "party_property_type_id",
                StereotypeLookupType.PARTY_PROPERTY_TYPE),
        TRANSACTION_PROPERTY("cffact.TRANSACTION_PROPERTY",
                "(transaction_id = ? and transaction_id_sys_id = ?)",
                "TXN_PROPERTY_TYPE_ID",
                StereotypeLookupType.TRANSACTION_PROPERTY_TYPE),
        CASE_PROPERTY("cffact.case_property", "case_id = ?",
                "case_property_type_id",
                StereotypeLookupType.CASE_PROPERTY_TYPE),
        EVENT_PROPERTY("cffact.event_property",
                "event_id = ? and event_id_sys_id = ?",
                "event_property_type_id",
                StereotypeLookupType.EVENT_PROPERTY_TYPE),
        PHYSICAL_OBJECT_PROPERTY("cffact.physical_object_property",
                "object_id = ? and object_id_sys_id = ?",
                "physical_object_property_type_id",
                StereotypeLookupType.PHYSICAL_OBJECT_PROPERTY_TYPE),
        GROUP_PROPERTY("cffact.group_property",
                "group_id = ? and group_id_sys_id = ?",
                "group_property_type_id",
                StereotypeLookupType.GROUP_PROPERTY_TYPE),
        SPATIAL_PROPERTY("SPATIAL.SPATIAL_LOCATION_PROPERTY",
                "spatial_location_id = ?",
                "spatial_location_property_type_id",
                StereotypeLookupType.SPATIAL_LOCATION_PROPERTY_TYPE),
        DOCUMENT_REF_PROPERTY("CFDOC.DOCUMENT_REF_PROPERTY",
                " DOCUMENT_REF_ID = ?",
                "DOCUMENT_REF_PROPERTY_TYPE_ID",
                StereotypeLookupType.DOCUMENT_REF_PROPERTY_TYPE);

        private String _tableName;
        private String _indexQuery;
        private String _typeColumn;
        private StereotypeLookupType _lookupType;

        private PropertyLookupType(String tableName, String indexQuery,
                String typeColumn, StereotypeLookupType lookupType) {
            _tableName = tableName;
            _indexQuery = indexQuery;
            _typeColumn = typeColumn;
            _lookupType = lookupType;
        }

        public String getTableName() {
            return _tableName;
        }

        public String getIndexQuery() {
            return _indexQuery;
        }

        public String getTypeColumn() {
            return _typeColumn;
        }

        public StereotypeLookupType getLookupType() {
            return _lookupType;
        }
    }

    /**
     * Builds "SELECT VALUE, <type column>, PROPERTY_FORM_ID FROM <table> WHERE <index query>" and
     * binds fks in order from parameter 1. For example, PARTY_PROPERTY with keys (42,
     * LOCAL_FEDERATION_ID) queries cffact.party_property with party_id = 42 and party_id_sys_id
     * set to the federation id. Each row's type and form ids are turned back into stereotype
     * values through GenericTypeDAO on the same connection.
     */
    public static Properties getAll(Connection con,
            PropertyLookupType type, Long... fks) throws DAOException {
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, "getAll", new Object[] {
                    type, fks
            });
        }

        // Requires the given connection to have auto-commit turned off. The overload that takes no
        // connection arranges this before it delegates here.
        DBManager.checkAutoCommitDisabled(con);

        Properties propertyList = new Properties();
        String sqlQuery = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {

            StringBuilder query =
                    new StringBuilder(250);

            query.append("SELECT VALUE, ")

                    .append(type.getTypeColumn()).append(", PROPERTY_FORM_ID")

                    .append(" FROM ").append(type.getTableName())

                    .append(" WHERE ").append(type.getIndexQuery());

            sqlQuery = query.toString();

            pstmt = con.prepareStatement(sqlQuery);
            int i = 1;
            // The number of fks must equal the number of placeholders in the index query. A null
            // element throws NullPointerException when it is unboxed.
            for (Long fk : fks) {
                pstmt.setLong(i++, fk.longValue());
            }
            rs = pstmt.executeQuery();
            while (rs.next()) {

                // columns are:
                // VALUE, property type id, PROPERTY_FORM_ID

                int columnCounter = 1;
                Property property = new Property();

                // The column counter must follow the SELECT list order: value, then type id, then
                // form id.
                property.setValue(DBManager.getString(rs, columnCounter++));

                Long typeSysId = DBManager.getLong(rs, columnCounter++);

                // A row with no type id leaves the property's type unset. upsert treats such a
                // property as matching an incoming property that also has no type.
                if (null != typeSysId) {

                    Stereotype stereotype = new Stereotype(
                            type.getLookupType());
                    stereotype.setValue(
                            GenericTypeDAO.getByID(con, type.getLookupType(),
                                    typeSysId.longValue()).getStereotype());

                    property.setType(stereotype);
                }

                Long formSysId = DBManager.getLong(rs, columnCounter++);

                if (null != formSysId) {

                    // The form is kept as a plain stereotype string rather than a Stereotype
                    // object. The private upsert later looks it up again by this string under
                    // PROPERTY_FORM.
                    property.setForm(
                            GenericTypeDAO.getByID(con, StereotypeLookupType.PROPERTY_FORM,
                                    formSysId.longValue()).getStereotype());
                }
                propertyList.addProperty(property);
            }
        } catch (SQLException sqle) {
            Utils.logException(_logger, CLS, "getAll", sqlQuery, sqle);
            // Any SQL failure is logged together with the query text and rethrown as a generic
            // DATABASE_ERROR. The finally block closes the result set and statement in either
            // case.
            throw new DAOException(CFReason.DATABASE_ERROR);
        } finally {
            DBManager.close(rs);
            DBManager.close(pstmt);
        }
        List<Property> list = propertyList.getProperty();
        // An empty result is returned as null rather than as an empty Properties. Callers such as
        // upsert must treat null as meaning no stored properties.
        if (list == null || list.size() <= 0) {
            propertyList = null;
        }

        _logger.exiting(CLS, "getAll", propertyList);

        return propertyList;
    }

    /**
     * Obtains its own connection, turns off auto-commit so the check in the overload passes, and
     * delegates. The finally block runs commitOrRollback and returnConnection even when the read
     * throws.
     */
    public static Properties getAll(
            PropertyLookupType type, Long... fks) throws DAOException {
        Connection con = null;
        Properties propertyList = null;
        try {

            con = DBManager.getConnection();
            // Turn off autocommit.
            con.setAutoCommit(false);

            propertyList = getAll(con, type, fks);

        } catch (SQLException sqle) {
            Utils.logException(_logger, CLS, "get", null, sqle);
            throw new DAOException(CFReason.DATABASE_ERROR);
        } finally {
            DBManager.commitOrRollback(con, true);
            DBManager.returnConnection(con);
        }
        return propertyList;
    }

    /**
     * Brings the stored properties of one owner in line with propList on the caller's connection,
     * without committing. A null or empty propList matches nothing, so every stored property is
     * deleted. The order is deletes first, then updates, then inserts.
     */
    @SuppressWarnings("null")
    public static void upsert(Connection connection,
            ULocale locale, Long ownerPrimaryKey,
            PropertyType propertyType,
            Properties propList)
            throws DAOInputException, DAOException {
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, "upsert", new Object[] {
                    connection, locale, ownerPrimaryKey, propertyType,
                    propList
            });
        }

        Properties currProperties = null;

        // The spatial, document-ref and case lookup queries have one placeholder (owner id only);
        // every other lookup type also matches the id's sys id, so it gets LOCAL_FEDERATION_ID as a
        // second key. The number of keys passed must equal the placeholders in getIndexQuery().
        if ( (PropertyType.SPATIAL_PROPERTY).equals(propertyType)
                || (PropertyType.DOCUMENT_REF_PROPERTY).equals(propertyType)
                || (PropertyType.CASE_PROPERTY).equals(propertyType) ) {
            currProperties =
                    getAll(connection, propertyType.getPropertyLookupType(),
                            ownerPrimaryKey);
        } else {
            currProperties =
                    getAll(connection, propertyType.getPropertyLookupType(),
                            ownerPrimaryKey,
                            CFConstants.LOCAL_FEDERATION_ID);
        }

        // A null result from getAll becomes an empty list, so every incoming property goes to the
        // insert list.
        List<Property> currPropList = currProperties != null
                ? currProperties.getProperty() : new ArrayList<>();
        List<Property> insertPropList = new ArrayList<>();
        List<Property> updatePropList = new ArrayList<>();

        if (propList != null && propList.getProperty() != null) {
            // If two incoming properties share a type, the first one takes the stored match and
            // removes it. The second then finds no match and goes to the insert list.
            for (Property newProperty : propList.getProperty()) {
                boolean isExistingProperty = false;
                for (Iterator<Property> currPropItr =
                        currPropList.iterator(); currPropItr.hasNext();) {
                    Property currProperty = currPropItr.next();

                    // Properties are matched by stereotype value, a property without a type matching
                    // one without a type. For example, stored types {A, B} and incoming types {B, C}
                    // give B to the update list, C to the insert list, and leave A in currPropList
                    // for deletion.
                    if (Objects.equals(currProperty.getType() == null ? null : currProperty.getType().getValue(),
                            newProperty.getType() == null ? null : newProperty.getType().getValue())) {
                        updatePropList.add(newProperty);
                        // remove through the iterator, since the list is
                        // being iterated
                        currPropItr.remove();
                        isExistingProperty = true;
                        // break to prevent further iterations(a Property can
                        // exist only once within Properties)
                        break;
                    }
                }
                if (!isExistingProperty) {
                    insertPropList.add(newProperty);
                }
            }
        }

        // Whatever was not matched by an incoming property is deleted by owner key and type id,
        // before any update or insert runs.
        for (Property property : currPropList) {
            delete(connection, locale, propertyType, property,
                    ownerPrimaryKey);
        }

        // Matched properties are rewritten in place, keyed by owner and type, so only their form
        // and value change.
        upsert(connection, locale, propertyType, updatePropList,
                ownerPrimaryKey, true);

        upsert(connection, locale, propertyType, insertPropList,
                ownerPrimaryKey, false);

        _logger.exiting(CLS, "upsert");
    }


    /**
     * Prepares a single UPDATE or INSERT statement and executes it once per property. Both shapes
     * bind the same four parameters in the same order: form id, value, owner key, type id. For
     * PARTY_PROPERTY the update reads "UPDATE cffact.T_party_property SET (PROPERTY_FORM_ID,
     * VALUE) = (?, ?) WHERE (PARTY_ID, party_property_type_id) = (?, ?)".
     */
    private static void upsert(Connection connection,
            ULocale locale, PropertyType propertyType,
            List<Property> propertyList, Long ownerPrimaryKey,
            boolean isUpdate) throws DAOInputException,
            DAOException {
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, "upsert", new Object[] {
                    connection, locale, propertyType, propertyList,
                    ownerPrimaryKey, Boolean.valueOf(isUpdate)
            });
        }

        // A null or empty list prepares no statement and returns at once.
        if (propertyList != null && propertyList.size() > 0) {
            String sqlQuery = null;
            StringBuilder query = new StringBuilder(400);
            PreparedStatement pstmt = null;
            try {
                StringBuilder upsertKey = new StringBuilder(400);

                if (isUpdate) {

                    upsertKey.append("UPDATE ")
                            .append(propertyType.getTableName())

                            .append(" SET (PROPERTY_FORM_ID, VALUE)")

                            .append(" = (?, ?)")

                            .append(" WHERE (")

                            .append(propertyType.getTypePrimaryKey())
                            .append(", ")
                            .append(propertyType.getTypeColumn()).append(")")

                            .append(" = (?, ?)");
                } else {

                    upsertKey.append("INSERT INTO ")
                            .append(propertyType.getTableName())

                            .append(" (PROPERTY_FORM_ID, VALUE, ")
                            .append(propertyType.getTypePrimaryKey())
                            .append(", ")
                            .append(propertyType.getTypeColumn()).append(")")

                            .append(" VALUES(")

                            .append(" ?, ?, ?, ?").append(")");
                }

                sqlQuery = upsertKey.toString();
                _logger.fine(sqlQuery);

                pstmt = connection.prepareStatement(sqlQuery);

                for (Property property : propertyList) {
                    // Null entries in the list are skipped without touching the database.
                    if (property != null) {
                        Long typeId = null;
                        // The type's stereotype value is looked up under the owner kind's
                        // stereotype lookup. An unknown value raises UNKNOWN_STEREOTYPE naming the
                        // value and the lookup table. Rows already written for earlier properties
                        // stay in the caller's transaction.
                        if (property.getType() != null) {
                            GenericTypePOJO genericType =
                                    GenericTypeDAO.getByStereotype(
                                            connection,
                                            propertyType.getLookupType(),
                                            property.getType().getValue());
                            if (genericType != null) {
                                typeId = genericType.getId();
                            } else {
                                throw new DAOInputException(
                                        CFReason.UNKNOWN_STEREOTYPE,
                                        new Object[] {
                                                property.getType(),
                                                propertyType
                                                        .getLookupType().getTable()
                                        });
                            }
                        }

                        // The form string is resolved under PROPERTY_FORM. A property without a
                        // form is bound with a null form id.
                        Long formId = null;
                        if (property.getForm() != null) {
                            GenericTypePOJO formType =
                                    GenericTypeDAO.getByStereotype(
                                            connection,
                                            StereotypeLookupType.PROPERTY_FORM,
                                            property.getForm());
                            if (formType != null) {

                                formId = formType.getId();

                            } else {
                                throw new DAOInputException(
                                        CFReason.UNKNOWN_STEREOTYPE,
                                        new Object[] {
                                                property.getForm(),
                                                StereotypeLookupType.PROPERTY_FORM
                                                        .getTable()
                                        });
                            }

                        }

                        // This binding order fits both statement shapes, because the UPDATE lists
                        // the SET columns before the two key columns, just as the INSERT column
                        // list does.
                        int i = 1;
                        DBManager.setLong(pstmt, i++, formId);
                        DBManager.setString(pstmt, i++,
                                property.getValue());
                        DBManager.setLong(pstmt, i++, ownerPrimaryKey);
                        DBManager.setLong(pstmt, i++, typeId);
                        pstmt.executeUpdate();
                    }
                }
            } catch (SQLDataException sqlde) {
                Utils.logException(_logger, CLS, "upsert", sqlQuery,
                        sqlde);
                throw new DAOInputException(
                        CFReason.DATABASE_INPUT_TOO_LARGE_ERROR,
                        new Object[] {
                                G11NUtils.getMessage(locale,
                                        OBJECT_TYPE_STRING)
                        });
            } catch (DuplicateKeyException dke) {
                Utils.logException(_logger, CLS, "upsert", sqlQuery,
                        dke);
                throw new DAOInputException(
                        CFReason.DATABASE_DUPLICATE_KEY_VIOLATION,
                        new Object[] {
                                G11NUtils.getMessage(locale,
                                        OBJECT_TYPE_STRING)
                        });
            } catch (SQLIntegrityConstraintViolationException sqliex) {
                Utils.logException(_logger, CLS, "upsert", sqlQuery,
                        sqliex);
                throw new DAOInputException(
                        CFReason.DATABASE_CONSTRAINT_VIOLATION,
                        new Object[] {
                                G11NUtils.getMessage(locale,
                                        OBJECT_TYPE_STRING)
                        });
            } catch (SQLException sqle) {
                Utils.logException(_logger, CLS, "upsert", sqlQuery,
                        sqle);
                throw new DAOException(CFReason.DATABASE_ERROR);
            } finally {
                DBManager.close(pstmt);
            }
        }
        _logger.exiting(CLS, "upsert");
    }

    /**
     * Removes the single row keyed by owner id and type id. The property's value and form play no
     * part in choosing the row. A property without a type binds a null type id.
     */
    private static void delete(Connection connection,
            ULocale locale, PropertyType propertyType,
            Property property,
            Long ownerPrimaryKey)
            throws DAOInputException, DAOException {
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, "delete", new Object[] {
                    connection, locale, propertyType, property,
                    ownerPrimaryKey
            });
        }

        String sqlQuery = null;
        StringBuilder query = new StringBuilder(400);
        PreparedStatement pstmt = null;
        try {
            StringBuilder deleteKey = new StringBuilder(400);

            // Uses the same row-value key comparison as the UPDATE in upsert, so delete and update
            // select rows in the same way.
            deleteKey.append("DELETE FROM  ")
                    .append(propertyType.getTableName())

                    .append(" WHERE (")
                    .append(propertyType.getTypePrimaryKey())
                    .append(", ")
                    .append(propertyType.getTypeColumn()).append(")")

                    .append(" = (?, ?)");

            sqlQuery = deleteKey.toString();
            _logger.fine(sqlQuery);

            pstmt = connection.prepareStatement(sqlQuery);

            Long typeId = null;
            if (property.getType() != null) {
                GenericTypePOJO genericType = GenericTypeDAO
                        .getByStereotype(connection,
                                propertyType.getLookupType(),
                                property.getType().getValue());
                if (genericType != null) {
                    typeId = genericType.getId();
                } else {
                    // Reports the same UNKNOWN_STEREOTYPE error as upsert does when the stored
                    // type value no longer resolves to an id.
                    throw new DAOInputException(
                            CFReason.UNKNOWN_STEREOTYPE, new Object[] {
                                    property.getType(),
                                    propertyType.getLookupType()
                                            .getTable()
                            });
                }
            }

            int i = 1;
            DBManager.setLong(pstmt, i++, ownerPrimaryKey);
            DBManager.setLong(pstmt, i++, typeId);
            pstmt.executeUpdate();
        } catch (SQLIntegrityConstraintViolationException sqliex) {
            Utils.logException(_logger, CLS, "delete", sqlQuery,
                    sqliex);
            throw new DAOInputException(
                    CFReason.DATABASE_CONSTRAINT_VIOLATION,
                    new Object[] {
                            G11NUtils.getMessage(locale,
                                    OBJECT_TYPE_STRING)
                    });
        } catch (SQLException sqle) {
            Utils.logException(_logger, CLS, "delete", sqlQuery,
                    sqle);
            throw new DAOException(CFReason.DATABASE_ERROR);
        } finally {
            DBManager.close(pstmt);
        }

        _logger.exiting(CLS, "delete");
    }
}
