package com.ibm.cf.dao.utils;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.Utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;

/**
 * Static JDBC helpers shared by the managers: null-aware column getters and parameter setters,
 * quiet closing, and commit or rollback.
 */
public abstract class DBManagerBase {
	public static final String COPYRIGHT = "\n\n"
			+ "Licensed Materials - Property of Example Corp\n\n"
			+ "PID 5725-P56\n\n"
			+ "(C) Copyright Example Corp. 2013, 2015  All Rights Reserved\n\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with\n"
			+ "Example Corp.\n\n";

	private static final String CLS = DBManagerBase.class.getName();
	private static final CFMLogger _logger = CFMLogger.getLogger(
			DBManagerBase.class.getPackage().getName(),
			"com.ibm.cf.resources.Messages");

	/**
	 *
     * Check the connection's auto-commit state.
     *
     * @param conn The connection to be checked.
     * @throws DAOException If the connection is in auto-commit or access to the
     *             connection fails.
     */
    public static void checkAutoCommitDisabled(Connection conn) throws DAOException {
        try {
            // Callers that control their own transactions need auto-commit off; the DAOException
            // thrown here is not a SQLException, so it passes the catch below unchanged.
            if (conn.getAutoCommit()) {
                DAOException daoException = new DAOException(CFReason.AUTOCOMMIT_MUST_BE_DISABLED);
                _logger.logp(Level.SEVERE, CLS, "checkAutoCommitDisabled", daoException.getLocalizedMessage(), daoException);
                throw daoException;
            }
        } catch (SQLException e) {
            // Only a failure to read the auto-commit state becomes DATABASE_ERROR.
            Utils.logException(_logger, CLS, "checkAutoCommitDisabled", null, e);
            throw new DAOException(CFReason.DATABASE_ERROR);
        }
    }

	/**
	 * Close a result set if it is still open; failures are only logged.
	 */
	public static void close(java.sql.ResultSet rs) {
		try {
			// Null and already closed result sets are skipped, so calling this twice is harmless.
			if (rs != null && !rs.isClosed()) {
				rs.close();
			}
		} catch (SQLException e) {
			_logger.fine(	"Exception when trying to close ResultSet."
									+ e.getLocalizedMessage());
		}
	}

	/**
	 * Close a statement if it is still open; failures are only logged.
	 */
	public static void close(java.sql.Statement stmt) {
		try {
			if (stmt != null && !stmt.isClosed()) {
				stmt.close();
			}
		} catch (SQLException e) {
			// IGNORE SQLException
			_logger.fine(	"Exception when trying to close Statement."
									+ e.getLocalizedMessage());
		}
	}

	/**
	 * Close a {@link Clob}.
	 * 
	 * @param dbClob
	 *            the {@link Clob} to close
	 */
	public static void close(Clob dbClob) {
		if (dbClob != null) {
			try {
				// Any failure while freeing the Clob is ignored.
				dbClob.free();
			} catch (SQLException e) {
				// IGNORE EXCEPTION
			}
		}
	}

	/**
	 * Read a column as Long, or null if the value was SQL NULL.
	 */
	public static Long getLong(java.sql.ResultSet rs, int index)
			throws SQLException {
		// wasNull must be checked right after the read; getLong returns 0 for SQL NULL, so without
		// the check a NULL column would come back as 0.
		long l = rs.getLong(index);
		if (rs.wasNull()) {
			return null;
		} else {
			return Long.valueOf(l);
		}
	}

	/**
	 * Read a named column as Long, or null if the value was SQL NULL.
	 */
	public static Long getLong(java.sql.ResultSet rs, String colName)
			throws SQLException {
		long l = rs.getLong(colName);
		if (rs.wasNull()) {
			return null;
		} else {
			return Long.valueOf(l);
		}
	}

	/**
	 * Read a column as Integer, or null if the value was SQL NULL.
	 */
	public static Integer getInt(java.sql.ResultSet rs, int index)
			throws SQLException {
		// getInt also returns 0 for SQL NULL, so wasNull is what tells NULL apart from a stored 0.
		int l = rs.getInt(index);
		if (rs.wasNull()) {
			return null;
		} else {
			return Integer.valueOf(l);
		}
	}

	/**
	 * Read a column as String, or null if the value was SQL NULL.
	 */
	public static String getString(java.sql.ResultSet rs, int index)
			throws SQLException {
		String s = rs.getString(index);
		if (rs.wasNull()) {
			return null;
		} else {
			return s;
		}
	}

	/**
	 * Read a column as Boolean, or null if the value was SQL NULL.
	 */
	public static Boolean getBoolean(java.sql.ResultSet rs, int index)
			throws SQLException {
		// getBoolean returns false for SQL NULL, so wasNull tells NULL apart from a stored false.
		Boolean b = rs.getBoolean(index);
		if (rs.wasNull()) {
			return null;
		} else {
			return b;
		}
	}

	/**
	 * Read a column as Double, or null if the value was SQL NULL.
	 */
	public static Double getDouble(java.sql.ResultSet rs, int index)
			throws SQLException {
		// getDouble returns 0.0 for SQL NULL.
		Double db = rs.getDouble(index);
		if (rs.wasNull()) {
			return null;
		} else {
			return db;
		}
	}

	/**
	 * Read a column as BigDecimal, or null if the value was SQL NULL.
	 */
	public static BigDecimal getBigDecimal(java.sql.ResultSet rs, int index)
			throws SQLException {
		BigDecimal bd = rs.getBigDecimal(index);
		if (rs.wasNull()) {
			return null;
		} else {
			return bd;
		}
	}

	/**
	 * Read a column as BigDecimal rounded half-up to the given scale, or null
	 * if the value was SQL NULL.
	 */
	public static BigDecimal getBigDecimal(	java.sql.ResultSet rs,
											int index,
											int scale)
			throws SQLException {
		BigDecimal bd = rs.getBigDecimal(index);
		if (rs.wasNull()) {
			return null;
		} else {
			// Example with scale 2: 2.345 becomes 2.35, 2.344 becomes 2.34, and 2.3 is padded to
			// 2.30.
			return bd.setScale(scale, RoundingMode.HALF_UP);
		}
	}

	/**
	 * Read a column as java.util.Date, or null if the value was SQL NULL.
	 */
	public static Date getDate(java.sql.ResultSet rs, int index)
			throws SQLException {
		java.sql.Date d = rs.getDate(index);
		if (rs.wasNull()) {
			return null;
		} else {
			// Returns a plain java.util.Date holding the same milliseconds, not the java.sql.Date
			// subclass.
			return new Date(d.getTime());
		}
	}

	/**
	 * Read a column as Timestamp, or null if the value was SQL NULL.
	 */
	public static Timestamp getTimestamp(java.sql.ResultSet rs, int index)
			throws SQLException {
		Timestamp dateTime = rs.getTimestamp(index);
		if (rs.wasNull()) {
			return null;
		} else {
			return (dateTime);
		}
	}

	/**
	 * Retrieve a timestamp from a named column.
	 * 
	 * @param rs
	 *            the result set
	 * @param colName
	 *            the name of the column
	 * @return the timestamp that was retrieved, or null if the value was SQL NULL
	 * @throws SQLException
	 *             thrown upon a SQL exception
	 */
	public static Timestamp getTimestamp(java.sql.ResultSet rs, String colName)
			throws SQLException {
		Timestamp dateTime = rs.getTimestamp(colName);
		if (rs.wasNull()) {
			return null;
		} else {
			return (dateTime);
		}
	}

	/**
	 * Retrieve a timestamp from the generated keys.
	 * 
	 * @param rs
	 *            the generated keys result set
	 * @param index
	 *            the index of the result
	 * @return the timestamp that was retrieved
	 * @throws SQLException
	 *             thrown upon a SQL exception
	 */
	public static Timestamp getGeneratedTimestamp(java.sql.ResultSet rs,
													int index)
			throws SQLException {
		Timestamp dateTime = rs.getTimestamp(index);
		if (rs.wasNull()) {
			return null;
		} else {
			return (dateTime);
		}
	}

	/**
	 * Retrieve a timestamp from the generated keys.
	 * 
	 * @param rs
	 *            the generated keys result set
	 * @param colName
	 *            the name of the column
	 * @return the timestamp that was retrieved
	 * @throws SQLException
	 *             thrown upon a SQL exception
	 */
	public static Timestamp getGeneratedTimestamp(	java.sql.ResultSet rs,
													String colName)
			throws SQLException {
		Timestamp dateTime = rs.getTimestamp(colName);
		if (rs.wasNull()) {
			return null;
		} else {
			return (dateTime);
		}
	}

	/**
	 * Set a String parameter, or SQL NULL if the value is null.
	 */
	public static void setString(java.sql.PreparedStatement ps,
									int index,
									String s)
			throws SQLException {
		if (s == null) {
			// setNull needs a SQL type code, and each setter passes the code matching the column
			// type it writes.
			ps.setNull(index, Types.VARCHAR);
		} else {
			ps.setString(index, s);
		}
	}

	/**
	 * Set a Double parameter, or SQL NULL if the value is null.
	 */
	public static void setDouble(java.sql.PreparedStatement ps,
									int index,
									Double d)
			throws SQLException {
		if (d == null) {
			ps.setNull(index, Types.DOUBLE);
		} else {
			ps.setDouble(index, d);
		}
	}

	/**
	 * Set a Float parameter as REAL, or SQL NULL if the value is null.
	 */
	public static void setReal(java.sql.PreparedStatement ps,
								int index,
								Float d)
			throws SQLException {
		if (d == null) {
			ps.setNull(index, Types.REAL);
		} else {
			ps.setFloat(index, d);
		}
	}

	/**
	 * Set a Long parameter, or SQL NULL if the value is null.
	 */
	public static void setLong(java.sql.PreparedStatement ps,
								int index,
								Long l)
			throws SQLException {
		if (l == null) {
			ps.setNull(index, Types.BIGINT);
		} else {
			ps.setLong(index, l);
		}
	}

	/**
	 * Set a Boolean parameter, or SQL NULL if the value is null.
	 */
	public static void setBoolean(java.sql.PreparedStatement ps,
									int index,
									Boolean l)
			throws SQLException {
		if (l == null) {
			ps.setNull(index, Types.BOOLEAN);
		} else {
			ps.setBoolean(index, l);
		}
	}

	/**
	 * Set an Integer parameter, or SQL NULL if the value is null.
	 */
	public static void setInt(java.sql.PreparedStatement ps,
								int index,
								Integer l)
			throws SQLException {
		if (l == null) {
			ps.setNull(index, Types.INTEGER);
		} else {
			ps.setInt(index, l);
		}
	}

	/**
	 * Set a Date parameter, or SQL NULL if the value is null.
	 */
	public static void setDate(	java.sql.PreparedStatement ps,
								int index,
								Date d)
			throws SQLException {
		if (d == null) {
			ps.setNull(index, Types.DATE);
		} else {
			// Only the millisecond value of the Date is passed on.
			ps.setDate(index, new java.sql.Date(d.getTime()));
		}
	}

	/**
	 * Set a Timestamp parameter, or SQL NULL if the value is null.
	 */
	public static void setTimestamp(java.sql.PreparedStatement ps,
									int index,
									Timestamp t)
			throws SQLException {
		if (t == null) {
			ps.setNull(index, Types.TIMESTAMP);
		} else {
			ps.setTimestamp(index, t);
		}
	}

	/**
	 * Set a Calendar as a Timestamp parameter, or SQL NULL if the value is null.
	 */
	public static void setTimestamp(java.sql.PreparedStatement ps,
									int index,
									Calendar t)
			throws SQLException {
		if (t == null) {
			ps.setNull(index, Types.TIMESTAMP);
		} else {
			// Only the Calendar's instant is used; its time zone is not passed to the driver.
			ps.setTimestamp(index, new Timestamp(t.getTimeInMillis()));
		}
	}

	/**
	 * Set a BigDecimal parameter, or SQL NULL if the value is null.
	 */
	public static void setBigDecimal(	java.sql.PreparedStatement ps,
										int index,
										BigDecimal bd)
			throws SQLException {
		if (bd == null) {
			ps.setNull(index, Types.DECIMAL);
		} else {
			ps.setBigDecimal(index, bd);
		}
	}

	/**
	 * Perform a commit or a rollback. If for some reason the commit or rollback
	 * fails, the connection will be closed out.
	 * 
	 * @param conn
	 *            the connection
	 * @param commit
	 *            if true perform the commit, else perform a rollback
	 * @throws DAOException
	 *             thrown if the commit or rollback fails
	 */
	public static void commitOrRollback(Connection conn, boolean commit)
			throws DAOException {
		// A null connection has nothing to commit or roll back and raises no error.
		if (conn == null) {
			return;
		}
		try {
			if (commit) {
				try {
					conn.commit();
				} catch (SQLException e) {
					// The vendor error code and SQLState are both logged and carried as message
					// parameters of the thrown exception.
					Object[] logMsgParms = { e.getErrorCode(), e.getSQLState() };
					_logger.logp(CFReason.getReasonLogLevel(CFReason.DB_COMMIT_FAILED),
									CLS,
									"commitOrRollback",
									CFReason.DB_COMMIT_FAILED.getLocalizedMessage(java.util.Locale.getDefault(),
																					logMsgParms),
									e);
					// This DAOException is caught by the outer catch, which closes the connection
					// and wraps it.
					throw new DAOException(CFReason.DB_COMMIT_FAILED, logMsgParms);
				}
			} else {
				try {
					conn.rollback();
				} catch (SQLException e) {
					Object[] logMsgParms = { e.getErrorCode(), e.getSQLState() };
					_logger.logp(CFReason.getReasonLogLevel(CFReason.DB_ROLLBACK_FAILED),
									CLS,
									"commitOrRollback",
									CFReason.DB_ROLLBACK_FAILED.getLocalizedMessage(java.util.Locale.getDefault(),
																					logMsgParms),
									e);
					throw new DAOException(CFReason.DB_ROLLBACK_FAILED,	logMsgParms);
				}
			}
		} catch (DAOException e) {
			// After a failed commit or rollback the connection is closed, so the caller must not
			// use it again.
			DBManager.returnConnection(conn);
			// Callers always receive DATABASE_ERROR; the specific commit or rollback reason is
			// kept as the cause.
			DAOException daoException = new DAOException(CFReason.DATABASE_ERROR,
											new Object[] { e.getLocalizedMessage() });
			daoException.initCause(e);
			throw daoException;
		} 
	}

}
