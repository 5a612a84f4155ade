package com.ibm.cf.dao.object;

import com.ibm.cf.CFConstants;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.G11NUtils;
import com.ibm.cf.ObjectType;
import com.ibm.cf.common.util.StringUtils;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.audit.CaseReferenceDAO;
import com.ibm.cf.dao.common.AnnotationDAO;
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
import com.ibm.cf.dao.common.pojo.StereotypeLookupType;
import com.ibm.cf.dao.object.pojo.PhysicalObject;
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
 * Data Access Object for Physical Object.
 */
public class PhysicalObjectDAO {

   public static final String COPYRIGHT =
         "\n\nLicensed Materials - Property of Example Corp\n\nPID 5725-P56\n\n" +
         "(C) Copyright Example Corp. 2013, 2015  All Rights Reserved\n\n" +
         "US Government Users Restricted Rights - Use, duplication or\n" +
         "disclosure restricted by GSA ADP Schedule Contract with\n" +
         "Example Corp.\n\n";
   private static final String CLS = PhysicalObjectDAO.class.getName();

   private static final CFMLogger _logger = CFMLogger.getLogger(PhysicalObjectDAO.class.getPackage().getName());

   //Strings to pass to G11N to generate error messages that named the item involveD in the fault
   private final static String OBJECT_TYPE_STRING = "OBJECT_TYPE_PHYSICAL_OBJECT";
   
   /**
    * Column order is positional. processMultipleResultSet reads ROWNUM at index 1, object_id at 2
    * and timestamp at 11, so any added or reordered column must be matched there. ROWNUM numbers
    * the rows by object_id; search pages on its own row number, in the caller's order.
    */
   private final static String BASE_SELECT = "select INT(ROWNUMBER() OVER(ORDER BY po.object_id asc)) as ROWNUM, "
         + "po.object_id, po.object_id_sys_id, po.name, po.description, po.physical_object_type_id, po.physical_object_model_id, " 
         + "po.physical_object_make_id, po.physical_object_color_id, po.identifier, po.timestamp ";
   private final static String BASE_FROM = "from cffact.physical_object po ";
   
   /**
    * These are positions in the four-element key array filled per row in processMultipleResultSet.
    */
   private final static int OBJECT_TYPE_ID = 0;
   private final static int OBJECT_MODEL_ID = 1;
   private final static int OBJECT_MAKE_ID = 2;
   private final static int OBJECT_COLOR_ID = 3;
   

   /**
    * Return the PhysicalObject record identified by objectID and systemID
    * 
    * @param connection database connection
    * @param locale locale to use
    * @param objectID The object id
    * @param systemID The system id. May be {@link CFConstants#LOCAL_FEDERATION_ID}
    * @param full a boolean indicating whether we are doing full lookup (all fields of the object) 
    *        or use abbreviated, lightweight lookup to only grab the fields needed to compute candidacy.
    * @return the physical object
    * @throws DAOException on error
    */    
   public static PhysicalObject get(Connection connection, ULocale locale, Long objectID, Long systemID, boolean full)
         throws DAOException, SQLException { 

      if (_logger.isLoggable(Level.FINER)) {
         _logger.entering(CLS, "get", new Object[] { connection, objectID, systemID, Boolean.valueOf(full)});
      }
    
      PreparedStatement ps = null;
      ResultSet rs = null;
      final String sqlstmt = BASE_SELECT + BASE_FROM + 
            "where po.object_id = ? and po.object_id_sys_id = ?";
      _logger.finer(sqlstmt);
      
      PhysicalObject result = null;
      try {
         ps = connection.prepareStatement(sqlstmt);
         ps.setLong(1, objectID);
         ps.setLong(2, systemID);
         rs = ps.executeQuery();
         // The query matches the full object_id and object_id_sys_id key. processSingleResultSet
         // returns the first object, or null when no row matches.
         result = processSingleResultSet(connection, locale, rs, full);
      } catch (SQLException e1) {
      Utils.logException(_logger,CLS,"get", sqlstmt, e1);
      throw new DAOException(CFReason.DATABASE_ERROR);
      } finally {

         // The statement and result set are closed on every path; the connection belongs to the
         // caller and stays open.
         DBManager.close(rs);
         DBManager.close(ps);
      }
    
      _logger.exiting(CLS, "get", result);
      return result;      
   }
   
   /**
    * Method to look up physical objects given a list of key values.
    *
    * @param locale locale to use
    * @param refs list of object references
    * @param full use fully-populated or abridged objects for lookup
    * @return list of main objects.
    * @throws DAOException on error
    */  
   public static List<PhysicalObject> get(ULocale locale, List<ObjectRef> refs, boolean full) throws DAOException {
   
      List<PhysicalObject> result = null;
      Connection dbConnection = null;
      
      try {
         result = new ArrayList<PhysicalObject>(refs.size());
         dbConnection = DBManager.getConnection();
         dbConnection.setAutoCommit( false );
         
         // Null refs are skipped but still count toward the 500. A null refs list fails at
         // refs.size() and surfaces as UNKNOWN_ERROR through the generic catch.
         int i=0;
         for (ObjectRef ref: refs) {
            if (ref != null) {
               PhysicalObject obj = PhysicalObjectDAO.get(dbConnection, locale, ref.getObjectID(), ref.getSystemId(), full );
               if ( obj != null ) {
                  result.add( obj );
               }
            }
            
            // commit every 500 lookups
            if ( ++i >= 500L ) {
               // Committing every 500 references means a long list is not read in a single
               // transaction.
               dbConnection.commit();
               i = 0;
            }
         }
      } catch (SQLException e) {
         Utils.logException(_logger, CLS, "get", null, e);
         throw new DAOException(CFReason.DATABASE_ERROR);
      } catch (Exception e) {
         CFReason.UNKNOWN_ERROR.log(new Object[] {e.getLocalizedMessage()}, e, _logger, CLS, "get");
         throw new DAOException(CFReason.UNKNOWN_ERROR);
      } finally {
         // The flag is true on every exit, including when an exception is propagating.
         DBManager.commitOrRollback(dbConnection, true);
         DBManager.returnConnection(dbConnection);
      }
   
      return result;
   }   
   
   /**
    * Return the PhysicaObject record from the database based on
    * ObjectID and SystemID
    * 
    * @param objectID The object id
    * @param systemID The system id. May be {@link CFConstants#LOCAL_FEDERATION_ID}
    * @param full a boolean indicating whether we are doing full lookup (all fields of the object) 
    *        or use abbreviated, lightweight lookup to only grab the fields needed to compute candidacy.
    * @return a PhysicalObject.
    * @throws DAOException on error
    */
   public static PhysicalObject get(Long objectID, Long systemID, boolean full) throws DAOException {
      // This overload uses a null locale.
      return get(null, objectID, systemID, full);
   }

   /**
    * Return the PhysicaObject record from the database based on
    * ObjectID and SystemID
    * 
    * @param locale locale to use
    * @param objectID the object id to retrieve
    * @param systemID the system ID of the object. May be {@link CFConstants#LOCAL_FEDERATION_ID}
    * @param full a boolean indicating whether we are doing full lookup (all fields of the object) 
    *        or use abbreviated, lightweight lookup to only grab the fields needed to compute candidacy.
    * @return the Physical Object.
    * @throws DAOException on error
    */
   public static PhysicalObject get(ULocale locale, Long objectID, Long systemID, boolean full) throws DAOException {
      PhysicalObject result = null;
      Connection dbConnection = null;

      try {
         dbConnection = DBManager.getConnection();
         dbConnection.setAutoCommit( false );

         result = get(dbConnection, locale, objectID, systemID, full);
      } catch (SQLException e) {
         Utils.logException(_logger, CLS, "get", null, e);
         throw new DAOException(CFReason.DATABASE_ERROR);
      } finally {
         // The flag is true on every exit, including when an exception is propagating.
         DBManager.commitOrRollback(dbConnection, true);
         DBManager.returnConnection(dbConnection);
      }

      return result;      
   }
   
   /**
    * Enhanced processSingleResultSet that handles multiple rows
    * @param connection database connection
    * @param locale locale to use
    * @param rs result set to read
    * @param full a boolean indicating whether we are doing full lookup (all fields of the object) 
    *        or use abbreviated, lightweight lookup to only grab the fields needed to compute candidacy.
    * @return the physical objects read from the result set
    * @throws DAOException 
    * @throws SQLException 
    */
   private static List<PhysicalObject> processMultipleResultSet(Connection connection, ULocale locale, ResultSet rs, boolean full) throws DAOException, SQLException {
      
      List<PhysicalObject> results = new ArrayList<PhysicalObject>();
      List<Long[]> stdKeys = new ArrayList<Long[]>();
      
      int i;
      // All rows are read before any further query runs on the connection, so the nested lookups
      // in the second loop never run while rs is still being iterated. The four reference ids go
      // into stdKeys, one array per object, in the same order as results.
      while (rs.next()) {
         i = 1;
         Long[] keys = new Long[4];
         // skip the ROWNUM column
         i++;
         PhysicalObject result = new PhysicalObject();
         result.setId(rs.getLong(i++));
         result.setSystemId(rs.getLong(i++));
         result.setName(rs.getString(i++));
         result.setDescription(rs.getString(i++));
         // Each reference id may be null; a null id skips its stereotype lookup below and leaves
         // that field unset.
         keys[OBJECT_TYPE_ID] = DBManager.getLong(rs, i++);
         keys[OBJECT_MODEL_ID] = DBManager.getLong(rs, i++);
         keys[OBJECT_MAKE_ID] = DBManager.getLong(rs, i++);
         keys[OBJECT_COLOR_ID] = DBManager.getLong(rs, i++);
         result.setIdentifier(rs.getString(i++));
         result.setTimestamp(StringUtils.convertToISOFormat(DBManager.getGeneratedTimestamp(rs, i++)));
         
         // Add this object to a list
         results.add(result);
         // Keep track of the standard reference values
         stdKeys.add(keys);
      }      
      
      for (int j = 0; j < results.size(); j++) {
         PhysicalObject result = results.get(j);
         
         // Retrieve the standard ref values for this object so
         // we can look up the text using the GenericTypeDAO
         Long objectTypeId = stdKeys.get(j)[OBJECT_TYPE_ID];
         Long objectModelId = stdKeys.get(j)[OBJECT_MODEL_ID];
         Long objectMakeId = stdKeys.get(j)[OBJECT_MAKE_ID];
         Long objectColorId = stdKeys.get(j)[OBJECT_COLOR_ID];
         
         Long objectID = result.getId();
         Long systemID = result.getSystemId();
         
         if (result != null) {
            result.setSystemId(systemID);

            // Retrieve the Physical Object Type stereotype from the
            // G11N reference table
            if (objectTypeId != null) {
               // The type is looked up by its id alone; model, make and color below also pass the
               // object's system id as a second key part.
               GenericTypePOJO giType = GenericTypeDAO.getByID(connection, 
                     StereotypeLookupType.PHYSICAL_OBJECT_TYPE, 
                     new long[] { objectTypeId.longValue() });
               if (giType != null) {
                  result.setObjectType(giType.getStereotype());
               }
            }
            
            // Retrieve the Physical Object Model stereotype from the
            // G11N reference table
            if (objectModelId != null) {
               GenericTypePOJO model = GenericTypeDAO.getByID(connection, 
                     StereotypeLookupType.PHYSICAL_OBJECT_MODEL, 
                     new long[] { objectModelId.longValue(), systemID.longValue() });
               if (model != null) {
                  result.setObjectModel(model.getStereotype());
               }
            }
            
            // Retrieve the Physical Object Make stereotype from the
            // G11N reference table
            if (objectMakeId != null) {
               GenericTypePOJO make = GenericTypeDAO.getByID(connection, 
                     StereotypeLookupType.PHYSICAL_OBJECT_MAKE, 
                     new long[] { objectMakeId.longValue(), systemID.longValue() });
               if (make != null) {
                  result.setObjectMake(make.getStereotype());
               }
            }
            
            // Retrieve the Physical Object Color stereotype from the
            // G11N reference table
            if (objectColorId != null) {
               GenericTypePOJO color = GenericTypeDAO.getByID(connection, 
                     StereotypeLookupType.PHYSICAL_OBJECT_COLOR, 
                     new long[] { objectColorId.longValue(), systemID.longValue() });
               if (color != null) {
                  result.setObjectColor(color.getStereotype());
               }
            }

            // Retrieve properties
            result.setProperties(PropertyDAO.getAll(connection, PropertyDAO.PropertyLookupType.PHYSICAL_OBJECT_PROPERTY, 
                  objectID, systemID));
            
            // See if the physical object is federated and return remote info if so
            FederatedReferenceMappingPojo schemaEntry = FederatedReferenceMappingDAO.getRemoteKey(connection, 
                  objectID, ObjectType.PHYSICAL_OBJECT.value());
            if (schemaEntry != null) {
               result.setRemoteKey(schemaEntry.getRemoteKey());
               result.setRemoteSystemId(schemaEntry.getSystemId());
            }
            
            //get latest fraud assessments
            result.setFraudAssessments(FraudAssessmentDAO.getLatestByContext(
                  connection, FraudAssessmentDAO.FraudAssessmentType.PHYS_OBJ, systemID, objectID));
            
            Map<String, Boolean> fraudMarkers = FraudAssessmentDAO.getObjectMarkers(connection, 
                  FraudAssessmentDAO.FraudAssessmentType.PHYS_OBJ, systemID, objectID);
            // The markers map is read with the keys "confirmed" and "positive"; a missing key
            // yields null for that flag.
            result.setPastConfirmedFraud(fraudMarkers.get("confirmed"));
            result.setPastSuspectedFraud(fraudMarkers.get("positive"));
            
            //get associated spatial locations
            result.setLocations(SpatialLocationDAO.getAll(connection, locale, 
                  ObjectType.PHYSICAL_OBJECT, systemID,  objectID));
            
            //get information from PaymentInstrumentDAO
            result.setPaymentInstrument(PaymentInstrumentDAO.get(connection, locale, 
                  objectID, systemID, full));
            
            // The lightweight lookup stops here. It still carries properties, remote key, fraud
            // data, locations and payment instrument, while full adds the records below.
            if (full) {
               //get value assessments
               result.setValueAssessments(ValueAssessmentDAO.getById(
                  connection, locale, ValueAssessmentDAO.ValueAssessmentType.PHYS_OBJ, objectID, systemID));
               
               //get annotations
               result.setAnnotations(AnnotationDAO.getAll(connection, ObjectType.PHYSICAL_OBJECT, 
                     systemID, objectID));
               
               //add digital fingerprints
               result.setDigitalFingerprints(DigitalFingerprintsDAO.getAll(connection, objectID.longValue(),
                     systemID.longValue()));
               
               //add network access
               result.setNetworkAccesses(NetworkAccessesDAO.getAll(connection, objectID.longValue(),
                     systemID.longValue()));
               
               //add registrations
               result.setRegistrations(RegistrationDAO.getAll(connection, objectID.longValue(), systemID.longValue()));
               
               //add object relationship
               ObjectReferences relationships = GenericRelationshipDAO.getAll(connection, 
                     GenericRelationshipDAO.ObjectReferenceType.OBJECT_TO_OBJECT, objectID, systemID);
               result.setPhysicalObjectRelationships(relationships);
               
               //add object agreement
               result.setPhysicalObjectAgreements(PhysicalObjectAgreementDAO.getAll(connection, 
                     objectID.longValue(), systemID.longValue()));
               
               //add any case references
               result.setCaseReferences(CaseReferenceDAO.getAllByRelatedObjectID(connection, 
                     ObjectType.PHYSICAL_OBJECT, systemID, objectID));
               
               //add account references
               ObjectReferences account_refs = GenericRelationshipDAO.getAll(connection, 
                     GenericRelationshipDAO.ObjectReferenceType.PHYSOBJ_TO_ACCOUNT, objectID, systemID);
               // An empty account or party reference list is not set, leaving that field as a new
               // PhysicalObject has it.
               if (account_refs != null && account_refs.getObjectReferences().size() > 0) {
                  result.setAccountReferences(account_refs);
               }

               //add party references
               ObjectReferences party_refs = GenericRelationshipDAO.getAll(connection, 
                     GenericRelationshipDAO.ObjectReferenceType.PHYSOBJ_TO_PARTY, objectID, systemID);
               if (party_refs != null && party_refs.getObjectReferences().size() > 0) {
                  result.setPartyReferences(party_refs);
               }
            }
         }
      }
      
      return results;      
   }
   
   /**
    * Use processMultipleResultSet to handle just a single result
    * @param connection database connection
    * @param locale locale to use
    * @param rs result set to read
    * @param full full or lightweight lookup
    * @return the first physical object, or null if there is none
    * @throws DAOException
    * @throws SQLException
    */
   private static PhysicalObject processSingleResultSet(Connection connection, ULocale locale, ResultSet rs,
         boolean full) throws DAOException, SQLException {
      
      List<PhysicalObject> results = processMultipleResultSet(connection, locale, rs, full);      
      
      if (results.size() == 0) {
         return null;
      }
      return results.get(0);
   }
   
   /**
    * Simple wrapper for {@link #insertOrUpdate(Connection, ULocale, PhysicalObject)}
    * @param locale the locale to use
    * @param physicalObject the physical object to save
    * @throws DAOException on error
    * @throws DAOInputException on error
    */
   public static void insertOrUpdate(ULocale locale, PhysicalObject physicalObject) throws DAOException, DAOInputException {
      Connection dbConnection = null;
      boolean success = false;

      try {
         dbConnection = DBManager.getConnection();
         dbConnection.setAutoCommit( false );
         // Do the actual work
         insertOrUpdate( dbConnection, locale, physicalObject );
         success = true;
      } catch (SQLException ex) {
         Utils.logException(_logger, CLS, "insertOrUpdate", null, ex);
         throw new DAOException(CFReason.DATABASE_ERROR);
      } finally {
         // success is set only after the core insertOrUpdate returns, so any exception, including
         // DAOInputException, reaches commitOrRollback with false.
         DBManager.commitOrRollback( dbConnection, success );
         DBManager.returnConnection(dbConnection);
      }      
   }
   
   /**
    * Wrapper for {@link #insertOrUpdate(Connection, ULocale, PhysicalObject)} that sets up the connection and calls insert or update
    * with null locale
    * @param physicalObject the physical object to save
    * @throws DAOException on error
    * @throws DAOInputException on input error
    */
   public static void insertOrUpdate(PhysicalObject physicalObject) throws DAOException, DAOInputException {
      insertOrUpdate((ULocale) null, physicalObject);
   }
   
   /**
    * Wrapper for {@link #insertOrUpdate(Connection, ULocale, PhysicalObject)} with null locale
    * @param connection the database connection to use
    * @param physicalObject the physical object to save
    * @throws DAOException on error
    * @throws DAOInputException on input error
    */
   public static void insertOrUpdate(Connection connection, PhysicalObject physicalObject) throws DAOException, DAOInputException {
      insertOrUpdate(connection, null, physicalObject);
   }
   
   /**
    * The core of the save operation, handles either a save or an update
    * 
    * @param connection the connection to use, must be created and have autocommit set to false before hand
    * @param locale the locale to use
    * @param physicalObject the physical object to save
    * @throws DAOInputException on input error
    * @throws DAOException on error
    */
   public static void insertOrUpdate(Connection connection, ULocale locale,
         PhysicalObject physicalObject) throws DAOInputException, DAOException {

      _logger.entering(CLS, "insertOrUpdate", new Object[] { connection, locale, physicalObject });

      if (physicalObject == null) {
         throw new DAOInputException(CFReason.MISSING_ARG, new String[] { "physicalObject" });
      }

      Long objectId = physicalObject.getId();
      boolean isInsert = false;
      Long systemId = physicalObject.getSystemId();
      String remoteKey = physicalObject.getRemoteKey();

      // There are three cases. No id and no complete remote key is a new local object. An id with
      // the local system id is an update of an existing row. No id, with a system id and a
      // non-blank remote key, is resolved through the federated mapping to either an existing
      // mirror (update) or a new mirror (insert). Both update paths check existence with isExist,
      // which also locks the row.
      if (objectId == null && (systemId == null || remoteKey == null || remoteKey.trim().length() == 0)) {
         // This is a standalone new instance of the physicalObject
         isInsert = true;
      } 
      else if (objectId != null && CFConstants.LOCAL_FEDERATION_ID.equals(systemId)) {
         // Updating an existing local entity
         if (!isExist(connection, objectId.longValue())) {
            // the physicalObject to update doesn't exist, fail
            CFReason.OBJECT_NOT_FOUND.log(new String[]{String.valueOf(objectId)}, _logger, CLS, "insertOrUpdate");
            throw new DAOInputException(CFReason.OBJECT_NOT_FOUND, new String[]{String.valueOf(objectId)});
         }
      }
      else if (objectId == null && systemId != null && remoteKey != null && remoteKey.trim().length() != 0) {
         FederatedReferenceMappingPojo remoteMap = FederatedReferenceMappingDAO.getLocalObjectId(connection, 
               ObjectType.PHYSICAL_OBJECT.value(), systemId, remoteKey);

         if (remoteMap != null) {
            // This is an existing mirror of the remote physicalObject
            if (!remoteMap.getObjectType().equals(ObjectType.PHYSICAL_OBJECT.value())) {
               CFReason.RK_MISMATCHING_TYPE.log(new String[]{remoteKey}, _logger, CLS, "insertOrUpdate");
               throw new DAOInputException(CFReason.RK_MISMATCHING_TYPE, new Object[]{remoteKey,
                     ObjectType.PHYSICAL_OBJECT.value(), remoteMap.getObjectType()});
            }
            // The mirror is updated under its local id. The caller's object is rewritten to the
            // local id and system id, and the remote system id is kept in remoteSystemId.
            objectId = remoteMap.getObjectId();
            physicalObject.setId(objectId);
            physicalObject.setSystemId(CFConstants.LOCAL_FEDERATION_ID);
            physicalObject.setRemoteSystemId(remoteMap.getSystemId());

            if (!isExist(connection, objectId.longValue())) {
               // the physicalObject to update doesn't exist, fail
               CFReason.OBJECT_NOT_FOUND.log(new String[]{String.valueOf(objectId)}, _logger, CLS, "insertOrUpdate");
               throw new DAOInputException(CFReason.OBJECT_NOT_FOUND, new String[]{String.valueOf(objectId)});
            }
         } else {
            // This is a new mirror of the remote physicalObject
            isInsert = true;
         }
      }

      // On insert the object row is written first, so the generated id is on physicalObject before
      // any dependent record is keyed by it. On update the row itself is written last, at the end
      // of this method.
      if (isInsert) {
         insertOrUpdatePhysicalObj(connection, locale, physicalObject, isInsert);
      }
      
      // after the objectId has been resolved, upsert the properties
      // properties have to be local
      physicalObject.setSystemId(CFConstants.LOCAL_FEDERATION_ID);
      PropertyDAO.upsert(connection, locale, physicalObject.getId(),
            PropertyDAO.PropertyType.PHYSICAL_OBJECT_PROPERTY, physicalObject.getProperties());
      
      // Previous value assessments are deleted before the new list is inserted, so the list
      // replaces the stored one rather than adding to it.
      ValueAssessmentDAO.deletePrevValAssessments(connection, ValueAssessmentDAO.ValueAssessmentType.PHYS_OBJ, 
            objectId, physicalObject.getSystemId());
    
      ValueAssessmentDAO.insert(
            connection, locale, physicalObject.getValueAssessments(), ValueAssessmentDAO.ValueAssessmentType.PHYS_OBJ, 
            physicalObject.getId(), physicalObject.getSystemId());
    
      SpatialLocationDAO.upsert(
            connection, locale, physicalObject.getLocations(), ObjectType.PHYSICAL_OBJECT, physicalObject.getSystemId(), 
            physicalObject.getId());
      
      // upsert Registrations
      RegistrationDAO.replace(
            connection, locale, physicalObject.getRegistrations(), physicalObject.getId());

      // Add the Physical Object Relationship
      GenericRelationshipDAO.replace(connection, locale, GenericRelationshipDAO.ObjectReferenceType.OBJECT_TO_OBJECT,
            physicalObject.getId(), physicalObject.getPhysicalObjectRelationships());
     
      // Add the Physical Object Agreement
      PhysicalObjectAgreementDAO.replace(connection, locale, physicalObject.getPhysicalObjectAgreements(), 
          physicalObject.getId(), physicalObject.getSystemId());
      
      // Add the payment instrument
      PaymentInstrumentDAO.replace(connection, locale, physicalObject.getPaymentInstrument(), 
            physicalObject.getId(), physicalObject.getSystemId());
      
      //Add the digital fingerprints
      DigitalFingerprintsDAO.replace(connection, locale, physicalObject.getDigitalFingerprints(), 
            physicalObject.getId(), physicalObject.getSystemId());
      
      //Add the network access
      NetworkAccessesDAO.replace(connection, locale, physicalObject.getNetworkAccesses(), 
            physicalObject.getId(), physicalObject.getSystemId());
      
      // Add the party references
      GenericRelationshipDAO.replace(connection, locale, GenericRelationshipDAO.ObjectReferenceType.PHYSOBJ_TO_PARTY,
          physicalObject.getId(), physicalObject.getPartyReferences());

      // Add the account references
      GenericRelationshipDAO.replace(connection, locale, GenericRelationshipDAO.ObjectReferenceType.PHYSOBJ_TO_ACCOUNT,
          physicalObject.getId(), physicalObject.getAccountReferences());

      if (!isInsert) {
         insertOrUpdatePhysicalObj(connection, locale, physicalObject, isInsert);
      }
      
      _logger.exiting(CLS, "insertOrUpdate", new Object[] { physicalObject });
   }
   
   /**
    * Helper to do the actual insert or update of the PhysicalObject record
    * 
    * @param connection database connection
    * @param locale locale to use
    * @param physicalObject a physical object to insert or update
    * @param isInsert true if this is insert
    * @throws DAOException on error
    * @throws DAOInputException on error
    */
   private static void insertOrUpdatePhysicalObj(Connection connection, ULocale locale, PhysicalObject physicalObject, 
         boolean isInsert) throws DAOException, DAOInputException {

      _logger.entering(CLS, "insertOrUpdate", new Object[] { connection, physicalObject, Boolean.valueOf(isInsert) });

      // These table names are used only as arguments of the UNKNOWN_STEREOTYPE error, to name the
      // lookup table that lacked the value.
      final String PO_TYPE = StereotypeLookupType.PHYSICAL_OBJECT_TYPE.getTable();
      final String PO_MODEL = StereotypeLookupType.PHYSICAL_OBJECT_MODEL.getTable();
      final String PO_MAKE = StereotypeLookupType.PHYSICAL_OBJECT_MAKE.getTable();
      final String PO_COLOR = StereotypeLookupType.PHYSICAL_OBJECT_COLOR.getTable();
      
      String sqlstmt = null;
      PreparedStatement ps = null;
      ResultSet rs = null;
      
      String poMake = physicalObject.getObjectMake();
      String poType = physicalObject.getObjectType();
      String poModel = physicalObject.getObjectModel();
      String poColor = physicalObject.getObjectColor();
      
      // All four stereotypes are resolved before any SQL is prepared, so an unknown value throws
      // before this method writes anything.
      Long poTypeID = null;
      Long poModelID = null;
      Long poMakeID = null;
      Long poColorID = null;
      
      // The type is mandatory: a null or blank type fails with UNKNOWN_STEREOTYPE, just as an
      // unrecognised one does. Make, model and color are optional, and blank values for them are
      // stored as NULL.
      if (poType != null && poType.trim().length() > 0) {
         GenericTypePOJO genericType = GenericTypeDAO.getByStereotype(connection, 
               StereotypeLookupType.PHYSICAL_OBJECT_TYPE, poType);
         if (genericType == null) {            
            throw new DAOInputException(CFReason.UNKNOWN_STEREOTYPE, new Object[] { poType, PO_TYPE });
         }
         poTypeID = genericType.getId();
      } else {
         // the object type is mandatory
         throw new DAOInputException(CFReason.UNKNOWN_STEREOTYPE, new Object[] { poType, PO_TYPE });
      }
      if (poMake != null && poMake.trim().length() > 0) {         
         GenericTypePOJO make = GenericTypeDAO.getByStereotype(connection, 
               StereotypeLookupType.PHYSICAL_OBJECT_MAKE, poMake);
         if (make == null) {               
            throw new DAOInputException(CFReason.UNKNOWN_STEREOTYPE, new Object[] { poMake, PO_MAKE });
         }
         poMakeID = make.getId();
      }
      if (poModel != null && poModel.trim().length() > 0) {
         GenericTypePOJO model = GenericTypeDAO.getByStereotype(connection, 
               StereotypeLookupType.PHYSICAL_OBJECT_MODEL, poModel);
         if (model == null) {            
            throw new DAOInputException(CFReason.UNKNOWN_STEREOTYPE, new Object[] { poModel, PO_MODEL });
         }
         poModelID = model.getId();
      }
      if (poColor != null && poColor.trim().length() > 0) {
         GenericTypePOJO color = GenericTypeDAO.getByStereotype(connection, 
               StereotypeLookupType.PHYSICAL_OBJECT_COLOR, poColor);
         if (color == null) {            
            throw new DAOInputException(CFReason.UNKNOWN_STEREOTYPE, new Object[] { poColor, PO_COLOR });
         }
         poColorID = color.getId();
      }
      
      // The caller's system id is captured here, before the insert path overwrites it with
      // LOCAL_FEDERATION_ID. The federated reference mapping below needs this original system id,
      // not the local one.
      Long systemId = physicalObject.getSystemId();
      try {
     
         if (isInsert) {
            sqlstmt = "INSERT INTO CFFACT.T_PHYSICAL_OBJECT (" +
                  "NAME, " +
                  "DESCRIPTION, " +
                  "PHYSICAL_OBJECT_TYPE_ID, " +
                  "PHYSICAL_OBJECT_MODEL_ID, " +
                  "PHYSICAL_OBJECT_MAKE_ID, " +
                  "PHYSICAL_OBJECT_COLOR_ID, " +
                  "IDENTIFIER" +
                  ") VALUES (?, ?, ?, ?, ?, ?, ? )";
         } else {
            sqlstmt = "UPDATE CFFACT.T_PHYSICAL_OBJECT SET (" +
                  "NAME, " +
                  "DESCRIPTION, " +
                  "PHYSICAL_OBJECT_TYPE_ID, " +
                  "PHYSICAL_OBJECT_MODEL_ID, " +
                  "PHYSICAL_OBJECT_MAKE_ID, " +
                  "PHYSICAL_OBJECT_COLOR_ID, " +
                  "IDENTIFIER" +
                  ") = (?, ?, ?, ?, ?, ?, ? ) WHERE OBJECT_ID = ?";
         }
         
         // Generated keys are requested only on insert; an update already knows its OBJECT_ID.
         ps = connection.prepareStatement(sqlstmt, isInsert ? Statement.RETURN_GENERATED_KEYS : Statement.NO_GENERATED_KEYS);
         
         int i = 1;
         // The description passes through StringUtils.truncate with a limit of 2000, and the
         // result replaces the caller's value, so the saved text and the object the caller holds
         // stay equal.
         physicalObject.setDescription(StringUtils.truncate(physicalObject.getDescription(), 2000));
         
         DBManager.setString(ps, i++, physicalObject.getName());
         DBManager.setString(ps, i++, physicalObject.getDescription());
         DBManager.setLong(ps, i++, poTypeID);
         DBManager.setLong(ps, i++, poModelID);
         DBManager.setLong(ps, i++, poMakeID);
         DBManager.setLong(ps, i++, poColorID);
         DBManager.setString(ps, i++, physicalObject.getIdentifier());
         if (!isInsert) {
            // On update the id binds to the eighth marker, the one in WHERE OBJECT_ID.
            DBManager.setLong(ps, i++, physicalObject.getId());
         }
         
         // Zero affected rows on update means no row has this OBJECT_ID.
         if (ps.executeUpdate() == 0) {            
            CFReason.OBJECT_NOT_FOUND.log(new String[]{String.valueOf(physicalObject.getId())}, _logger, CLS, "insertOrUpdate");
            throw new DAOInputException(CFReason.OBJECT_NOT_FOUND, new String[]{String.valueOf(physicalObject.getId())});
         }
         //If we are in insert mode, then we have to get the ID of the object we created
         //and mark the entity as local before the reference mapping is created
         if (isInsert) {
            rs = ps.getGeneratedKeys();
            // If no generated key row comes back, the id and system id are left as they were.
            if (rs != null) {
               if (rs.next()) {
                  // Get the id of the object
                  physicalObject.setId(rs.getLong(1));
                  // This is the default group id for local entities
                  physicalObject.setSystemId(CFConstants.LOCAL_FEDERATION_ID);
               }
            }
         }
         if (isInsert) {
            //initialize the fraud markers when saving a new object
            physicalObject.setPastConfirmedFraud(false);
            // A new object starts with both fraud markers false; an update leaves them as the
            // caller set them.
            physicalObject.setPastSuspectedFraud(false);
         }         
         
         //If we are in an insert scenario and DO have a remote key, then we are
         //creating a mirror and want to also create a reference to the original object.
         if (isInsert && systemId != null && physicalObject.getRemoteKey() != null
               && physicalObject.getRemoteKey().trim().length() != 0) {
            //Create the reference mapping
            FederatedReferenceMappingDAO.insert(connection, physicalObject.getId(), systemId, ObjectType.PHYSICAL_OBJECT.value(), 
                                                physicalObject.getRemoteKey());
            // The mapping was written with the pre-insert system id captured above, and that same
            // id is recorded as the remote system id.
            physicalObject.setRemoteSystemId(systemId);
         }
      } catch (SQLIntegrityConstraintViolationException intEx) {
         Utils.logException(_logger, CLS, "insertOrUpdate", sqlstmt, intEx);
         throw new DAOInputException(CFReason.DATABASE_CONSTRAINT_VIOLATION, new Object[] {G11NUtils.getMessage(locale, OBJECT_TYPE_STRING)});
      } catch (SQLDataException e1) {
         Utils.logException(_logger, CLS, "insertOrUpdate", sqlstmt, e1);
         throw new DAOInputException(CFReason.DATABASE_INPUT_TOO_LARGE_ERROR, new Object[] {G11NUtils.getMessage(locale, OBJECT_TYPE_STRING)});
      } catch (SQLException e) {
         Utils.logException(_logger, CLS, "insertOrUpdate", sqlstmt, e);
         throw new DAOException(CFReason.DATABASE_ERROR);
      } finally {
         DBManager.close(rs);
         DBManager.close(ps);
      }
      
      _logger.exiting( CLS, "insertOrUpdate", new Object[] { physicalObject } );
      return;
   }

   /**
    * Determine whether a PhysicalObject already exists
    * in the database, locking the row for update
    * 
    * @param connection database connection
    * @param objectId id of the physical object to check for existence
    * @return boolean true, if it exists
    * @throws DAOException on error
    */
   private static boolean isExist( Connection connection, long objectId) throws DAOException {

      _logger.entering(CLS, "isExist", new Object[] { connection, Long.valueOf(objectId) });

      boolean result = false;
      PreparedStatement ps = null;
      ResultSet rs = null;
      String sqlstmt = null;
      
      try {
         // FOR UPDATE locks the row for the rest of the transaction. The lock covers the later
         // writes of the save only when autocommit is off, as the public wrappers set it.
         sqlstmt = "SELECT OBJECT_ID FROM CFFACT.T_PHYSICAL_OBJECT  WHERE OBJECT_ID = ? FOR UPDATE";
         _logger.fine(sqlstmt);
         int i = 1;   
         ps = connection.prepareStatement(sqlstmt);
         DBManager.setLong(ps, i++, objectId);
         rs = ps.executeQuery();
         result = rs.next();
      } catch (SQLException e) {
         Utils.logException(_logger, CLS, "isExist", sqlstmt, e);
         throw new DAOException(CFReason.DATABASE_ERROR);
      } finally {
         DBManager.close(rs);
         DBManager.close(ps);
      }
      
      _logger.exiting(CLS, "isExist");
      return result;
   }

   public static List<PhysicalObject> search(Connection connection, ULocale locale,String getClause,
         String fromClause, String whereClause, String orderClause,
         Map<Integer, String> params, boolean full, long pageOffset, long pageSize) 
         throws DAOException {
      
      String methodName = "search";
      String baseSelect = BASE_SELECT;      
      String basefrom = BASE_FROM;
      // One row past the page is requested. For example, pageOffset 20 and pageSize 10 give
      // maxEntries 31, so rows with ROWNUM 21 to 31 are kept, eleven in all.
      long maxEntries = pageOffset + pageSize + 1;
      
      if (_logger.isLoggable(Level.FINER)) {
         _logger.entering(CLS, methodName, new Object[] { connection, getClause, fromClause,
               whereClause, orderClause, params, Boolean.valueOf(full), Long.valueOf(pageOffset), Long.valueOf(pageSize)});
      }
      
      List<PhysicalObject> result = null;
      
      // A missing or empty where clause returns null rather than an empty list, and no query is
      // run.
      if (whereClause == null || whereClause.isEmpty()) {
         return null;
      }
      
      // getClause is appended directly after po.timestamp, so it must start with a comma. Its
      // columns come after the fixed ones and do not shift the positions read in
      // processMultipleResultSet.
      if (getClause != null) {
         baseSelect = BASE_SELECT + getClause;
      }
      
      PreparedStatement ps = null;
      ResultSet rs = null;
      
      StringBuilder sqlStmt = new StringBuilder();
      // The from clause extends "from cffact.physical_object po", so joins and the where clause
      // refer to the object table as po.
      fromClause = basefrom + fromClause;
      
      try {
         sqlStmt.append("SELECT X.* FROM (SELECT Y.*, ROWNUMBER() OVER(ORDER BY ORDER OF Y) AS PAGE_ROW FROM (");
         sqlStmt.append(baseSelect + fromClause + " WHERE " + whereClause + orderClause);
         sqlStmt.append(" FETCH FIRST ").append(maxEntries).append(" ROWS ONLY ");
         sqlStmt.append(") Y) X ");
         sqlStmt.append("WHERE PAGE_ROW BETWEEN ").append(pageOffset+1).append(" AND ").append(maxEntries);
         ps = connection.prepareStatement(sqlStmt.toString());
         
         //set the params in the pre-compiled sql statement
         for (Integer index: params.keySet()) {
            // Keys of params are 1-based JDBC parameter positions, and every value is bound as a
            // string.
            ps.setString(index, params.get(index));           
            if (_logger.isLoggable(Level.FINE)) {
               _logger.logp(Level.FINE, CLS, methodName, ", index: " + index + 
                     ", parm: " + params.get(index));
            }
         }
         _logger.fine(sqlStmt.toString());
         rs = ps.executeQuery();
         
         result = processMultipleResultSet(connection, locale, rs, full);
         
      } catch (SQLException e) {
         // An SQL error with code -302 yields an empty list instead of an exception. Every other
         // code is logged and raised as DATABASE_ERROR.
         if (e.getErrorCode() == -302) {
             result = new ArrayList<PhysicalObject>();
         } else {
            Utils.logException(_logger, CLS, "doSearch", sqlStmt.toString(), e);
            throw new DAOException(CFReason.DATABASE_ERROR);
         }
      } finally {
         DBManager.close(rs);
         DBManager.close(ps);
      } 
      
      _logger.exiting(CLS, methodName, result);
      return result;
   }

   /**
    * Exposes the base from clause, with its alias po, for callers building search clauses.
    */
   public static String getFrom() {
      return BASE_FROM;
   }
   
}
