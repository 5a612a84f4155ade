package com.ibm.cf.dao.audit;

import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.StringUtils;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.audit.pojo.AnalysisRunPOJO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.dao.utils.DBManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.logging.Level;

/**
 * Writes, updates and reads analysis runs, together with their link to a data import in
 * cfaudit.import_run_reference.
 */
public class AnalysisRunDAO {


	public static final String COPYRIGHT = 
			  "\n\nLicensed Materials - Property of Example Systems Ltd.\n\nPID 5725-P56\n\n(C) Copyright Example Systems Ltd. 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Systems Ltd.\n\n";

	private static final String CLS = AnalysisRunDAO.class.getName();
	private static final CFMLogger _logger = CFMLogger.getLogger(AnalysisRunDAO.class.getPackage().getName());

	private static final String OBJECT_TYPE_STRING = "AnalysisRun";

	/**
	 * Inserts an AnalysisRunPOJO
	 * 
	 * @param conn  the connection to the database
	 * @param run  the run to insert
	 * @throws DAOException if a database error was encountered
	 * @throws DAOInputException, if constraints are violated
	 */
	public static void insert(Connection conn, AnalysisRunPOJO run) throws DAOException, DAOInputException {

		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "insert", new Object[] { conn, run });
		}
		// The run row and its import reference are written by two separate statements on this
		// connection. This check runs before anything is written, so that one commit by the caller
		// covers both statements.
		DBManager.checkAutoCommitDisabled(conn);
		// ID is assigned by the database

		String insertSQL = "INSERT INTO cfaudit.analysis_run(" +
				"analysis_element_id, " +
				"run_start, " +
				"run_end, " +
				"version, " +
				"response_end_point" +
				") VALUES (?, ?, ?, ?, ?)";

		PreparedStatement ps = null;
		ResultSet rs = null;
		try {

			// Both timestamps are parsed before any statement is prepared. A malformed ISO string
			// raises CFException, which is rethrown as DAOInputException with the same reason and
			// args, and no row is written.
			Calendar runstart = StringUtils.convertFromISOFormat("runStart", run.getRunStart());
			Calendar runend = StringUtils.convertFromISOFormat("runEnd", run.getRunEnd());

			// Insert the new row to analysis_run
			ps = conn.prepareStatement(insertSQL, Statement.RETURN_GENERATED_KEYS);

			int colNum = 1;
			DBManager.setLong(ps, colNum++, run.getAnalysisElementId());
			DBManager.setTimestamp(ps, colNum++, runstart);
			DBManager.setTimestamp(ps, colNum++, runend);
			DBManager.setLong(ps, colNum++, run.getVersion());
			DBManager.setString(ps, colNum++, run.getResponseEndpoint());

			_logger.fine(insertSQL);

			ps.executeUpdate();
			rs = ps.getGeneratedKeys();

			// The first generated key becomes the run's id. The POJO keeps this id even if the
			// link insert below then fails.
			rs.next();
			run.setId(rs.getLong(1));

			// The first statement and its keys are closed and set to null before ps is reused, so
			// the finally block only has the second statement left to close.
			DBManager.close(rs);
			DBManager.close(ps);
			rs = null;
			ps = null;

			//now insert into the import_run_reference table to bind this run to DataImport object
			insertSQL = "INSERT INTO cfaudit.import_run_reference (import_id"
							+ ", analysis_run_id) " + "VALUES (?, ?)";

			ps = conn.prepareStatement(insertSQL);

			colNum = 1;
			// Binds the run to its data import, so getDataImportId must already be set on the run.
			ps.setLong(colNum++, run.getDataImportId());
			ps.setLong(colNum++, run.getId());

			_logger.fine(insertSQL);
			ps.executeUpdate();

		} catch (CFException e) {
			//got this exception from the call to StringUtils.convertFromISOFormat
			throw new DAOInputException(e.getReasonCode(), e.getArgs());
		}
		catch (SQLIntegrityConstraintViolationException e) {
			//constraint violation
			Utils.logException(_logger, CLS, "insert", insertSQL, e);
			// A constraint violation in either insert is reported as an input error with
			// "AnalysisRun" as the argument. This clause must stay before the general SQLException
			// clause.
			throw new DAOInputException(CFReason.DATABASE_CONSTRAINT_VIOLATION, new Object[] { OBJECT_TYPE_STRING });
		} 
		catch (SQLException e) {
			Utils.logException(_logger, CLS, "insert", insertSQL, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(ps);
		}

		_logger.exiting(CLS, "insert", run);

	}

	/**
	 * Inserts an AnalysisRunPOJO
	 * 
	 * @param run  the run to insert
	 * @throws DAOException if a database error was encountered
	 * @throws DAOInputException, if constraints are violated
	 */
	public static void insert(AnalysisRunPOJO run) throws DAOException, DAOInputException {

		// Opens its own connection with autocommit off. It commits only when the inner insert
		// returns normally, and rolls back otherwise. The connection is returned in every case.
		// DAO exceptions pass through unchanged, and anything unexpected becomes UNKNOWN_ERROR.
		Connection conn = null;

		boolean commit = false;
		try {
			conn = DBManager.getConnection();
			conn.setAutoCommit(false);
			insert(conn, run);

			//no exeption encountered
			commit = true;

		} catch (DAOException e) {
			throw e;

		} catch (DAOInputException e) {
			throw e;

		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "insert", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger, CLS, "insert");
			throw new DAOException(CFReason.UNKNOWN_ERROR,new Object[] { e.getLocalizedMessage() });

		} finally {
			DBManager.commitOrRollback(conn, commit);
			DBManager.returnConnection(conn);
		}
	}

	/**
	 * Updates a single AnalysisRunPOJO
	 * 
	 * @param conn  the connection to the database
	 * @param run  the AnalysisRunPOJO to update
	 * @throws DAOException if database error encountered
	 * @throws DAOInputException if the passed in run is invalid
	 * @throws CFException if the run start or end cannot be converted from ISO format.
	 */
	public static void update(Connection conn, AnalysisRunPOJO run) throws DAOException, DAOInputException, CFException {

		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "update", new Object[] { conn, run });
		}
		// The SET clause includes only non-null fields, so a null field keeps its stored value.
		// Placeholders are bound in the same order the clauses are appended, so a new field must
		// be added to both blocks. For example, with only runStart and runSucceeded set, the SQL
		// is "SET run_start=? ,run_succeeded=? WHERE analysis_run_id=?" and the id is parameter 3.
		boolean needsComma = false;

		// Create the timestamps
		Calendar runstart = StringUtils.convertFromISOFormat("runStart", run.getRunStart());
		Calendar runend = StringUtils.convertFromISOFormat("runEnd", run.getRunEnd());

		StringBuilder updateSQL = new StringBuilder("UPDATE cfaudit.analysis_run SET ");
		if (run.getAnalysisElementId() != null) {
			updateSQL.append("analysis_element_id=? ");
			needsComma = true;
		}
		if (run.getRunStart() != null) {
			if (needsComma)
				updateSQL.append(",");
			updateSQL.append("run_start=? ");
			needsComma = true;
		}
		if (run.getRunEnd() != null) {
			if (needsComma)
				updateSQL.append(",");
			updateSQL.append("run_end=? ");
			needsComma = true;
		}
		if (run.getRunSucceeded() != null) {
			if (needsComma)
				updateSQL.append(",");
			updateSQL.append("run_succeeded=? ");
			needsComma = true;
		}
		updateSQL.append("WHERE analysis_run_id=?");
		
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(updateSQL.toString());

			
			int colNum = 1;
			if (run.getAnalysisElementId() != null)
				ps.setLong(colNum++, run.getAnalysisElementId().longValue());

			if (run.getRunStart() != null)
				DBManager.setTimestamp(ps, colNum++, runstart);

			if (run.getRunEnd() != null)
				DBManager.setTimestamp(ps, colNum++, runend);

			if (run.getRunSucceeded() != null)
				ps.setInt(colNum++, run.getRunSucceeded());

			// The run id is always the last parameter, for the WHERE clause.
			ps.setLong(colNum++, run.getId());

			_logger.fine(updateSQL.toString());
			int rows = ps.executeUpdate();
			// Zero updated rows means no run has this id. That case is logged and thrown as
			// INVALID_ANALYSIS_RUN_ID.
			if (rows == 0) {

				Object[] args = new Object[] { run.getId() };
				CFReason.INVALID_ANALYSIS_RUN_ID.log(args, _logger, CLS, "update");
				throw new DAOInputException(CFReason.INVALID_ANALYSIS_RUN_ID, args);
			}

		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "update", updateSQL.toString(), e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(ps);
		}
		_logger.exiting(CLS, "update", run);
	}

	/**
	 * Updates a single AnalysisRunPOJO
	 * 
	 * @param run  the run to update
	 * @throws DAOException if a database error was encountered
	 * @throws DAOInputException if the passed in run is invalid
	 */
	public static void update(AnalysisRunPOJO run) throws DAOException, DAOInputException {
		// Borrows a connection from DBManager and always returns it. A CFException from timestamp
		// parsing becomes a DAOInputException with the same reason and args.
		Connection conn = null;

		try {
			conn = DBManager.getConnection();
			update(conn, run);

		} catch (DAOException e) {
			throw e;
		} catch (CFException e) {
			throw new DAOInputException(e.getReasonCode(), e.getArgs());
		} catch (DAOInputException e) {
			throw e;

		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "update", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger, CLS, "update");
			throw new DAOException(CFReason.UNKNOWN_ERROR,
					new Object[] { e.getLocalizedMessage() });

		} finally {
			DBManager.returnConnection(conn);
		}
	}

	/**
	 * Shared row reader for the lookups below. Each value in details is bound to the next
	 * placeholder, and only the first row is mapped. Returns null when no row matches. Every query
	 * passed here must select nine columns in this order: run id, start, end, element id, import
	 * id, version, succeeded, response endpoint, conversation id. Log entries use "getByID"
	 * whichever caller it serves.
	 */
	private static AnalysisRunPOJO getDetails(Connection conn,  String queryString, long...details) throws DAOException {
		AnalysisRunPOJO run = null;

		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "getByID", new Object[] { conn, queryString, details });
		}

		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			_logger.fine(queryString);
			ps = conn.prepareStatement(queryString);

			int count = 1;
			for (long detail : details) {
				ps.setLong(count++, detail);
			}
			rs = ps.executeQuery();

			if (rs.next()) {
				run = new AnalysisRunPOJO();
				count = 1;
				run.setId(rs.getLong(count++));
				run.setRunStart(StringUtils.convertToISOFormat(DBManager.getTimestamp(rs, count++)));
				run.setRunEnd(StringUtils.convertToISOFormat(DBManager.getTimestamp(rs, count++)));
				run.setAnalysisElementId(DBManager.getLong(rs, count++));
				run.setDataImportId(DBManager.getLong(rs, count++));
				run.setVersion(DBManager.getLong(rs, count++));
				run.setRunSucceeded(DBManager.getInt(rs, count++));
				run.setResponseEndpoint(DBManager.getString(rs, count++));
				run.setConversationId(DBManager.getString(rs, count++));
			} 

		}  catch (SQLException e) {
			Utils.logException(_logger, CLS, "getByID", queryString, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(rs);
			DBManager.close(ps);
		}

		_logger.exiting(CLS, "getByID", run);

		return run;

	}

	/**
	 * Returns an AnalysisRunPOJO by id as given in the passed in parameter
	 * 
	 * @param conn   the connection to the database
	 * @param id     the id of the Analysis run
	 * @return       the AnalysisRunPOJO
	 * @throws DAOException if a database error was encountered
	 */
	public static AnalysisRunPOJO getByID(Connection conn, long id) throws DAOException {

		AnalysisRunPOJO run = null;

		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "getByID", new Object[] { conn, id });
		}

		// The inner joins with import_run_reference and data_import mean that a run with no import
		// link comes back as null.
		String queryString = ("SELECT ar.analysis_run_id, ar.run_start, " +
				"ar.run_end, ar.analysis_element_id, " +
				"irr.import_id, ar.version, " +
				"ar.run_succeeded, ar.response_end_point, " +
				"di.conversation_id " + 
				"FROM cfaudit.analysis_run ar, " + 
				"cfaudit.import_run_reference irr, " + 
				"cfaudit.data_import di " +
				"WHERE ar.analysis_run_id=irr.analysis_run_id" +
				" AND ar.analysis_run_id= ? " +
				"AND di.import_id=irr.import_id");

		run = getDetails(conn,queryString, id);

		_logger.exiting(CLS, "getByID", run);

		return run;
	}

	/**
	 * Returns an AnalysisRunPOJO by id as given in the passed in parameter
	 * 
	 * @param id     the id of the Analysis run
	 * @return       the AnalysisRunPOJO
	 * @throws DAOException if a database error was encountered
	 */
	public static AnalysisRunPOJO getByID(long id) throws DAOException {

		// The connection is returned in finally, even when the lookup throws.
		Connection conn = null;

		try {
			conn = DBManager.getConnection();

			return getByID(conn, id);

		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "getByID", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.returnConnection(conn);
		}

	}

	/**
	 * Returns the last successful AnalysisRunPOJO of the Analysis element given in the passed in parameter
	 * 
	 * @param conn   the connection to the database
	 * @param elementId the id of the Analysis element
	 * @return       the AnalysisRunPOJO
	 * @throws DAOException if a database error was encountered
	 */
	public static AnalysisRunPOJO getLastRunByID(Connection conn, long elementId) throws DAOException {

		AnalysisRunPOJO run = null;

		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "getLastRunByID", new Object[] { conn, elementId });
		}

		// The literal null fills the ninth column so the layout still matches getDetails, which
		// means conversation id stays unset. elementId is bound twice, once for the outer query
		// and once for the subquery. If the element has no successful run, max yields null, no row
		// compares equal, and null is returned.
		String queryString = 
								"select r.analysis_run_id, r.run_start, r.run_end, r.analysis_element_id, " +
								"i.import_id, r.version, r.run_succeeded, r.response_end_point, null " + 
								"from cfaudit.analysis_run r, cfaudit.import_run_reference i where " + 
								"r.analysis_run_id = i.analysis_run_id and " +
								"r.analysis_element_id = ? and " + 
								"r.run_start = (select max(r2.run_start) from cfaudit.analysis_run r2 where " + 
								"r2.run_succeeded = 1 and " + 
								"r2.analysis_element_id = ?)";

		run = getDetails(conn,queryString, elementId, elementId);

		_logger.exiting(CLS, "getLastRunByID", run);

		return run;
	}



	/**
	 * Returns the last successful AnalysisRunPOJO of the Analysis element given in the passed in parameter
	 * 
	 * @param id     the id of the Analysis element
	 * @return       the AnalysisRunPOJO
	 * @throws DAOException if a database error was encountered
	 */
	public static AnalysisRunPOJO getLastRunByID(long id) throws DAOException {

		// The connection is returned in finally, even when the lookup throws.
		Connection conn = null;

		try {
			conn = DBManager.getConnection();

			return getLastRunByID(conn, id);

		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "getLastRunByID", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.returnConnection(conn);
		}

	}



}
