/*
 * Writes and reads per-record import errors in CFAUDIT.DATA_IMPORT_ERR_LOG, each row tied to an
 * import by its IMPORT_ID. As with the import DAO, every operation has a form that works on the
 * caller's Connection and a form that borrows one from DBManager and returns it in finally. Of the
 * two insert methods, only the borrowing form commits, and only when the borrowed connection has
 * autocommit switched off; the connection form leaves the transaction to its caller. The readers
 * either count the errors of one import or list them in log-id order, with an optional row cap.
 */
package com.ibm.cf.dao.audit;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.audit.pojo.DataImportErrorLogPOJO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.dao.utils.DBManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * DataImportErrorLogDAO contains methods to access the
 * CFAUDIT.DATA_IMPORT_ERR_LOG table.
 */
public class DataImportErrorLogDAO {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n\nPID 5725-P56\n\n(C) Copyright Example Corp. 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n";

	private static final String CLS = DataImportErrorLogDAO.class.getName();
	private static final String PKG = DataImportErrorLogDAO.class.getPackage().getName();
	/**
	 * One logger per package, shared by all static methods here.
	 */
	private static final CFMLogger _logger = CFMLogger.getLogger(PKG);

	/**
	 * Get the number of errors recorded for the import with the specified ID.
	 * @return long
	 */
	public static long getErrorCount (Connection conn, long import_id)
			throws DAOException {
		if (_logger.isLoggable(Level.FINER))
			_logger.entering(CLS, "getErrorCount", new Object[] { conn, import_id }); //$NON-NLS-1$

		long ret_val = 0;
		// COUNT(*) always returns exactly one row, so an import with no errors yields 0 rather
		// than an empty result.
		String sql = "SELECT COUNT (*) FROM CFAUDIT.DATA_IMPORT_ERR_LOG WHERE IMPORT_ID = ?"; //$NON-NLS-1$
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {


			ps = conn.prepareStatement(sql);

			int column = 1;
			ps.setLong(column++, import_id);

			_logger.logp(Level.FINE, CLS, "getErrorCount", sql);         //$NON-NLS-1$

			// execute followed by getResultSet is used here instead of executeQuery. The query's
			// single row is then read from that result set.
			ps.execute();

			rs = ps.getResultSet();
			rs.next();

			// Overwrites the initial 0 with the counted value from the single result column.
			ret_val = rs.getLong(1);

		} catch (SQLException sqle) {
            Utils.logException(_logger, CLS, "getErrorCount", sql, sqle);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
            DBManager.close(rs);
			DBManager.close(ps);
		}

        _logger.exiting(CLS, "getErrorCount", ret_val); 

		return ret_val;
    }


    /**
     * @see DataImportErrorLogDAO#getErrorCount
     */
    public static long getErrorCount(long import_id) throws DAOException {
		Connection conn = null;
		try {
			conn = DBManager.getConnection();
			// The connection is returned in finally after the count has been read.
			return getErrorCount(conn, import_id);
		} catch (SQLException sqle) {
            Utils.logException(_logger, CLS, "getByID", null, sqle);
            throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.returnConnection(conn);
		}
	}


    /**
     * Inserts a DataImportErrorLogPOJO into the data_import_err_log table
     *
     * @param errRec
     *            DataImportErrorLogPOJO to insert into table.
     * @return the same DataImportErrorLogPOJO (with Id set)
     * @throws DAOException
     */
    public static DataImportErrorLogPOJO insert(DataImportErrorLogPOJO errRec)
            throws DAOException, DAOInputException {
        DataImportErrorLogPOJO rec = null;
        Connection conn = null;

        try {
            conn = DBManager.getConnection();

            // Autocommit is read before the insert runs, so the commit decision matches the
            // connection as it was borrowed.
            boolean bAutoCommit = conn.getAutoCommit();

            // The connection-taking insert does the binding and sets the generated id on errRec.
            rec = insert(conn, errRec);

            // A commit is needed only with autocommit off. With it on, the insert was already
            // committed when it ran.
            if (!bAutoCommit) {
                conn.commit();
            }
        } catch (SQLException sqle) {
            Utils.logException(_logger, CLS, "insert", null, sqle);
            throw new DAOException(CFReason.DATABASE_ERROR);
        } catch (DAOInputException dao_ice) {
			// Input errors pass through unchanged, and other unexpected exceptions below become
			// UNKNOWN_ERROR.
			throw dao_ice;
        } catch (Exception e) {
            CFReason.UNKNOWN_ERROR.log(new Object[]{e.getLocalizedMessage()}, e, _logger, CLS, "insert");   //$NON-NLS-1$ //$NON-NLS-2$
            throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[]{e.getLocalizedMessage()});
        } finally {
			// The connection is returned on every path, after the commit when one was needed.
			DBManager.returnConnection(conn);
		}

		return rec;
	}



    /**
     * Inserts a DataImportErrorLogPOJO into the data_import_err_log table using the provided connection.
     *
     * @param errRec
     *            DataImportErrorLogPOJO to insert into table.
     * 
     * @return  DataImportErrorLogPOJO - the object that was inserted. It will have the ID set. 
     */
    public static DataImportErrorLogPOJO insert(Connection conn, DataImportErrorLogPOJO errRec)
        throws DAOException, DAOInputException {

		if (_logger.isLoggable(Level.FINER))
			_logger.entering(CLS, "insert", new Object[] { conn, errRec });


		// Seven values are written. DATA_IMPORT_ERR_LOG_ID is left out so the database generates
		// it.
		String sql = "INSERT INTO CFAUDIT.DATA_IMPORT_ERR_LOG"
                + " (IMPORT_ID, MAPPING_ID, SEQUENCE_BAND, SEQUENCE_COLUMN, ERROR_RECORD_INDEX, ACTION_STRING, ERROR_STRING) "
                + " VALUES (?, ?, ?, ?, ?, ?, ?)";


		PreparedStatement ps = null;
        ResultSet rs = null;

		try {


			// Generated keys are requested so the new log id can be read back after the insert.
			ps = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            // Binds follow the column list: the import, mapping, band, column and record-index
            // numbers at 1 to 5, then ACTION_STRING from getSql_str at 6 and ERROR_STRING from
            // getSql_err at 7.
            int column = 1;
			ps.setLong(column++, errRec.getImport_id());
			ps.setLong(column++, errRec.getMappingId());
			ps.setLong(column++, errRec.getSequence_band());
			ps.setLong(column++, errRec.getSequence_column());
			ps.setLong(column++, errRec.getError_idx());
			ps.setString(column++, errRec.getSql_str());
			ps.setString(column++, errRec.getSql_err());

			_logger.logp(Level.FINE, CLS, "insert", sql); //$NON-NLS-1$


            ps.executeUpdate();
            rs = ps.getGeneratedKeys();
            rs.next();
            // The generated id is set on the caller's own object, which is also the return value.
            errRec.setId(rs.getLong(1));

        } catch (SQLException sqle) {
            Utils.logException(_logger, CLS, "insert", sql, sqle);
            throw new DAOException(CFReason.DATABASE_ERROR);
        } finally {
            DBManager.close(rs);
			DBManager.close(ps);
		}

		_logger.exiting(CLS, "insert", errRec);

		return errRec;
    }



    /**
     * Get the error log entries for the specified import ID.
     *
     * @return List object with the error log entries.
     */
    public static List<DataImportErrorLogPOJO> getByImportId(Connection conn,
                                                             long import_id,
                                                             long fetchCount)
            throws DAOException {
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, "getByImportId", //$NON-NLS-1$
                             new Object[] { conn, import_id });
		}

		List<DataImportErrorLogPOJO> ret_val = new ArrayList<DataImportErrorLogPOJO>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = null;

		try {
	        // Rows are sorted by ascending log id, so entries come back in the order of their
	        // generated ids.
	        sql = "SELECT DATA_IMPORT_ERR_LOG_ID, IMPORT_ID, MAPPING_ID, SEQUENCE_BAND, "
                    + "SEQUENCE_COLUMN, ERROR_RECORD_INDEX, ACTION_STRING, ERROR_STRING "
                    + "FROM CFAUDIT.DATA_IMPORT_ERR_LOG WHERE IMPORT_ID= ?"
                    + " ORDER BY " + "DATA_IMPORT_ERR_LOG_ID ";

			// a fetch count of -1 means no row limit
			if (fetchCount != -1)
            {
                // The count is appended as text. For example, fetchCount 50 yields "... ORDER BY
                // DATA_IMPORT_ERR_LOG_ID  FETCH FIRST 50 ROW ONLY".
                sql += " FETCH FIRST " + fetchCount + " ROW ONLY";
            }
            _logger.logp(Level.FINE, CLS, "getByImportId", sql);         //$NON-NLS-1$


			ps = conn.prepareStatement(sql);
			ps.setLong(1, import_id);
			rs = ps.executeQuery();

			DataImportErrorLogPOJO err = null;

			while (rs.next()) {
				err = new DataImportErrorLogPOJO();
				// Columns are read by name, so the positions in the SELECT list do not matter to
				// this mapping.
				err.setId(rs.getLong("DATA_IMPORT_ERR_LOG_ID")); //$NON-NLS-1$
				err.setImport_id(rs.getLong("IMPORT_ID")); //$NON-NLS-1$
				err.setMappingId(rs.getLong("MAPPING_ID")); //$NON-NLS-1$
				err.setSequence_band(rs.getLong("SEQUENCE_BAND")); //$NON-NLS-1$
				err.setSequence_column(rs.getLong("SEQUENCE_COLUMN")); //$NON-NLS-1$
				err.setError_idx(rs.getLong("ERROR_RECORD_INDEX")); //$NON-NLS-1$
				err.setSql_str(rs.getString("ACTION_STRING"));			//$NON-NLS-1$
				err.setSql_err(rs.getString("ERROR_STRING"));			//$NON-NLS-1$

				ret_val.add(err);
			}

        } catch (SQLException sqle) {
            // Walks the chain of SQLExceptions through getNextException so that every chained
            // database error is logged, not only the first.
            SQLException sqle2 = sqle;

            Utils.logException(_logger, CLS, "getByImportId", sql, sqle2);

            while (null != (sqle2 = sqle2.getNextException())) {
                Utils.logException(_logger, CLS, "getByImportId", sql, sqle2);
            }
            
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
            DBManager.close(rs);
			DBManager.close(ps);
		}

        // The exit trace is written only at FINEST, while the entry trace uses FINER.
        if (_logger.isLoggable(Level.FINEST)) {
            _logger.exiting(CLS, "getByImportId", ret_val); //$NON-NLS-1$
        }

        return ret_val;
	}


    /**
     * @see DataImportErrorLogDAO#getByImportId
     */
    public static List<DataImportErrorLogPOJO> getByImportId
        (long import_id, long fetchCount) throws DAOException {
		Connection conn = null;
		try {
			conn = DBManager.getConnection();

			// The list is built on the borrowed connection before finally returns it.
			return getByImportId(conn, import_id, fetchCount);
		} catch (SQLException sqle) {
            Utils.logException(_logger, CLS, "getByImportId", null, sqle);
            throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.returnConnection(conn);
		}
	}

}
