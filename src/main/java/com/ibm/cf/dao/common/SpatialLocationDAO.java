/*
 * Reads and synchronizes the spatial locations attached to one owning object, identified by object
 * type, system id and object id, across the SPATIAL_LOCATION and SPATIAL_LOCATION_METADATA tables.
 * getAll joins the two tables and fills each location with its type stereotype, street address and
 * properties through the other DAOs. The public upsert diffs the incoming list against the ids
 * already stored. It then deletes rows that are no longer listed, updates rows whose ids match and
 * inserts rows that have no id. Insert and update share a row-level upsert that builds UPDATE or
 * INSERT SQL on the fly, followed by metadata and property writes keyed by the location id.
 */
package com.ibm.cf.dao.common;

import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.ObjectType;
import com.ibm.cf.common.util.StringUtils;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.common.pojo.GenericTypePOJO;
import com.ibm.cf.dao.common.pojo.Locations;
import com.ibm.cf.dao.common.pojo.SpatialLocation;
import com.ibm.cf.dao.common.pojo.StereotypeLookupType;
import com.ibm.cf.dao.config.SystemPropertyDAO;
import com.ibm.cf.dao.config.pojo.SystemPropertyStereoTypePOJO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.dao.utils.DBManager;
import com.ibm.icu.util.ULocale;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class SpatialLocationDAO {
  public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp.\n\nPID 5725-P56\n\n(C) Copyright Example Corp. 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n";
  private static final String CLS = SpatialLocationDAO.class.getName();
  private static final CFMLogger _logger = CFMLogger.getLogger(SpatialLocationDAO.class.getPackage().getName());

/**
 * Resolves the object type stereotype to its id, then reads every joined location row for the
 * owner. Each row triggers further lookups for its type, address and properties, so one call
 * issues several queries per location. Returns null rather than an empty Locations when the owner
 * has no rows, and throws UNKNOWN_STEREOTYPE when the object type is not registered.
 */
public static Locations getAll(Connection conn, ULocale locale, ObjectType objectType, Long objectTypeSystemId, Long objectId)  throws DAOException, DAOException {
    if (_logger.isLoggable(Level.FINER)) {
      _logger.entering(CLS, "getAll", new Object[]{conn, objectType, objectTypeSystemId, objectId});
    }
    Locations locations = new Locations();
    DBManager.checkAutoCommitDisabled(conn);
    GenericTypePOJO genericObjectType = GenericTypeDAO.getByStereotype(conn, StereotypeLookupType.OBJECT_TYPE, objectType.value());

    if (genericObjectType == null) {
      throw new DAOException(CFReason.UNKNOWN_STEREOTYPE, new Object[]{objectType.value(), StereotypeLookupType.OBJECT_TYPE.getTable()});
    }
    Long objectTypeId = genericObjectType.getId();
    PreparedStatement statement = null;
    ResultSet resultSet = null;
    // The inner join means a location row without a metadata row is not returned; LOCATION is
    // converted to well-known text and cast to CLOB so it can be read as a string.
    String sql = "SELECT A.SPATIAL_LOCATION_ID, A.SPATIAL_LOCATION_TYPE_ID, CAST(DB2GSE.ST_AsText(A.LOCATION) AS CLOB) AS LOCATION, A.PARENT_SPATIAL_LOCATION_ID, A.START_TIMESTAMP, A.END_TIMESTAMP, A.ADDRESS_ID, B.NAME, B.DESCRIPTION FROM SPATIAL.SPATIAL_LOCATION A, SPATIAL.SPATIAL_LOCATION_METADATA B WHERE A.SPATIAL_LOCATION_ID = B.SPATIAL_LOCATION_ID AND (OBJECT_TYPE_ID, SYSTEM_ID, OBJECT_ID) = (?, ?, ?)";
    _logger.fine(sql);
    try {
      statement = conn.prepareStatement(sql);
      DBManager.setLong(statement, 1, objectTypeId);
      DBManager.setLong(statement, 2, objectTypeSystemId);
      DBManager.setLong(statement, 3, objectId);
      resultSet = statement.executeQuery();
      while (resultSet.next()) {
        SpatialLocation location = new SpatialLocation();
        // The reads below must follow the SELECT column order exactly, since the index advances by
        // one per getter.
        int currentIndex = 1;
        location.setLocationId(DBManager.getLong(resultSet, currentIndex++));
        Long locationTypeId = DBManager.getLong(resultSet, currentIndex++);
        // A null type id, or an id with no matching stereotype, leaves the location type unset
        // instead of failing the read.
        if (locationTypeId != null) {
          GenericTypePOJO genericLocationType = GenericTypeDAO.getByID(conn, StereotypeLookupType.SPATIAL_LOCATION_TYPE, new long[]{locationTypeId.longValue()});
          if (genericLocationType != null) {
            location.setLocationType(genericLocationType.getStereotype());
          }
        }
        location.setLocation(DBManager.getString(resultSet, currentIndex++));
        location.setParentLocationId(DBManager.getLong(resultSet, currentIndex++));
        // Null timestamps are passed straight to the ISO converter; the start and end columns are
        // read in positions 5 and 6.
        location.setStartTimeStamp(StringUtils.convertToISOFormat(DBManager.getTimestamp(resultSet, currentIndex++)));
        location.setEndTimeStamp(StringUtils.convertToISOFormat(DBManager.getTimestamp(resultSet, currentIndex++)));
        Long addressId = DBManager.getLong(resultSet, currentIndex++);
        // The address is only loaded when ADDRESS_ID is present; otherwise the street address
        // stays unset.
        if (addressId != null) {
          location.setStreetAddress(StreetAddressDAO.get(conn, locale, addressId, objectTypeSystemId, false));
        }
        location.setName(DBManager.getString(resultSet, currentIndex++));
        location.setDescription(DBManager.getString(resultSet, currentIndex++));
        // Properties are keyed by the location id read in column 1, so that value must be set
        // before this call.
        location.setProperties(PropertyDAO.getAll(conn, PropertyDAO.PropertyLookupType.SPATIAL_PROPERTY, location.getLocationId()));
        locations.getLocation().add(location);
      }
    } catch (SQLException e) {
      Utils.logException(_logger, CLS, "getAll", sql, e);
      throw new DAOException(CFReason.DATABASE_ERROR);
    } finally {
      DBManager.close(resultSet);
      DBManager.close(statement);
    }

    // An empty result is turned into null, so callers must check for null rather than for an empty
    // list.
    if (locations.getLocation().size() == 0) {
      locations = null;
    }
    _logger.exiting(CLS, "getAll", locations);
    return locations;
  }
  
  /**
   * Delegates with a null locale, so any address or property writes run without locale
   * information.
   */
  public static void upsert(Connection conn, Locations locations, ObjectType objectType, Long objectTypeSystemId, Long objectId) throws DAOInputException, DAOException {
	  upsert(conn, null, locations, objectType, objectTypeSystemId, objectId);
  }

  /**
   * Treats the incoming list as the complete desired set for the owner. For example, with stored
   * ids [5, 7, 9] and input ids [7, null], location 7 is updated, a new row is inserted, and 5 and
   * 9 are deleted. A null list or null Locations deletes every stored location for the owner.
   */
  public static void upsert(Connection conn, ULocale locale, Locations locations, ObjectType objectType, Long objectTypeSystemId, Long objectId) throws DAOInputException, DAOException {
    if (_logger.isLoggable(Level.FINER)) {
      _logger.entering(CLS, "upsert", new Object[]{conn, locale, locations, objectType, objectTypeSystemId, objectId});
    }
    DBManager.checkAutoCommitDisabled(conn);
    GenericTypePOJO genericObjectType = GenericTypeDAO.getByStereotype(conn, StereotypeLookupType.OBJECT_TYPE, objectType.value());
    if (genericObjectType == null) {
      throw new DAOInputException(CFReason.UNKNOWN_STEREOTYPE, new Object[]{objectType.value(), StereotypeLookupType.OBJECT_TYPE.getTable()});
    }
    Long objectTypeId = genericObjectType.getId();
    // Starts as every stored id; each matched input id is removed below, so whatever remains
    // afterwards is exactly the set to delete.
    List<Long> existingSpatialLocationsToDelete = getExistingIds(conn, objectTypeId, objectTypeSystemId, objectId);
    List<SpatialLocation> spatialLocationsToInsert = new ArrayList();
    List<SpatialLocation> spatialLocationsToUpdate = new ArrayList();
    if ((locations != null) && (locations.getLocation() != null)) {
      for (SpatialLocation spatialLocation : locations.getLocation()) {
          if (spatialLocation != null) {
            // A location without an id is always treated as new, even if an equal row already
            // exists.
            if (spatialLocation.getLocationId() == null) {
              spatialLocationsToInsert.add(spatialLocation);
            } else {
              // The id is a Long, so remove matches by value rather than by index. If the same id
              // appears twice in the input, the second occurrence is no longer in the list and
              // falls through to the not-found error.
              if (existingSpatialLocationsToDelete.contains(spatialLocation.getLocationId())) {
                spatialLocationsToUpdate.add(spatialLocation);
                existingSpatialLocationsToDelete.remove(spatialLocation.getLocationId());
              } else {
                // An id that does not belong to this owner aborts the whole call before any
                // delete, update or insert is issued.
                throw new DAOInputException(CFReason.SPATIAL_LOCATION_NOT_FOUND, new Object[]{spatialLocation.getLocationId(), objectId});
              }
            }
          }
        }
    }
    // Deletion only touches SPATIAL_LOCATION here; metadata, properties and addresses of the
    // removed rows are not handled in this method.
    for (Long spatialLocationId : existingSpatialLocationsToDelete) {
      delete(conn, spatialLocationId);
    }
    // Updates run before inserts, and both run after the deletions above.
    update(conn, locale, spatialLocationsToUpdate, objectTypeId, objectTypeSystemId, objectId);
    insert(conn, locale, spatialLocationsToInsert, objectTypeId, objectTypeSystemId, objectId);
    _logger.exiting(CLS, "upsert");
  }

  /**
   * Removes one location row by primary key; a missing id simply deletes nothing.
   */
  private static void delete(Connection conn, Long spatialLocationId) throws DAOInputException, DAOException {
    if (_logger.isLoggable(Level.FINER)) {
      _logger.entering(CLS, "delete", new Object[]{conn, spatialLocationId});
    }
    DBManager.checkAutoCommitDisabled(conn);
    PreparedStatement statement = null;
    String sql = "DELETE FROM SPATIAL.SPATIAL_LOCATION WHERE (SPATIAL_LOCATION_ID) = (?)";
    _logger.fine(sql);
    try {
      statement = conn.prepareStatement(sql);
      DBManager.setLong(statement, 1, spatialLocationId);
      statement.executeUpdate();
    } catch (SQLException e) {
      Utils.logException(_logger, CLS, "delete", sql, e);
      throw new DAOException(CFReason.DATABASE_ERROR);
    } finally {
      DBManager.close(statement);
    }
    _logger.exiting(CLS, "delete");
  }

  /**
   * Inserts each new location in a fixed order: address first, then the row, then metadata, then
   * properties. The row insert fills in the generated location id that the metadata and property
   * writes need.
   */
  private static void insert(Connection conn, ULocale locale, List<SpatialLocation> spatialLocations, Long objectTypeId, Long objectTypeSystemId, Long objectId) throws DAOInputException, DAOException {
    if (_logger.isLoggable(Level.FINER)) {
      _logger.entering(CLS, "insert", new Object[]{conn, locale, spatialLocations, objectTypeId, objectTypeSystemId, objectId});
    }
    DBManager.checkAutoCommitDisabled(conn);
    if ((spatialLocations != null) && (spatialLocations.size() > 0)) {
      for (SpatialLocation spatialLocation : spatialLocations) {
        if (spatialLocation != null) {
          // The address id is cleared before the address write. The row upsert then binds
          // getStreetAddress().getId() into ADDRESS_ID, so this write has to come before it.
          if (spatialLocation.getStreetAddress() != null) {
            spatialLocation.getStreetAddress().setId(null);
            StreetAddressDAO.update(conn, locale, spatialLocation.getStreetAddress());
          }

          // Calls the private row-level upsert; because the location id is null here, it takes the
          // INSERT branch.
          upsert(conn, spatialLocation, objectTypeId, objectTypeSystemId, objectId);
          upsertMetadata(conn, spatialLocation, false);
          PropertyDAO.upsert(conn, locale, spatialLocation.getLocationId(), PropertyDAO.PropertyType.SPATIAL_PROPERTY, spatialLocation.getProperties());
        }
      }
    }
    _logger.exiting(CLS, "insert", spatialLocations);
  }

  /**
   * Updates locations whose ids are already stored, reconciling the address against the ADDRESS_ID
   * currently on the row.
   */
  private static void update(Connection conn, ULocale locale, List<SpatialLocation> spatialLocations, Long objectTypeId, Long objectTypeSystemId, Long objectId) throws DAOInputException, DAOException {
    if (_logger.isLoggable(Level.FINER)) {
      _logger.entering(CLS, "update", new Object[]{conn, locale, spatialLocations, objectTypeId, objectTypeSystemId, objectId});
    }
    DBManager.checkAutoCommitDisabled(conn);
    if ((spatialLocations != null) && (spatialLocations.size() > 0)) {
      for (SpatialLocation spatialLocation : spatialLocations) {
        if (spatialLocation != null) {
          // The stored address id is read before the row is rewritten, since the row upsert below
          // overwrites ADDRESS_ID.
          Long addressId = getAddressId(conn, spatialLocation.getLocationId());
          // An incoming address reuses the stored address id, which may be null when the row had
          // no address.
          if (spatialLocation.getStreetAddress() != null) {
            spatialLocation.getStreetAddress().setId(addressId);
            StreetAddressDAO.update(conn, locale, spatialLocation.getStreetAddress());
          } else if (addressId != null) {
            StreetAddressDAO.delete(conn, addressId);
          }
          upsert(conn, spatialLocation, objectTypeId, objectTypeSystemId, objectId);
          upsertMetadata(conn, spatialLocation, true);
          PropertyDAO.upsert(conn, locale, spatialLocation.getLocationId(), PropertyDAO.PropertyType.SPATIAL_PROPERTY, spatialLocation.getProperties());
        }
      }
    }
    _logger.exiting(CLS, "update", spatialLocations);
  }

  /**
   * Writes a single SPATIAL_LOCATION row, choosing UPDATE when the location has an id and INSERT
   * when it does not. An unknown location type stereotype is rejected with UNKNOWN_STEREOTYPE
   * before any SQL is built.
   */
  private static void upsert(Connection conn, SpatialLocation spatialLocation, Long objectTypeId, Long objectTypeSystemId, Long objectId) throws DAOInputException, DAOException {
    if (_logger.isLoggable(Level.FINER)) {
      _logger.entering(CLS, "upsert", new Object[]{conn, spatialLocation, objectTypeId, objectTypeSystemId, objectId});
    }
    DBManager.checkAutoCommitDisabled(conn);
    GenericTypePOJO genericLocationType = GenericTypeDAO.getByStereotype(conn, StereotypeLookupType.SPATIAL_LOCATION_TYPE, spatialLocation.getLocationType());
    if (genericLocationType == null) {
      throw new DAOInputException(CFReason.UNKNOWN_STEREOTYPE, new Object[]{spatialLocation.getLocationType(), StereotypeLookupType.SPATIAL_LOCATION_TYPE.getTable()});
    }
    Long locationTypeId = genericLocationType.getId();
    // A blank location string leaves the LOCATION column out entirely. On update this keeps the
    // stored geometry, and on insert the column takes its default.
    boolean isLocationSet = !StringUtils.isBlank(spatialLocation.getLocation());
    boolean isUpdateSpatialLocation = spatialLocation.getLocationId() != null;
    StringBuilder sql = new StringBuilder(200);
    // Both branches use the row-value form, so update produces UPDATE ... SET (cols) = (...) and
    // insert produces INSERT INTO ... (cols) VALUES (...), sharing one column list.
    sql.append((isUpdateSpatialLocation) ? "UPDATE " : "INSERT INTO ").append("SPATIAL.SPATIAL_LOCATION ");
    if (isUpdateSpatialLocation) {
      sql.append("SET ");
    }
    sql.append("(SPATIAL_LOCATION_TYPE_ID, OBJECT_TYPE_ID, SYSTEM_ID, OBJECT_ID, START_TIMESTAMP, END_TIMESTAMP, ADDRESS_ID, PARENT_SPATIAL_LOCATION_ID");
    if (isLocationSet) {
      sql.append(", LOCATION ");
    }
    sql.append(")");

    // Placeholder count is 8, plus 2 for geometry text and SRS, plus 1 for the WHERE id on update.
    // An update with a location therefore binds 11 parameters and an insert without one binds 8.
    sql.append(isUpdateSpatialLocation ? " = " : " VALUES ").append("(?, ? ,?, ?, ?, ?, ?, ?");
    if (isLocationSet) {
      sql.append(", DB2GSE.ST_GeomFromText(?, CAST(? AS INTEGER))");
    }
    sql.append(")");
    if (isUpdateSpatialLocation) {
      sql.append(" WHERE SPATIAL_LOCATION_ID = ?");
    }
    String query = sql.toString();
    _logger.fine(query);
    PreparedStatement statement = null;
    ResultSet rs = null;
    try {
      // Generated keys are only requested on insert, because that is the only case where the id is
      // not already known.
      statement = conn.prepareStatement(query, isUpdateSpatialLocation ? Statement.NO_GENERATED_KEYS : Statement.RETURN_GENERATED_KEYS);
      int currentIndex = 1;
      DBManager.setLong(statement, currentIndex++, locationTypeId);
      DBManager.setLong(statement, currentIndex++, objectTypeId);
      DBManager.setLong(statement, currentIndex++, objectTypeSystemId);
      DBManager.setLong(statement, currentIndex++, objectId);
      DBManager.setTimestamp(statement, currentIndex++, (spatialLocation.getStartTimeStamp() == null) ? null : StringUtils.convertFromISOFormat("startTimestamp", spatialLocation.getStartTimeStamp()));

      DBManager.setTimestamp(statement, currentIndex++, (spatialLocation.getEndTimeStamp() == null) ? null : StringUtils.convertFromISOFormat("endTimestamp", spatialLocation.getEndTimeStamp()));
      DBManager.setLong(statement, currentIndex++, (spatialLocation.getStreetAddress() == null) ? null : spatialLocation.getStreetAddress().getId());
      DBManager.setLong(statement, currentIndex++, spatialLocation.getParentLocationId());
      if (isLocationSet) {
        DBManager.setString(statement, currentIndex++, spatialLocation.getLocation());
        // The SRS code is looked up on every geometry write, which adds one property query per
        // location.
        statement.setInt(currentIndex++, getSRS(conn));
      }
      if (isUpdateSpatialLocation) {
        DBManager.setLong(statement, currentIndex++, spatialLocation.getLocationId());
      }
      statement.executeUpdate();
      // The new id is written back onto the caller's SpatialLocation; if no key row is returned,
      // the id stays null.
      if (!isUpdateSpatialLocation) {
        rs = statement.getGeneratedKeys();
        if (rs.next()) {
          spatialLocation.setLocationId(DBManager.getLong(rs, 1));
        }
      }
    } catch (CFException e) {
      throw new DAOInputException(e.getReasonCode(), e.getArgs());
    } catch (SQLException e) {
      Utils.logException(_logger, CLS, "upsert", query, e);
      throw new DAOException(CFReason.DATABASE_ERROR);
    } finally {
      DBManager.close(rs);
      DBManager.close(statement);
    }
    _logger.exiting(CLS, "upsert", spatialLocation);
  }

  /**
   * Writes the name and description for a location. Both SQL forms bind name, description and id
   * in the same order, so one binding sequence serves update and insert alike.
   */
  private static void upsertMetadata(Connection conn, SpatialLocation spatialLocation, boolean isUpdate) throws DAOInputException, DAOException {
    if (_logger.isLoggable(Level.FINER)) {
      _logger.entering(CLS, "insertMetadata", new Object[]{conn, spatialLocation, Boolean.valueOf(isUpdate)});
    }
    DBManager.checkAutoCommitDisabled(conn);
    PreparedStatement statement = null;
    String sql;
    if (isUpdate) {
      sql = "UPDATE SPATIAL.SPATIAL_LOCATION_METADATA SET (NAME, DESCRIPTION) = (?, ?) WHERE SPATIAL_LOCATION_ID = ?";
    } else {
      sql = "INSERT INTO SPATIAL.SPATIAL_LOCATION_METADATA (NAME, DESCRIPTION, SPATIAL_LOCATION_ID) VALUES (?, ?, ?)";
    }
    _logger.fine(sql);
    try {
      statement = conn.prepareStatement(sql);
      int currentIndex = 1;
      // The description is cut to 2000 characters and stored back on the caller's object, so the
      // caller sees the truncated text afterwards.
      spatialLocation.setDescription(StringUtils.truncate(spatialLocation.getDescription(), 2000));
      DBManager.setString(statement, currentIndex++, spatialLocation.getName());
      DBManager.setString(statement, currentIndex++, spatialLocation.getDescription());
      DBManager.setLong(statement, currentIndex++, spatialLocation.getLocationId());
      statement.executeUpdate();
    } catch (SQLException e) {
      Utils.logException(_logger, CLS, "insertMetadata", sql, e);
      throw new DAOException(CFReason.DATABASE_ERROR);
    } finally {
      DBManager.close(statement);
    }
    _logger.exiting(CLS, "insertMetadata", spatialLocation);
  }

  /**
   * Returns the spatial reference code from the CF.DB.SRS system property, falling back to 1003
   * when the property is absent. Any failure also falls back to 1003 after logging
   * PROPERTY_NOT_VALID with the raw value. For example, a value of "abc" makes parseInt throw,
   * which is logged, and 1003 is returned.
   */
  private static int getSRS(Connection conn) {
    SystemPropertyStereoTypePOJO systemProperty = null;
    String validateProperty = "CF.DB.SRS";
    int srsCode = 1003;
    try {
      systemProperty = SystemPropertyDAO.getSystemPropertyByStereoType(conn, validateProperty);
      if (systemProperty == null) {
        srsCode = 1003;
      } else {
        srsCode = Integer.parseInt(systemProperty.getValue());
      }
    } catch (Throwable t) {
      CFReason.PROPERTY_NOT_VALID.log(new Object[]{validateProperty, (systemProperty == null) ? null : systemProperty.getValue()}, t, _logger, CLS, "getSRS");
      srsCode = 1003;
    }
    return srsCode;
  }

  /**
   * Lists the ids of all locations stored for the owner. FOR UPDATE keeps these rows locked until
   * the enclosing transaction ends, so they cannot change while the upsert diff is applied.
   */
  private static List<Long> getExistingIds(Connection conn, Long objectTypeId, Long objectTypeSystemId, Long objectId) throws DAOException, DAOException {
    if (_logger.isLoggable(Level.FINER)) {
      _logger.entering(CLS, "getExistingIds", new Object[]{conn, objectTypeId, objectTypeSystemId, objectId});
    }
    DBManager.checkAutoCommitDisabled(conn);
    List<Long> existingIds = new ArrayList();
    PreparedStatement statement = null;
    ResultSet resultSet = null;
    String sql = "SELECT A.SPATIAL_LOCATION_ID FROM SPATIAL.SPATIAL_LOCATION A WHERE (OBJECT_TYPE_ID, SYSTEM_ID, OBJECT_ID) = (?, ?, ?) FOR UPDATE";
    _logger.fine(sql);
    try {
      statement = conn.prepareStatement(sql);
      DBManager.setLong(statement, 1, objectTypeId);
      DBManager.setLong(statement, 2, objectTypeSystemId);
      DBManager.setLong(statement, 3, objectId);
      resultSet = statement.executeQuery();
      while (resultSet.next()) {
        // The id column is read as a primitive long, so a null id would become 0.
        existingIds.add(Long.valueOf(resultSet.getLong(1)));
      }
    } catch (SQLException e) {
      Utils.logException(_logger, CLS, "getExistingIds", sql, e);
      throw new DAOException(CFReason.DATABASE_ERROR);
    } finally {
      DBManager.close(resultSet);
      DBManager.close(statement);
    }
    _logger.exiting(CLS, "getExistingIds", existingIds);
    return existingIds;
  }

  /**
   * Returns the ADDRESS_ID currently stored on a location row. The result is null both when the
   * row does not exist and when it has no address.
   */
  private static Long getAddressId(Connection conn, Long spatialLocationId) throws DAOException, DAOException {
    if (_logger.isLoggable(Level.FINER)) {
      _logger.entering(CLS, "getAddressId", new Object[]{conn, spatialLocationId});
    }
    Long addressId = null;
    PreparedStatement statement = null;
    ResultSet resultSet = null;
    String sql = "SELECT A.ADDRESS_ID FROM SPATIAL.SPATIAL_LOCATION A WHERE A.SPATIAL_LOCATION_ID = ?";
    _logger.fine(sql);
    try {
      statement = conn.prepareStatement(sql);
      DBManager.setLong(statement, 1, spatialLocationId);
      resultSet = statement.executeQuery();
      if (resultSet.next()) {
        addressId = DBManager.getLong(resultSet, 1);
      }

    } catch (SQLException e) {
      Utils.logException(_logger, CLS, "getAddressId", sql, e);
      throw new DAOException(CFReason.DATABASE_ERROR);
    } finally {
      DBManager.close(resultSet);
      DBManager.close(statement);
    }
    _logger.exiting(CLS, "getAddressId", addressId);
    return addressId;
  }
}
