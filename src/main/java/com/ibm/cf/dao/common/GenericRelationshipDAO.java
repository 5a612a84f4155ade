package com.ibm.cf.dao.common;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.G11NUtils;
import com.ibm.cf.ObjectType;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.common.pojo.ObjectRef;
import com.ibm.cf.dao.common.pojo.ObjectReferences;
import com.ibm.cf.dao.common.pojo.Stereotype;
import com.ibm.cf.dao.common.pojo.StereotypeLookupType;
import com.ibm.cf.dao.common.pojo.TypedObjectReference;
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
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Reads and writes relationships between object types.
 * Common tasks are abstracted into this class.
 */
public class GenericRelationshipDAO {
    /** The copyright statement. */
    public static final String COPYRIGHT = "\n\n"
            + "Licensed Materials - Property of Northwind Systems\n\n"
            + "PID 5725-P56\n\n"
            + "(C) Copyright Northwind Systems 2013, 2015  All Rights Reserved\n\n"
            + "US Government Users Restricted Rights - Use, duplication or\n"
            + "disclosure restricted by GSA ADP Schedule Contract with\n"
            + "Northwind Systems.\n\n";

    /** The class name. */
    private static final String CLS = GenericRelationshipDAO.class.getName();
    
    /** The package name. */
    private static final String PKG = GenericRelationshipDAO.class.getPackage().getName();
    
    /** The logger for this class. */
    private static final CFMLogger _logger = CFMLogger.getLogger(PKG);
    
    /**
     * Enumeration of all reference types as well as the details about them. Some
     * are reflexive and will need different SQL to return the data correctly.
     */
    public enum ObjectReferenceType {
        /**
         * Physical objects referenced by an account.
         */
        ACCOUNT_TO_PHYSOBJ("CFFACT.ACCOUNT_PHYSICAL_OBJ_REF", "CFFACT.T_ACCOUNT_PHYSICAL_OBJ_REF",
                "OBJECT_ID", "OBJECT_ID_SYS_ID", "ACCOUNT_ID", "ACCOUNT_ID_SYS_ID",
                "ACCOUNT_OBJ_REF_TYPE_ID", "CFFACT.ACCOUNT_OBJ_REF_TYPE", StereotypeLookupType.ACCOUNT_OBJ_REF_TYPE,
                ObjectType.PHYSICAL_OBJECT, false, "OBJECT_TYPE_ACCOUNT_PHYS_OBJ_REFERENCE"),

        /**
         * Accounts referenced by a physical object.
         */
        PHYSOBJ_TO_ACCOUNT("CFFACT.ACCOUNT_PHYSICAL_OBJ_REF", "CFFACT.T_ACCOUNT_PHYSICAL_OBJ_REF",
                "ACCOUNT_ID", "ACCOUNT_ID_SYS_ID", "OBJECT_ID", "OBJECT_ID_SYS_ID",
                "ACCOUNT_OBJ_REF_TYPE_ID", "CFFACT.ACCOUNT_OBJ_REF_TYPE", StereotypeLookupType.ACCOUNT_OBJ_REF_TYPE,
                ObjectType.ACCOUNT, false, "OBJECT_TYPE_ACCOUNT_PHYS_OBJ_REFERENCE"),

        /**
         * Physical objects referenced by a party.
         */
        PARTY_TO_PHYSOBJ("CFFACT.PARTY_PHYSICAL_OBJ_REF", "CFFACT.T_PARTY_PHYSICAL_OBJ_REF",
                "OBJECT_ID", "OBJECT_ID_SYS_ID", "PARTY_ID", "PARTY_ID_SYS_ID",
                "PARTY_OBJ_REF_TYPE_ID", "CFFACT.PARTY_OBJ_REF_TYPE", StereotypeLookupType.PARTY_OBJ_REF_TYPE,
                ObjectType.PHYSICAL_OBJECT, false, "OBJECT_TYPE_PARTY_PHYS_OBJ_REFERENCE"),

        /**
         * Parties referenced by a physical object.
         */
        PHYSOBJ_TO_PARTY("CFFACT.PARTY_PHYSICAL_OBJ_REF", "CFFACT.T_PARTY_PHYSICAL_OBJ_REF",
                "PARTY_ID", "PARTY_ID_SYS_ID", "OBJECT_ID", "OBJECT_ID_SYS_ID",
                "PARTY_OBJ_REF_TYPE_ID", "CFFACT.PARTY_OBJ_REF_TYPE", StereotypeLookupType.PARTY_OBJ_REF_TYPE,
                ObjectType.PARTY, false, "OBJECT_TYPE_PARTY_PHYS_OBJ_REFERENCE"),

        /**
         * Events referenced by an account.
         */
        ACCOUNT_TO_EVENT("CFFACT.EVENT_ACCOUNT_REFERENCE", "CFFACT.T_EVENT_ACCOUNT_REFERENCE",
                "EVENT_ID", "EVENT_ID_SYS_ID", "ACCOUNT_ID", "ACCOUNT_ID_SYS_ID",
                "EVENT_ACCOUNT_REF_TYPE_ID", "CFFACT.EVENT_ACCOUNT_REF_TYPE", StereotypeLookupType.EVENT_ACCOUNT_REF_TYPE,
                ObjectType.EVENT, false, "OBJECT_TYPE_EVENT_ACCOUNT_REFERENCE"),

        /**
         * Accounts referenced by an event.
         */
        EVENT_TO_ACCOUNT("CFFACT.EVENT_ACCOUNT_REFERENCE", "CFFACT.T_EVENT_ACCOUNT_REFERENCE",
                "ACCOUNT_ID", "ACCOUNT_ID_SYS_ID", "EVENT_ID", "EVENT_ID_SYS_ID",
                "EVENT_ACCOUNT_REF_TYPE_ID", "CFFACT.EVENT_ACCOUNT_REF_TYPE", StereotypeLookupType.EVENT_ACCOUNT_REF_TYPE,
                ObjectType.ACCOUNT, false, "OBJECT_TYPE_EVENT_ACCOUNT_REFERENCE"),

        /**
         * Parties playing a role in an event.
         */
        EVENT_TO_PARTY("CFFACT.EVENT_ROLE", "CFFACT.T_EVENT_ROLE",
                "PARTY_ID", "PARTY_ID_SYS_ID", "EVENT_ID", "EVENT_ID_SYS_ID",
                "EVENT_ROLE_TYPE_ID", "CFFACT.EVENT_ROLE_TYPE", StereotypeLookupType.EVENT_ROLE_TYPE,
                ObjectType.PARTY, false, "OBJECT_TYPE_EVENT_PARTY_ROLE"),

        /**
         * Events in which a party plays a role.
         */
        PARTY_TO_EVENT("CFFACT.EVENT_ROLE", "CFFACT.T_EVENT_ROLE",
                "EVENT_ID", "EVENT_ID_SYS_ID", "PARTY_ID", "PARTY_ID_SYS_ID",
                "EVENT_ROLE_TYPE_ID", "CFFACT.EVENT_ROLE_TYPE", StereotypeLookupType.EVENT_ROLE_TYPE,
                ObjectType.EVENT, false, "OBJECT_TYPE_EVENT_PARTY_ROLE"),

        /**
         * Parties playing a role in a transaction.
         */
        TXN_TO_PARTY("CFFACT.TRANSACTION_ROLE", "CFFACT.T_TRANSACTION_ROLE",
                "PARTY_ID", "PARTY_ID_SYS_ID", "TRANSACTION_ID", "TRANSACTION_ID_SYS_ID",
                "TXN_ROLE_TYPE_ID", "CFFACT.TRANSACTION_ROLE_TYPE", StereotypeLookupType.TRANSACTION_ROLE_TYPE,
                ObjectType.PARTY, false, "OBJECT_TYPE_TRANSACTION_ROLE"),

        /**
         * Transactions in which a party plays a role.
         */
        PARTY_TO_TXN("CFFACT.TRANSACTION_ROLE", "CFFACT.T_TRANSACTION_ROLE",
                "TRANSACTION_ID", "TRANSACTION_ID_SYS_ID", "PARTY_ID", "PARTY_ID_SYS_ID",
                "TXN_ROLE_TYPE_ID", "CFFACT.TRANSACTION_ROLE_TYPE", StereotypeLookupType.TRANSACTION_ROLE_TYPE,
                ObjectType.TRANSACTION, false, "OBJECT_TYPE_TRANSACTION_ROLE"),

        /**
         * Events related to a transaction.
         */
        TXN_TO_EVENT("CFFACT.TRANSACTION_EVENT_RELATIONSHIP", "CFFACT.T_TRANSACTION_EVENT_RELATIONSHIP",
                "EVENT_ID", "EVENT_ID_SYS_ID", "TRANSACTION_ID", "TRANSACTION_ID_SYS_ID",
                "TRANSACTION_EVENT_RELATIONSHIP_TYPE_ID", "CFFACT.TRANSACTION_EVENT_RELATIONSHIP_TYPE", StereotypeLookupType.TRANSACTION_EVENT_RELATIONSHIP_TYPE,
                ObjectType.EVENT, false, "OBJECT_TYPE_TRANSACTION_EVENT_RELATIONSHIP"),

        /**
         * Transactions related to an event.
         */
        EVENT_TO_TXN("CFFACT.TRANSACTION_EVENT_RELATIONSHIP", "CFFACT.T_TRANSACTION_EVENT_RELATIONSHIP",
                "TRANSACTION_ID", "TRANSACTION_ID_SYS_ID", "EVENT_ID", "EVENT_ID_SYS_ID",
                "TRANSACTION_EVENT_RELATIONSHIP_TYPE_ID", "CFFACT.TRANSACTION_EVENT_RELATIONSHIP_TYPE", StereotypeLookupType.TRANSACTION_EVENT_RELATIONSHIP_TYPE,
                ObjectType.TRANSACTION, false, "OBJECT_TYPE_TRANSACTION_EVENT_RELATIONSHIP"),

        /**
         * Reflexive: a transaction can be both the source and the target of
         * a relationship.
         */
        TXN_TO_TXN("CFFACT.TRANSACTION_TRANSACTION_RELATIONSHIP",
                "CFFACT.T_TRANSACTION_TRANSACTION_RELATIONSHIP",
                "SRC_TRANSACTION_ID", "SRC_TRANSACTION_ID_SYS_ID", "TRG_TRANSACTION_ID", "TRG_TRANSACTION_ID_SYS_ID",
                "TRANSACTION_RELATIONSHIP_TYPE_ID", "CFFACT.TRANSACTION_RELATIONSHIP_TYPE",
                StereotypeLookupType.TRANSACTION_RELATIONSHIP_TYPE, ObjectType.TRANSACTION, true,
                "OBJECT_TYPE_TRANSACTION_TRANSACTION_RELATIONSHIP"),

        /**
         * Reflexive: an event can be both the source and the target of
         * a relationship.
         */
        EVENT_TO_EVENT("CFFACT.EVENT_RELATIONSHIP", "CFFACT.T_EVENT_RELATIONSHIP",
                "SRC_EVENT_ID", "SRC_EVENT_ID_SYS_ID", "TRG_EVENT_ID", "TRG_EVENT_ID_SYS_ID",
                "EV_RELATIONSHIP_TYPE_ID", "CFFACT.EVENT_RELATIONSHIP_TYPE",
                StereotypeLookupType.EVENT_RELATIONSHIP_TYPE, ObjectType.EVENT, true,
                "OBJECT_TYPE_EVENT_EVENT_RELATIONSHIP"),

        /**
         * Reflexive: a party can be both the source and the target of
         * a relationship.
         */
        PARTY_TO_PARTY("CFFACT.PARTY_RELATIONSHIP", "CFFACT.T_PARTY_RELATIONSHIP",
                "SRC_PARTY_ID", "SRC_PARTY_ID_SYS_ID", "TRG_PARTY_ID", "TRG_PARTY_ID_SYS_ID",
                "PARTY_RELATIONSHIP_TYPE_ID", "CFFACT.PARTY_RELATIONSHIP_TYPE",
                StereotypeLookupType.PARTY_RELATIONSHIP_TYPE, ObjectType.PARTY, true,
                "OBJECT_TYPE_PARTY_PARTY_RELATIONSHIP"),

        /**
         * The central physical object can be both the source and the target of
         * a relationship.
         */
        OBJECT_TO_OBJECT("CFFACT.PHYSICAL_OBJECT_PHYSICAL_OBJECT_RELATIONSHIP",
                "CFFACT.T_PHYSICAL_OBJECT_PHYSICAL_OBJECT_RELATIONSHIP",
                "SRC_OBJECT_ID", "SRC_OBJECT_ID_SYS_ID", "TRG_OBJECT_ID", "TRG_OBJECT_ID_SYS_ID",
                "PHYSICAL_OBJECT_RELATIONSHIP_TYPE_ID", "CFFACT.PHYSICAL_OBJECT_RELATIONSHIP_TYPE",
                StereotypeLookupType.PHYSICAL_OBJECT_RELATIONSHIP_TYPE, ObjectType.PHYSICAL_OBJECT, true,
                "OBJECT_TYPE_PHYS_OBJ_PHYS_OBJ_RELATIONSHIP");

        /** The view queried when reading the relationship. */
        private String viewName;
        
        /** The relationship's table. */
        private String tableName;

        /** The related object's key field. */
        private String objectKey;

        /** The relationship's corresponding object SYS_ID key field. */
        private String objectSysKey;

        /** The relationship's key field. */
        private String key;

        /** The relationship's corresponding SYS_ID key field. */
        private String sysKey;

        /** The relationship type key field. */
        private String typeKey;

        /** The table holding the relationship type stereotypes. */
        private String lookupTable;

        /** The stereotype lookup type. */
        private StereotypeLookupType lookupType;

        /** The object type. */
        private ObjectType objectType;

        /** Whether the relationship is reflexive. */
        private boolean reflexive;

        /** The message key naming this relationship in error messages. */
        private String objectTypeString;

        /** Instantiates a new object reference type. */
        ObjectReferenceType(String viewName, String tableName,
                String objectKey, String objectSysKey, String key, String sysKey,
                String typeKey, String lookupTable,
                StereotypeLookupType type, ObjectType objectType, boolean reflexive, String objectTypeString) {
            // Each non-reflexive table serves two constants with key and objectKey swapped, such
            // as ACCOUNT_TO_PHYSOBJ and PHYSOBJ_TO_ACCOUNT, so one table is read from either side.
            // objectType is the type held in the objectKey column. For reflexive types objectKey
            // names the source columns and key the target columns.
            this.viewName = viewName;
            this.tableName = tableName;
            this.objectKey = objectKey;
            this.objectSysKey = objectSysKey;
            this.key = key;
            this.sysKey = sysKey;
            this.typeKey = typeKey;
            this.lookupTable = lookupTable;
            lookupType = type;
            this.objectType = objectType;
            this.reflexive = reflexive;
            this.objectTypeString = objectTypeString;
        }

        /**
         * Gets the table name.
         *
         * @return the tableName
         */
        public String getTableName() {
            return tableName;
        }

        /**
         * Gets the key.
         *
         * @return the key
         */
        public String getKey() {
            return key;
        }

        /**
         * @return the objectKey
         */
        public String getObjectKey() {
            return objectKey;
        }

        /**
         * @return the viewName
         */
        public String getViewName() {
            return viewName;
        }

        /**
         * @return the sysKey
         */
        public String getSysKey() {
            return sysKey;
        }

        /**
         * @return the typeKey
         */
        public String getTypeKey() {
            return typeKey;
        }

        /**
         * @return the lookupTable
         */
        public String getLookupTable() {
            return lookupTable;
        }

        /**
         * @return the lookupType
         */
        public StereotypeLookupType getLookupType() {
            return lookupType;
        }

        /**
         * @return the objectType
         */
        public ObjectType getObjectType() {
            return objectType;
        }

        /**
         * @return the objectSysKey
         */
        public String getObjectSysKey() {
            return objectSysKey;
        }

        /**
         * @return the reflexive
         */
        public boolean isReflexive() {
            return reflexive;
        }

        /**
         * @return the objectTypeString
         */
        public String getObjectTypeString() {
            return objectTypeString;
        }
    }

    /**
     * Gets the all data based on the specific ObjectReferenceType.
     *
     * @param aConnection
     *        the a connection
     * @param objectReferenceType
     *        the object reference type
     * @param key
     *        the key
     * @param sysKey
     *        the system id of the key
     * @return the references, or null if there are none
     * @throws DAOException
     *        the dAO exception
     */
    public static ObjectReferences getAll(Connection aConnection, ObjectReferenceType objectReferenceType,
            Long key, Long sysKey)
            throws DAOException {
        final String CLM = "getAll";
        Object type = null;

        // The connection is expected to have auto-commit disabled, as in replace.
        DBManager.checkAutoCommitDisabled(aConnection);

        List<TypedObjectReference> relatedObjects = null;
        String select = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            StringBuilder b = new StringBuilder(200);
            // The read loop depends on this column order: the objectKey pair, then the key pair
            // for reflexive types only, then the type column last.
            b.append("SELECT ").append(objectReferenceType.getObjectKey()).append(',').append(objectReferenceType.getObjectSysKey()).append(',');
            if (objectReferenceType.isReflexive())
                b.append(objectReferenceType.getKey()).append(',').append(objectReferenceType.getSysKey()).append(',');
            // Example for ACCOUNT_TO_PHYSOBJ: SELECT
            // OBJECT_ID,OBJECT_ID_SYS_ID,ACCOUNT_OBJ_REF_TYPE_ID FROM
            // CFFACT.ACCOUNT_PHYSICAL_OBJ_REF WHERE (ACCOUNT_ID,ACCOUNT_ID_SYS_ID) = (?, ?). Both
            // the ID and the system ID must match.
            b.append(objectReferenceType.getTypeKey()).append(" FROM ").append(objectReferenceType.getViewName()).append(" WHERE (").append(objectReferenceType.getKey()).append(',').append(objectReferenceType.getSysKey()).append(") = (?, ?)");
            if (objectReferenceType.isReflexive()) {
                // A reflexive relationship is matched with the object on either side, so
                // parameters 3 and 4 repeat the same ID and system ID.
                b.append(" OR (").append(objectReferenceType.getObjectKey()).append(',').append(objectReferenceType.getObjectSysKey()).append(") = (?, ?)");
            }

            select = b.toString();
            stmt = aConnection.prepareStatement(select);
            // setLong takes a primitive long, so a null key or sysKey throws NullPointerException
            // here before any query runs.
            stmt.setLong(1, key);
            stmt.setLong(2, sysKey);
            if (objectReferenceType.isReflexive()) {
                stmt.setLong(3, key);
                stmt.setLong(4, sysKey);
            }
            rs = stmt.executeQuery();
            relatedObjects = new ArrayList<TypedObjectReference>();
            while (rs.next()) {
                int count = 1;
                TypedObjectReference t = new TypedObjectReference();
                t.setObjectReference(new ObjectRef());
                if (objectReferenceType.isReflexive()) {
                    // Reflexive rows carry the objectKey pair first and the key pair second,
                    // matching the SELECT column order. For TXN_TO_TXN that is the source columns,
                    // then the target columns.
                    Long t1 = DBManager.getLong(rs, count++);
                    Long s1 = DBManager.getLong(rs, count++);
                    Long t2 = DBManager.getLong(rs, count++);
                    Long s2 = DBManager.getLong(rs, count++);
                    // If the first pair is the given object, the related object is the other side
                    if (t1.equals(key) && s1.equals(sysKey)) {
                        t.getObjectReference().setObjectID(t2);
                        t.getObjectReference().setSystemId(s2);
                        t.setSource(false);
                    }
                    else {
                        t.getObjectReference().setObjectID(t1);
                        t.getObjectReference().setSystemId(s1);
                        t.setSource(true);
                    }
                }
                else {
                    // Plain relationships leave source unset; only reflexive ones set it.
                    t.getObjectReference().setObjectID(DBManager.getLong(rs, count++));
                    t.getObjectReference().setSystemId(DBManager.getLong(rs, count++));
                }
                // The object type comes from the enum constant, not from the row.
                t.getObjectReference().setObjectType(objectReferenceType.getObjectType());

                // The type column is the third column for plain types and the fifth for reflexive
                // ones.
                Long stereotypeID = DBManager.getLong(rs, count++);
                // A null type ID leaves the reference type unset instead of failing.
                if (null != stereotypeID) {
                    Stereotype s = new Stereotype(objectReferenceType.getLookupType());
                    // This runs one extra lookup for each row with a type ID, on the same
                    // connection while rs is still open.
                    s.setValue(GenericTypeDAO.getByID(aConnection,
                            objectReferenceType.getLookupType(), new long[] {stereotypeID }).getStereotype());
                    t.setReferenceType(s);
                }

                relatedObjects.add(t);
            }
        }
        catch (SQLException th) {
            Utils.logException(_logger, CLS, CLM, select, th);
            throw new DAOException(CFReason.DATABASE_ERROR);
        }
        finally {
            // rs is closed before its statement, and both are closed on success and on failure.
            DBManager.close(rs);
            DBManager.close(stmt);
        }

        ObjectReferences references = null;
        // No rows gives null rather than an empty ObjectReferences, so callers must check for
        // null.
        if (relatedObjects != null && relatedObjects.size() > 0) {
            references = new ObjectReferences();
            references.setObjectReferences(relatedObjects);
        }
        return references;
    }

    /**
     * Work with a relationship which does contain a foreign key to the secondary data.
     *
     * @param aConnection
     *        - the aConnection associated with the request
     * @param objectReferenceType
     *        - the relationship type
     * @param key
     *        - the object whose relationship rows are deleted
     */
    private static void delete(Connection aConnection, ObjectReferenceType objectReferenceType,
            Long key) throws DAOException {
        final String CLM = "delete";
        if (_logger.isLoggable(Level.FINE)) {
            _logger.entering(CLS, CLM, new Object[] {aConnection, objectReferenceType, key });
        }
        PreparedStatement stmt = null;
        String query = null;

        try {
            StringBuilder b = new StringBuilder(200);
            // Only the ID column is matched, not its SYS_ID column, so rows for this ID under any
            // system ID are removed.
            b.append("DELETE FROM ").append(objectReferenceType.getTableName()).append(" WHERE ").append(objectReferenceType.getKey()).append(" = ?");
            if (objectReferenceType.isReflexive()) {
                // Reflexive relationships are removed whichever of the two columns holds the
                // object.
                b.append(" OR ").append(objectReferenceType.getObjectKey()).append(" = ? ");
            }
            query = b.toString();
            stmt = aConnection.prepareStatement(query);
            // For reflexive types both parameters carry the same ID.
            DBManager.setLong(stmt, 1, key);
            if (objectReferenceType.isReflexive())
                DBManager.setLong(stmt, 2, key);
            // Deleting zero rows is not an error.
            stmt.execute();
        }
        catch (SQLException th) {
            Utils.logException(_logger, CLS, CLM, null, th);
            throw new DAOException(CFReason.DATABASE_ERROR);
        }
        finally {
            DBManager.close(stmt);
        }
        _logger.exiting(CLS, CLM);
    }

    /**
     * Insert.
     *
     * @param aConnection
     *        the a connection
     * @param locale
     *        the locale for error messages
     * @param objectReferenceType
     *        the object reference type
     * @param key
     *        the object that has the references on this side of the relationship
     * @param references
     *        the list of references
     * @throws DAOException
     *        the dAO exception
     * @throws DAOInputException 
     *        if a stereotype is unknown, a reflexive reference has no source, or a constraint is violated
     */
    private static void insert(Connection aConnection, ULocale locale, ObjectReferenceType objectReferenceType,
            Long key, ObjectReferences references) throws DAOException, DAOInputException {
        final String CLM = "insert";
        if (_logger.isLoggable(Level.FINE)) {
            _logger.entering(CLS, CLM, new Object[] {aConnection, locale, key, references });
        }

        List<TypedObjectReference> relatedObjects = null;
        // Null references or an empty list insert nothing and are not an error.
        if (references != null) {
            relatedObjects = references.getObjectReferences();
            if (relatedObjects != null && relatedObjects.size() > 0) {
                PreparedStatement stmt = null;
                String insert = null;
                try {
                    StringBuilder b = new StringBuilder(200);
                    // Example for ACCOUNT_TO_PHYSOBJ: INSERT INTO
                    // CFFACT.T_ACCOUNT_PHYSICAL_OBJ_REF( ACCOUNT_ID, OBJECT_ID,
                    // ACCOUNT_OBJ_REF_TYPE_ID ) VALUES (?, ?, (SELECT ACCOUNT_OBJ_REF_TYPE_ID FROM
                    // CFFACT.ACCOUNT_OBJ_REF_TYPE WHERE STEREOTYPE = ?)). It writes the table, not
                    // the view read by getAll, and sets no SYS_ID column. A null stereotype
                    // matches no row in the subquery, so the type ID is stored as null.
                    b.append("INSERT INTO ").append(objectReferenceType.getTableName()).append("( ").append(objectReferenceType.getKey()).append(", ").append(objectReferenceType.getObjectKey()).append(", ").append(objectReferenceType.getTypeKey()).append(" ) VALUES (?, ?, (SELECT ").append(objectReferenceType.getTypeKey()).append(" FROM ").append(objectReferenceType.getLookupTable()).append(" WHERE STEREOTYPE = ?))");
                    insert = b.toString();
                    _logger.fine(insert);

                    stmt = aConnection.prepareStatement(insert);
                    for (TypedObjectReference to : relatedObjects) {
                        // Null entries in the list are skipped.
                        if (to != null) {
                            if (to.getReferenceType() != null && to.getReferenceType().getValue() != null) {
                                // This check turns an unknown stereotype into an input error.
                                // Without it the subquery in the INSERT would find no row and
                                // store a null type ID without complaint.
                                Object ss = GenericTypeDAO.getByStereotype(
                                        aConnection, objectReferenceType.getLookupType(), to.getReferenceType().getValue());
                                // Rows for earlier references in the list are already inserted
                                // when this throws. Undoing them is left to the caller's
                                // transaction.
                                if (ss == null) {
                                    throw new DAOInputException(CFReason.UNKNOWN_STEREOTYPE,
                                            new Object[] {to.getReferenceType().getValue(), objectReferenceType.getLookupType().getTable() });
                                }
                            }
                            int count = 1;
                            if (objectReferenceType.isReflexive()) {
                                // A reflexive reference cannot be stored without knowing which
                                // column gets the related ID, so a missing source is an input
                                // error.
                                if (to.getSource() == null) {
                                    throw new DAOInputException(CFReason.NO_SOURCE_REFLEXIVE,
                                            new Object[] {String.valueOf(to.getObjectReference().getObjectID()) });
                                }
                                // Source true puts the given key in the key column and the related
                                // ID in the objectKey column. For TXN_TO_TXN that is
                                // TRG_TRANSACTION_ID and SRC_TRANSACTION_ID respectively, and
                                // getAll reads such a row back with source true.
                                if (Boolean.TRUE.equals(to.getSource())) {
                                    DBManager.setLong(stmt, count++, key);
                                    DBManager.setLong(stmt, count++, to.getObjectReference().getObjectID());
                                }
                                else {
                                    DBManager.setLong(stmt, count++, to.getObjectReference().getObjectID());
                                    DBManager.setLong(stmt, count++, key);
                                }
                            }
                            else {
                                // Non-reflexive types ignore source; the given key always goes in
                                // the key column.
                                DBManager.setLong(stmt, count++, key);
                                DBManager.setLong(stmt, count++, to.getObjectReference().getObjectID());
                            }
                            DBManager.setString(stmt, count++,
                                        (to.getReferenceType() != null)
                                        ? to.getReferenceType().getValue() : null);
                            // Rows are executed one at a time, so the first failing reference
                            // stops the loop.
                            stmt.executeUpdate();
                        }
                    }
                }
                catch (DuplicateKeyException th) {
                    // A duplicate row becomes an input error whose argument is the relationship's
                    // message key, resolved for the caller's locale.
                    Utils.logException(_logger, CLS, CLM, insert, th);
                    throw new DAOInputException(CFReason.DATABASE_DUPLICATE_KEY_VIOLATION,
                            new Object[] {G11NUtils.getMessage(locale, objectReferenceType.getObjectTypeString())}); 
                }
                catch (SQLIntegrityConstraintViolationException th) {
                    // Other integrity constraint failures are input errors too. This catch must
                    // stay ahead of the SQLException one, since Java rejects a catch of a subclass
                    // after its superclass.
                    Utils.logException(_logger, CLS, CLM, insert, th);
                    throw new DAOInputException(CFReason.DATABASE_CONSTRAINT_VIOLATION,
                            new Object[] {G11NUtils.getMessage(locale, objectReferenceType.getObjectTypeString())}); 
                }
                catch (SQLException th) {
                    Utils.logException(_logger, CLS, CLM, insert, th);
                    throw new DAOException(CFReason.DATABASE_ERROR);
                }
                finally {
                    DBManager.close(stmt);
                }
            }
        }
        _logger.exiting(CLS, CLM);
    }

    /**
     * This replaces the reference data with the passed in value.
     *
     * @param aConnection
     *        the a connection
     * @param locale
     *        the locale for error messages
     * @param objectReferenceType
     *        the object reference type
     * @param objectKey
     *        the object that we are storing the reference data for
     * @param references
     *        the list of references
     * @throws DAOException
     *        the dAO exception
     * @throws DAOInputException 
     *        if the references are invalid
     */
    public static void replace(Connection aConnection, ULocale locale,
            ObjectReferenceType objectReferenceType, Long objectKey, ObjectReferences references)
            throws DAOInputException, DAOException {
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, "replace", new Object[] {aConnection, objectReferenceType, objectKey, references });
        }
        // Delete and insert are separate statements. With auto-commit off, a failure in insert can
        // be rolled back so the old rows are not lost.
        DBManager.checkAutoCommitDisabled(aConnection);

        // Deleting first makes the passed references the complete new set; the reverse order would
        // remove the rows just inserted. For reflexive types this removes rows with the object in
        // either column.
        delete(aConnection, objectReferenceType, objectKey);
        // Null or empty references leave the object with no rows of this relationship type.
        insert(aConnection, locale, objectReferenceType, objectKey, references);
    }
}
