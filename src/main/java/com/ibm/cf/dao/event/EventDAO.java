package com.ibm.cf.dao.event;

import com.ibm.cf.CFConstants;
import com.ibm.cf.CFException;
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
import com.ibm.cf.dao.event.pojo.Event;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.dao.utils.DBManager;
import com.ibm.icu.util.ULocale;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLDataException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Involves <ul>
 * <li>T_EVENT</li>
 * <li>EVENT_PAYLOAD</li>
 * </ul>
 */  
public class EventDAO {
	public final static String COPYRIGHT = 
			"\n\nLicensed Materials - Property of Example Corp\n\nPID 5725-P56\n\n(C) Copyright Example Corp. 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n"; //$NON-NLS-1$
	private static final String CLS = EventDAO.class.getName();
	private static final CFMLogger _logger = CFMLogger.getLogger(EventDAO.class.getPackage().getName());
	
	/**
	 * Message key for the object name in the input-too-large error.
	 */
	private static final String OBJECT_TYPE_STRING = "OBJECT_TYPE_EVENT";
	
	/**
	 * BASE_SELECT, BASE_FROM and BASE_WHERE are used by get and search and must work together.
	 * When changing the names of fields make sure also change them in BASE_WHERE
	 */
	private static final String BASE_SELECT = "select INT(ROWNUMBER() OVER(ORDER BY ev.event_id asc)) as ROWNUM, " +
			"ev.event_id, " +
			"ev.event_id_sys_id, " +
			"ev.name, " +
			"ev.description," +
			"ev.event_type_id, " +
			"ev.planned_start, " +
			"ev.planned_end, " +
			"ev.actual_start, " +
			"ev.actual_end, " +
			"ev.timestamp ";

	/**
	 * Reads go through cffact.event, while inserts, updates and the existence check use
	 * CFFACT.T_EVENT.
	 */
	private static final String BASE_FROM = "from cffact.event ev ";
	
	/**
	 * when changing make sure any new columns names are added
	 */
	private static final String BASE_WHERE = "where ev.event_id = ? and ev.EVENT_ID_SYS_ID= ?";
	
	/**
	 * Get an event by primary key
	 * @param eventId
	 * @param systemId
	 * @param withDetails
	 * @return
	 * @throws DAOException
	 */
	public static Event get(Long eventId, Long systemId, boolean withDetails) throws DAOException {
		return get((ULocale)null, eventId, systemId, withDetails);
	}
	
	/**
	 * Get an event by primary key
	 * @param locale
	 * @param eventId
	 * @param systemId
	 * @param withDetails
	 * @return
	 * @throws DAOException
	 */
	public static Event get(ULocale locale, Long eventId, Long systemId, boolean withDetails) throws DAOException {
		Connection conn = null;
		
		try {
			conn = DBManager.getConnection();
			// Auto-commit is off so all lookups for this event run in one transaction, which the
			// finally block ends.
			conn.setAutoCommit(false);
			
			return get(conn, locale, eventId, systemId, withDetails);
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "get", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.commitOrRollback(conn, true);
			DBManager.returnConnection(conn);			
		}
	}
	
	/**
	 * Get an event by primary key
	 * @param conn
	 * @param locale
	 * @param eventId
	 * @param systemId
	 * @param withDetails
	 * @return The event object or null if not found
	 * @throws DAOException
	 */
	public static Event get(Connection conn, ULocale locale, Long eventId, Long systemId, boolean withDetails) 
			throws DAOException {
		if (_logger.isLoggable(Level.FINER))
			_logger.entering(CLS, "get", new Object[] {conn, eventId, systemId, withDetails});
		
		Event result = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = null;
		
		try {
			sql = BASE_SELECT + BASE_FROM + BASE_WHERE;			
			ps = conn.prepareStatement(sql);
			// setLong takes a primitive, so a null eventId or systemId throws NullPointerException
			// here, which is not turned into a DAOException.
			ps.setLong(1, eventId);
			ps.setLong(2, systemId);
			_logger.fine(sql);
			rs = ps.executeQuery();
			result = processSingleResultSet(conn, locale, rs, withDetails);
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "get", sql, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(rs);
			DBManager.close(ps);
		}
		
		_logger.exiting(CLS, "get", result);
		return result;
	}
		
	/**
	 * Gets events for object references
	 * @param locale
	 * @param refs
	 * @param withDetail
	 * @return
	 * @throws DAOException
	 */
	public static List<Event> get(ULocale locale, List<ObjectRef> refs, boolean withDetail) throws DAOException {		
		Connection conn = null;
		
		try {
			// A null refs list throws here and is reported as UNKNOWN_ERROR by the catch below.
			List<Event> result = new ArrayList<Event>(refs.size());
			conn = DBManager.getConnection();
			conn.setAutoCommit(false);
			
			int i = 0;
			for (ObjectRef ref : refs) {
				if (ref != null) {
					Event event = get(conn, locale, ref.getObjectID(), ref.getSystemId(), withDetail);
					if (event != null) {
						result.add(event);
					}
				}		
				// The counter also counts null refs and events not found, so the commit comes
				// every 500 list entries, not every 500 events found.
				i++;
				// commit every 500 lookups
				if (i >= 500) {
					conn.commit();
					i = 0;
				}		
			}
			
			return result;
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "get", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] {e.getLocalizedMessage()}, e,
					_logger, CLS, "get");
			throw new DAOException(CFReason.UNKNOWN_ERROR);
		} finally {
			DBManager.commitOrRollback(conn, true);
			DBManager.returnConnection(conn);
		}
	}
	
	
	/**
	 * Process result set with single to multiple events
	 * @param conn JDBC connection that was used to get the result set. Can not be null
	 * @param locale passes to others for localization
	 * @param rs result set to process
	 * @param withDetails true if all the details are required
	 * @return the events read from the result set
	 * @throws DAOException
	 */
	private static List<Event> processMultipleResultSet(Connection conn, ULocale locale, ResultSet rs, boolean withDetails) throws DAOException, SQLException {
		Event event = null;	
		List<Event> result = new ArrayList<Event>();
		// Holds each row's event type id at the same index as its event in result; the type name
		// is resolved in the second loop.
		List<Long> GET_EVENT_TYPE_ID = new ArrayList<Long>();		

		// All rows are read into memory before any related lookup runs. This way the nested DAO
		// calls on the same connection start only after this result set has been read to the end.
		while (rs.next()) {
			// Column positions follow BASE_SELECT exactly, and position 1 is ROWNUM, which is
			// skipped. Adding or reordering a selected column means changing these reads too.
			int i = 1;
			// skip row number
			i++;
			
			event = new Event();			
			// PK
			event.setId(rs.getLong(i++));
			event.setSystemId(rs.getLong(i++));
			
			// attributes
			event.setName(DBManager.getString(rs, i++));
			event.setDescription(DBManager.getString(rs, i++));
			
			GET_EVENT_TYPE_ID.add(DBManager.getLong(rs, i++));
			
			event.setPlannedStart(StringUtils.convertToISOFormat(DBManager.getTimestamp(rs, i++)));
			event.setPlannedEnd(StringUtils.convertToISOFormat(DBManager.getTimestamp(rs, i++)));
			event.setActualStart(StringUtils.convertToISOFormat(DBManager.getTimestamp(rs, i++)));
			event.setActualEnd(StringUtils.convertToISOFormat(DBManager.getTimestamp(rs, i++)));  
			
			event.setTimestamp(StringUtils.convertToISOFormat(DBManager.getGeneratedTimestamp(rs, i++)));
			
			result.add(event);			
		}
		
		for (int i=0; i<result.size(); i++) {
			event = result.get(i);	
			Long event_type_id = GET_EVENT_TYPE_ID.get(i);
			
			if (null != event) {
				Long eventId = event.getId();
				Long systemId = event.getSystemId(); 
				
				if(null != event_type_id) {
					GenericTypePOJO data =
							GenericTypeDAO.getByID(conn, StereotypeLookupType.EVENT_TYPE, new long[] {event_type_id});
					if(null != data)
						event.setType(data.getStereotype());
				}
				
				//propertyset
				event.setProperties(PropertyDAO.getAll(conn, PropertyDAO.PropertyLookupType.EVENT_PROPERTY, 
						eventId, systemId));
				
				// federation mapping
				FederatedReferenceMappingPojo fedRefMapping = FederatedReferenceMappingDAO.getRemoteKey(conn, eventId, ObjectType.EVENT.value());
				if (fedRefMapping != null) {
					event.setRemoteKey(fedRefMapping.getRemoteKey());
					event.setRemoteSystemId(fedRefMapping.getSystemId());
				}	
				
				// assessment info
				event.setFraudAssessments(FraudAssessmentDAO.getLatestByContext(conn, FraudAssessmentDAO.FraudAssessmentType.EVENT, 
						systemId, eventId));
				Map<String, Boolean> suspectFlags = FraudAssessmentDAO.getObjectMarkers(conn, FraudAssessmentDAO.FraudAssessmentType.EVENT, 
						systemId, eventId);
				event.setPastConfirmedFraud(suspectFlags.get("confirmed"));
				event.setPastSuspectedFraud(suspectFlags.get("positive"));
	
				//geolocation
				event.setLocations(SpatialLocationDAO.getAll(conn, locale, ObjectType.EVENT, systemId, eventId));
				
				if (withDetails) {
					if (systemId.equals(CFConstants.LOCAL_FEDERATION_ID)) {
						// payload (local federation only)
						event.setPayload(getPayload(conn, eventId, systemId));
					}
					
					// event to event
					event.setEventRelationships(GenericRelationshipDAO.getAll(conn, GenericRelationshipDAO.ObjectReferenceType.EVENT_TO_EVENT, 
							eventId, systemId));			
					
					//value assessment
					event.setValueAssessments(ValueAssessmentDAO.getById(conn, locale, ValueAssessmentDAO.ValueAssessmentType.EVENT, 
							eventId,systemId));
					
					//annotation
					event.setAnnotations(AnnotationDAO.getAll(conn, ObjectType.EVENT, systemId, eventId));
					
					// role / party
					event.setEventRoles(GenericRelationshipDAO.getAll(conn, GenericRelationshipDAO.ObjectReferenceType.EVENT_TO_PARTY, 
							eventId, systemId));
					
					// event to acctref
					event.setEventAcctRefs(GenericRelationshipDAO.getAll(conn, GenericRelationshipDAO.ObjectReferenceType.EVENT_TO_ACCOUNT, 
							eventId, systemId));
					
					// related cases
					event.setCaseReferences(
							CaseReferenceDAO.getAllByRelatedObjectID(conn, ObjectType.EVENT, systemId, eventId));
					
					// related transactions
					ObjectReferences references = GenericRelationshipDAO.getAll(conn,
							GenericRelationshipDAO.ObjectReferenceType.EVENT_TO_TXN,
							eventId, systemId);
					// Related transactions stay unset when there are none, while the other
					// relationship lists are set to whatever their DAO returns.
					if (references != null && references.getObjectReferences().size() > 0) {
						event.setRelatedTransactions(references);
					}			
				}
			}		
		}
		
		return result;
	}
	
	private static Event processSingleResultSet(Connection conn, ULocale locale, ResultSet rs, boolean withDetails) throws DAOException, SQLException {
		
		List<Event> events = processMultipleResultSet(conn, locale, rs, withDetails);
		// The query matches on the full key, so at most one row is expected; no row gives null.
		if(events.size() == 0)
			return null;
		
		return events.get(0);
	}
	
	/**
	 * Inserts or updates an event and everything that is related.
	 * 
	 * If the event has eventId then it updates the existing row otherwise it creates a new row.
	 * Also updates all the relationships to the objects that are linked to the event
	 * @param locale
	 * @param event Cannot be null. 
	 * @throws DAOException
	 * @throws DAOInputException thrown when something is wrong with the input
	 */
	public static void insertOrUpdate(ULocale locale, Event event) throws DAOException, DAOInputException {
		_logger.entering(CLS, "insertOrUpdate", new Object[] {event});
		
		Connection conn = null;
		// Commits only if every write succeeded; any exception leaves this false and the writes
		// are rolled back.
		boolean success = false;
		try {
			conn = DBManager.getConnection();
			conn.setAutoCommit(false);
			insertOrUpdate(conn, locale, event);
			success = true;			
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "insertOrUpdate", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.commitOrRollback(conn, success);
			DBManager.returnConnection(conn);
		}
		
		_logger.exiting(CLS, "insertOrUpdate");
	}
	
	/**
	 * Inserts or updates an event and everything that is related.
	 * 
	 * If the event has eventId then it updates the existing row otherwise it creates a new row.
	 * Also updates all the relationships to the objects that are linked to the event
	 * @param conn JDBC connection
	 * @param locale
	 * @param event Cannot be null.
	 * @throws DAOException
	 * @throws DAOInputException thrown when something is wrong with the input
	 */
	public static void insertOrUpdate(Connection conn, ULocale locale, Event event) 
			throws DAOException, DAOInputException {
		
		_logger.entering(CLS, "insertOrUpdate", new Object[] {conn, locale, event});
		
		if (event == null) {
			throw new DAOInputException(CFReason.MISSING_ARG, new String[] { "event" });
		}	
		
		Long id = event.getId(); 
		boolean insert = false;
		Long systemId = event.getSystemId();
		String remoteKey = event.getRemoteKey();
		// No id and no complete remote reference means a plain insert. An id with the local system
		// id is an update of an existing row. No id with a system id and a non-blank remote key is
		// resolved through the federation mapping. An id with any other system id matches none of
		// these and goes straight to the row update, where a missing row still fails with
		// OBJECT_NOT_FOUND.
		if((null == id) && ((null == systemId) || (null == remoteKey) || remoteKey.trim().length() == 0)) {
			// insert case		
			insert = true;
		} else if (null != id && CFConstants.LOCAL_FEDERATION_ID.equals(systemId)) {
			// update case - existing local event
			if(!isExist(conn, id)) {
				CFReason.OBJECT_NOT_FOUND.log(new String[] {String.valueOf(id)}, _logger, CLS, "insertOrUpdate");
				throw new DAOInputException(CFReason.OBJECT_NOT_FOUND, new String[] {String.valueOf(id)});
			}		
		} else if (null == id && null != systemId && null != remoteKey && remoteKey.trim().length() != 0) {
			// The lookup is keyed by event type, system id and remote key. A hit means the remote
			// key was loaded before and names a local event.
			FederatedReferenceMappingPojo fedRefMapping = FederatedReferenceMappingDAO.getLocalObjectId(conn, ObjectType.EVENT.value(), systemId, remoteKey);
			/*
			 * If fedRefMapping is not null we are updating a federated event.
			 * Otherwise insert and add mapping
			 */
			
			if (null != fedRefMapping) {
				// the remote key must be mapped to an event
				if(!fedRefMapping.getObjectType().equals(ObjectType.EVENT.value())) {
					CFReason.RK_MISMATCHING_TYPE.log(new String[] {remoteKey}, _logger, CLS, "insertOrUpdate");
					throw new DAOInputException(CFReason.RK_MISMATCHING_TYPE, 
								new Object[] {remoteKey, 
								ObjectType.EVENT.value(), 
								fedRefMapping.getObjectType()});					
				}
				
				// From here the event is written as the mapped local event. The caller's event now
				// carries the local id and records the sending system as its remote system.
				id = fedRefMapping.getObjectId();
				event.setId(id);
				event.setSystemId(CFConstants.LOCAL_FEDERATION_ID);
				event.setRemoteSystemId(fedRefMapping.getSystemId());
				if (!isExist(conn, id)) {
					CFReason.OBJECT_NOT_FOUND.log(new String[] {String.valueOf(id)}, _logger, CLS, "insertOrUpdate");
					throw new DAOInputException(CFReason.OBJECT_NOT_FOUND, new String[] {String.valueOf(id)});
				}					
			} else {
				// no mapping yet: add a federated event.
				insert = true;
			}		
		}
		
		// The row is inserted before the related data so the generated id exists when payload,
		// properties, relationships and locations are keyed on event.getId().
		if (insert) {			
			insertOrUpdate(conn, locale, event, insert);
		}
		
		// we are now updating a local object.
		event.setSystemId(CFConstants.LOCAL_FEDERATION_ID);
		
		// payload
		insertOrUpdatePayload(conn, event.getId(), event.getPayload());

		// properties
		PropertyDAO.upsert(conn, locale, event.getId(), PropertyDAO.PropertyType.EVENT_PROPERTY, event.getProperties());

		// event to event
		GenericRelationshipDAO.replace(conn, locale, GenericRelationshipDAO.ObjectReferenceType.EVENT_TO_EVENT, event.getId(), event.getEventRelationships());

		// Delete the previous value assessments before inserting the current ones
		ValueAssessmentDAO.deletePrevValAssessments(conn, ValueAssessmentDAO.ValueAssessmentType.EVENT, event.getId(), event.getSystemId());	
		
		// value assessment
		ValueAssessmentDAO.insert(conn, locale, event.getValueAssessments(), ValueAssessmentDAO.ValueAssessmentType.EVENT, event.getId(), event.getSystemId());

		// upsert location data
		SpatialLocationDAO.upsert(conn, locale, event.getLocations(), ObjectType.EVENT, event.getSystemId(), event.getId());
		
		// replace role / party
		GenericRelationshipDAO.replace(conn, locale, GenericRelationshipDAO.ObjectReferenceType.EVENT_TO_PARTY, event.getId(), event.getEventRoles());
		
		// replace event to accounts
		GenericRelationshipDAO.replace(conn, locale, GenericRelationshipDAO.ObjectReferenceType.EVENT_TO_ACCOUNT, event.getId(), event.getEventAcctRefs());
		
		// updates are written after all the replacement operations are done
		if (!insert) {
			// Updates go last, so an unknown type or a bad date on an update is rejected only
			// after the related rows were rewritten. Undoing those writes depends on the
			// transaction being rolled back, as the overload that opens its own connection does.
			insertOrUpdate(conn, locale, event, insert);
		}
		_logger.exiting(CLS, "insertOrUpdate");
	}
	
	/**
	 * Inserts or updates an event and everything that is related.
	 * 
	 * If the event has eventId then it updates the existing row otherwise it creates a new row.
	 * Also updates all the relationships to the objects that are linked to the event
	 * @param event Cannot be null.
	 * @throws DAOException
	 * @throws DAOInputException thrown when something is wrong with the input
	 */
	public static void insertOrUpdate(Event event) throws DAOException, DAOInputException {
		
		insertOrUpdate((ULocale)null, event);
	}
	
	/**
	 *  Inserts or updates an event and everything that is related.
	 * 
	 * If the event has eventId then it updates the existing row otherwise it creates a new row.
	 * Also updates all the relationships to the objects that are linked to the event
	 * @param conn JDBC connection
	 * @param event Cannot be null.
	 * @throws DAOException
	 * @throws DAOInputException thrown when something is wrong with the input
	 */
	public static void insertOrUpdate(Connection conn, Event event) throws DAOException, DAOInputException {
		
		insertOrUpdate(conn, null, event);
	}
	
	/**
	 * Inserts or updates the event row
	 * 
	 * @param conn JDBC connection
	 * @param locale pass to other DAOs for localization
	 * @param event Cannot be null, make sure it has eventId if you are updating the event only
	 * @param insert true to insert a new row, false to update the existing one
	 * @throws DAOException
	 * @throws DAOInputException thrown when the input has problems
	 */
	private static void insertOrUpdate(Connection conn, ULocale locale, Event event, boolean insert) 
			throws DAOException, DAOInputException {	
		_logger.entering(CLS, "insertOrUpdate", new Object[] {conn, locale, event, insert});
		
		String sql = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		// Read before the row write because the system id is reset to the local one at the end of
		// this method. On insert it still holds the caller's system id, which becomes the remote
		// system of the new federated mapping.
		Long systemId = event.getSystemId();
		
		try {
			// Validate type property if any
			GenericTypePOJO type = null;
			if (event.getType() != null && !event.getType().isEmpty()) {
				type = GenericTypeDAO.getByStereotype(conn, StereotypeLookupType.EVENT_TYPE, event.getType());
				if (type == null) {
					throw new DAOInputException(CFReason.UNKNOWN_STEREOTYPE,
							new Object[] { event.getType(), StereotypeLookupType.EVENT_TYPE.getTable() });
				}
			}
			
			// Format dates to TimeStamp format
			Calendar plannedStart = StringUtils.convertFromISOFormat(
					"plannedStart", event.getPlannedStart());
			Calendar plannedEnd = StringUtils.convertFromISOFormat(
					"plannedEnd", event.getPlannedEnd());
			Calendar actualStart = StringUtils.convertFromISOFormat(
					"actualStart", event.getActualStart());
			Calendar actualEnd = StringUtils.convertFromISOFormat(
					"actualEnd", event.getActualEnd());
			
			if (insert) {
				sql = "INSERT INTO CFFACT.T_EVENT " +
						"(NAME, DESCRIPTION, EVENT_TYPE_ID, PLANNED_START, PLANNED_END, ACTUAL_START, ACTUAL_END) VALUES " +
						"(?, ?, ?, ?, ?, ?, ?)";
			} else {
				sql = "UPDATE CFFACT.T_EVENT SET " +
						"(NAME, DESCRIPTION, EVENT_TYPE_ID, PLANNED_START, PLANNED_END, ACTUAL_START, ACTUAL_END) = " +
						"(?, ?, ?, ?, ?, ?, ?) " +
						"WHERE EVENT_ID = ?";
			}
			
			ps = conn.prepareStatement(sql, 
					insert ? Statement.RETURN_GENERATED_KEYS : Statement.NO_GENERATED_KEYS);
			
			int i = 1;
			
			// truncate description to the column length
			event.setDescription( StringUtils.truncate( event.getDescription(), 2000));
			
			DBManager.setString(ps, i++, event.getName());
			DBManager.setString(ps, i++, event.getDescription());			
			DBManager.setLong(ps, i++, (type != null) ? type.getId() : null);
			
			DBManager.setTimestamp(ps, i++, plannedStart);
			DBManager.setTimestamp(ps, i++, plannedEnd);
			DBManager.setTimestamp(ps, i++, actualStart);
			DBManager.setTimestamp(ps, i++, actualEnd);
			
			if (!insert) {
				DBManager.setLong(ps, i++, event.getId());				
			}
			
			int count = ps.executeUpdate();
			// Only an update can affect zero rows, when no row has the given EVENT_ID.
			if (count == 0) {
				CFReason.OBJECT_NOT_FOUND.log(new String[] {String.valueOf(event.getId())}, _logger, CLS, "insertOrUpdate");
				throw new DAOInputException(CFReason.OBJECT_NOT_FOUND, new String[] {String.valueOf(event.getId())});
			}
						
			// Set the ID that was generated on insert
			if (insert) {
				rs = ps.getGeneratedKeys();
				// If no generated key comes back, the event id stays null.
				if (rs != null && rs.next()) {
					event.setId(DBManager.getLong(rs, 1));
				}
			}
			
			// Treat new objects as neither fraud nor confirmed
			if (insert) {
				// A new row has no assessments yet.
				event.setPastConfirmedFraud(false);
				event.setPastSuspectedFraud(false);
			}
			
			// Create federated mapping
			if (insert) {				
				// A federated mapping is added only when the insert came with both a system id and
				// a remote key.
				if (systemId != null && event.getRemoteKey() != null && event.getRemoteKey().trim().length() != 0) {
					FederatedReferenceMappingDAO.insert(conn, event.getId(), systemId, ObjectType.EVENT.value(), event.getRemoteKey());
					//Set the remote system id
					event.setRemoteSystemId(systemId);
				}
			}		
			// Once written, the event is always reported as a local object.
			event.setSystemId(CFConstants.LOCAL_FEDERATION_ID);
		} catch (CFException e) {
			throw new DAOInputException(e.getReasonCode(), e.getArgs());
		} catch (SQLDataException e) {
			Utils.logException(_logger, CLS, "insertOrUpdate", sql, e);
			throw new DAOInputException(CFReason.DATABASE_INPUT_TOO_LARGE_ERROR, 
					new Object[] {G11NUtils.getMessage(locale, OBJECT_TYPE_STRING)});
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "insertOrUpdate", sql, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(rs);
			DBManager.close(ps);
		}
		_logger.exiting(CLS, "insertOrUpdate");
	}
	
	/**
	 * Checks to see if an event id exists.
	 * @param conn
	 * @param eventId
	 * @return
	 * @throws DAOException 
	 */
	private static boolean isExist(Connection conn, long eventId) throws DAOException {
		_logger.entering(CLS, "isExist", new Object[] {conn, eventId});
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = null;
		boolean result = false;
		
		try {
			// FOR UPDATE locks the matched row until the transaction ends, so the lock holds only
			// with auto-commit off. While it holds, other transactions cannot change the row as
			// its related data is replaced.
			sql = "SELECT EVENT_ID FROM CFFACT.T_EVENT  WHERE EVENT_ID = ? FOR UPDATE";
			_logger.fine(sql);
			
			int i = 1;		
			ps = conn.prepareStatement(sql);
			DBManager.setLong(ps, i++, eventId);
			rs = ps.executeQuery();
			result = rs.next();
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "isExist", sql, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(rs);
			DBManager.close(ps);
		}
		
		_logger.exiting(CLS, "isExist", result);
		return result;
	}
	
	/**
	 * Gets the payload for the given event
	 * @param conn
	 * @param eventId
	 * @param systemId
	 * @return
	 * @throws DAOException
	 */
	private static String getPayload(Connection conn, Long eventId, Long systemId) throws DAOException {
		_logger.entering(CLS, "getPayload", new Object[] {conn, eventId, systemId});
		
		String sql = null;
		String result = null;
		
		// Payloads are read only for local events; any other system id yields null without a
		// query.
		if (CFConstants.LOCAL_FEDERATION_ID.equals(systemId)) {
			PreparedStatement ps = null;
			ResultSet rs = null;
			Clob data = null;
			
			try {
				sql = "SELECT DATA FROM CFFACT.EVENT_PAYLOAD WHERE EVENT_ID = ?";
				_logger.fine(sql);
				int i = 1;
				ps = conn.prepareStatement(sql);
				DBManager.setLong(ps, i++, eventId);
				rs = ps.executeQuery();
				
				if (rs.next()) {
					data = rs.getClob(1);
					if(null != data) {
						// CLOB positions start at 1. The length is cast to int, so a payload is
						// read whole only up to Integer.MAX_VALUE characters.
						result = data.getSubString(1, (int)data.length());
					}
				}			
			} catch (SQLException e) {
				Utils.logException(_logger, CLS, "getPayload", sql, e);
				throw new DAOException(CFReason.DATABASE_ERROR);
			} finally {
				DBManager.close(data);
				DBManager.close(rs);
				DBManager.close(ps);
			}			
		}
		
		_logger.exiting(CLS, "getPayload");
		return result;
	}
	
	/**
	 * Deletes the payload
	 * @param conn
	 * @param eventId
	 * @throws DAOException
	 */
	private static void deletePayload(Connection conn, Long eventId) throws DAOException {
		_logger.entering(CLS, "deletePayload", new Object[] {conn, eventId});
		
		PreparedStatement ps = null;		
		String sql = "DELETE FROM CFFACT.EVENT_PAYLOAD WHERE EVENT_ID = ?";

		try {
			_logger.fine(sql);
			int i = 1;
			ps = conn.prepareStatement(sql);
			DBManager.setLong(ps, i++, eventId);
			ps.executeUpdate();
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "deletePayload", sql, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(ps);
		}
				
		_logger.exiting(CLS, "deletePayload");
	}
	
	/**
	 * Inserts or updates the payload for the given event
	 * @param conn
	 * @param eventId
	 * @param payload
	 * @throws DAOException
	 */
	private static void insertOrUpdatePayload(Connection conn, Long eventId, String payload) throws DAOException {
		_logger.entering(CLS, "insertOrUpdatePayload", new Object[] {conn, eventId, payload});
		
		// Delete first, then insert. A null or blank payload therefore clears any stored payload,
		// and no empty row is written.
		deletePayload(conn, eventId);
		
		if (!StringUtils.isBlank(payload)) {
			PreparedStatement ps = null;
			String sql = null;
			Clob data = null;
			
			try {
				sql = "INSERT INTO CFFACT.EVENT_PAYLOAD (EVENT_ID, DATA) VALUES (?, ?)";
				_logger.fine(sql);
				int i = 1;		
				ps = conn.prepareStatement(sql);
				DBManager.setLong(ps, i++, eventId);
				data = conn.createClob();
				data.setString(1, payload);
				ps.setClob(i++, data);
				ps.executeUpdate();		
			} catch (SQLException e) {
				Utils.logException(_logger, CLS, "insertOrUpdatePayload", sql, e);
				throw new DAOException(CFReason.DATABASE_ERROR);
			}finally {
				DBManager.close(data);
				DBManager.close(ps);
			}
			
		}		
		_logger.exiting(CLS, "insertOrUpdatePayload");
	}
	
	/**
	 * Searches events
	 * @param conn
	 * @param locale
	 * @param selectExtra
	 * @param fromExtra
	 * @param whereClause
	 * @param whereSuffix
	 * @param params
	 * @param withDetails
	 * @param startRow
	 * @param pageSize
	 * @return the matching events, or null if no where clause is given
	 * @throws DAOException
	 */
	public static List<Event> search(Connection conn, ULocale locale, 
			String selectExtra, String fromExtra, String whereClause, String whereSuffix, Map<Integer, String> params, 
			boolean withDetails, long startRow, long pageSize)
			throws DAOException {
		
		String methodName = "search";
		String select = BASE_SELECT;
		String from = BASE_FROM;
		long lessThan = 1L;
		// Rows are numbered from 1, so startRow 0 and pageSize 20 give endRow 21. The outer filter
		// then keeps ROWNUM 1 to 21, which is up to pageSize + 1 rows.
		long endRow = startRow + pageSize + lessThan;
		
		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, methodName, new Object[] { conn, selectExtra, fromExtra, whereClause,
					whereSuffix, params, withDetails, startRow, pageSize });
		}

		// Without a where clause no query is run and null is returned, not an empty list.
		if (whereClause == null || whereClause.isEmpty()) {
			return null;
		}

		if (selectExtra != null) {
			select = BASE_SELECT + selectExtra;
		}

		PreparedStatement ps = null;
		ResultSet rs = null;
		StringBuilder sql = new StringBuilder();
		// Clauses must use the alias ev from BASE_FROM; fromExtra and whereSuffix are appended
		// exactly as given.
		String searchSQL = select + from + fromExtra + " WHERE "
				+ whereClause + whereSuffix;

		List<Event> result = null;
		
		try {
			sql.append("SELECT X.* FROM (SELECT Y.*, ROWNUMBER() OVER(ORDER BY ORDER OF Y) AS PAGE_ROW FROM (");
			sql.append(searchSQL);
			sql.append(" FETCH FIRST ").append(endRow).append(" ROWS ONLY ");
			sql.append(") Y) X ");
			sql.append("WHERE PAGE_ROW BETWEEN ").append(startRow + 1)
					.append(" AND ").append(endRow); // offset starts from 1
														// add 1 to it
			ps = conn.prepareStatement(sql.toString());

			// Keys are 1-based parameter positions in the final SQL, and every value is bound as a
			// string.
			for (Integer key : params.keySet()) {
				ps.setString(key, params.get(key));
				if (_logger.isLoggable(Level.FINE))
					_logger.logp(Level.FINE, CLS,
							methodName, ", index: " + key + ", parm: "
									+ params.get(key));
			}

			_logger.fine(sql.toString());
			rs = ps.executeQuery();

			result = processMultipleResultSet(conn, locale, rs, withDetails);
		} catch (SQLException e) {
			// DB2 reports SQLCODE -302 when a bound value is invalid or too long for its column.
			// Such a parameter can match nothing, so the search returns an empty list instead of
			// failing.
			if (e.getErrorCode() == -302) {
				// create empty result set;
				result = new ArrayList<Event>();
			} else {
				// something really went wrong
				Utils.logException(_logger, CLS, "doSearch", sql.toString(), e);
				throw new DAOException(CFReason.DATABASE_ERROR);
			}
			
		} finally {
			DBManager.close(rs);
			DBManager.close(ps);
		}
		
		_logger.exiting(CLS, methodName);
		return result;
	}
	
	/**
	 * Lets callers build search clauses against the same source and alias ev that search uses.
	 */
	public static String getFrom() {
		return BASE_FROM;
	}
}
