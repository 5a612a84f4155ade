package com.ibm.cf.dao.group;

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
import com.ibm.cf.dao.common.PropertyDAO;
import com.ibm.cf.dao.common.SpatialLocationDAO;
import com.ibm.cf.dao.common.ValueAssessmentDAO;
import com.ibm.cf.dao.common.pojo.FederatedReferenceMappingPojo;
import com.ibm.cf.dao.common.pojo.GroupReference;
import com.ibm.cf.dao.common.pojo.GroupReferences;
import com.ibm.cf.dao.common.pojo.ObjectRef;
import com.ibm.cf.dao.group.pojo.Group;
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
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * The GroupDAO is a Data Access Object which handles insertion, updation and retrieval
 * of Group POJOs from the Case Federated Event store.
 */
public class GroupDAO{
	
	/**
	 * Static copyright notice.
	 */
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n\nPID 5725-P56\n\n(C) Copyright Example Corp. 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n";

	private static final String CLS = GroupDAO.class.getName();
	private static final CFMLogger _logger = CFMLogger.getLogger(GroupDAO.class.getPackage().getName());	
	
	/**
	 * Column 1 is ROWNUM. processMultipleResultSet skips it and reads the rest by position, so the
	 * column order here must match the getters there.
	 */
	private static final String BASE_SELECT = "SELECT INT(ROWNUMBER() OVER(ORDER BY g.group_id asc)) as ROWNUM, g.group_id, g.group_id_sys_id, g.name, g.description, g.timestamp ";
	private static final String BASE_FROM = "FROM cffact.gen_group g ";
	/**
	 * This is a message key resolved through G11NUtils to name the object type in input error
	 * messages.
	 */
	private static final String OBJECT_TYPE_STRING = "OBJECT_TYPE_GROUP";
	
	/**
	 * Search for and retrieves the Groups by the input refs.
	 * 
	 * @param locale
	 *              Searches are performed using a language setting. Use
	 *              this parameter to override the language setting for all
	 *              of the API invocations. If this parameter is not
	 *              defined, then the API uses the language setting in the
	 *              context.
	 * @param refs
	 * 				Input references of Group whose details need to be fetched.
	 * @param includeDetails
	 * 				Flag indicating if details must be included.
	 * @return
	 * 				List of groups filled with details pertaining to the input refs.
	 * @throws DAOException
	 * 				When the group search fails.
	 */
    public static List<Group> get(ULocale locale, List<ObjectRef> refs, boolean includeDetails) throws DAOException {
    	
    	Connection conn = null;			
		long count = 0;	
		List<Group> groups = null;
		
		try {
			// refs must not be null. A null list, like any non-SQL failure, ends up as
			// UNKNOWN_ERROR through the catch at the bottom.
			groups = new ArrayList<Group>(refs.size());
			conn = DBManager.getConnection();
			conn.setAutoCommit(false);
			
			for(ObjectRef ref : refs) {
				if(ref != null){					
					// The shared connection stays open. Each lookup closes only its own statement
					// and result set.
					Group g = get(conn, locale, ref.getObjectID(), ref.getSystemId(), includeDetails);			
					if(g != null) {
						groups.add(g);											
					}
				}	
				// commit every 500 references
				if(++count >= 500){
					conn.commit();
					count = 0;
				}
			}			
		} catch (SQLException e) {						
			Utils.logException(_logger, CLS, "get",null, e);						
			throw new DAOException(CFReason.DATABASE_ERROR);			
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] {e.getLocalizedMessage()}, e, _logger, CLS, "get");
			throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[] {e.getLocalizedMessage()});
		} finally {
			// This is called with true on every path, including after an exception.
			DBManager.commitOrRollback(conn, true);
			DBManager.returnConnection(conn);
		}
		
		return groups;
    }
    
    /**
     * Retrieves the details of the Group from the database.
     * 
     * @param conn
     * 				The connection to be used for connecting to the database.
     * @param locale
     * 				Locale
     * @param id
     * 				Group id
     * @param systemId
     * 				System id
     * @param includeDetails
     * 				Flag indicating if details must be included.
     * @return
     * 			Group details
     * @throws DAOException
     * 			When the Group info cannot be fetched from the database.
     * @throws SQLException
     * 			When the SQL operation fails.
     */
	public static Group get(Connection conn, ULocale locale, Long id, Long systemId, boolean includeDetails) throws DAOException, SQLException {
		
		if(_logger.isLoggable(Level.FINER)){
			_logger.entering(CLS, "get", new Object[] {conn, locale, id, systemId, includeDetails});
		}
		
		PreparedStatement stmt = null;
		ResultSet rs = null;					
		String sqlStmt = null;
		Group g = null;
		
		try {
			sqlStmt = BASE_SELECT 
					+ BASE_FROM
					+ "WHERE g.group_id=? AND g.group_id_sys_id = ?";
			
			stmt = conn.prepareStatement(sqlStmt);
			int parmIdx = 1;
			DBManager.setLong(stmt, parmIdx++, id);			
			DBManager.setLong(stmt, parmIdx++, systemId);
			_logger.fine(sqlStmt);
				
			rs = stmt.executeQuery();
			g = processSingleResultSet(conn, locale, rs, includeDetails);			
		} catch (SQLException e) {			
			Utils.logException(_logger, CLS, "get",sqlStmt, e);						
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(rs);
			DBManager.close(stmt);
		}
		
		_logger.exiting(CLS, "get", g);
		return g;
	}
	
	/**
	 * Populates and returns the list of Group details reterived after the presented JDBC result set 
	 * is iterated through.
	 * 
	 * @param connection 
	 * 				The connection instance to be used for database operation.
	 * @param locale
	 * 				Locale
	 * @param groupRS
	 * 				The database result set containing the group results.
	 * @param includeDetails
	 * 				Flag indicating if details must be included.
	 * @return
	 * 			The Groups filled in details as part of the Database Result Set data. 
	 * @throws DAOException
	 * 				When the group search fails.
	 * @throws SQLException
	 * 				If any part of the search fails.
	 */
	private static List<Group> processMultipleResultSet(Connection connection, ULocale locale, ResultSet groupRS, boolean includeDetails) throws DAOException, SQLException {		
		int parmIdx = 1;
		List<Group> groups = new ArrayList<Group>();
		while(groupRS.next()) {
			parmIdx = 1;
			Group newGroup = new Group();	
			// This skips ROWNUM. The reads that follow take group_id at 2, the system id at 3,
			// name at 4, description at 5 and timestamp at 6.
			parmIdx++;
			newGroup.setId(DBManager.getLong(groupRS, parmIdx++));
			newGroup.setSystemId(DBManager.getLong(groupRS, parmIdx++));
			newGroup.setName(DBManager.getString(groupRS, parmIdx++));
			newGroup.setDescription(DBManager.getString(groupRS, parmIdx++));			
			newGroup.setTimestamp(StringUtils.convertToISOFormat(DBManager.getGeneratedTimestamp(groupRS, parmIdx++)));
			
			groups.add(newGroup);

		}
		// second pass: load the related objects and details of each group
		for (Group group : groups) {
			if(group != null) {
				List<ObjectRef> objRefs = new ArrayList<ObjectRef>();					
				Long groupId = group.getId();					
				Long groupSystemId = group.getSystemId();					
							
				// All three reference kinds go into one list, in the order account, party,
				// transaction.
				getGenericObj(connection, groupId,groupSystemId,objRefs,Group.ObjectGroupReference.FEDERATED_ACCOUNT_GROUP_REFERENCE);
				getGenericObj(connection, groupId,groupSystemId,objRefs,Group.ObjectGroupReference.FEDERATED_PARTY_GROUP_REFERENCE);
				getGenericObj(connection, groupId,groupSystemId,objRefs,Group.ObjectGroupReference.FEDERATED_TXN_GROUP_REFERENCE);
				
				// With no references, objects stays unset rather than becoming an empty list.
				if(objRefs.size() > 0) {
					group.setObjects(objRefs);
				}										
				group.setFraudAssessments(FraudAssessmentDAO.getLatestByContext(connection, FraudAssessmentDAO.FraudAssessmentType.GROUP, groupSystemId, groupId));
				
				Map<String, Boolean> markers = FraudAssessmentDAO.getObjectMarkers(connection, FraudAssessmentDAO.FraudAssessmentType.GROUP, groupSystemId, groupId);
				// A missing key gives null, which is passed on unchanged.
				group.setPastConfirmedFraud(markers.get("confirmed"));
				group.setPastSuspectedFraud(markers.get("positive"));
				
				group.setProperties(PropertyDAO.getAll(connection, PropertyDAO.PropertyLookupType.GROUP_PROPERTY, groupId, groupSystemId));				
				
				group.setLocations(SpatialLocationDAO.getAll(connection, locale, ObjectType.GROUP, groupSystemId, groupId));
				
				// federated reference mapping
				FederatedReferenceMappingPojo ref = FederatedReferenceMappingDAO.getRemoteKey(connection, groupId, ObjectType.GROUP.value());

				if(ref != null) {
					group.setRemoteKey(ref.getRemoteKey());
					group.setRemoteSystemId(ref.getSystemId());
				}
					
				// This flag governs only value assessments, annotations and case references.
				// Objects, fraud data, properties, locations and the remote key are always loaded.
				if(includeDetails) {
					group.setValueAssessments(ValueAssessmentDAO.getById(connection, locale, ValueAssessmentDAO.ValueAssessmentType.GROUP, groupId, groupSystemId));
					group.setAnnotations(AnnotationDAO.getAll(connection, ObjectType.GROUP, groupSystemId, groupId));
					group.setCaseReferences(CaseReferenceDAO.getAllByRelatedObjectID(connection, ObjectType.GROUP, groupSystemId, groupId));									
				}
			}
		}		
		return groups;		
	}
	
	/**
	 * Populates and returns the Group details reterived after the presented JDBC result set 
	 * is iterated through.
	 * 
	 * @param connection 
	 * 				The connection instance to be used for database operation.
	 * @param locale
	 * 				Locale
	 * @param groupRS
	 * 				The database result set containing the group results.
	 * @param includeDetails
	 * 				Flag indicating if details must be included.
	 * @return
	 * 			The Group filled in details as part of the Database Result Set data. 
	 * @throws DAOException
	 * 				When the group search fails.
	 * @throws SQLException
	 * 				If any part of the search fails.
	 */
    private static Group processSingleResultSet(Connection connection, ULocale locale, ResultSet groupRS, boolean includeDetails) throws DAOException, SQLException {								
		List<Group> groups = processMultipleResultSet(connection, locale, groupRS, includeDetails);
    	 // The query matches one id and system id pair, so only the first group is used. No match
    	 // gives null.
    	 return (groups.size() == 0 ? null : groups.get(0));	
	}
    
    /**
     * Fetches the list of all the objects tied to the Group.
     * 
     * @param connection
     * 				The connection instance to be used for database operation.
     * @param groupId
     * 				Group id.
     * @param groupSystemId
     * 				System id.
     * @param objRefs
     * 				The list of all the objects tied to the Group.
     * @param grouoRef
     * 				The enum which defines the table and column names from which to fetch the object reference.
     * @throws DAOException
     * 				When the group objects details cannot be fetched.
     */
    private static void getGenericObj(Connection connection, Long groupId, Long groupSystemId, List<ObjectRef> objRefs, Group.ObjectGroupReference grouoRef) throws DAOException {		
		if(_logger.isLoggable(Level.FINER)){
			_logger.entering(CLS, "getGenericObj", new Object[] {connection, groupId,groupSystemId, objRefs, grouoRef});
		}
		
		PreparedStatement stmt = null;
		ResultSet rs = null;					
		String sql = null;
		String whereClause = "";
		String whereClause2 = "";
		Long objRef = null;			
		
		// the enum supplies the object type and the table and column names
		String type = grouoRef.getType().value();		
		String refColId = grouoRef.getRefColumnId();		
		String txnRefTable = grouoRef.getTableName(); 		
		
		try {

			// The column and table names come from the enum and are placed into the text. Only the
			// two ids are bound.
			sql = "select "+refColId + " from " + txnRefTable + " where group_id = ? and group_id_sys_id = ?";
			
			stmt = connection.prepareStatement(sql);
			int k =1;
			DBManager.setLong(stmt, k++, groupId);
			DBManager.setLong(stmt, k++, groupSystemId);										
				
			_logger.fine(sql);
			rs = stmt.executeQuery();
			int cnt =0;
			while(rs.next()) {
				ObjectRef parties = new ObjectRef();
				cnt=1;
				objRef = DBManager.getLong(rs, cnt++);
				
				// Rows with a null reference column are skipped.
				if(objRef != null) {
					parties.setObjectID(objRef);
					// Each object takes the group's system id, not a value from the row.
					parties.setSystemId(groupSystemId);
					parties.setObjectType(ObjectType.fromValue(type));	
					objRefs.add(parties);					
				}							
			}								
			
		} catch (SQLException e) {			
			Utils.logException(_logger, CLS, "getGenericObj", sql, e);						
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(rs);
			DBManager.close(stmt);
		}
		
		_logger.exiting(CLS, "getGenericObj",objRefs.size());
	}
    
    /**
	 * Fetches the list of GroupReferences
	 * 
	 * @param conn
	 * 				The connection instance to be used for database operation.
	 * @param id
	 * 				Object id.
	 * @param systemId
	 * 				System id.
	 * @param grouoRef
	 * 				The enum which defines the table and column names from which to fetch the object reference.
	 * @return
	 * 				The group references, or null if none are found.
	 * @throws DAOException
	 * 				When the group references cannot be fetched.
	 */
    public static GroupReferences getGroupReferences(Connection conn, Long id, Long systemId, Group.ObjectGroupReference grouoRef) throws DAOException {		
		
    	if(_logger.isLoggable(Level.FINER)){
			_logger.entering(CLS, "getGroupReferences", new Object[] {conn,id, systemId , grouoRef});
		}
    	
		GroupReferences groupReferences = new GroupReferences();
    	PreparedStatement stmt = null;
		ResultSet rs = null;					
		String sql = null;
		String whereClause = "";
		String whereClause2 = "";
		
		String refColId = grouoRef.getRefColumnId();		
		String txnRefTable = grouoRef.getTableName(); 

		try {
			// The system id column is named after the reference column plus "_sys_id". For
			// example, a reference column X is paired with X_sys_id.
			sql = "select group_id, group_id_sys_id, from_timestamp, to_timeStamp from " + txnRefTable + " where " + refColId +" = ? and " + refColId+"_sys_id = ?";
			
			stmt = conn.prepareStatement(sql);
			int i = 1;
			DBManager.setLong(stmt, i++, id);
			DBManager.setLong(stmt, i++, systemId);												
			_logger.fine(sql);
			rs = stmt.executeQuery();
			i=1;
			while(rs.next()) {
				GroupReference ref = new GroupReference();
				i=1;
				Long objRef = DBManager.getLong(rs, i++);
				Long refSystemId = DBManager.getLong(rs, i++);
				String fromTimeStamp = StringUtils.convertToISOFormat(DBManager.getTimestamp(rs, i++));
				String toTimeStamp = StringUtils.convertToISOFormat(DBManager.getTimestamp(rs, i++));
				
				if(objRef != null) {
					ref.setId(objRef.toString());
					ref.setSystemId(refSystemId.toString());
					ref.setFromTimestamp(fromTimeStamp);
					ref.setToTimestamp(toTimeStamp);
					
					groupReferences.addGroupReference(ref);					
				}							
			}									
		} catch (SQLException e) {						
			Utils.logException(_logger, CLS, "getGroupReferences", sql, e);						
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(rs);
			DBManager.close(stmt);
		}
		
		// No matching rows gives null, not an empty GroupReferences.
		if(groupReferences.getGroupReference()==null || groupReferences.getGroupReference().size()==0){
			groupReferences = null;
		}
		
		_logger.exiting(CLS, "getGroupReferences", groupReferences);
		return groupReferences;
	}
    
    /**
   	 * Fetches the list of GroupReferences
   	 * 
   	 * @param id
   	 * 				Object id.
   	 * @param systemId
   	 * 				System id.
   	 * @param grouoRef
   	 * 				The enum which defines the table and column names from which to fetch the object reference.
   	 * @return
   	 * 				The group references, or null if none are found.
   	 * @throws DAOException
   	 * 				When the group references cannot be fetched.
   	 */
      public static GroupReferences getGroupReferences(Long id, Long systemId, Group.ObjectGroupReference grouoRef) throws DAOException {
     
      	Connection conn = null;
      	try {    		
  			conn = DBManager.getConnection();
  			conn.setAutoCommit(false);
  			return getGroupReferences(conn, id, systemId, grouoRef);
  		}catch (SQLException e) {						
  			Utils.logException(_logger, CLS, "getGroupReferences", null, e);						
  			throw new DAOException(CFReason.DATABASE_ERROR);
  		} finally {
			// The read runs on its own connection, which is committed and returned here on every
			// path.
			DBManager.commitOrRollback(conn, true);
			DBManager.returnConnection(conn);
		}
  		
  	}
      
    
	/**
     * Retrieves a group entity by using its id.
     * 
     * @param id 
     * 				Group id.
     * @param systemId
     * 				System id.
     * @param includeDetails
     * 				Flag indicating if details must be included.
     * @return
     * 				The group, or null if it is not found.
     * @throws DAOException
     *             For database-related errors that occur during the retrieve
     *             operation for the group object.
     */
    public static Group get (Long id, Long systemId, boolean includeDetails) throws DAOException {
    	// A null locale is passed to the locale-aware overload.
    	return get(null, id, systemId, includeDetails);
    }
    
	/**
     * Retrieves a group entity by using its id.
     * 
     * @param locale
     * 				Locale
     * @param id 
     * 				Group id.
     * @param systemId
     * 				System id.
     * @param includeDetails
     * 				Flag indicating if details must be included.
     * @return
     * 				The group, or null if it is not found.
     * @throws DAOException
     *             For database-related errors that occur during the retrieve
     *             operation for the group object.
     */
	public static Group get (ULocale locale, Long id, Long systemId, boolean includeDetails) throws DAOException {
    	
    	Connection conn = null;
    	try {
    		conn = DBManager.getConnection();
    		conn.setAutoCommit(false);
    		return get(conn, locale, id, systemId, includeDetails);
    	} catch (SQLException e) {    		
    		Utils.logException(_logger, CLS, "get", null, e);	
    		throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.commitOrRollback(conn, true);
			DBManager.returnConnection(conn);
		}
    }
   
	/**
	 * Adds or updates a group entity in the database. The
	 * identifier field of the Group entity must be set to the identifier of
	 * the entity to be updated when updating an existing
	 * entity. When inserting an entity, the group entity returned with the id
	 * and system id assigned.
	 * 
	 * @param group
	 * 				Input Group POJO which contains fields to be saved to the database.
	 * @throws DAOException
	 *             For database-related errors that occur during the insert
	 *             or update operation for the group object.
	 * @throws DAOInputException
	 * 				When the operation cannot be completed due to dependency/FK on other objects.
	 */
	public static void insertOrUpdate(Group group) throws DAOException, DAOInputException {
		
		insertOrUpdate((ULocale)null, group);
	}
	
	/**
	 * Adds or updates a group entity in the database. The
	 * identifier field of the Group entity must be set to the identifier of
	 * the entity to be updated when updating an existing
	 * entity. When inserting an entity, the group entity returned with the id
	 * and system id assigned.
	 * 
	 * @param conn
	 * @param group
	 * 				Input Group POJO which contains fields to be saved to the database.
	 * @throws DAOException
	 *             For database-related errors that occur during the insert
	 *             or update operation for the group object.
	 * @throws DAOInputException
	 * 				When the operation cannot be completed due to dependency/FK on other objects.
	 */
	public static void insertOrUpdate(Connection conn, Group group) throws DAOException, DAOInputException {
		
		// We don't have a locale passed into this method so passing in null
		insertOrUpdate(conn, null, group);
	}

	/**
	 * Adds or updates a group entity in the database. The
	 * identifier field of the Group entity must be set to the identifier of
	 * the entity to be updated when updating an existing
	 * entity. When inserting an entity, the group entity returned with the id
	 * and system id assigned.
	 * 
	 * @param locale
	 * 				Locale
	 * @param group
	 * 				Input Group POJO which contains fields to be saved to the database.
	 * @throws DAOException
	 *             For database-related errors that occur during the insert
	 *             or update operation for the group object.
	 * @throws DAOInputException
	 * 				When the operation cannot be completed due to dependency/FK on other objects.
	 */
	public static void insertOrUpdate(ULocale locale, Group group) throws DAOException, DAOInputException {
		
		Connection conn = null;
		boolean dbSuccess = false;
		
		try{
			conn = DBManager.getConnection();
			conn.setAutoCommit(false);
			
			insertOrUpdate(conn, locale, group);
			
			// This is set only after the whole save completes. Any exception, including
			// DAOInputException, leaves it false, so the finally block rolls back.
			dbSuccess = true;	
			
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "insertOrUpdate", null, e);		
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.commitOrRollback(conn, dbSuccess);
			DBManager.returnConnection(conn);
		}		
	}
	
	/**
	 * Adds or updates a group entity in the database. The
	 * identifier field of the Group entity must be set to the identifier of
	 * the entity to be updated when updating an existing
	 * entity. When inserting an entity, the group entity returned with the id
	 * and system id assigned.
	 * 
	 * @param conn
	 * @param locale
	 * 				Locale
	 * @param group
	 * 				Input Group POJO which contains fields to be saved to the database.
	 * @throws DAOException
	 *             For database-related errors that occur during the insert
	 *             or update operation for the group object.
	 * @throws DAOInputException
	 * 				When the operation cannot be completed due to dependency/FK on other objects.
	 */
	private static void insertOrUpdate(Connection conn, ULocale locale, Group group) throws DAOException, DAOInputException {
		
		_logger.entering(CLS, "insertOrUpdate", new Object[] {conn, locale, group});
		
		if(group == null) {
			throw new DAOInputException(CFReason.MISSING_ARG, new String[] {"group"});					
		}
		
		Long groupID = group.getId();
		boolean isInsert = false;
		Long groupSysID = group.getSystemId();
		String remoteKey = group.getRemoteKey();		

		// No id, plus a missing system id or a missing or blank remote key, means a new group.
		if (groupID == null && (groupSysID == null || remoteKey == null || remoteKey.trim().length() == 0)) {
			// don't have remoteKey and system ID specified
			isInsert = true;
		} else if (groupID != null && CFConstants.LOCAL_FEDERATION_ID.equals(groupSysID)) {
			// have the ID specified with the local system ID
			// check if the ID is valid
			boolean isExist = isExist(conn, groupID);

			// An unknown local id is rejected before anything is written.
			if (!isExist) {
				CFReason.OBJECT_NOT_FOUND.log(
					new String[] { String.valueOf(groupID) },
					_logger, CLS, "insertOrUpdate");

				throw new DAOInputException(
						CFReason.OBJECT_NOT_FOUND,
						new String[] { String.valueOf(groupID) });
			}
		} else if ((groupID == null) && (groupSysID != null) && (remoteKey != null) && (remoteKey.trim().length() != 0)) {
			// have both system ID and remoteKey specified, query the record in federated reference mapping
			FederatedReferenceMappingPojo fedMapping = FederatedReferenceMappingDAO.getLocalObjectId(conn, ObjectType.GROUP.value(), groupSysID, remoteKey);
			
			// No mapping for this system id and remote key means a new group. The mapping is
			// created after the insert.
			if (fedMapping != null) {
				// have the record found, sets the local id
				
				if (fedMapping.getObjectType().equals(ObjectType.GROUP.value())) {
					// confirm the type is consistent
					
					groupID = fedMapping.getObjectId();
					// The remote identity is replaced by the local id and local system id. The
					// remote system id is kept separately.
					group.setId(groupID);
					group.setSystemId(CFConstants.LOCAL_FEDERATION_ID);
					group.setRemoteSystemId(fedMapping.getSystemId());
					
					// check if the local ID is valid
					boolean isExist = isExist(conn, groupID);
					// A mapping can exist while its group row does not. That case is rejected the
					// same way as an unknown local id.
					if (!isExist) {
						CFReason.OBJECT_NOT_FOUND.log(
							new String[] { String.valueOf(groupID) },
							_logger, CLS, "insertOrUpdate");
						
						throw new DAOInputException(
								CFReason.OBJECT_NOT_FOUND,
								new String[] { String.valueOf(groupID) });
					}
				} else {
					CFReason.RK_MISMATCHING_TYPE.log(
						new String[] { remoteKey },
						_logger, CLS, "insertOrUpdate");
					
					// The mapped object is of another type, so the remote key cannot be reused for
					// a group.
					throw new DAOInputException(
							CFReason.RK_MISMATCHING_TYPE,
							new Object[] { remoteKey, ObjectType.GROUP.value(), fedMapping.getObjectType() });
				}
			} else {
				isInsert = true;
			}
		}
		
		
		// Any other combination falls through as an update and gets no existence check. Examples
		// are an id with a non-local system id, or a system id with a blank remote key. A new row
		// is inserted first so that group.getId() is set before properties, references,
		// assessments and locations are written against it.
		if (isInsert) {
			insertOrUpdateGroup(conn, locale, group, isInsert);		
		}
		
		// This runs after the branches above for every path. All child rows below are therefore
		// keyed with the local federation id, whatever system id the caller passed.
		group.setSystemId(CFConstants.LOCAL_FEDERATION_ID);  
		PropertyDAO.upsert(conn, locale, group.getId() , PropertyDAO.PropertyType.GROUP_PROPERTY, group.getProperties());
		
		// create the reference between group and object, synced by "delete all then insert"
		// delete previous record
		deletePrevObjRefs(conn, group.getId() , Group.ObjectGroupReference.LOCAL_PARTY_GROUP_REFERENCE);
		// Deletes match GROUP_ID only. All references of this group in that table are removed,
		// whatever their system id.
		deletePrevObjRefs(conn, group.getId() , Group.ObjectGroupReference.LOCAL_ACCOUNT_GROUP_REFERENCE);
		deletePrevObjRefs(conn, group.getId() , Group.ObjectGroupReference.LOCAL_TXN_GROUP_REFERENCE);
		
		List<ObjectRef> refs = group.getObjects();
		if(refs != null ) {
			for(ObjectRef ref :refs) {
				if(ref != null) {
					// Null entries are skipped. Each remaining reference goes into the table
					// chosen by its object type.
					insertGroupReference(conn, locale, group.getId(), ref);
				}
			}
		}
		
		// Value assessments are replaced as a whole. The old ones are deleted, then the current
		// list is inserted.
		ValueAssessmentDAO.deletePrevValAssessments(conn,ValueAssessmentDAO.ValueAssessmentType.GROUP,group.getId(),group.getSystemId());
		ValueAssessmentDAO.insert(conn, locale, group.getValueAssessments(), ValueAssessmentDAO.ValueAssessmentType.GROUP, group.getId(), group.getSystemId());
		
		SpatialLocationDAO.upsert(conn, locale, group.getLocations(), ObjectType.GROUP, group.getSystemId(), group.getId());
		
		// The group row is updated only after all related rows are rewritten. If no row matches,
		// the DAOInputException thrown here leaves those related writes in the open transaction.
		// The connection owner decides whether they are rolled back.
		if (!isInsert) {
		    // an existing record is updated after the related updates above
			insertOrUpdateGroup(conn, locale, group, isInsert);
		}

		_logger.exiting(CLS, "insertOrUpdate");
	}

	/**
	 * Deletes old Group References. Call this before saving the new ones.
	 * 
	 * @param conn
	 * 			The connection instance to be used for database operation.
	 * @param groupID
	 * 				Group id
	 * @param groupRef
	 * 				Group reference
	 * @throws DAOException
	 * 				When the deletion fails due to database errors.
	 * @throws DAOInputException
	 * 				When the operation cannot be completed due to dependency/FK on other objects.
	 */
	private static void deletePrevObjRefs(Connection conn, Long groupID, Group.ObjectGroupReference groupRef) throws DAOException, DAOInputException {
		
		_logger.entering(CLS, "insertGroupRefernce", new Object[] {conn, groupID});

		String sql = null;
		PreparedStatement stmt = null;

		try {
			
			// The table name comes from the enum. Only the group id is bound.
			sql = "DELETE FROM " + groupRef.getTableName() +  " WHERE GROUP_ID = ?";
			_logger.finer(sql);
			stmt = conn.prepareStatement(sql);
			DBManager.setLong(stmt, 1, groupID);
			stmt.execute();
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "insertGroupRefernce", sql, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {           
			DBManager.close(stmt);
		}

		_logger.exiting(CLS, "insertGroupRefernce");
	}

	/**
	 * Inserts the input Group Reference.
	 * 
	 * @param conn
	 * 				The connection instance to be used for database operation.
	 * @param locale
	 * 				Locale
	 * @param groupID
	 * 				Group id
	 * @param objRef
	 * 				Object reference TO BE INSERTED.
	 * @throws DAOException
	 * 				When the object reference details cannot be inserted in the database.
	 * @throws DAOInputException
	 * 				When the operation cannot be completed due to dependency/FK on other objects.
	 */
	private static void insertGroupReference(Connection conn, ULocale locale, Long groupID, ObjectRef objRef) throws DAOException, DAOInputException {

		_logger.entering(CLS, "insertGroupReference", new Object[] {conn, locale, groupID, objRef});
		String sql = null;
		String sql2 = null;
		PreparedStatement stmt = null;
		PreparedStatement stmt2 = null;
		
		try {
			
			ObjectType objectType = objRef.getObjectType();
			Group.ObjectGroupReference groupRef = null;
						
			// The object type must be PARTY, ACCOUNT or TRANSACTION. Any other type is
			// rejected as an input error.
			if(ObjectType.PARTY.equals(objectType)){				 
				groupRef = Group.ObjectGroupReference.LOCAL_PARTY_GROUP_REFERENCE;
			}else if (ObjectType.ACCOUNT.equals(objectType)){				 
				groupRef = Group.ObjectGroupReference.LOCAL_ACCOUNT_GROUP_REFERENCE;
			}else if (ObjectType.TRANSACTION.equals(objectType)){				 
				groupRef = Group.ObjectGroupReference.LOCAL_TXN_GROUP_REFERENCE;
			}
			if(groupRef == null) {
				throw new DAOInputException(CFReason.MISSING_ARG, new String[] {"objectType"});
			}
			
			// The group is registered at most once per type table. A duplicate row there is
			// ignored, so later references of the same type still get inserted.
			try {
				// the group row may already exist in the object group type table
				String sqlStmt= "INSERT INTO "+groupRef.getObjGroupTypeTableName()+ " (GROUP_ID) VALUES (?)";
				stmt = conn.prepareStatement(sqlStmt);
				DBManager.setLong(stmt, 1, groupID);
				stmt.executeUpdate();
			} catch (SQLIntegrityConstraintViolationException e) {
				// ignore duplicate row
			}
			
			// Only the object id is stored. The reference's system id is not written.
			sql = "INSERT INTO " + groupRef.getTableName() + " (" + groupRef.getRefColumnId() + " ,GROUP_ID) VALUES (?, ?) ";
			
			stmt2 = conn.prepareStatement(sql);
			int m = 1;
			DBManager.setLong(stmt2, m++, objRef.getObjectID());
			DBManager.setLong(stmt2, m++, groupID);
			
			stmt2.execute();
						
		} catch (DuplicateKeyException ex) {
			// ignore duplicate reference
		} catch (SQLDataException e) {
			// This covers an oversized value.
			Utils.logException(_logger, CLS, "insertGroupReference", sql, e);
			throw new DAOInputException(CFReason.DATABASE_INPUT_TOO_LARGE_ERROR, new Object[] { G11NUtils.getMessage(locale, OBJECT_TYPE_STRING)});
		} catch (SQLIntegrityConstraintViolationException e) {
			// This covers any other constraint failure. Both are reported as input errors naming
			// the group object type.
			Utils.logException(_logger, CLS, "insertGroupReference", sql, e);
			throw new DAOInputException(CFReason.DATABASE_CONSTRAINT_VIOLATION, new Object[] { G11NUtils.getMessage(locale, OBJECT_TYPE_STRING)});
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "insertGroupReference", sql, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {           
			DBManager.close(stmt);
			DBManager.close(stmt2);
		}

		_logger.exiting(CLS, "insertGroupReference");
	}
	

	/**
	 * Updates or inserts a row in the T_GEN_GROUP table.
	 * 
	 * @param conn
	 * 				The connection instance to be used for database operation.
	 * @param locale
	 * 				Locale
	 * @param group
	 * 				The input group POJO which contains details to be inserted in the database.
	 * @param isInsert
	 * 				Indicator to whether this is an insert or
	 * 				update of an existing record.
	 * @throws DAOException
	 * 				When the group details cannot be inserted/updated in the database.
	 * @throws DAOInputException
	 * 				When the operation cannot be completed due to dependency/FK on other objects.
	 */
	private static void insertOrUpdateGroup(Connection conn, ULocale locale, Group group, boolean isInsert) throws DAOException, DAOInputException {

		_logger.entering(CLS, "insertOrUpdateGroup", new Object[] {conn, locale, group, isInsert});

		String sqlStmt = null;      
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// Read before the insert below overwrites the system id with the local one. The federated
		// mapping must record the system id the caller supplied, not the local federation id.
		Long sysId = group.getSystemId();

		try {

			if (isInsert) {
				sqlStmt = "INSERT INTO CFFACT.T_GEN_GROUP (NAME, DESCRIPTION) VALUES (?, ? )";
			} else {
				sqlStmt = "UPDATE CFFACT.T_GEN_GROUP SET (NAME, DESCRIPTION) = (?, ? ) WHERE GROUP_ID = ?";
			}

			// Generated keys are requested only on insert, where the new id is read back.
			stmt = conn.prepareStatement(sqlStmt, isInsert ? PreparedStatement.RETURN_GENERATED_KEYS : PreparedStatement.NO_GENERATED_KEYS);
			
			int parmIndex = 1;
			
			// The truncated description is written back to the caller's Group, so the caller sees
			// the stored value. The name is not truncated. A name that is too long ends in
			// DATABASE_INPUT_TOO_LARGE_ERROR.
			group.setDescription(StringUtils.truncate(group.getDescription(), 2000));
			
			DBManager.setString(stmt, parmIndex++, group.getName());
			DBManager.setString(stmt, parmIndex++, group.getDescription());
			
			if (!isInsert) {
				DBManager.setLong(stmt, parmIndex++, group.getId());
			}

			// Zero rows on update means no group has this id.
			if (stmt.executeUpdate() == 0) {
				CFReason.OBJECT_NOT_FOUND.log(
					new String[] { String.valueOf(group.getId()) },
					_logger, CLS, "insertOrUpdateGroup");

				throw new DAOInputException(
						CFReason.OBJECT_NOT_FOUND,
						new String[] { String.valueOf(group.getId()) });
			}

			if (isInsert) {
				rs = stmt.getGeneratedKeys();

				// If the driver returns no key, the id stays null.
				if (rs != null) {
					if (rs.next()) {
						group.setId(rs.getLong(1));
						group.setSystemId(CFConstants.LOCAL_FEDERATION_ID);
					}
				}
			}

			if (isInsert) {
				// A new group starts with both fraud markers false. No assessments are looked up.
				group.setPastConfirmedFraud(false);
				group.setPastSuspectedFraud(false);
			}

			// A federated mapping is created only on insert, and only when the caller gave both a
			// system id and a remote key.
			if (isInsert && (sysId != null) && (group.getRemoteKey() != null) && (group.getRemoteKey().trim().length() != 0)) {
				// insert the federated reference mapping
				FederatedReferenceMappingDAO.insert(
					conn,
					group.getId(),
					sysId,
					ObjectType.GROUP.value(),
					group.getRemoteKey());
				
				group.setRemoteSystemId(sysId);
			}
			
		} catch (SQLIntegrityConstraintViolationException e) {
			Utils.logException(_logger, CLS, "insertOrUpdateGroup", sqlStmt, e);							
			throw new DAOInputException(CFReason.DATABASE_CONSTRAINT_VIOLATION, new Object[] { G11NUtils.getMessage(locale, OBJECT_TYPE_STRING)});
		} catch (SQLDataException e) {
			Utils.logException(_logger, CLS, "insertOrUpdateGroup", sqlStmt, e);						
			throw new DAOInputException(CFReason.DATABASE_INPUT_TOO_LARGE_ERROR, new Object[] { G11NUtils.getMessage(locale, OBJECT_TYPE_STRING)});
		} catch (SQLException e) {			
			Utils.logException(_logger, CLS, "insertOrUpdateGroup", sqlStmt, e);						
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(rs);
			DBManager.close(stmt);
		}
		
		_logger.exiting(CLS, "insertOrUpdateGroup", new Object[] {group});
	}
	
	/**
	 * Determines if a group exists in the T_GEN_GROUP table.
	 * 
	 * @param conn
	 * 				The connection instance to be used for database operation.
	 * @param groupId
	 * 				Group id.
	 * @return
	 * 				true if the group with the provided id exists in the 
	 * 				T_GEN_GROUP DB table, false otherwise.
	 * @throws DAOException
	 * 				When the query to fetch group details fails due to database errors.
	 */
	private static boolean isExist(Connection conn, long groupId) throws DAOException {
		
		_logger.entering(CLS, "isExist", new Object[] {conn, groupId});
		
		PreparedStatement stmt = null;
		ResultSet rs = null;					
		String sqlStmt = null;
		int parmIdx = 0;
		boolean isExist = false;
		
		try {
			// FOR UPDATE locks the row for the rest of the transaction. The group stays present
			// while its related rows and the row itself are rewritten on this connection.
			sqlStmt = "SELECT GROUP_ID FROM CFFACT.T_GEN_GROUP "
					+ " WHERE GROUP_ID = ? FOR UPDATE";			
			
			_logger.fine(sqlStmt);
			
			parmIdx = 1;
			stmt = conn.prepareStatement(sqlStmt);
			DBManager.setLong(stmt, parmIdx++, groupId);
									
			rs = stmt.executeQuery();
				
			isExist = rs.next();
			
		} catch (SQLException e) {			
			Utils.logException(_logger, CLS, "isExist", sqlStmt, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(rs);
			DBManager.close(stmt);
		}
	
		
		_logger.exiting(CLS, "isExist");
		return isExist;
	}
	
	/**
	 * Search for groups by dynamic searches based on a JDBC PreparedStatement with substitution parameters 
	 * which map to the provided PreparedStatement param index and value. Results can be paged.
	 * 
	 * @param conn
	 * 			The connection instance to be used for database operation.
	 * @param locale
	 * 			Locale
	 * @param additionalSelectFields
	 * 			Additional eligible columns for the select portion of the query string to be appended to the current search criteria.
	 * 			Ex: "SELECT INT(ROWNUMBER() OVER(ORDER BY g.group_id asc)) as ROWNUM, g.group_id, g.group_id_sys_id, g.name, g.description,g.timestamp <additionalSelectFields>" as passed by the caller.
	 * 			The base fields are fixed, so what the caller specifies are additional fields which aren't part of the normal group expected metadata set.
	 * @param additionalFromTables
	 * 			Additional eligible tables for a fetched group. 
	 * 			Ex: "FROM cffact.gen_group g <additionalFromTables> "
	 * @param whereClause
	 * 			To dynamically search for field details using the provided where clause and its
	 * 			substitution parameters
	 * 			Ex: "WHERE g.group_id=g.party_id AND g.group_id_sys_id = g.sys_id_federation <whereClause> " 
	 * @param whereClauseSuffix
	 * 			Ex: "AND ((g.network_id = ? AND g.local_network_id_non_txt = ? AND g.txn_id = ?)) ORDER BY g.timestamp <whereClauseSuffix>" 
	 * @param parameters
	 * 			The index and replacement parameter values for the PreparedStatement.
	 * @param includeDetails
	 * 			Flag indicating if details must be included.
	 * @param skip
	 * 			The number of rows of results that have to be skipped.
	 * @param maxResults
	 * 			The number of rows which have to be fetched.
	 * @return
	 * 			List of groups which correspond to the input search fields. Each group would have been filled up by its details.
	 * @throws DAOException
	 * 			When the group search fails.
	 */
	public static List<Group> search(Connection conn, ULocale locale, String additionalSelectFields, String additionalFromTables, 
			String whereClause, String whereClauseSuffix, Map<Integer, String> parameters,
			boolean includeDetails, long skip, long maxResults) throws DAOException {
		
		final String methodName = "search";
		String sqlSelectStmt = BASE_SELECT;
		String sqlFromStmt = BASE_FROM;
		// Example: skip 10 and maxResults 5 give topLimit 16. The query keeps rows 11 to 16, so up
		// to maxResults + 1 groups come back.
		long topLimit = skip + maxResults + 1;
		
		if(_logger.isLoggable(Level.FINER)){
			_logger.entering(CLS, methodName,
					new Object[] {conn, additionalSelectFields, additionalFromTables, whereClause, whereClauseSuffix, parameters, includeDetails, skip, maxResults});
		}
		
		// A missing where clause returns null, not an empty list. Callers must handle both
		// results.
		if(whereClause == null || whereClause.isEmpty()){
			return null;
		}
		
		// Extra columns follow the six base columns. processMultipleResultSet reads only columns 2
		// to 6, so the extra columns are never mapped onto the Group.
		if(additionalSelectFields != null) {
			sqlSelectStmt += additionalSelectFields;
		}
		
		List<Group> groups = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;	
		StringBuilder sqlStmt = new StringBuilder();
		
		String sqlFromStmtFull = sqlFromStmt + additionalFromTables;
		
		try {
			/* 
			 SELECT X.*
			   FROM (
			       SELECT ROWNUMBER() OVER(ORDER BY g.timestamp) AS ROWNUM, g.*
			         FROM cffact.gen_group g, cffact.val_annot a
			        WHERE g.GROUP_ID = a.GROUP_ID and g.SYS_ID_FEDERATION = a.SYS_ID_FEDERATION
			          AND ((g.network_id = ? AND g.local_network_id_non_txt = ? AND g.txn_id = ?, and possibly other columns)) ORDER BY g.timestamp
			           FETCH FIRST 16 ROWS ONLY
			       ) X
			WHERE X.ROWNUM BETWEEN 11 AND 16;           
			*/
			sqlStmt.append("SELECT Y.* FROM (SELECT X.*, ROWNUMBER() OVER(ORDER BY ORDER OF X) AS PAGE_ROWNUM FROM (");
			// Only the values in parameters are bound. The clause strings are placed into the SQL
			// text exactly as given, so a caller's placeholders and column aliases must match
			// BASE_SELECT and the alias g.
			sqlStmt.append(sqlSelectStmt + sqlFromStmtFull + " WHERE " + whereClause + whereClauseSuffix);			
			// This limits the inner query before the page filter is applied. The page rows are
			// numbered in the order the inner query returns them.
			sqlStmt.append(" FETCH FIRST ").append(topLimit).append(" ROWS ONLY ");
			sqlStmt.append(") X) Y ");			
			sqlStmt.append("WHERE PAGE_ROWNUM BETWEEN ").append(skip+1).append(" AND ").append(topLimit);
			
			stmt = conn.prepareStatement(sqlStmt.toString());
			// Every value is bound as a string. Each map key is the 1-based placeholder index
			// across whereClause and whereClauseSuffix together. The map must not be null.
			for (Integer parmIdx : parameters.keySet()) {	
				stmt.setString(parmIdx, parameters.get(parmIdx));				
				if(_logger.isLoggable(Level.FINE)){
					_logger.logp(Level.FINE, CLS, methodName, ", index: " + parmIdx +  ", parm: " + parameters.get(parmIdx));
				}
			}
			_logger.fine(sqlStmt.toString());
			rs = stmt.executeQuery();
			groups = processMultipleResultSet(conn, locale, rs, includeDetails);
		} catch (SQLException e) {
			// This one error code is turned into an empty list instead of a DAOException.
			if(e.getErrorCode() == -302){
				/*
				 * Error code -302 yields an empty result list
				 */
				groups = new ArrayList<Group>();
			} else {
				Utils.logException(_logger, CLS, "doSearch", sqlStmt.toString(), e);
				throw new DAOException(CFReason.DATABASE_ERROR);
			}
		} finally {
			DBManager.close(rs);
			DBManager.close(stmt);
		}
		
		_logger.exiting(CLS, methodName);
		return groups;
	}
    
    /**
	 * Used to return the base FROM clause.
	 * 
	 * @return Base from clause.
	 */
    public static String getFrom() {
		// The alias g is part of the clause. Callers building where clauses must refer to group
		// columns as g.
		return BASE_FROM;
	}    	
	
}
