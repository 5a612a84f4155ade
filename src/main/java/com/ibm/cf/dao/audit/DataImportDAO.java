/*
 * Adds, changes, removes and reads rows of CFAUDIT.DATA_IMPORT, where each row records one data
 * import run: its pattern, start and end times, record and error counts, user, conversation,
 * mapping, status and sequence band progress. Every operation comes as a pair: one method does the
 * work on a Connection the caller supplies, and an overload without one borrows a connection from
 * DBManager, delegates to it, and hands the connection back in finally. Insert and update first
 * turn the pattern name into its id through GenericTypeDAO and reject a name that is not known.
 * The reads join CFAUDIT.DATA_IMPORT_PATTERN to turn that id back into the name. Times are held on
 * the POJO as ISO-format strings and converted to and from Calendar values only at the database
 * boundary.
 */
package com.ibm.cf.dao.audit;

import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.StringUtils;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.audit.pojo.DataImportPOJO;
import com.ibm.cf.dao.common.GenericTypeDAO;
import com.ibm.cf.dao.common.pojo.GenericTypePOJO;
import com.ibm.cf.dao.common.pojo.StereotypeLookupType;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.dao.utils.DBManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.logging.Level;

/**
 * DataImportDAO contains methods to perform CRUD actions against the
 * CFAUDIT.DATA_IMPORT table.
 *
 */
public class DataImportDAO {

    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n\nPID 5725-P56\n\n(C) Copyright Example Corp. 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n";

	/**
	 * Passed as the source class on every entering, exiting and logp call in this class.
	 */
	private static final String CLS = DataImportDAO.class.getName();
	private static final String PKG = DataImportDAO.class.getPackage().getName();
	/**
	 * One logger per package, shared by all static methods here.
	 */
	private static final CFMLogger _logger = CFMLogger.getLogger(PKG);


        /**
         * updates a DataImportPOJO object record in the CFAUDIT.DATA_IMPORT table
         * using the provided Connection object.
         *
         * @param conn        the Connection object to use to get a connection to the DB.
         * @param dataImport The input DataImportPOJO object containing information to
         *                    use to update the target DataImportPOJO object record.
         * @throws DAOException if an underlying cause prevents DB access.
         * @throws DAOInputException  if the data import pattern is unknown or if
         *                            the input contains invalid values.
         */
        public static void update(Connection conn, DataImportPOJO dataImport)
            throws DAOException, DAOInputException {

		// The entry trace is built only when FINER is enabled, so the argument array is not
		// allocated on every call otherwise.
		if (_logger.isLoggable(Level.FINER))
            _logger.entering(CLS, "update", new Object[] { conn, dataImport } );


		// The lookup runs on the caller's connection, so it works inside the same transaction as
		// the update that follows.
		GenericTypePOJO dip = GenericTypeDAO.getByStereotype(
                                    conn,
                                    StereotypeLookupType.DATA_IMPORT_PATTERN_TYPE,
                                    dataImport.getDataImportPattern());

        // An unknown pattern name is rejected before any SQL is prepared, so nothing is written,
        // and the name is carried in the exception's arguments.
        if (dip == null) {
            throw new DAOInputException(CFReason.NO_DATA_IMPORT_PATTERN
                    , new Object[] {dataImport.getDataImportPattern()});
        }

        long dataImportPatternId = dip.getId();

		// Every column except IMPORT_START is overwritten, so the start time written by insert is
		// kept. The row is picked by the POJO's id, which must already be set by insert or a read.
		String sql = "UPDATE CFAUDIT.DATA_IMPORT "
                         + "SET DATA_IMPORT_PATTERN_ID=?, "
                         + "IMPORT_END=?, "
                         + "RECORD_COUNT=?, "
                         + "ERROR_COUNT=?, "
                         + "USERID=?, "
                         + "CONVERSATION_ID=?, "
                         + "MAPPING_ID=?, "
                         + "IMPORT_STATUS_ID=?, "
                         + "NUM_SEQ_BANDS=?, "
                         + "CURR_SEQ_BAND=? "
                         + " WHERE IMPORT_ID="
                         + dataImport.getId();

		PreparedStatement ps = null;
		try {
			// The end time is parsed before the statement is prepared, so a badly formatted string
			// fails with a CFException before the database is touched.
			Calendar importEnd = StringUtils.convertFromISOFormat("importEnd",     //$NON-NLS-1$
                                                                  dataImport.getImportEnd());

			ps = conn.prepareStatement(sql);


            // The counter advances once per bind, so the set calls must follow the order of the ?
            // markers: pattern id is 1, IMPORT_END is 2, and so on up to CURR_SEQ_BAND at 10.
            int column = 1;

            // The pattern id is bound directly because the lookup above guarantees it, while the
            // POJO fields go through DBManager helpers.
            ps.setLong(column++, dataImportPatternId);
            DBManager.setTimestamp(ps, column++, importEnd);
            DBManager.setLong(ps, column++, dataImport.getRecordCount());
            DBManager.setLong(ps, column++, dataImport.getErrorCount());
            DBManager.setString(ps, column++, dataImport.getUserId());
            DBManager.setString(ps, column++, dataImport.getConversationId());
            DBManager.setLong(ps, column++, dataImport.getMappingId());
            DBManager.setLong(ps, column++, dataImport.getStatus());
            DBManager.setLong(ps, column++, dataImport.getNumSeqBands());
            DBManager.setLong(ps, column++, dataImport.getCurrSeqBand());

            _logger.logp(Level.FINE, CLS, "update", sql);        //$NON-NLS-1$



			// The affected-row count is not checked, so an id that matches no row updates nothing
			// and raises no error.
			ps.executeUpdate();

		} catch (CFException cfe) {
			// Conversion errors from the time parsing are passed on as input errors that keep the
			// original reason code and arguments.
			throw new DAOInputException(cfe.getReasonCode(), cfe.getArgs());
		} catch (SQLException sqle) {
            // The statement text is logged together with the SQLException, and the caller gets
            // only the generic DATABASE_ERROR reason.
            Utils.logException(_logger, CLS, "update", sql, sqle);
            throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			// Only the statement is closed here. The connection belongs to the caller and stays
			// open.
			DBManager.close(ps);
		}

        _logger.exiting(CLS, "update", dataImport);
    }



	/**
	 * @see DataImportDAO#update
	 */
	public static void update(DataImportPOJO dataImport)
            throws DAOException, DAOInputException {
		// Declared outside the try so finally can return whatever connection was obtained.
		Connection conn = null;
		try {
			// getConnection can throw SQLException, which the catch below maps to DATABASE_ERROR.
			conn = DBManager.getConnection();
			update(conn, dataImport);

		} catch (DAOException dao_e) {
			// DAO exceptions are rethrown as they are so the catch-all for Exception below does
			// not wrap them a second time.
			throw dao_e;
		} catch (SQLException sqle) {
            Utils.logException(_logger, CLS, "update", null, sqle);
            throw new DAOException(CFReason.DATABASE_ERROR);
        } catch (DAOInputException dao_ice) {
			throw dao_ice;
		} catch (Exception e) {
			// Anything else, such as a NullPointerException from a null dataImport, is logged with
			// its message and wrapped as UNKNOWN_ERROR.
			CFReason.UNKNOWN_ERROR.log(new Object[]{e.getLocalizedMessage()}, e, _logger, CLS, "update");   //$NON-NLS-1$ //$NON-NLS-2$
			throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[]{e.getLocalizedMessage()});
		} finally {
			// This runs on every path, including when getConnection failed and conn is still null.
			DBManager.returnConnection(conn);
		}
	}



    /**
     * inserts a DataImportPOJO object record into the CFAUDIT.DATA_IMPORT table
     * using the provided Connection object and sets the generated id on it.
     *
     * @param conn       the Connection object to use to get a connection to the DB.
     * @param dataImport the DataImportPOJO object to insert.
     * @throws DAOException if an underlying cause prevents DB access.
     * @throws DAOInputException  if the data import pattern is unknown or if
     *                            the input contains invalid values.
     */

    public static void insert(Connection conn, DataImportPOJO dataImport)
            throws DAOException, DAOInputException {


        // The entry trace is built only when FINER logging is on.
        if (_logger.isLoggable(Level.FINER))
            _logger.entering(CLS, "insert", new Object[] { conn, dataImport } );


		// The pattern is resolved exactly as in update, and on the same connection.
		GenericTypePOJO dip = GenericTypeDAO.getByStereotype(
                                    conn,
                                    StereotypeLookupType.DATA_IMPORT_PATTERN_TYPE,
                                    dataImport.getDataImportPattern());

        // An unknown pattern ends the insert before any row is written.
        if (dip == null) {
            throw new DAOInputException(CFReason.NO_DATA_IMPORT_PATTERN
                    , new Object[] {dataImport.getDataImportPattern()});
        }

        long dataImportPatternId = dip.getId();

        // Eleven columns are listed. IMPORT_ID is left out so the database generates it.
        String sql = "INSERT INTO CFAUDIT.DATA_IMPORT "
                    + "(DATA_IMPORT_PATTERN_ID, "
                    + "IMPORT_START, "
                    + "IMPORT_END, "
                    + "RECORD_COUNT, "
                    + "ERROR_COUNT, "
                    + "USERID, "
                    + "CONVERSATION_ID, "
                    + "MAPPING_ID, "
                    + "IMPORT_STATUS_ID, "
                    + "NUM_SEQ_BANDS, "
                    + "CURR_SEQ_BAND) "
                    + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";


        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            // Both times are parsed before the statement is prepared, so a bad start or end string
            // fails before any database work.
            Calendar importStart = StringUtils.convertFromISOFormat("importStart",  //$NON-NLS-1$
                                                                      dataImport.getImportStart());

            Calendar importEnd = StringUtils.convertFromISOFormat("importEnd",     //$NON-NLS-1$
                                                                      dataImport.getImportEnd());


            _logger.logp(Level.FINE, CLS, "insert", sql);        //$NON-NLS-1$


            // RETURN_GENERATED_KEYS is needed here so the new IMPORT_ID can be read back after the
            // insert.
            ps = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);

            // The bind order must match the column list: pattern id 1, IMPORT_START 2, IMPORT_END
            // 3, counts 4 and 5, strings 6 and 7, mapping 8, status 9, then the two band values at
            // 10 and 11.
            int col = 1;
            ps.setLong(col++, dataImportPatternId);
            DBManager.setTimestamp(ps, col++, importStart);
            DBManager.setTimestamp(ps, col++, importEnd);
            DBManager.setLong(ps, col++, dataImport.getRecordCount());
            DBManager.setLong(ps, col++, dataImport.getErrorCount());
            DBManager.setString(ps, col++, dataImport.getUserId());
            DBManager.setString(ps, col++, dataImport.getConversationId());
            DBManager.setLong(ps, col++, dataImport.getMappingId());
            DBManager.setLong(ps, col++, dataImport.getStatus());
            DBManager.setLong(ps, col++, dataImport.getNumSeqBands());
            DBManager.setLong(ps, col++, dataImport.getCurrSeqBand());
            

            ps.executeUpdate();
            // The first column of the first generated-key row becomes the POJO's id. The caller's
            // object is changed in place, so later update calls can target the new row.
            rs = ps.getGeneratedKeys();
            rs.next();
            dataImport.setId(rs.getLong(1));

        } catch (CFException cfe) {
            throw new DAOInputException(cfe.getReasonCode(), cfe.getArgs());
        } catch (SQLException sqle) {
            Utils.logException(_logger, CLS, "insert", sql, sqle);
            throw new DAOException(CFReason.DATABASE_ERROR);
        } finally {
            // The key result set is closed before its statement, and the connection stays with the
            // caller.
            DBManager.close(rs);
            DBManager.close(ps);
        }

        _logger.exiting(CLS, "insert", dataImport);
    }



    /**
     * @see DataImportDAO#insert
     */
    public static void insert(DataImportPOJO dataImport)
            throws DAOException, DAOInputException {


        // Kept outside the try so finally can return the borrowed connection.
        Connection conn = null;
        try {
            conn = DBManager.getConnection();
            insert(conn, dataImport);

        } catch (DAOInputException dao_ice) {
            throw dao_ice;
        } catch (DAOException dao_e) {
            throw dao_e;
        } catch (SQLException sqle) {
            Utils.logException(_logger, CLS, "insert", null, sqle);
            throw new DAOException(CFReason.DATABASE_ERROR);
        } catch (Exception e) {
            // Unexpected exceptions are logged and reported as UNKNOWN_ERROR, carrying the
            // exception's message.
            CFReason.UNKNOWN_ERROR.log(new Object[]{e.getLocalizedMessage()}, e, _logger, CLS, "insert");   //$NON-NLS-1$ //$NON-NLS-2$
            throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[]{e.getLocalizedMessage()});
        } finally {
            // The connection is returned on success and on every failure.
            DBManager.returnConnection(conn);
        }
    }

    /**
     * deletes a DataImportPOJO object record from the CFAUDIT.DATA_IMPORT table
     * using the provided Connection object.
     *
     * @param conn       the Connection object to use to get a connection to the DB.
     * @param dataImportId The input DataImportPOJO object id corresponding to
     *                    target DataImportPOJO object record.
     * @throws DAOException if an underlying cause prevents DB access.
     */

    public static void delete(Connection conn, long dataImportId)
            throws DAOException, DAOInputException {

        // The entry trace is built only when FINER logging is on.
        if (_logger.isLoggable(Level.FINER))
            _logger.entering(CLS, "insert", new Object[] { conn, dataImportId } );


        // The id is bound as a parameter. An id with no matching row deletes nothing and raises no
        // error.
        String sql = "DELETE FROM CFAUDIT.DATA_IMPORT WHERE IMPORT_ID = ?";

        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            ps = conn.prepareStatement(sql);

            ps.setLong(1, dataImportId);

            _logger.logp(Level.FINE, CLS, "insert", sql);        //$NON-NLS-1$

            // The statement is run with execute, and its result and update count are not read.
            ps.execute();

        } catch (SQLException sqle) {
            // Database failures are logged with the statement text and reported as the generic
            // DATABASE_ERROR.
            Utils.logException(_logger, CLS, "insert", sql, sqle);
            throw new DAOException(CFReason.DATABASE_ERROR);
        } finally {
            DBManager.close(rs);
            DBManager.close(ps);
        }

        _logger.exiting(CLS, "insert");

    }

    /**
     * @see DataImportDAO#delete
     */
    public static void delete(long dataImportId)
            throws DAOException, DAOInputException {
        // Held outside the try so finally can return the connection.
        Connection conn = null;
        try {
            conn = DBManager.getConnection();
            delete(conn, dataImportId);

        } catch (DAOException dao_e) {
            // DAO exceptions from the delegate pass through unchanged, ahead of the catch-all
            // below.
            throw dao_e;
        } catch (SQLException sqle) {
            Utils.logException(_logger, CLS, "delete", null, sqle);
            throw new DAOException(CFReason.DATABASE_ERROR);
        } catch (DAOInputException dao_ice) {
            throw dao_ice;
        } catch (Exception e) {
            CFReason.UNKNOWN_ERROR.log(new Object[]{e.getLocalizedMessage()}, e, _logger, CLS, "delete");   //$NON-NLS-1$ //$NON-NLS-2$
            throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[]{e.getLocalizedMessage()});
        } finally {
            // Runs on every path, even when no connection was obtained.
            DBManager.returnConnection(conn);
        }
    }


    /**
     * returns a DataImportPOJO object corresponding to the specified IMPORT_ID
     * from the CFAUDIT.DATA_IMPORT table using the provided Connection object.
     *
     * @param conn      the Connection object to use to get a connection to the DB.
     * @param audit_id  the IMPORT_ID value of the DataImportPOJO object to get.
     * @return DataImportPOJO object for the row with the specified IMPORT_ID,
     *         or null if there is none.
     * @throws DAOException if an underlying cause prevents DB access.
     */
    public static DataImportPOJO getByID(Connection conn, long audit_id)
            throws DAOException {


        // Stays null when no row matches, and that null is what the method returns.
        DataImportPOJO ret_val = null;
        if (_logger.isLoggable(Level.FINER))
            _logger.entering(CLS, "getByID", new Object[] { conn, audit_id });


        PreparedStatement ps = null;
        ResultSet rs = null;
		String sql = null;

		try {
			// The inner join means an import row whose pattern id has no matching pattern row is
			// not found, so the method returns null for it.
			sql = "SELECT IMPORT_ID, DIP.STEREOTYPE, IMPORT_START, IMPORT_END, RECORD_COUNT, "
                    + "ERROR_COUNT, USERID, CONVERSATION_ID, MAPPING_ID, NUM_SEQ_BANDS, "
                    + "CURR_SEQ_BAND, IMPORT_STATUS_ID "
                    + "FROM CFAUDIT.DATA_IMPORT DI, CFAUDIT.DATA_IMPORT_PATTERN DIP "
                    + "WHERE DI.IMPORT_ID= ? AND DI.DATA_IMPORT_PATTERN_ID=DIP.DATA_IMPORT_PATTERN_ID";

            _logger.logp(Level.FINE, CLS, "getByID", sql);         //$NON-NLS-1$


			ps = conn.prepareStatement(sql);
			ps.setLong(1, audit_id);
			rs = ps.executeQuery();

			// Only the first matching row is read, and any further rows are ignored.
			if (rs.next()) {
				ret_val = new DataImportPOJO();

                // Reads follow the SELECT order, which differs from the insert bind order: 1 id, 2
                // pattern name, 3 start, 4 end, 5 record count, 6 error count, 7 user, 8
                // conversation, 9 mapping, 10 band count, 11 current band, 12 status.
                int column = 1;
				ret_val.setId(rs.getLong(column++));
                ret_val.setDataImportPattern(rs.getString(column++));
                // Database timestamps are turned back into ISO strings, the same form insert and
                // update accept.
                ret_val.setImportStart(StringUtils.convertToISOFormat(
                                            DBManager.getTimestamp(rs, column++)));
                ret_val.setImportEnd(StringUtils.convertToISOFormat(
                                            DBManager.getTimestamp(rs, column++)));
                ret_val.setRecordCount(DBManager.getLong(rs, column++));
                ret_val.setErrorCount(DBManager.getLong(rs, column++));
                ret_val.setUserId(DBManager.getString(rs, column++));
                ret_val.setConversationId(DBManager.getString(rs, column++));
                ret_val.setMappingId(DBManager.getLong(rs, column++));
                ret_val.setNumSeqBands(DBManager.getLong(rs, column++));
                ret_val.setCurrSeqBand(DBManager.getLong(rs, column++));
                ret_val.setStatus(DBManager.getLong(rs, column++));
			}

		} catch (SQLException sqle) {
            Utils.logException(_logger, CLS, "getByID", sql, sqle);
            throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
            DBManager.close(rs);
			DBManager.close(ps);
		}

        _logger.exiting(CLS, "getByID", ret_val);

        return ret_val;
    }


    /**
     * @see DataImportDAO#getByID
     */
    public static DataImportPOJO getByID(long audit_id)
            throws DAOException {
		Connection conn = null;
		try {
			conn = DBManager.getConnection();

			// The result is returned from inside the try, and finally still hands the connection
			// back after getByID has finished.
			return getByID(conn, audit_id);
		} catch (SQLException sqle) {
            Utils.logException(_logger, CLS, "getByID", null, sqle);
            throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.returnConnection(conn);
		}
	}

    /**
     * Reads every import row on the caller's connection and maps each to a POJO with the same
     * column order as getByID.
     */
    public static List<DataImportPOJO> getAll(Connection conn) throws DAOException {

		if (_logger.isLoggable(Level.FINER))
            _logger.entering(CLS, "getByID", conn);


        // The list starts empty, so a table with no rows gives an empty list rather than null.
        List<DataImportPOJO> ret_val = new ArrayList<DataImportPOJO>();
        PreparedStatement ps = null;
        ResultSet rs = null;
		String sql = null;

		try {
			// This is the same join as getByID without the id filter. There is no ORDER BY, so row
			// order is whatever the database returns, and imports with no matching pattern row are
			// left out.
			sql = "SELECT IMPORT_ID, DIP.STEREOTYPE, IMPORT_START, IMPORT_END, RECORD_COUNT, "
                    + "ERROR_COUNT, USERID, CONVERSATION_ID, MAPPING_ID, NUM_SEQ_BANDS, "
                    + "CURR_SEQ_BAND, IMPORT_STATUS_ID "
                    + "FROM CFAUDIT.DATA_IMPORT DI, CFAUDIT.DATA_IMPORT_PATTERN DIP "
                    + "WHERE DI.DATA_IMPORT_PATTERN_ID=DIP.DATA_IMPORT_PATTERN_ID";

            _logger.logp(Level.FINE, CLS, "getByID", sql);         //$NON-NLS-1$


			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();

			// Each row gets a new POJO, filled in the same column order as getByID: status is read
			// last, at column 12.
			while (rs.next()) {
				DataImportPOJO dip = new DataImportPOJO();

                int column = 1;
				dip.setId(rs.getLong(column++));
                dip.setDataImportPattern(rs.getString(column++));
                dip.setImportStart(StringUtils.convertToISOFormat(
                                            DBManager.getTimestamp(rs, column++)));
                dip.setImportEnd(StringUtils.convertToISOFormat(
                                            DBManager.getTimestamp(rs, column++)));
                dip.setRecordCount(DBManager.getLong(rs, column++));
                dip.setErrorCount(DBManager.getLong(rs, column++));
                dip.setUserId(DBManager.getString(rs, column++));
                dip.setConversationId(DBManager.getString(rs, column++));
                dip.setMappingId(DBManager.getLong(rs, column++));
                dip.setNumSeqBands(DBManager.getLong(rs, column++));
                dip.setCurrSeqBand(DBManager.getLong(rs, column++));
                dip.setStatus(DBManager.getLong(rs, column++));

                ret_val.add(dip);
			}

		} catch (SQLException sqle) {
            Utils.logException(_logger, CLS, "getByID", sql, sqle);
            throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
            DBManager.close(rs);
			DBManager.close(ps);
		}

		// The exit trace, including the whole list, is built only when FINER logging is on.
		if (_logger.isLoggable(Level.FINER))
            _logger.exiting(CLS, "getByID", ret_val);

        return ret_val;
    }

    public static List<DataImportPOJO> getAll() throws DAOException {
		Connection conn = null;
		try {
			// The borrowed connection is handed to getAll(conn) and returned in finally after the
			// list has been built.
			conn = DBManager.getConnection();

			return getAll(conn);
		} catch (SQLException sqle) {
            Utils.logException(_logger, CLS, "getAll", null, sqle);
            throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.returnConnection(conn);
		}
	}

}
