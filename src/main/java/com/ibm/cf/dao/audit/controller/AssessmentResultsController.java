/*
 * Records the assessment results of an analysis run in CFAUDIT.ASSESSMENT_RESULTS and moves them
 * through processing states. persistAssessmentResults inserts the rows.
 * distributeAssessmentResults copies each row whose PROCESSED is null into a fraud assessment for
 * its object type and marks the row 'D'. getActions reads the rows marked 'D' and pairs each with
 * its configured actions, so for those rows it must run after distribution. The overloads without
 * a Connection open a pooled connection, turn off auto-commit, commit on success or roll back on
 * failure, and return the connection. The Connection overloads require auto-commit to be off and
 * leave the transaction to the caller.
 */
package com.ibm.cf.dao.audit.controller;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.ObjectType;
import com.ibm.cf.analysis.message.AssessmentResult;
import com.ibm.cf.analysis.message.ResultDetails;
import com.ibm.cf.common.util.StringUtils;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.audit.AssessmentResultsDAO;
import com.ibm.cf.dao.common.FraudAssessmentDAO;
import com.ibm.cf.dao.common.GenericTypeDAO;
import com.ibm.cf.dao.common.pojo.FraudAssessment;
import com.ibm.cf.dao.common.pojo.GenericTypePOJO;
import com.ibm.cf.dao.common.pojo.ObjectRef;
import com.ibm.cf.dao.common.pojo.StereotypeLookupType;
import com.ibm.cf.dao.config.AssessmentActionDAO;
import com.ibm.cf.dao.config.pojo.AssessmentActionPOJO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.dao.utils.DBManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class AssessmentResultsController {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Examplesoft\n\nPID 5725-P56\n\n(C) Copyright Examplesoft 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExamplesoft.\n\n";
	private static final String CLS = AssessmentResultsController.class
			.getName();

	private static final CFMLogger _logger = CFMLogger
			.getLogger(AssessmentResultsController.class.getPackage().getName());

	/**
	 * Number of queued PROCESSED = 'D' updates sent in one batch; for example 2500 distributed
	 * rows are flushed as batches of 1000, 1000 and then a final 500.
	 */
	private static final int DISTRIBUTION_CHUNK = 1000;

	/**
	 * Inserts all results in one transaction. A result with no focal object, or whose insert
	 * throws, is logged, counted and skipped, and the successful inserts still commit. Only when
	 * every result fails does it throw DAOInputException, and the transaction rolls back. A null
	 * or empty list opens no connection and does nothing.
	 */
	public static void persistAssessmentResults(long analysisRunID,
			List<AssessmentResult> results) throws DAOInputException,
			DAOException {
		final String METHOD = "persistAssessmentResults";
		if (_logger.isLoggable(Level.FINER))
			_logger.entering(CLS, METHOD, new Object[] { analysisRunID, results });

		if (results != null && results.size() > 0) {
			boolean status = false;
			Connection conn = null;
			try {
				conn = DBManager.getConnection();
				// Auto-commit is off so the inserts are committed together by commitOrRollback in
				// the finally block.
				conn.setAutoCommit(false);
				long failCount = 0;

				for (AssessmentResult r : results) {
					if (r.getFocalObjectRef() == null) {
						failCount++;
						CFReason.ASSESSMENT_RESULT_FAILURE_NO_FOCAL_OBJECT.log(
								new Object[] { String.valueOf(analysisRunID) },
								_logger, CLS, METHOD);
					} else {
						try {
							// Catching every exception here keeps one bad result from aborting the
							// loop and rolling back the others.
							AssessmentResultsDAO.insert(conn, analysisRunID, r);
						} catch (Exception e) { // one assessment result failing
												// should not go with the
												// others
							failCount++;
							CFReason.ASSESSMENT_RESULT_PERSISTENCE_FAILURE.log(
									new Object[] { String.valueOf(analysisRunID),
											r.getFocalObjectRef().getObjectType(),
											String.valueOf(r.getFocalObjectRef()
													.getSystemId()),
											String.valueOf(r.getFocalObjectRef()
													.getObjectID()) },
									e, _logger, CLS, METHOD);
						}
					}
				}
				// For example, with 3 results all 3 failing throws, while 2 failures out of 3 let
				// the one successful insert commit.
				if (failCount == results.size() && failCount != 0)
					throw new DAOInputException(
							CFReason.ASSESSMENT_RESULTS_FAILURE,
							new Object[] { String.valueOf(analysisRunID) });

				// Set only after the loop finishes, so any exception leaves it false and the
				// finally block rolls back.
				status = true;
			} catch (DAOException e) {
				// DAO exceptions are rethrown as they are so the generic catch below does not wrap
				// them as UNKNOWN_ERROR.
				throw e;
			} catch (DAOInputException e) {
				throw e;
			} catch (SQLException e) {
				Utils.logException(_logger, CLS, METHOD, null, e);
				// Covers SQL errors from getConnection or setAutoCommit as well as from the
				// inserts.
				throw new DAOException(CFReason.DATABASE_ERROR);
			} catch (Exception e) {
				CFReason.UNKNOWN_ERROR.log(
						new Object[] { e.getLocalizedMessage() }, e, _logger, CLS,
						METHOD);
				throw new DAOException(CFReason.UNKNOWN_ERROR,
						new Object[] { e.getLocalizedMessage() });
			} finally {
				// Runs on success and failure alike, and the connection is handed back only after
				// the commit or rollback.
				DBManager.commitOrRollback(conn, status);
				DBManager.returnConnection(conn);
			}
		}
		_logger.exiting(CLS, METHOD);
	}

	public static List<AssessmentActionPOJO> getActions(long analysisRunID)
			throws DAOException {
		final String METHOD = "getActions";
		if (_logger.isLoggable(Level.FINER))
			_logger.entering(CLS, METHOD, new Object[] { analysisRunID });

		Connection conn = null;
		boolean status = false;
		try {
			conn = DBManager.getConnection();
			conn.setAutoCommit(false);

			// Besides reading rows, the inner call may write state updates, which the commit in
			// the finally block makes permanent.
			List<AssessmentActionPOJO> ret = getActions(conn, analysisRunID);
			status = true;
			_logger.exiting(CLS, METHOD, ret);
			return ret;
		} catch (DAOException e) {
			throw e;
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, METHOD, null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(
					new Object[] { e.getLocalizedMessage() }, e, _logger, CLS,
					METHOD);
			throw new DAOException(CFReason.UNKNOWN_ERROR,
					new Object[] { e.getLocalizedMessage() });
		} finally {
			DBManager.commitOrRollback(conn, status);
			DBManager.returnConnection(conn);
		}
	}

	/**
	 * Turns each row marked 'D' for the run into action entries. Its context, value and object
	 * type ids are resolved to stereotype names, and the actions configured for its context/value
	 * pair are looked up. A row with N actions adds N entries that share the same row data. A row
	 * with no actions is instead written back as PROCESSED through updateState on the same
	 * connection.
	 */
	public static List<AssessmentActionPOJO> getActions(Connection conn,
			long analysisRunID) throws DAOException {
		final String METHOD = "getActions";
		if (_logger.isLoggable(Level.FINER))
			_logger.entering(CLS, METHOD, new Object[] { conn, analysisRunID });
		// Throws unless the caller has turned auto-commit off, because the updateState writes
		// below belong to the caller's transaction.
		DBManager.checkAutoCommitDisabled(conn);

		List<AssessmentActionPOJO> ret = new ArrayList<AssessmentActionPOJO>();
		final String SQL = "select A.ASSESSMENT_RESULT_ID, A.SYSTEM_ID, A.OBJECT_ID, A.OBJECT_TYPE_ID, A.CONTEXT_ID, A.FRAUD_ASSESSMENT_VALUE_ID, A.ASSESSMENT_SCORE "
				+ "FROM CFAUDIT.ASSESSMENT_RESULTS A "
				+ "WHERE A.ANALYSIS_RUN_ID = ? AND A.PROCESSED = 'D'";
		PreparedStatement getStmt = null;
		ResultSet rs = null;
		_logger.fine(SQL);
		try {
			getStmt = conn.prepareStatement(SQL);
			getStmt.setLong(1, analysisRunID);
			rs = getStmt.executeQuery();
			
			// Columns are read by position in the order of the SELECT list, so the two must be
			// kept in step.
			while (rs.next()) {
				int idx = 1;
				Long assessmentResultID = DBManager.getLong(rs, idx++);
				Long systemID = DBManager.getLong(rs, idx++);
				Long objectID = DBManager.getLong(rs, idx++);
				Long objectTypeID = DBManager.getLong(rs, idx++);
				Long contextID = DBManager.getLong(rs, idx++);
				Long fraudAssessmentValueID = DBManager.getLong(rs, idx++);
				Double assessmentScore = DBManager.getDouble(rs, idx++);

				String context = null;
				// A null id, or an id with no lookup row, leaves the name null.
				if (contextID != null) {
					GenericTypePOJO ctxtPOJO = GenericTypeDAO
							.getByID(conn,
									StereotypeLookupType.FRAUD_ASSESSMENT_CONTEXT,
									new long[] { contextID });
					if (ctxtPOJO != null)
						context = ctxtPOJO.getStereotype();
				}
				String fraudAssessmentValue = null;
				if (fraudAssessmentValueID != null) {
					GenericTypePOJO valuePOJO = GenericTypeDAO
							.getByID(conn,
									StereotypeLookupType.FRAUD_ASSESSMENT_VALUE,
									new long[] { fraudAssessmentValueID });
					if (valuePOJO != null)
						fraudAssessmentValue = valuePOJO.getStereotype();
				}
				String objectType = null;
				if (objectTypeID != null) {
					GenericTypePOJO otPOJO = GenericTypeDAO.getByID(conn,
							StereotypeLookupType.OBJECT_TYPE,
							new long[] { objectTypeID });
					if (otPOJO != null)
						objectType = otPOJO.getStereotype();
				}
				// collect the action config which is associated with this
				// context/value pair
				List<AssessmentActionPOJO> actions = AssessmentActionDAO
						.lookup(conn, contextID, fraudAssessmentValueID);
				// The analytic details are fetched once per row, and the same object is set on
				// every action for that row.
				if (actions.size() > 0) {
					// add the details of any analytics that contributed to the
					// assessment result
					ResultDetails details = AssessmentResultsDAO
							.getAssessmentResultsDetail(conn, assessmentResultID);
					for (AssessmentActionPOJO action : actions) {
						action.setAssessmentResultId(assessmentResultID);
						action.setFocalObjectRef(new ObjectRef(objectID,
								systemID, ObjectType.fromValue(objectType)));
						action.setContext(context);
						action.setValue(fraudAssessmentValue);
						action.setAnalyticDetails(details);
						action.setAssessmentScore(assessmentScore);
						ret.add(action);
					}
				} else { // nothing is associated to perform the action. so mark
							// it as processed.
					com.ibm.cf.analysis.message.AssessmentResult aResult = new com.ibm.cf.analysis.message.AssessmentResult();
					aResult.setId(assessmentResultID);
					aResult.setFocalObjectRef(new ObjectRef(objectID, systemID,
							ObjectType.fromValue(objectType)));
					aResult.setContext(context);
					aResult.setProcessedStatus(AssessmentResult.ProcessStatus.PROCESSED);
					AssessmentResultsDAO.updateState(conn, analysisRunID, aResult);
				}
			}
			_logger.exiting(CLS, METHOD, ret);
			return ret;
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, METHOD, SQL, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			// The result set is closed before its statement, and both are closed even when a
			// lookup throws.
			DBManager.close(rs);
			DBManager.close(getStmt);
		}
	}

	/**
	 * Wraps the Connection overload in its own transaction, so every fraud-assessment insert and
	 * PROCESSED update for the run commits or rolls back together.
	 */
	public static void distributeAssessmentResults(long analysisRunID)
			throws DAOException {
		final String METHOD = "distributeAssessmentResults";
		if (_logger.isLoggable(Level.FINER))
			_logger.entering(CLS, METHOD, new Object[] { analysisRunID });

		Connection conn = null;
		boolean status = false;
		try {
			conn = DBManager.getConnection();
			conn.setAutoCommit(false);

			distributeAssessmentResults(conn, analysisRunID);
			status = true;
		} catch (DAOException e) {
			throw e;
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, METHOD, null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(
					new Object[] { e.getLocalizedMessage() }, e, _logger, CLS,
					METHOD);
			throw new DAOException(CFReason.UNKNOWN_ERROR,
					new Object[] { e.getLocalizedMessage() });
		} finally {
			DBManager.commitOrRollback(conn, status);
			DBManager.returnConnection(conn);
		}
		_logger.exiting(CLS, METHOD);
	}

	/**
	 * Selects the run's rows whose PROCESSED is null FOR UPDATE, which locks them for the rest of
	 * the caller's transaction. Each row becomes a FraudAssessment inserted under the type that
	 * matches its object type. The row is then queued for the batched update that sets PROCESSED
	 * to 'D'. Requires auto-commit to be off.
	 */
	public static void distributeAssessmentResults(Connection conn,
			long analysisRunID) throws DAOException {
		final String METHOD = "distributeAssessmentResults";
		if (_logger.isLoggable(Level.FINER))
			_logger.entering(CLS, METHOD, new Object[] { conn, analysisRunID });
		DBManager.checkAutoCommitDisabled(conn);

		// Prepared once and reused for every row through addBatch.
		final String UPDATE = "UPDATE CFAUDIT.ASSESSMENT_RESULTS SET PROCESSED = 'D' WHERE ASSESSMENT_RESULT_ID = ?";
		PreparedStatement updateStmt = null;
		ResultSet rs = null;
		final String SQL = "select A.ASSESSMENT_RESULT_ID, A.SYSTEM_ID, A.OBJECT_ID, A.OBJECT_TYPE_ID, A.NAME, "
				+ "A.DESCRIPTION,  A.CONTEXT_ID, A.TIMESTAMP, A.FRAUD_ASSESSMENT_VALUE_ID, A.ASSESSMENT_SCORE "
				+ "FROM CFAUDIT.ASSESSMENT_RESULTS A WHERE A.ANALYSIS_RUN_ID = ? AND A.PROCESSED IS NULL FOR UPDATE";
		PreparedStatement selectStmt = null;
		int distributionCount = 0;
		try {
			updateStmt = conn.prepareStatement(UPDATE);

			// idx is reset to 1 for each row and walks the SELECT columns in order.
			int idx = 0;
			selectStmt = conn.prepareStatement(SQL);
			selectStmt.setLong(1, analysisRunID);
			rs = selectStmt.executeQuery();
			FraudAssessment fraudAssessment;
			while (rs.next()) {
				idx = 1;
				Long assessmentResultID = DBManager.getLong(rs, idx++);
				Long systemID = DBManager.getLong(rs, idx++);
				Long objectID = DBManager.getLong(rs, idx++);
				Long objectTypeID = DBManager.getLong(rs, idx++);
				fraudAssessment = new FraudAssessment();

				fraudAssessment.setName(DBManager.getString(rs, idx++));
				fraudAssessment.setDescription(DBManager.getString(rs, idx++));
				fraudAssessment.setContextId(DBManager.getLong(rs, idx++));
				// The database timestamp is stored on the assessment as an ISO-format string built
				// from its millisecond time.
				fraudAssessment.setAssessmentTimestamp(StringUtils
						.convertToISOFormat(DBManager.getTimestamp(rs, idx++)
								.getTime()));
				fraudAssessment
						.setFraudAssessmentValueId(DBManager.getLong(rs, idx++));
				fraudAssessment
						.setAssessmentScore(DBManager.getDouble(rs, idx++));

				String objectType = null;
				if (objectTypeID != null) {
					GenericTypePOJO otPOJO = GenericTypeDAO.getByID(conn,
							StereotypeLookupType.OBJECT_TYPE,
							new long[] { objectTypeID });
					if (otPOJO != null)
						objectType = otPOJO.getStereotype();
				}
				try {
					// The resolved stereotype name picks the FraudAssessmentType. An object type
					// that matches no case reaches default, inserts nothing, and the row is still
					// marked 'D' below.
					switch (ObjectType.fromValue(objectType)) {
					case ACCOUNT:
						FraudAssessmentDAO.insert(conn, null,
								FraudAssessmentDAO.FraudAssessmentType.ACCOUNT,
								systemID, objectID, fraudAssessment);
						break;
					case PARTY:
						FraudAssessmentDAO.insert(conn, null,
								FraudAssessmentDAO.FraudAssessmentType.PARTY,
								systemID, objectID, fraudAssessment);
						break;
					case GROUP:
						FraudAssessmentDAO.insert(conn, null,
								FraudAssessmentDAO.FraudAssessmentType.GROUP,
								systemID, objectID, fraudAssessment);
						break;
					case EVENT:
						FraudAssessmentDAO.insert(conn, null,
								FraudAssessmentDAO.FraudAssessmentType.EVENT,
								systemID, objectID, fraudAssessment);
						break;
					case TRANSACTION:
						FraudAssessmentDAO
								.insert(conn,
										null,
										FraudAssessmentDAO.FraudAssessmentType.TRANSACTION,
										systemID, objectID, fraudAssessment);
						break;
					case PHYSICAL_OBJECT:
						FraudAssessmentDAO.insert(conn, null,
								FraudAssessmentDAO.FraudAssessmentType.PHYS_OBJ,
								systemID, objectID, fraudAssessment);
						break;
					default:
						break;
					}
				} catch (DAOInputException e) {
					// leave this result unmarked and go on with the next one
					continue;
				}
				// Counts the rows queued since the last flush, not the total distributed, because
				// it is reset after each batch.
				distributionCount++;
				updateStmt.setLong(1, assessmentResultID);
				updateStmt.addBatch();

				// Flushes a full chunk so the pending batch never grows past DISTRIBUTION_CHUNK
				// entries.
				if (distributionCount >= DISTRIBUTION_CHUNK) {
					updateStmt.executeBatch();
					distributionCount = 0;
				}
			}
			// Sends the last partial batch; without it, up to 999 rows would stay unmarked.
			if (distributionCount > 0)
				updateStmt.executeBatch();
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, METHOD, SQL, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			// All three JDBC resources are closed even when a SQLException interrupts the loop.
			DBManager.close(updateStmt);
			DBManager.close(rs);
			DBManager.close(selectStmt);
		}
		_logger.exiting(CLS, METHOD);
	}

	/**
	 * Writes the state of each result through AssessmentResultsDAO.updateState. Auto-commit is not
	 * changed and no commit or rollback is issued, so the writes follow the pooled connection's
	 * own auto-commit mode. The first failure stops the loop. A null or empty list does nothing.
	 */
	public static void updateAssessmentResultState(long analysisRunID,
			List<AssessmentResult> results) throws DAOException {
		final String METHOD = "updateAssessmentResultState";
		if (_logger.isLoggable(Level.FINER))
			_logger.entering(CLS, METHOD, new Object[] { analysisRunID, results });

		if (results != null && results.size() > 0) {
			Connection conn = null;
			try {
				conn = DBManager.getConnection();

				for (AssessmentResult r : results) {
					AssessmentResultsDAO.updateState(conn, analysisRunID, r);
				}
			} catch (DAOException e) {
				throw e;
			} catch (SQLException e) {
				Utils.logException(_logger, CLS, METHOD, null, e);
				throw new DAOException(CFReason.DATABASE_ERROR);
			} catch (Exception e) {
				CFReason.UNKNOWN_ERROR.log(
						new Object[] { e.getLocalizedMessage() }, e, _logger, CLS,
						METHOD);
				throw new DAOException(CFReason.UNKNOWN_ERROR,
						new Object[] { e.getLocalizedMessage() });
			} finally {
				// The connection is returned whether or not an update threw.
				DBManager.returnConnection(conn);
			}
		}
		_logger.exiting(CLS, METHOD);
	}

}
