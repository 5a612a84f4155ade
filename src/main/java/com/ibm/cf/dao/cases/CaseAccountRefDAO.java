/*
 * Stores and reads the links between cases and accounts in cffact.case_account_reference. Each
 * link is a (case_id, account_id, system_id) row. Each operation has a form that takes a
 * connection: it prepares, binds and closes its own statement and leaves the connection to the
 * caller. A second form borrows a connection from DBManager and returns it in finally. SQL
 * failures are logged and rethrown as DAOException with DATABASE_ERROR, except an integrity
 * constraint violation on insert, which becomes a DAOInputException.
 */
package com.ibm.cf.dao.cases;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.cases.pojo.CaseAccountRefPOJO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.dao.utils.DBManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class CaseAccountRefDAO {
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n\nPID 5725-P56\n\n(C) Copyright IBM Corp. 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n";
	private static final String CLS = CaseAccountRefDAO.class.getName();
	private static final String PKG = CaseAccountRefDAO.class.getPackage().getName();
	private static final CFMLogger _logger = CFMLogger.getLogger(PKG);

	/**
	 * Public so that other code can name the table; getByCaseID also builds its SQL from it.
	 */
	public static final String TABLE = "cffact.case_account_reference";

	public static void insert(Connection con, CaseAccountRefPOJO pojo) throws DAOException, DAOInputException {
		if (_logger.isLoggable(Level.FINER))
			_logger.entering(CaseAccountRefDAO.class.getName(), "insert", new Object[] { con, pojo });
		StringBuffer sql = new StringBuffer("INSERT INTO ").append(TABLE);
		sql.append(" (case_id, account_id, system_id) VALUES (?, ?, ?)");

		PreparedStatement pStmt = null;

		try {
			pStmt = con.prepareStatement(sql.toString());
			int index = 1;
			// The IDs are bound in the same order as the column list: case, account, system. The
			// getters return object values (rowExists compares them with null), so they are bound
			// through DBManager.setLong and not through setLong on the statement.
			DBManager.setLong(pStmt, index++, pojo.getCaseId());
			DBManager.setLong(pStmt, index++, pojo.getAccountId());
			DBManager.setLong(pStmt, index++, pojo.getSystemId());

			_logger.fine(sql.toString());
			pStmt.executeUpdate();

		} catch (SQLIntegrityConstraintViolationException e) {
			Utils.logException(_logger, CLS, "insert", sql.toString(), e);
			// The reason arguments are the case ID, the account ID and the column name
			// "account_id".
			throw new DAOInputException(CFReason.CASE_REFERENCE_INVALID_DATA, new Object[] { pojo.getCaseId(), pojo.getAccountId(), "account_id" });
		} catch (SQLException sqle) {
			Utils.logException(_logger, CLS, "insert", sql.toString(), sqle);
			throw new DAOException(CFReason.DATABASE_ERROR);

		} finally {
			// Only the statement is closed here; the caller keeps the connection.
			DBManager.close(pStmt);
		}
		// Logged only on success, because both catch blocks throw first.
		_logger.exiting(CaseAccountRefDAO.class.getName(), "insert", pojo);
	}

	public static void insert(CaseAccountRefPOJO pojo) throws DAOException,
			DAOInputException {

		Connection con = null;

		try {
			con = DBManager.getConnection();
			insert(con, pojo);
		} catch (DAOInputException daoe) {
			throw daoe;
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "insert", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.returnConnection(con);
		}
	}

	/**
	 * Returns one POJO per row for the case, with no ORDER BY. An unknown case gives an empty
	 * list, never null.
	 */
	public static List<CaseAccountRefPOJO> getByCaseID(Connection con, long caseId) throws DAOException {

		if (_logger.isLoggable(Level.FINER))
			_logger.entering(CaseAccountRefDAO.class.getName(), "getByCaseID", new Object[] { con, caseId });
		String sql = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<CaseAccountRefPOJO> arpl = new ArrayList<CaseAccountRefPOJO>();

		try {
			StringBuffer strBuff = new StringBuffer(
					"SELECT case_id, account_id, system_id")
					.append(" FROM ").append(CaseAccountRefDAO.TABLE).append(" WHERE case_id=?");
			sql = strBuff.toString();
			_logger.fine(sql);
			ps = con.prepareStatement(sql);
			ps.setLong(1, caseId);
			rs = ps.executeQuery();
			while (rs.next()) {
				int pos = 1;
				CaseAccountRefPOJO arp = new CaseAccountRefPOJO();
				// Columns are read by position and must follow the SELECT order case_id,
				// account_id, system_id.
				arp.setCaseId(rs.getLong(pos++));
				arp.setAccountId(rs.getLong(pos++));
				arp.setSystemId(rs.getLong(pos++));

				arpl.add(arp);
			}
		} catch (SQLException sqle) {
			Utils.logException(_logger, CLS, "getByCaseID", sql, sqle);
			throw new DAOException(CFReason.DATABASE_ERROR);

		} finally {
			// The result set is closed before the statement that produced it.
			DBManager.close(rs);
			DBManager.close(ps);
		}
		_logger.exiting(CaseAccountRefDAO.class.getName(), "getByCaseID", arpl);
		return arpl;
	}

	public static List<CaseAccountRefPOJO> getByCaseID(long caseId)
			throws DAOException {

		Connection con = null;
		try {
			con = DBManager.getConnection();
			return getByCaseID(con, caseId);
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "getByCaseID", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.returnConnection(con);
		}
	}

	public static boolean rowExists(Connection con, CaseAccountRefPOJO pojo)
			throws DAOException {
		if (_logger.isLoggable(Level.FINER))
			_logger.entering(CLS, "rowExists", new Object[] { con, pojo });
		// Without a case or account ID no query runs and false comes back. This early return also
		// skips the exiting log in the finally block below.
		if (pojo.getCaseId() == null || pojo.getAccountId() == null) {
			return false;
		}

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String sql = null;
		try {
			sql = "SELECT count(*) FROM " + TABLE + "  WHERE case_id=? and account_id=? and system_id=?";
			_logger.fine(sql);
			int index = 1;

			pstmt = con.prepareStatement(sql);
			DBManager.setLong(pstmt, index++, pojo.getCaseId());
			DBManager.setLong(pstmt, index++, pojo.getAccountId());
			DBManager.setLong(pstmt, index++, pojo.getSystemId());
			rs = pstmt.executeQuery();
			// count(*) yields one row; the check still treats an empty result as "not found".
			if (!rs.next())
				return false;

			return (rs.getInt(1) > 0);

		} catch (SQLException sqle) {
			Utils.logException(_logger, CLS, "rowExists", sql, sqle);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(rs);
			DBManager.close(pstmt);
			// Runs on every path after the try is entered, whether it returns or throws.
			_logger.exiting(CLS, "rowExists");
		}
	}
}
