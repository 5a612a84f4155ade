package com.ibm.cf.dao.config;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.common.GenericTypeDAO;
import com.ibm.cf.dao.common.pojo.GenericTypePOJO;
import com.ibm.cf.dao.common.pojo.StereotypeLookupType;
import com.ibm.cf.dao.config.pojo.AssessmentActionPOJO;
import com.ibm.cf.dao.config.pojo.AssessmentActionValue;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.dao.utils.DBManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLDataException;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

/**
 * Assessment Action Data Access Object
 */
public class AssessmentActionDAO
{

	private static final String CLS = AssessmentActionDAO.class.getName();

	private static final CFMLogger _logger = CFMLogger.getLogger(AssessmentActionDAO.class.getPackage().getName());

	/**
	 * This label is passed into constraint violation messages so they name the object type.
	 */
	private static final String OBJECT_TYPE_STRING = "AssessmentAction";

	/**
	 * Retrieves the assessment action associated with the given context
	 * identifier.
	 * 
	 * @param contextId
	 *            The context identifier.
	 * @return One or more assessment actions. If no assessment action is
	 *         defined for the given context identifier, the list will be empty.
	 * @throws DAOException
	 *             An error occurred in the database.
	 */
	public static List<AssessmentActionPOJO> getAssessmentActionsByContextId(long contextId) throws DAOException {
		Connection conn = null;
		try {
			conn = DBManager.getConnection();
			// The connection-taking overload reaches lookup, which calls checkAutoCommitDisabled,
			// so auto-commit must be off before delegating.
			conn.setAutoCommit(false);
			return getAssessmentActionsByContextId(conn, contextId);
		} catch (DAOException e) {
			throw e;
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "getAssessmentActionsByContextId", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger, CLS,
					"getAssessmentActionsByContextId");
			throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[] { e.getLocalizedMessage() });
		} finally {
			// This passes true whatever happened, so the transaction is committed even after an
			// exception. lookup and update pass their success flag instead.
			DBManager.commitOrRollback(conn, true);
			DBManager.returnConnection(conn);
		}
	}

	/**
	 * Retrieves the assessment action associated with the given context
	 * identifier.
	 * 
	 * @param conn
	 *            The database connection to use.
	 * @param contextId
	 *            The context identifier.
	 * @return One or more assessment actions. If no assessment action is
	 *         defined for the given context identifier, the list will be empty.
	 * @throws DAOException
	 *             An error occurred in the database.
	 */
	public static List<AssessmentActionPOJO> getAssessmentActionsByContextId(Connection conn, long contextId)
			throws DAOException {

		List<Long> valueIdList = new ArrayList<Long>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		// DISTINCT is needed because one context and value pair can hold several action types.
		// Without it, lookup would run once per row and return each action several times.
		String sql = "select DISTINCT fraud_assessment_value_id from cfconfig.assessment_action where context_id = ?";

		try {
			ps = conn.prepareStatement(sql);
			ps.setLong(1, contextId);
			rs = ps.executeQuery();
			while (rs.next()) {
				valueIdList.add(rs.getLong(1));
			}

		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "getAssessmentActionsByContextId", sql, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {

			DBManager.close(rs);
			DBManager.close(ps);
		}

		List<AssessmentActionPOJO> assessmentActionList = new ArrayList<AssessmentActionPOJO>();
		// Results are grouped by value id, in whatever order the DISTINCT query returned the ids.
		// The query has no ORDER BY, so that order is not fixed.
		for (Iterator li = valueIdList.listIterator(); li.hasNext();) {
			assessmentActionList.addAll(lookup(conn, contextId, (Long) li.next()));
		}
		_logger.exiting(CLS, "getAssessmentActionsByContextId", assessmentActionList);
		return assessmentActionList;
	}

	/**
	 * Retrieves the assessment actions associated with the given context value
	 * identifier.
	 * 
	 * @param contextId
	 *            The context identifier.
	 * @param contextValueId
	 *            The context value identifier.
	 * @return One or more assessment actions. If no assessment action is
	 *         defined for the given context value and context, the list will be
	 *         empty.
	 * @throws DAOException
	 *             An error occurred in the database.
	 */
	public static List<AssessmentActionPOJO> lookup(long contextId, Long contextValueId) throws DAOException {

		Connection conn = null;
		boolean success = false;
		try {
			conn = DBManager.getConnection();
			// Auto-commit is turned off here because lookup(conn, ...) requires it.
			conn.setAutoCommit(false);
			List<AssessmentActionPOJO> result = lookup(conn, contextId, contextValueId);
			success = true;
			_logger.exiting(CLS, "lookup", result);
			return result;
		} catch (DAOException e) {
			throw e;
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "lookup", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger, CLS, "lookup");
			throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[] { e.getLocalizedMessage() });
		} finally {
			DBManager.commitOrRollback(conn, success);
			DBManager.returnConnection(conn);
		}
	}

	/**
	 * Retrieves the assessment actions associated with the given context value
	 * identifier.
	 * 
	 * @param conn
	 *            The database connection to use.
	 * @param contextId
	 *            The assessment context identifier.
	 * @param contextValueId
	 *            The assessment context value identifier.
	 * @return One or more assessment actions. If no assessment action is
	 *         defined for the given context value and context, the list will be
	 *         empty.
	 * @throws DAOException
	 *             An error occurred in the database.
	 */
	public static List<AssessmentActionPOJO> lookup(Connection conn, long contextId, Long contextValueId)
			throws DAOException {

		List<AssessmentActionPOJO> result = new ArrayList<AssessmentActionPOJO>();
		// Precondition: the caller owns the transaction and has disabled auto-commit.
		DBManager.checkAutoCommitDisabled(conn);

		GenericTypePOJO context = GenericTypeDAO.getByID(conn, StereotypeLookupType.FRAUD_ASSESSMENT_CONTEXT,
				new long[] { contextId });
		GenericTypePOJO value = null;
		// A null value id leaves value null, so every returned action carries a null value
		// stereotype.
		if (null != contextValueId) {
			value = GenericTypeDAO.getByID(conn, StereotypeLookupType.FRAUD_ASSESSMENT_VALUE, new long[] { contextValueId });
		}

		PreparedStatement ps = null;
		ResultSet rs = null;
		// The inner join drops actions whose type id has no row in ASSESSMENT_ACTION_TYPE. Column
		// 1 is the type stereotype and column 2 is the type id, which is used below to load the
		// action's values.
		String sql = "select typ.stereotype, typ.assessment_action_type_id from cfconfig.assessment_action act, CFCONFIG.ASSESSMENT_ACTION_TYPE typ where act.context_id = ? and fraud_assessment_value_id = ? and act.assessment_action_type_id = typ.assessment_action_type_id";
		try {
			ps = conn.prepareStatement(sql);
			ps.setLong(1, contextId);
			// DBManager.setLong is used instead of ps.setLong because contextValueId may be null.
			DBManager.setLong(ps, 2, contextValueId);

			rs = ps.executeQuery();
			while (rs.next()) {
				AssessmentActionPOJO assessAction = new AssessmentActionPOJO();
				assessAction.setType(rs.getString(1));
				assessAction.setContext(context.getStereotype());
				assessAction.setValue(value == null ? null : value.getStereotype());
				assessAction.setValues(AssessmentActionValueDAO.lookup(conn, contextId, contextValueId.longValue(), rs
						.getLong(2)));

				result.add(assessAction);
			}
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "lookup", sql, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(rs);
			DBManager.close(ps);
		}
		_logger.exiting(CLS, "lookup", result);
		return result;
	}

	/**
	 * Unlike the other wrappers, this one neither disables auto-commit nor commits. The statements
	 * take effect according to the connection's own auto-commit setting.
	 */
	public static void insert(AssessmentActionPOJO assessAction) throws DAOException, DAOInputException {

		Connection conn = null;
		try {
			conn = DBManager.getConnection();
			insert(conn, assessAction);
		} catch (DAOInputException e) {
			throw e;
		} catch (DAOException e) {
			throw e;
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "insert", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger, CLS, "insert");
			throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[] { e.getLocalizedMessage() });
		} finally {
			DBManager.returnConnection(conn);
		}
	}

	public static void insert(Connection conn, AssessmentActionPOJO assessAction) throws DAOException, DAOInputException {

		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "insert", new Object[] { conn, assessAction });
		}

		// All three stereotypes are resolved to ids before anything is written. An unknown
		// context, value or type throws DAOInputException with no row inserted.
		GenericTypePOJO context = GenericTypeDAO.getByStereotype(conn, StereotypeLookupType.FRAUD_ASSESSMENT_CONTEXT,
				assessAction.getContext());
		if (null == context) {
			throw new DAOInputException(CFReason.UNKNOWN_STEREOTYPE, new Object[] { assessAction.getContext(),
					StereotypeLookupType.FRAUD_ASSESSMENT_CONTEXT.getTable() });
		}

		GenericTypePOJO value = GenericTypeDAO.getByStereotype(conn, StereotypeLookupType.FRAUD_ASSESSMENT_VALUE,
				assessAction.getValue());
		if (null == value) {
			throw new DAOInputException(CFReason.UNKNOWN_STEREOTYPE, new Object[] { assessAction.getValue(),
					StereotypeLookupType.FRAUD_ASSESSMENT_VALUE.getTable() });
		}

		GenericTypePOJO type = GenericTypeDAO.getByStereotype(conn, StereotypeLookupType.ASSESSMENT_ACTION_TYPE,
				assessAction.getType());
		if (null == type) {
			throw new DAOInputException(CFReason.UNKNOWN_STEREOTYPE, new Object[] { assessAction.getType(),
					StereotypeLookupType.ASSESSMENT_ACTION_TYPE.getTable() });
		}

		// An existing context, value and type triple is left as it is, and its values are not
		// inserted either. update relies on deleting first so that every action is written again.
		if (!alreadyExists(conn, context.getId(), value.getId(), type.getId())) {
			String sql = "INSERT INTO CFCONFIG.ASSESSMENT_ACTION (CONTEXT_ID, FRAUD_ASSESSMENT_VALUE_ID, ASSESSMENT_ACTION_TYPE_ID) VALUES (?, ?, ?)";
			PreparedStatement ps = null;
			try {
				ps = conn.prepareStatement(sql);
				ps.setLong(1, context.getId());
				ps.setLong(2, value.getId());
				ps.setLong(3, type.getId());
				_logger.fine(sql);
				ps.executeUpdate();

				// A null values list inserts only the action row.
				if (null != assessAction.getValues()) {
					for (AssessmentActionValue assessActionVal : assessAction.getValues()) {
						AssessmentActionValueDAO.insert(conn, assessActionVal, context.getId(), value.getId(), type.getId());
					}
				}

			} catch (SQLIntegrityConstraintViolationException e) {
				Utils.logException(_logger, CLS, "insert", sql, e);
				throw new DAOInputException(CFReason.DATABASE_CONSTRAINT_VIOLATION, new Object[] { OBJECT_TYPE_STRING });
			} catch (SQLException e) {
				Utils.logException(_logger, CLS, "insert", sql, e);
				throw new DAOException(CFReason.DATABASE_ERROR);
			} finally {
				DBManager.close(ps);
			}
		}
		_logger.exiting(CLS, "insert");
	}

	/**
	 * Determines if an assessment action already exists in the database.
	 * 
	 * @param conn
	 *            The database connection to use.
	 * @return true if it exists, false otherwise.
	 * @throws DAOException
	 */
	private static boolean alreadyExists(Connection conn, long contextId, long contextValueId, long actionTypeId)
			throws DAOException {
		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "alreadyExists", new Object[] { conn, contextId, contextValueId, actionTypeId });
		}

		boolean exists = false;
		String sql = "SELECT COUNT(*) FROM CFCONFIG.ASSESSMENT_ACTION WHERE CONTEXT_ID = ? AND FRAUD_ASSESSMENT_VALUE_ID = ? AND ASSESSMENT_ACTION_TYPE_ID = ?";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement(sql);
			ps.setLong(1, contextId);
			ps.setLong(2, contextValueId);
			ps.setLong(3, actionTypeId);

			_logger.fine(sql);

			rs = ps.executeQuery();
			if (rs.next()) {
				// This is true only when exactly one matching row is counted. No matching row
				// gives false.
				exists = (rs.getInt(1) == 1);
			}
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "alreadyExists", sql, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			// close resources
			DBManager.close(ps);
		}
		_logger.exiting(CLS, "alreadyExists", exists);
		return exists;
	}

	/**
	 * Creates/Updates the content of the assessment action table.
	 * 
	 * @param conn
	 *            The database connection to use.
	 * @param assessmentActionList
	 *            The list of assessment actions.
	 * @throws DAOInputException
	 *             A parameter or field has an invalid value.
	 * @throws DAOException
	 *             An error occurred in the database.
	 */
	public static void update(Connection conn, String contextStereotype,
			List<AssessmentActionPOJO> assessmentActionList) throws DAOInputException, DAOException {
		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "update", new Object[] { conn, assessmentActionList });
		}

		// The delete and all the inserts must share one transaction so that a failing insert can
		// roll back the delete as well.
		DBManager.checkAutoCommitDisabled(conn);

		// Delete existing entries for the given context
		deleteByContext(conn, contextStereotype);

		// Insert new entries for the given context
		Iterator i = assessmentActionList.listIterator();
		while (i.hasNext()) {
			AssessmentActionPOJO assessAction = (AssessmentActionPOJO) i.next();
			AssessmentActionDAO.insert(conn, assessAction);
		}
	}

	/**
	 * Creates/Updates the content of the assessment action table.
	 * 
	 * @param contextStereotype
	 *            The model context.
	 * @param assessmentActionList
	 *            The list of assessment actions.
	 * @throws DAOInputException
	 *             A parameter or field has an invalid value.
	 * @throws DAOException
	 *             An error occurred in the database.
	 */
	public static void update(String contextStereotype, List<AssessmentActionPOJO> assessmentActionList)
			throws DAOException {

		Connection conn = null;
		// success stays false on any exception, so commitOrRollback undoes the delete together
		// with any partial inserts.
		boolean success = false;

		try {

			conn = DBManager.getConnection();
			conn.setAutoCommit(false);
			update(conn, contextStereotype, assessmentActionList);

			success = true;
		} catch (DAOException e) {
			throw e;
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "update", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger, CLS, "update");
			throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[] { e.getLocalizedMessage() });
		} finally {
			DBManager.commitOrRollback(conn, success);
			DBManager.returnConnection(conn);
		}
	}

	/**
	 * Deletes one or more assessment actions for the given context.
	 * 
	 * @param conn
	 *            The database connection to use.
	 * @param contextStereotype
	 *            The context.
	 * @throws DAOInputException
	 *             A parameter or field has an invalid value.
	 * @throws DAOException
	 *             An error occurred in the database.
	 */
	private static void deleteByContext(Connection conn, String contextStereotype) throws DAOInputException, DAOException {

		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "deleteByContext", new Object[] { conn, contextStereotype });
		}

		DBManager.checkAutoCommitDisabled(conn);

		// An unknown stereotype makes the subquery yield no row, so CONTEXT_ID = NULL matches
		// nothing and no row is deleted. No error is raised in that case.
		String sql = "DELETE FROM CFCONFIG.ASSESSMENT_ACTION WHERE CONTEXT_ID = (SELECT CONTEXT_ID FROM CFFACT.FRAUD_ASSESSMENT_CONTEXT WHERE STEREOTYPE = ?)";
		_logger.fine(sql);

		PreparedStatement ps = null;

		try {
			ps = conn.prepareStatement(sql);
			ps.setString(1, contextStereotype);
			// If SQLDataException is thrown, the method returns normally, so update goes on to
			// insert while the old rows stay in place.
			ps.executeUpdate();
		} catch (SQLDataException e) {
			// a data exception is silently ignored
			return;
		} catch (SQLIntegrityConstraintViolationException e) {
			Utils.logException(_logger, CLS, "deleteByContext", sql, e);
			throw new DAOInputException(CFReason.DATABASE_CONSTRAINT_VIOLATION, new Object[] { OBJECT_TYPE_STRING });
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "deleteByContext", sql, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			// close resources
			DBManager.close(ps);
		}

	}

}
