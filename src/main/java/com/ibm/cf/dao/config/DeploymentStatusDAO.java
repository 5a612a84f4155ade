package com.ibm.cf.dao.config;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.config.pojo.DeploymentStatusPOJO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DBManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * DeploymentStatusDAO an object to manage the read operations related to the
 * deployment status table, contains all the deployment statuses.
 */
public class DeploymentStatusDAO {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n\nPID 5725-P56\n\n(C) Copyright Example Vendor 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor.\n\n";
	
	private final static String CLS = DeploymentStatusDAO.class.getName();

	private final static CFMLogger _logger = CFMLogger.getLogger(DeploymentStatusDAO.class.getPackage().getName());

	/**
	 * Get a list of available deployment statuses depending on the current
	 * status id
	 * 
	 * @param con
	 *            connection to be used
	 * @param statusId
	 *            status id to to be used on looking for possible available
	 *            statuses
	 * @return list of available deployment statuses
	 * @throws DAOException
	 *             if any error has occured
	 */
	public static List<DeploymentStatusPOJO> getStatusById(Connection con, long statusId) throws DAOException {
		// Entry tracing and its argument array are built only when FINER is enabled. The
		// connection belongs to the caller and is never closed here.
		if (_logger.isLoggable(Level.FINER)) {
			Object[] _prms = { con, statusId };
			_logger.entering(CLS, "getStatusById", _prms);
		}

		// The result is an empty list, never null, when statusId has no outgoing transitions or
		// does not exist.
		List<DeploymentStatusPOJO> statusList = new ArrayList<DeploymentStatusPOJO>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int index = 0;

		// The join is on TO_STATUS_ID, so each row is a status reachable from statusId. statusId
		// itself appears only if a transition leads back to it. The column order of this SELECT
		// fixes the indexes read below.
		String q = "SELECT DEPLOYMENT_STATUS_ID, TRIM(NAME), TRIM(DESCRIPTION) FROM CFCONFIG.DEPLOYMENT_STATUS "
				+ "INNER JOIN CFCONFIG.DEPLOYMENT_STATUS_TRANSITIONS "
				+ "ON CFCONFIG.DEPLOYMENT_STATUS.DEPLOYMENT_STATUS_ID = CFCONFIG.DEPLOYMENT_STATUS_TRANSITIONS.TO_STATUS_ID "
				+ "WHERE CFCONFIG.DEPLOYMENT_STATUS_TRANSITIONS.FROM_STATUS_ID = ?";
		try {
			_logger.fine(q);
			stmt = con.prepareStatement(q);
			stmt.setLong(1, statusId);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The index restarts at 1 for every row. Columns 1 to 3 are id, trimmed name and
				// trimmed description, so reordering the SELECT means reordering these reads.
				index = 1;
				DeploymentStatusPOJO status = new DeploymentStatusPOJO();
				status.setId(rs.getLong(index++));
				status.setName(rs.getString(index++));
				status.setDescription(rs.getString(index++));
				statusList.add(status);
			}
		} catch (SQLException sq) {
			// The query text is logged together with the cause, but the thrown DAOException
			// carries only the reason code.
			Utils.logException(_logger, CLS, "getStatusById", q, sq);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			// close all resources
			DBManager.close(rs);
			DBManager.close(stmt);
			// the connection is left open for the caller
			_logger.exiting(CLS, "getStatusById", statusList);
		}

		return statusList;
	}

	/**
	 * Get a list of available deployment statuses depending on the current
	 * status id
	 * 
	 * @param statusId
	 *            status id to to be used on looking for possible available
	 *            statuses
	 * @return list of available deployment statuses
	 * @throws DAOException
	 *             if any error has occured
	 */
	public static List<DeploymentStatusPOJO> getStatusById(long statusId) throws DAOException {

		Connection con = null;
		try {
			// This overload owns the connection. It is fetched here and handed back in finally
			// even when the query fails. con is still null if getConnection itself threw.
			con = DBManager.getConnection();
			return getStatusById(con, statusId);
		} catch (SQLException sql) {
			Utils.logException(_logger, CLS, "getStatusById", null, sql);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger, CLS, "getStatusById");
			throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[] { e.getLocalizedMessage() });
		} finally {
			DBManager.returnConnection(con);
		}
	}

	/**
	 * Get a status unique id by its stereotype
	 * 
	 * @param con
	 *            connection to be used
	 * @param statusStereotype
	 *            status stereotype to be used on the lookup process
	 * @return the unique id of the desired status or -1 if not found
	 * @throws DAOException
	 *             if any error has occured
	 */
	public static long getIdByStereotype(Connection con, String statusStereotype) throws DAOException {
		if (_logger.isLoggable(Level.FINER)) {
			Object[] _prms = { con, statusStereotype };
			_logger.entering(CLS, "getIdByStereotype", _prms);
		}

		// -1 is the not-found result and is returned unchanged when no row matches.
		long statusId = -1;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int index = 0;

		String q = "SELECT DEPLOYMENT_STATUS_ID FROM CFCONFIG.DEPLOYMENT_STATUS WHERE CFCONFIG.DEPLOYMENT_STATUS.STEREOTYPE = ?";
		try {
			_logger.fine(q);
			stmt = con.prepareStatement(q);
			stmt.setString(1, statusStereotype);
			rs = stmt.executeQuery();
			// If several rows share the stereotype, every row is read and the last one wins.
			while (rs.next()) {
				index = 1;
				// get the status id
				statusId = rs.getLong(index++);
			}
		} catch (SQLException sq) {
			Utils.logException(_logger, CLS, "getIdByStereotype", q, sq);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			// close all resources
			DBManager.close(rs);
			DBManager.close(stmt);
			// the connection is left open for the caller
			_logger.exiting(CLS, "getIdByStereotype", statusId);
		}

		return statusId;
	}

	/**
	 * Get a status unique id by its stereotype
	 * 
	 * @param statusStereotype
	 *            status stereotype to be used on the lookup process
	 * @return the unique id of the desired status or -1 if not found
	 * @throws DAOException
	 *             if any error has occured
	 */
	public static long getIdByStereotype(String statusStereotype) throws DAOException {
		Connection con = null;
		try {
			con = DBManager.getConnection();
			return getIdByStereotype(con, statusStereotype);
		} catch (SQLException sql) {
			Utils.logException(_logger, CLS, "getIdByStereotype", null, sql);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger, CLS, "getIdByStereotype");
			throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[] { e.getLocalizedMessage() });
		} finally {
			DBManager.returnConnection(con);
		}
	}

	/**
	 * Get a list of all available deployment statuses
	 * 
	 * @param con
	 *            connection to be used
	 * @return list of all available deployment statuses
	 * @throws DAOException
	 *             if any error has occured
	 */
	public static List<DeploymentStatusPOJO> getAllStatus(Connection con) throws DAOException {
		// The caller owns the connection; only the statement and result set are closed here.
		if (_logger.isLoggable(Level.FINER)) {
			Object[] _prms = { con };
			_logger.entering(CLS, "getAllStatus", _prms);
		}

		List<DeploymentStatusPOJO> statusList = new ArrayList<DeploymentStatusPOJO>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int index = 0;

		// There is no WHERE clause and no ORDER BY, so every status is returned, in whatever order
		// the database yields.
		String q = "SELECT DEPLOYMENT_STATUS_ID, TRIM(NAME), TRIM(DESCRIPTION) FROM CFCONFIG.DEPLOYMENT_STATUS ";
		try {
			_logger.fine(q);
			stmt = con.prepareStatement(q);
			rs = stmt.executeQuery();
			while (rs.next()) {
				index = 1;
				DeploymentStatusPOJO status = new DeploymentStatusPOJO();
				status.setId(rs.getLong(index++));
				status.setName(rs.getString(index++));
				status.setDescription(rs.getString(index++));
				statusList.add(status);
			}
		} catch (SQLException sq) {
			Utils.logException(_logger, CLS, "getAllStatus", q, sq);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			// close all resources
			DBManager.close(rs);
			DBManager.close(stmt);
			// the connection is left open for the caller
			_logger.exiting(CLS, "getAllStatus", statusList);
		}

		return statusList;
	}

	/**
	 * Get a list of all available deployment statuses
	 * 
	 * @return list of all available deployment statuses
	 * @throws DAOException
	 *             if any error has occured
	 */
	public static List<DeploymentStatusPOJO> getAllStatus() throws DAOException {
		Connection con = null;
		try {
			// This overload fetches its own connection and always hands it back in finally.
			con = DBManager.getConnection();
			return getAllStatus(con);
		} catch (SQLException sql) {
			Utils.logException(_logger, CLS, "getAllStatus", null, sql);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger, CLS, "getAllStatus");
			throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[] { e.getLocalizedMessage() });
		} finally {
			DBManager.returnConnection(con);
		}
	}
}
