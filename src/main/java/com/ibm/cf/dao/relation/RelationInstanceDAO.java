/*
 * Reads and writes rows of CFDOC.RELATION_INSTANCE and maps them to and from RelationInstance
 * objects, which hold object types, relation type and lifecycle state as stereotype strings. Reads
 * turn the stored numeric type ids into stereotypes through GenericTypeDAO.getByID. Writes turn
 * stereotypes back into ids through GenericTypeDAO.getByStereotype. Each public read comes in two
 * forms: one borrows a connection from DBManager and returns it in a finally block, and one works
 * on a caller-supplied connection and leaves it open. Writes go through insertOrUpdate, which uses
 * isExist to choose INSERT or UPDATE before insertOrUpdateRelationInstance builds and runs the
 * statement; SQL failures are logged and rethrown as DAOException or DAOInputException carrying a
 * CFReason.
 */
package com.ibm.cf.dao.relation;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.G11NUtils;
import com.ibm.cf.common.util.StringUtils;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.common.GenericTypeDAO;
import com.ibm.cf.dao.common.pojo.GenericTypePOJO;
import com.ibm.cf.dao.common.pojo.StereotypeLookupType;
import com.ibm.cf.dao.relation.pojo.RelationInstance;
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
import java.util.logging.Level;

public class RelationInstanceDAO {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Examplesoft\n\nPID 5725-P56\n\n(C) Copyright Examplesoft Ltd. 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExamplesoft Ltd.\n\n";

	/**
	 * Class name passed as the source-class argument in every log call in this class, including
	 * the entering and exiting traces.
	 */
	private static final String CLS = RelationInstance.class.getName();
	private static final CFMLogger _logger = CFMLogger
			.getLogger(RelationInstance.class.getPackage().getName());
	/**
	 * Message key given to G11NUtils.getMessage, so the constraint-violation and input-too-large
	 * errors name the entity in the caller's locale.
	 */
	private static final String OBJECT_TYPE_STRING = "OBJECT_TYPE_DOCUMENT_RELATIONSHIP";

	/**
	 * Gives exactly what getCoreRelationInstanceById returns on this connection, which is null
	 * when no row has the id; the connection stays open for the caller.
	 */
	public static RelationInstance getFullRelationInstanceById(
			Connection conn, long id) throws DAOException {
		RelationInstance relation = getCoreRelationInstanceById(conn, id);
		return relation;
	}

	/**
	 * A null id fails when it is unboxed to long for the connection overload, so the
	 * NullPointerException lands in the generic catch and surfaces as UNKNOWN_ERROR, not
	 * DATABASE_ERROR.
	 */
	public static RelationInstance getFullRelationInstanceById(Long id)
			throws DAOException {

		Connection conn = null;
		try {
			conn = DBManager.getConnection();
			return getFullRelationInstanceById(conn, id);
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "getFullRelationInstanceById",
					null, e);
			// Only the reason code goes into the DAOException; the SQLException details reach only
			// the log.
			throw new DAOException(CFReason.DATABASE_ERROR);
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(
					new Object[] { e.getLocalizedMessage() }, e, _logger, CLS,
					"getFullRelationInstanceById");
			throw new DAOException(CFReason.UNKNOWN_ERROR,
					new Object[] { e.getLocalizedMessage() });
		} finally {
			// Runs on success and on every failure path, including when getConnection itself threw
			// and conn is still null.
			DBManager.returnConnection(conn);
		}
	}

	/**
	 * Borrowing counterpart of the connection overload below; an SQLException maps to
	 * DATABASE_ERROR and any other exception maps to UNKNOWN_ERROR with its localized message.
	 */
	public static List<RelationInstance> getCoreRelationInstanceByObjectSystemId(String objectType,
			Long objectId, Long systemId) throws DAOException {

		Connection conn = null;
		try {
			conn = DBManager.getConnection();
			// Auto-commit is switched off before delegating, because the connection overload
			// starts with DBManager.checkAutoCommitDisabled.
			conn.setAutoCommit(false);
			return getCoreRelationInstanceByObjectSystemId(conn, objectType, objectId, systemId);
		} catch (SQLException e) {
			Utils.logException(_logger, CLS,
					"getCoreRelationInstanceByObjectSystemId", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(
					new Object[] { e.getLocalizedMessage() }, e, _logger, CLS,
					"getCoreRelationInstanceByObjectSystemId");
			throw new DAOException(CFReason.UNKNOWN_ERROR,
					new Object[] { e.getLocalizedMessage() });
		} finally {
			DBManager.returnConnection(conn);
		}

		
	}

	/**
	 * Selects every row whose source object id and source system id both match and returns one
	 * RelationInstance per row, in result-set order; when no row matches the list is empty, never
	 * null.
	 */
	public static List<RelationInstance> getCoreRelationInstanceByObjectSystemId(
			Connection conn, String objectType, Long objectId, Long systemId) throws DAOException {
		DBManager.checkAutoCommitDisabled(conn);
		List<RelationInstance> relationsList = new ArrayList<RelationInstance>();
		RelationInstance relation = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = null;
		try {
			StringBuilder b = new StringBuilder();
			b.append("SELECT RELATION_INSTANCE_ID, SRC_OBJECT_TYPE_ID, SRC_SYSTEM_ID, SRC_OBJECT_ID, ");
			b.append("TGT_OBJECT_TYPE_ID, TGT_SYSTEM_ID, TGT_OBJECT_ID, ");
			b.append("CTX_OBJECT_TYPE_ID, CTX_SYSTEM_ID, CTX_OBJECT_ID, ");
			b.append("RELATION_TYPE_ID, LIFECYCLE_STATE_ID, TIMESTAMP ");
			b.append("FROM CFDOC.RELATION_INSTANCE WHERE ");
			b.append("SRC_OBJECT_ID = ? AND SRC_SYSTEM_ID = ?");
			sql = b.toString();

			ps = conn.prepareStatement(sql);
			DBManager.setLong(ps, 1, objectId);
			DBManager.setLong(ps, 2, systemId);
			rs = ps.executeQuery();
			// Hold the raw type ids of the current row; all five are reassigned on every pass, so
			// no value carries over from the previous row.
			Long source_object_type_id = null;
			Long target_object_type_id = null;
			Long context_object_type_id = null;
			Long relation_type_id = null;
			Long lifecycle_state_id = null;
			while (rs.next()) {
				relation = new RelationInstance();
				relation = new RelationInstance();
				relation.setId(rs.getLong("RELATION_INSTANCE_ID"));
				relation.setSourceSystemId(DBManager.getLong(rs, "SRC_SYSTEM_ID"));
				relation.setSourceObjectId(DBManager.getLong(rs, "SRC_OBJECT_ID"));
				relation.setTargetSystemId(DBManager.getLong(rs, "TGT_SYSTEM_ID"));
				relation.setTargetObjectId(DBManager.getLong(rs, "TGT_OBJECT_ID"));
				relation.setContextSystemId(DBManager.getLong(rs, "CTX_SYSTEM_ID"));
				relation.setContextObjectId(DBManager.getLong(rs, "CTX_OBJECT_ID"));
				source_object_type_id = DBManager.getLong(rs, "SRC_OBJECT_TYPE_ID");
				target_object_type_id = DBManager.getLong(rs, "TGT_OBJECT_TYPE_ID");
				context_object_type_id = DBManager.getLong(rs, "CTX_OBJECT_TYPE_ID");
				relation_type_id = DBManager.getLong(rs, "RELATION_TYPE_ID");
				lifecycle_state_id = DBManager.getLong(rs, "LIFECYCLE_STATE_ID");
				// Each non-null id is resolved by a separate getByID call on the same connection
				// while this result set is still open. An id with no lookup row leaves that
				// stereotype field unset instead of failing. For example, a row with
				// SRC_OBJECT_TYPE_ID null and the other four ids set triggers four lookups and
				// leaves the source type unset.
				GenericTypePOJO poJo = null;
				if (source_object_type_id != null) {
					poJo = GenericTypeDAO.getByID(conn, StereotypeLookupType.OBJECT_TYPE, source_object_type_id);
					if (poJo != null) {
						relation.setSourceObjectType(poJo.getStereotype());
					}
				}
				if (target_object_type_id != null) {
					poJo = GenericTypeDAO.getByID(conn, StereotypeLookupType.OBJECT_TYPE, target_object_type_id);
					if (poJo != null) {
						relation.setTargetObjectType(poJo.getStereotype());
					}
				}
				if (context_object_type_id != null) {
					poJo = GenericTypeDAO.getByID(conn, StereotypeLookupType.OBJECT_TYPE, context_object_type_id);
					if (poJo != null) {
						relation.setContextObjectType(poJo.getStereotype());
					}
				}
				if (relation_type_id != null) {
					// Relation type and lifecycle state are resolved against their own lookup
					// kinds, while all three object-type ids share OBJECT_TYPE.
					poJo = GenericTypeDAO.getByID(conn, StereotypeLookupType.DOCUMENT_RELATION_TYPE, relation_type_id);
					if (poJo != null) {
						relation.setRelationType(poJo.getStereotype());
					}
				}
				if (lifecycle_state_id != null) {
					poJo = GenericTypeDAO.getByID(conn, StereotypeLookupType.LIFECYCLE_STATE, lifecycle_state_id);
					if (poJo != null) {
						relation.setLifecycleState(poJo.getStereotype());
					}
				}

				// The stored timestamp is handed back as an ISO-formatted string, not as a
				// timestamp object.
				relation.setTimestamp(StringUtils.convertToISOFormat(DBManager
						.getGeneratedTimestamp(rs, "TIMESTAMP")));
				relationsList.add(relation);
			}
		} catch (SQLException e) {
			Utils.logException(_logger, CLS,
					"getCoreRelationInstanceByObjectSystemId", sql, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			// Only the result set and statement are closed; the connection belongs to the caller.
			DBManager.close(rs);
			DBManager.close(ps);
		}

		return relationsList;
	}

	/**
	 * Borrowing counterpart of the connection overload; unlike the object-system wrapper, it does
	 * not switch auto-commit off before delegating.
	 */
	public static RelationInstance getCoreRelationInstanceById(Long id)
			throws DAOException {
		Connection conn = null;

		try {
			conn = DBManager.getConnection();
			return getCoreRelationInstanceById(conn, id);
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "getCoreRelationInstanceById",
					null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(
					new Object[] { e.getLocalizedMessage() }, e, _logger, CLS,
					"getCoreRelationInstanceById");
			throw new DAOException(CFReason.UNKNOWN_ERROR,
					new Object[] { e.getLocalizedMessage() });
		} finally {
			DBManager.returnConnection(conn);
		}

	}

	/**
	 * Reads at most one row by primary key and returns null when none matches. Unlike the
	 * by-object query, only relation type and lifecycle state are resolved into stereotypes here;
	 * the object-type stereotypes are not set.
	 */
	public static RelationInstance getCoreRelationInstanceById(
			Connection conn, Long id) throws DAOException {
		DBManager.checkAutoCommitDisabled(conn);
		RelationInstance relation = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = null;
		try {
			StringBuilder b = new StringBuilder();
			b.append("SELECT RELATION_INSTANCE_ID, SRC_OBJECT_TYPE_ID, SRC_SYSTEM_ID, SRC_OBJECT_ID, ");
			b.append("TGT_OBJECT_TYPE_ID, TGT_SYSTEM_ID, TGT_OBJECT_ID, ");
			b.append("CTX_OBJECT_TYPE_ID, CTX_SYSTEM_ID, CTX_OBJECT_ID, ");
			b.append("RELATION_TYPE_ID, LIFECYCLE_STATE_ID, TIMESTAMP ");
			b.append("FROM CFDOC.RELATION_INSTANCE WHERE ");
			b.append("RELATION_INSTANCE_ID = ?");
			sql = b.toString();

			ps = conn.prepareStatement(sql);
			// ps.setLong takes a primitive, so a null id throws NullPointerException here, outside
			// the SQLException handler.
			ps.setLong(1, id);
			rs = ps.executeQuery();
			Long relation_type_id = null;
			Long lifecycle_state_id = null;
			// An if rather than a while, because the key column can match only one row.
			if (rs.next()) {
				relation = new RelationInstance();
				relation.setId(rs.getLong("RELATION_INSTANCE_ID"));
				relation.setSourceObjectId(DBManager.getLong(rs, "SRC_OBJECT_TYPE_ID"));
				relation.setSourceSystemId(DBManager.getLong(rs, "SRC_SYSTEM_ID"));
				relation.setSourceObjectId(DBManager.getLong(rs, "SRC_OBJECT_ID"));
				relation.setTargetObjectId(DBManager.getLong(rs, "TGT_OBJECT_TYPE_ID"));
				relation.setTargetSystemId(DBManager.getLong(rs, "TGT_SYSTEM_ID"));
				relation.setTargetObjectId(DBManager.getLong(rs, "TGT_OBJECT_ID"));
				relation.setContextObjectId(DBManager.getLong(rs, "CTX_OBJECT_TYPE_ID"));
				relation.setContextSystemId(DBManager.getLong(rs, "CTX_SYSTEM_ID"));
				relation.setContextObjectId(DBManager.getLong(rs, "CTX_OBJECT_ID"));
				relation_type_id = DBManager.getLong(rs, "RELATION_TYPE_ID");
				lifecycle_state_id = DBManager.getLong(rs, "LIFECYCLE_STATE_ID");
				GenericTypePOJO poJo = null;
				if (relation_type_id != null) {
					poJo = GenericTypeDAO.getByID(conn,
							StereotypeLookupType.DOCUMENT_RELATION_TYPE, relation_type_id);
					if (poJo != null) {
						relation.setRelationType(poJo.getStereotype());
					}
				}
				if (lifecycle_state_id != null) {
					poJo = GenericTypeDAO.getByID(conn,
							StereotypeLookupType.LIFECYCLE_STATE, lifecycle_state_id);
					if (poJo != null) {
						relation.setLifecycleState(poJo.getStereotype());
					}
				}
				relation.setTimestamp(StringUtils.convertToISOFormat(DBManager
						.getGeneratedTimestamp(rs, "TIMESTAMP")));

			}
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "getCoreRelationInstanceById", sql, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(rs);
			DBManager.close(ps);
		}
		return relation;
	}

	/**
	 * Neither commits nor rolls back, so the transaction stays with the caller. Returns the same
	 * object it was given, with its id replaced by the generated key after an insert.
	 */
	public static RelationInstance insertOrUpdate(
			Connection conn, ULocale uLocale, RelationInstance relation)
			throws DAOException, DAOInputException  {
		boolean isNew = false;
		if (_logger.isLoggable(Level.FINE)) {
			_logger.entering(CLS, "insertOrUpdate",
					new Object[] { conn, relation });
		}

		if (relation == null) {
			throw new DAOInputException(CFReason.MISSING_ARG,
					new String[] { "relation" });
		}

		// An id that is missing from the table is treated like a null id, and the row is inserted
		// without it because the INSERT column list leaves out RELATION_INSTANCE_ID. For example,
		// a relation carrying id 42 with no row 42 is inserted and then carries whatever key the
		// database generated.
		Long id = relation.getId();
		isNew = false;
		if (id == null)
			isNew = true;
		else {
			// check if the relation exists in the DB
			if (!isExist(conn, id)) {
				isNew = true;
			}
		}

		// Insert or update relationInstance properties to CFDOC.RELATION_INSTANCE
		insertOrUpdateRelationInstance(conn, uLocale, relation, isNew);

		_logger.exiting(CLS, "insertOrUpdate", relation);

		return relation;
	}

	/**
	 * The CFFACT.OBJECT_TYPE id of the object type stereotype, or null when none is given. An
	 * unknown stereotype is rejected with UNKNOWN_STEREOTYPE.
	 */
	private static Long getObjectTypeId(Connection conn, String objectType) throws DAOException, DAOInputException {
		if (objectType == null)
			return null;
		GenericTypePOJO objectTypePOJO = GenericTypeDAO.getByStereotype(conn, StereotypeLookupType.OBJECT_TYPE, objectType);
		if (objectTypePOJO == null)
			throw new DAOInputException(CFReason.UNKNOWN_STEREOTYPE,
					new Object[] { objectType, StereotypeLookupType.OBJECT_TYPE.getTable() });
		return objectTypePOJO.getId();
	}

	/**
	 * Existence probe by primary key, used by insertOrUpdate to choose between INSERT and UPDATE.
	 */
	private static boolean isExist(Connection conn, long id)
			throws DAOException {
		_logger.entering(CLS, "isExist", new Object[] { conn, id });

		boolean isExist = false;
		PreparedStatement ps = null;
		ResultSet rs = null;
		StringBuilder b = null;
		String sql = null;
		int paramIdx = 1;

		try {

			b = new StringBuilder("SELECT RELATION_INSTANCE_ID FROM CFDOC.RELATION_INSTANCE WHERE RELATION_INSTANCE_ID = ?");
			sql = b.toString();
			_logger.fine(sql);
			ps = conn.prepareStatement(sql);
			DBManager.setLong(ps, paramIdx++, id);
			rs = ps.executeQuery();
			// True when at least one row came back; the row's content is not read.
			isExist = rs.next();

		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "isExist", sql, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(rs);
			DBManager.close(ps);
		}

		_logger.exiting(CLS, "isExist");
		return isExist;
	}

	/**
	 * Builds an INSERT or an UPDATE with the same eleven parameters in the same order, so one
	 * binding sequence serves both; the UPDATE adds the relation id as a twelfth parameter for its
	 * WHERE clause.
	 */
	private static void insertOrUpdateRelationInstance(
			Connection conn, ULocale uLocale, RelationInstance relation,
			boolean isNew) throws DAOException, DAOInputException  {
		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "insertOrUpdateRelationInstance",
					new Object[] { conn, relation, isNew });
		}
		PreparedStatement ps = null;
		int paramIdx = 1;
		StringBuilder b = null;
		String sql = null;
		ResultSet rs = null;

		try {
			b = new StringBuilder();
			if (isNew) {
				b.append("INSERT INTO CFDOC.RELATION_INSTANCE ");
				b.append("(SRC_OBJECT_TYPE_ID, SRC_SYSTEM_ID, SRC_OBJECT_ID,");
				b.append(" TGT_OBJECT_TYPE_ID, TGT_SYSTEM_ID, TGT_OBJECT_ID,");
				b.append(" CTX_OBJECT_TYPE_ID, CTX_SYSTEM_ID, CTX_OBJECT_ID,");
				b.append(" LIFECYCLE_STATE_ID, RELATION_TYPE_ID) ");
				b.append(" VALUES (?,?,?, ?,?,?, ?,?,?, ?,?)");
			} else {
				b.append("UPDATE CFDOC.RELATION_INSTANCE SET ");
				b.append("SRC_OBJECT_TYPE_ID=?, SRC_SYSTEM_ID=?, SRC_OBJECT_ID=?,");
				b.append("TGT_OBJECT_TYPE_ID=?, TGT_SYSTEM_ID=?, TGT_OBJECT_ID=?,");
				b.append("CTX_OBJECT_TYPE_ID=?, CTX_SYSTEM_ID=?, CTX_OBJECT_ID=?,");
				b.append("LIFECYCLE_STATE_ID=?, RELATION_TYPE_ID=? ");
				b.append("WHERE RELATION_INSTANCE_ID = ?");
			}

			sql = b.toString();
			// Both stereotype lookups run before the statement is prepared, so an unknown
			// lifecycle state or relation type is rejected with INVALID_EVENT_TYPE before anything
			// is written.
			GenericTypePOJO lifeCyclePOJO = GenericTypeDAO.getByStereotype(conn,
					StereotypeLookupType.LIFECYCLE_STATE,
					relation.getLifeCycleStateString());
			if (lifeCyclePOJO == null)
				throw new DAOInputException(CFReason.INVALID_EVENT_TYPE,
						new Object[] { relation.getLifeCycleStateString() });

			GenericTypePOJO relationPOJO = GenericTypeDAO.getByStereotype(conn,
					StereotypeLookupType.DOCUMENT_RELATION_TYPE,
					relation.getRelationTypeString());
			if (relationPOJO == null)
				throw new DAOInputException(CFReason.INVALID_EVENT_TYPE,
						new Object[] { relation.getRelationTypeString() });

			_logger.fine(sql);
			// Generated keys are requested for both statement kinds; the read below replaces the
			// id only when a key row comes back.
			ps = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);

			// getObjectTypeId runs during binding, so an unknown source, target or context
			// stereotype throws DAOInputException before execute; a null stereotype binds a null
			// type id.
			DBManager.setLong(ps, paramIdx++, getObjectTypeId(conn, relation.getSourceObjectType()));
			DBManager.setLong(ps, paramIdx++, relation.getSourceSystemId());
			DBManager.setLong(ps, paramIdx++, relation.getSourceObjectId());
			DBManager.setLong(ps, paramIdx++, getObjectTypeId(conn, relation.getTargetObjectType()));
			DBManager.setLong(ps, paramIdx++, relation.getTargetSystemId());
			DBManager.setLong(ps, paramIdx++, relation.getTargetObjectId());
			DBManager.setLong(ps, paramIdx++, getObjectTypeId(conn, relation.getContextObjectType()));
			DBManager.setLong(ps, paramIdx++, relation.getContextSystemId());
			DBManager.setLong(ps, paramIdx++, relation.getContextObjectId());
			// The looked-up ids are bound only when getLifecycleState and getRelationType are
			// non-null; otherwise null is bound for that column even though the lookup succeeded.
			DBManager.setLong(ps, paramIdx++, relation.getLifecycleState() != null ?lifeCyclePOJO.getId(): null );
			DBManager.setLong(ps, paramIdx++, relation.getRelationType() != null ? relationPOJO.getId() : null);

			// UPDATE only: parameter twelve is the key in the WHERE clause.
			if (!isNew)
				DBManager.setLong(ps, paramIdx++, relation.getId());

			ps.execute();

			//  get generated key only for 'insert' case
			rs = ps.getGeneratedKeys();
			// The first column of the first generated-key row becomes the relation's id; with no
			// row, the id stays as it was.
			if (rs != null && rs.next()) {
				relation.setId(DBManager.getLong(rs, 1));
			}
		} catch (SQLIntegrityConstraintViolationException cve) {
			Utils.logException(_logger, CLS, "insertOrUpdateRelationInstance", sql, cve);
			throw new DAOInputException(CFReason.DATABASE_CONSTRAINT_VIOLATION,
					new Object[] { G11NUtils.getMessage(uLocale, OBJECT_TYPE_STRING) });
		} catch (SQLDataException sde) {
			Utils.logException(_logger, CLS, "insertOrUpdateRelationInstance", sql, sde);
			throw new DAOInputException(
					CFReason.DATABASE_INPUT_TOO_LARGE_ERROR, new Object[] { G11NUtils.getMessage(uLocale, OBJECT_TYPE_STRING) });
		} catch (SQLException e) {
			Utils.logException(_logger, CLS,
					"insertOrUpdateRelationInstance", sql, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			// Closes the key result set and the statement; the connection stays open for the
			// caller's transaction.
			DBManager.close(rs);
			DBManager.close(ps);
		}
		_logger.exiting(CLS, "insertOrUpdateRelationInstance");

	}
}
