package com.ibm.cf.dao.cases;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.ObjectType;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.audit.CaseReferenceDAO;
import com.ibm.cf.dao.common.GenericTypeDAO;
import com.ibm.cf.dao.common.pojo.GenericTypePOJO;
import com.ibm.cf.dao.common.pojo.RelatedObject;
import com.ibm.cf.dao.common.pojo.RelatedObjectsList;
import com.ibm.cf.dao.common.pojo.StereotypeLookupType;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.dao.utils.DBManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

/**
 * Data Access Object class for table CFFACT.CASE_RELATED_OBJECT
 */
public class RelatedObjectsDAO {
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n\n"
            + "PID 5725-P56\n\n" + "(C) Copyright Example Corp. 2013, 2015  All Rights Reserved\n\n"
            + "US Government Users Restricted Rights - Use, duplication or\n" + "disclosure restricted by GSA ADP Schedule Contract with\n"
            + "Example Corp.\n\n";

    private final static String CLS = RelatedObjectsDAO.class.getName();
    private final static CFMLogger _logger = CFMLogger.getLogger(RelatedObjectsDAO.class.getPackage().getName());

    /**
     * This method retrieves all related objects for the case specified by its
     * identifier, and marks those that are also related to other cases.
     * 
     * @param conn Connection object.
 	 * @param caseId identifier of the case
 	 * @return List&lt;RelatedObject&gt; the returned list of related objects
     * @throws DAOException If a database error occurs, a
     *             {@link DAOException} will be thrown with message "Database 
     *             Error."
     */
    public static List<RelatedObject> getAll(Connection conn, Long caseId)
            throws DAOException {

        List<RelatedObject> objectList = new ArrayList<RelatedObject>();

        String querySQL = null;

        PreparedStatement prepStmt = null;

        ResultSet rows = null;

        try {

        	// A null caseId runs no query and yields an empty list.
        	if(caseId!=null){
	            // get related objects
	            querySQL =
	            		"SELECT A.OBJECT_ID, A.SYSTEM_ID, A.PERMANENT, B.STEREOTYPE, B.OBJECT_TYPE_ID " 
	            		+ "FROM CFFACT.CASE_RELATED_OBJECT A, CFFACT.OBJECT_TYPE B "
	                    + "WHERE A.OBJECT_TYPE_ID = B.OBJECT_TYPE_ID "
	                    + "AND CASE_ID = ?";
	            // The join supplies the stereotype string and type id that the row loop reads by
	            // position.
	            prepStmt = conn.prepareStatement(querySQL);
	            
	            prepStmt.setLong(1, caseId);
	            rows = prepStmt.executeQuery();
	
	            RelatedObject curObjectPojo;
	
	            while (rows.next()) {
	                curObjectPojo = new RelatedObject();
	
	                // Column positions follow the SELECT order: OBJECT_ID, SYSTEM_ID, PERMANENT,
	                // STEREOTYPE, OBJECT_TYPE_ID.
	                int colPos = 1;
	                curObjectPojo.setObjectID(DBManager.getLong(rows, colPos++));
	                curObjectPojo.setSystemID(DBManager.getLong(rows, colPos++));
	                curObjectPojo.setPermanent(DBManager.getBoolean(rows, colPos++));
	                // The stereotype text from OBJECT_TYPE is mapped to the ObjectType enum.
	                curObjectPojo.setObjectType(ObjectType.fromValue(DBManager.getString(rows, colPos++)));
	                curObjectPojo.setObjectTypeId(DBManager.getLong(rows, colPos++));
	
	                objectList.add(curObjectPojo);
	            }
	            
	            // The first statement and result set are closed here. Setting them to null below
	            // keeps finally from closing them again once the variables are reused for the
	            // second query.
	            prepStmt.close();
	            rows.close();
	            
	            prepStmt = null;
	            rows = null;
	            
	            // Check to see if the related objects exist for multiple cases.
	            if(objectList != null && objectList.size() > 0){
	            	// Only existence matters, so one row is enough. The statement is prepared once
	            	// and rebound for each object.
	            	querySQL = "SELECT * FROM CFFACT.CASE_RELATED_OBJECT " +
	            			"WHERE (OBJECT_ID, SYSTEM_ID, OBJECT_TYPE_ID) = (?, ?, ?) " +
	            			" AND CASE_ID <> ? " +
	            			"FETCH FIRST 1 ROWS ONLY";
	            	prepStmt = conn.prepareStatement(querySQL);
	            	
	            	for(RelatedObject curpojo : objectList){
		            	int parmPos = 1;
		            	DBManager.setLong(prepStmt, parmPos++, curpojo.getObjectID());
		            	DBManager.setLong(prepStmt,	parmPos++, curpojo.getSystemID());
		            	DBManager.setLong(prepStmt,	parmPos++, curpojo.getObjectTypeId());
		            	// The current case is excluded so that the object's own row does not
		            	// count.
		            	DBManager.setLong(prepStmt,	parmPos++, caseId);
		            	
		        		rows = prepStmt.executeQuery();
		        		
		        		// This is true when any other case links the same object id, system id and
		        		// object type.
		        		curpojo.setMultipleCases(rows.next() ? true : false);
	            	}
	            }
	            
        	}

        } catch (SQLException e) {

            Utils.logException(_logger, CLS, "getAll", querySQL, e);
            throw new DAOException(CFReason.DATABASE_ERROR);

        } finally {

            DBManager.close(rows);
            DBManager.close(prepStmt);
        }

        // The list is never null; it is empty when caseId is null or the case has no related
        // objects.
        return objectList;
    }

	/**
	 * This method retrieves all related objects for the case specified by its
	 * identifier, using a connection obtained from {@link DBManager}.
	 * 
	 * @param caseId Identifier of the case
	 * @return the returned list of related objects
	 * @throws DAOException If a database error occurs.
	 */
	public static List<RelatedObject> getAll(Long caseId)
			throws DAOException {

		// new connection
		Connection connection = null;
		try {

			connection = DBManager.getConnection();

			// The return happens inside try, so finally still hands the connection back.
			return getAll(connection, caseId);

		} catch (SQLException e) {

			Utils.logException(_logger, CLS, "getAll", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.returnConnection(connection);
		}

	}

	/**
	 * This wrapper borrows a pooled connection. An unknown external reference surfaces as
	 * CASE_NOT_FOUND from the overload it calls.
	 */
	public static RelatedObjectsList getAll(String caseExternalRef) throws DAOException, DAOInputException {
		//create a connection
		Connection connection = null;

		try {
			connection = DBManager.getConnection();
			
			return getAll(connection, caseExternalRef);

		} catch (SQLException e) {

			Utils.logException(_logger, CLS, "getAll", null, e);
        	throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.returnConnection(connection);
		}
		
	}

    /**
     * This method retrieves all related objects for the case. Case reference is
     * specified by external reference string.
     * 
     * @param conn Connection object.
	 * @param CaseExternalRef String identifier of the case
	 * @return RelatedObjectsList the returned list of related objects
     * @throws DAOException If the case is not found or a database error occurs.
     */
	public static RelatedObjectsList getAll(Connection conn, String CaseExternalRef)
			throws DAOException {

		if (_logger.isLoggable(Level.FINER))
			_logger.entering(CLS, "getAll", new Object[] {conn, CaseExternalRef});

		// An unknown external reference is reported as CASE_NOT_FOUND, not as an empty list.
		Long caseId = CaseReferenceDAO.getCaseIDByCaseExternalRef(conn, CaseExternalRef);

		if (caseId == null) {
			throw new DAOException(CFReason.CASE_NOT_FOUND, new Object[] {CaseExternalRef});
		}

		RelatedObjectsList relatedObjectsList = new RelatedObjectsList();
		List<RelatedObject> relatedObjectsPojoArray = getAll(conn, caseId);

		// The Long overload always returns a list, so the empty-list branch is only a fallback.
		relatedObjectsList.setObjectList(
				relatedObjectsPojoArray == null ? Collections.<RelatedObject>emptyList() : relatedObjectsPojoArray);


		_logger.exiting(CLS, "getAll", relatedObjectsList);

		return relatedObjectsList;
	}

	/**
	 * This method checks if the specified related (or child) object exists under the specified case.
	 * 
	 * @param connection Object to interact with database
	 * @param relatedObject Related object pojo
	 * @param caseId identifier of the case.
	 * @return Boolean true if exists
	 * @throws DAOInputException If input data specifies the invalid object type.
	 * @throws DAOException If a database error occurs.
	 */
	private static boolean rowExists(Connection connection, RelatedObject relatedObject, Long caseId) throws DAOException, DAOInputException {

		if (_logger.isLoggable(Level.FINER))
			_logger.entering(CLS, "rowExists", new Object[] {connection, relatedObject, caseId});
		
		boolean exists = false;

		// A null object, or any missing key field below, is reported as "not existing" rather than
		// as an error.
		if(relatedObject == null)
			return exists;

		ObjectType objType = relatedObject.getObjectType();
		Long objectId = relatedObject.getObjectID();
		Long systemId = relatedObject.getSystemID();

		if (objType == null || caseId == null || objectId == null || systemId == null) {
			return exists;
		}
		
		// look up object_type_id by stereotype
		GenericTypePOJO typePojo = GenericTypeDAO.getByStereotype(connection, StereotypeLookupType.OBJECT_TYPE, objType.value());
		// An unknown stereotype throws instead of returning false, which aborts the caller's
		// insert loop.
		if (typePojo == null) {
			throw new DAOInputException(CFReason.INVALID_OBJECT_TYPE, new Object[] {objType.value()});
		}

		Long objTypeId = typePojo.getId();

		PreparedStatement prepStmt = null;
		ResultSet rows = null;
		String selectSQL = null;

		try {
			// COUNT(*) always returns exactly one row. The tuple order (type, case, object,
			// system) must match the bindings below.
			selectSQL = "SELECT COUNT(*) FROM CFFACT.CASE_RELATED_OBJECT " 
					+ "WHERE (OBJECT_TYPE_ID, CASE_ID, OBJECT_ID, SYSTEM_ID) = (?, ?, ?, ?)";

			_logger.fine(selectSQL);
			prepStmt = connection.prepareStatement(selectSQL);

			int parmPos = 1;
			DBManager.setLong(prepStmt, parmPos++, objTypeId);
			DBManager.setLong(prepStmt, parmPos++, caseId);
			DBManager.setLong(prepStmt, parmPos++, objectId);
			DBManager.setLong(prepStmt, parmPos++, systemId);

			rows = prepStmt.executeQuery();

			while (rows.next()) {
				exists = rows.getInt(1) > 0 ? true : false; // if there is one record, then it must be true. no more check needed.
			}			

		} catch (SQLException se) {
			Utils.logException(_logger, CLS, "rowExists", selectSQL, se);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(rows);
			DBManager.close(prepStmt);

			// Exit is logged in finally, so it is also logged on the exception path.
			_logger.exiting(CLS, "rowExists", exists);
		}

		return exists;
	}

    /**
     * This method inserts a set of related objects into CFFACT.CASE_RELATED_OBJECT
     * for a case specified by caseId. Each object MUST have its object type
     * set. The related objects that already exist for the particular case will not
     * be inserted.
     * @param conn Connection object.
     * @param relatedObjectsList list of RelatedObject objects that
     *            store the data related to the objects to be inserted.
	 * @param caseId reference identifier of the case
	 * @throws DAOInputException If input data is invalid, exception with appropriate
	 * message is thrown.
     * @throws DAOException If a database error occurs, a
     *             {@link DAOException} will be thrown with message "Database
     *             Error."
     */
	public static void insert(Connection conn, List<RelatedObject> relatedObjectsList, Long caseId)
			throws DAOException, DAOInputException {

		if (_logger.isLoggable(Level.FINER))
			_logger.entering(CLS, "insert", new Object[] {conn, relatedObjectsList, caseId});

		// A null or empty list prepares no statement and does nothing.
		if (relatedObjectsList == null || relatedObjectsList.size() <= 0) {
			// no related object, no need to insert.
		} else {

			// there are objects
			PreparedStatement prepStmt = null;
			String insertStmtSQL =
					"INSERT INTO CFFACT.CASE_RELATED_OBJECT "
							+ "(CASE_ID, OBJECT_TYPE_ID, OBJECT_ID, SYSTEM_ID, PERMANENT) "
							+ "VALUES (?, ?, ?, ?, ?)";

			_logger.fine(insertStmtSQL);

			ObjectType objType = null;
			Long objId = null;
			Long sysId = null;

			/**
			 * Test whether the related object exists. If not, insert into
			 * database table.
			 */
			try {
				// One insert statement is prepared for the whole list and rebound for each object.
				prepStmt = conn.prepareStatement(insertStmtSQL);

				// Null entries are skipped. rowExists runs on the same connection, so a duplicate
				// later in the list sees the row inserted earlier and is skipped.
				for (RelatedObject objPojo : relatedObjectsList) {
					// skip objects already related to the case
					if(objPojo != null && !rowExists(conn, objPojo, caseId )){

						objType = objPojo.getObjectType();
						// A type whose stereotype exists is still rejected unless it is an object
						// type.
						if (!objType.isObject()) {
							throw new DAOInputException(CFReason.INVALID_OBJECT_TYPE, 
									new Object[] {objType.value()});
						}

						objId = objPojo.getObjectID();
						sysId = objPojo.getSystemID();
						Boolean permanent = objPojo.isPermanent();

						// look up object_type_id by stereotype
						GenericTypePOJO typePojo =
								GenericTypeDAO.getByStereotype(conn, StereotypeLookupType.OBJECT_TYPE, objType.value());
						if (typePojo == null) {
							throw new DAOInputException(CFReason.INVALID_OBJECT_TYPE, 
									new Object[] {objType.value()});
						}

						Long objTypeId = typePojo.getId();

						int parmPos = 1;
						// Positions follow the column list: CASE_ID, OBJECT_TYPE_ID, OBJECT_ID,
						// SYSTEM_ID, PERMANENT.
						DBManager.setLong(prepStmt, parmPos++, caseId);
						DBManager.setLong(prepStmt, parmPos++, objTypeId);
						DBManager.setLong(prepStmt, parmPos++, objId);
						DBManager.setLong(prepStmt, parmPos++, sysId);
						// PERMANENT controls deletion; delete below never removes rows where it is
						// 1.
						DBManager.setBoolean(prepStmt, parmPos++, permanent);
						prepStmt.executeUpdate();

					}
				}

			} catch (SQLIntegrityConstraintViolationException sqive) {
				// objType, objId and sysId still hold the values of the object whose insert
				// failed, and they are reported with the case id.
				Utils.logException(_logger, CLS, "insert", insertStmtSQL, sqive);
				throw new DAOInputException(CFReason.CASE_REFERENCE_INVALID_DATA, 
						new Object[] {caseId, objType.value(), objId, sysId});
				
			} catch (SQLException se) {
				Utils.logException(_logger, CLS, "insert", insertStmtSQL, se);
				throw new DAOException(CFReason.DATABASE_ERROR);
			} finally {
				DBManager.close(prepStmt);
			}
		}

		_logger.exiting(CLS, "insert");
	}

	/**
	 * This method inserts a set of related objects into CFFACT.CASE_RELATED_OBJECT
	 * table for a case specified by caseId, using a connection obtained from
	 * {@link DBManager}. The related objects that already exist for the
	 * particular case will not be inserted.
	 * 
	 * @param relatedObjectsList list of RelatedObject objects that
	 *            store the data related to the objects to be inserted.
	 * @param caseId reference identifier of the case
     * @throws DAOInputException If input data is invalid, a
     *              {@link DAOInputException} will be thrown with message that
     *              identifies the invalid input data. 
	 * @throws DAOException If a database error occurs.
	 */
	public static void insert(List<RelatedObject> relatedObjectsList, Long caseId) throws DAOException, DAOInputException {
		
		// new connection
		Connection connection = null;

		try {

			connection = DBManager.getConnection();

			insert(connection, relatedObjectsList, caseId);

		}catch (DAOInputException de) {
			throw de;		
		} catch (SQLException e) {

			Utils.logException(_logger, CLS, "insert", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.returnConnection(connection);
		}
	}

    /**
     * This method inserts a set of related objects into CFFACT.CASE_RELATED_OBJECT
     * for a case specified by caseExternalReference string. Each object MUST have
     * attributes: objectType, objectId, and systemId are set. The related
     * objects that already exist for the particular case will not be inserted.
     * @throws DAOException If a database error occurs, a {@link DAOException} will be
     *             thrown with message "Database Error."
     */
	public static void insert(List<RelatedObject> relatedObjectsList, String caseExternalRef) throws DAOException, DAOInputException {

		// new connection
		Connection connection = null;

		try {

			connection = DBManager.getConnection();

			insert(connection, relatedObjectsList, caseExternalRef);

		}catch (DAOInputException de) {
			throw de;		
		} catch (SQLException e) {

			Utils.logException(_logger, CLS, "insert", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.returnConnection(connection);
		}
	}

	/**
	 * This method inserts a set of related objects into CFFACT.CASE_RELATED_OBJECT
	 * for a case specified by caseExternalReference string. Each object MUST have
	 * attributes: objectType, objectId, and systemId are set. The related
	 * objects that already exist for the particular case will not be inserted.
	 * @throws DAOException If the case is not found or a database error occurs.
	 */
	public static void insert(Connection connection, List<RelatedObject> relatedObjectsList, String caseExternalRef) 
			throws DAOException, DAOInputException {

		if (_logger.isLoggable(Level.FINER))
			_logger.entering(CLS, "insert", new Object[] {connection, relatedObjectsList, caseExternalRef});

		// Here too, an unknown external reference is reported as a DAOException with
		// CASE_NOT_FOUND, not as an input error.
		Long caseId = CaseReferenceDAO.getCaseIDByCaseExternalRef(connection, caseExternalRef);
		if (caseId != null) {
			insert(connection, relatedObjectsList, caseId);
		} else {
			throw new DAOException(CFReason.CASE_NOT_FOUND, new Object[] {caseExternalRef});
		}

		_logger.exiting(CLS, "insert");
	}

    /**
     * This method deletes the specified related object for a case specified by
     * caseExternalReference string. The related object is specified by its object
     * type name, object identifier, and system identifier.
     */
	public static void delete(Connection connection, String caseExternalRef, String objTypeName, Long objId, Long sysId) 
			throws DAOException, DAOInputException {

		if (_logger.isLoggable(Level.FINER))
			_logger.entering(CLS, "delete", new Object[] {connection, caseExternalRef, objTypeName, objId, sysId});
		
		// look up case id from the external reference
		Long caseId = CaseReferenceDAO.getCaseIDByCaseExternalRef(connection, caseExternalRef);
		if (caseId != null) {
			GenericTypePOJO typePojo = GenericTypeDAO.getByStereotype(connection, StereotypeLookupType.OBJECT_TYPE, objTypeName);
			if (typePojo == null) {
				throw new DAOInputException(CFReason.INVALID_OBJECT_TYPE, new Object[] {objTypeName});
			}

			Long objTypeId = typePojo.getId();

			// COALESCE treats a null PERMANENT as not permanent. A matching row with PERMANENT = 1
			// is left in place, and that case then counts as zero rows deleted.
			String deleteSQL = "DELETE FROM CFFACT.CASE_RELATED_OBJECT WHERE ( CASE_ID, OBJECT_ID, SYSTEM_ID, OBJECT_TYPE_ID) = ( ?, ?, ?, ?)  AND COALESCE(PERMANENT, 0) <> 1";
			PreparedStatement prepStmt = null;

			try {
				prepStmt = connection.prepareStatement(deleteSQL);

				// Positions follow this statement's tuple order: CASE_ID, OBJECT_ID, SYSTEM_ID,
				// OBJECT_TYPE_ID. This differs from the order used in the other queries.
				prepStmt.setLong(1, caseId);
				prepStmt.setLong(2, objId);
				prepStmt.setLong(3, sysId);
				prepStmt.setLong(4, objTypeId);
				
				// Zero rows means either no match or a permanent row; both are reported as
				// RELATED_OBJECT_NOT_DELETED.
				if(prepStmt.executeUpdate() == 0) {
					CFReason.RELATED_OBJECT_NOT_DELETED.log(new String[] {caseExternalRef, objTypeName, String.valueOf(objId), String.valueOf(sysId)},
												_logger, CLS, "delete");
					throw new DAOInputException(CFReason.RELATED_OBJECT_NOT_DELETED,
												new String[] {caseExternalRef, objTypeName, String.valueOf(objId), String.valueOf(sysId)});
				}
				
			} catch (DAOInputException de) {
				// This rethrow sits ahead of the generic catch so the input error is not
				// relabelled as UNKNOWN_ERROR.
				throw de;
			} catch (SQLException sqle) {
				Utils.logException(_logger, CLS, "delete", deleteSQL, sqle);
				throw new DAOException(CFReason.DATABASE_ERROR);
			} catch (Exception e) {
				// Any other exception, including runtime ones, is logged and wrapped as
				// UNKNOWN_ERROR.
				CFReason.UNKNOWN_ERROR.log(new Object[] {e.getLocalizedMessage()}, e, _logger, CLS, "delete");
				throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[] {e.getLocalizedMessage()});
			} finally {
				DBManager.close(prepStmt);
			}

		} else {
			throw new DAOException(CFReason.CASE_NOT_FOUND, new Object[] {caseExternalRef});
		}

		_logger.exiting(CLS, "delete");

	}


    /**
     * This method deletes the specified related object for a case specified by
     * caseExternalReference string. The related object is specified by its object
     * type name, object identifier, and system identifier.
	 * @throws DAOInputException If input data is invalid, an
	 * {@link DAOInputException} will be thrown with message that
     * identifies the invalid data. 
     * @throws DAOException If a database error occurs, a
     *             {@link DAOException} will be thrown with message "Database
     *             Error."
     */
	public static void delete(String caseExternalRef, String objTypeName, Long objId, Long sysId) throws DAOException, DAOInputException {

		// new connection
		Connection connection = null;
		boolean success = false; 
		try {
			connection = DBManager.getConnection();
			// Auto-commit is turned off so the delete is committed or rolled back by the finally
			// block.
			connection.setAutoCommit(false);

			delete(connection, caseExternalRef, objTypeName, objId, sysId);
			// success is set only after delete returns, so every exception path leads to a
			// rollback.
			success = true;
					
			// DAOInputExceptions thrown back from get GenericTypePojo when an invalid
			// objectTypeName is received
		} catch (DAOInputException de) {
			// Both DAO exception types pass through unchanged; success stays false, so finally
			// rolls back.
			throw de;
		} catch (DAOException de){
			throw de;			
		} catch (SQLException e) {

			Utils.logException(_logger, CLS, "delete", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] {e.getLocalizedMessage()}, e, _logger, CLS, "delete");
			throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[] {e.getLocalizedMessage()});
		} finally {
			// The commit or rollback must happen before the connection is returned to DBManager.
			DBManager.commitOrRollback(connection , success);
			DBManager.returnConnection(connection);
		}
	}

}
