package com.ibm.cf.dao.config;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.Utils;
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
import java.util.logging.Level;

/**
 * DeploymentStatusTransitions an object to manage the read operations related
 * to the deployment status transitions table.
 */
public class DeploymentStatusTransitionsDAO {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n\nPID 5725-P56\n\n(C) Copyright Example Vendor 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor.\n\n";
	
	private final static String CLS = DeploymentStatusTransitionsDAO.class.getName();

	private final static CFMLogger _logger = CFMLogger.getLogger(DeploymentStatusTransitionsDAO.class.getPackage().getName());

	/**
	 * Check if it is allowed to update the status of an application from a
	 * starting status to a target one
	 * 
	 * @param con
	 *            connection to be used
	 * @param fromStatus
	 *            starting status id
	 * @param toStatus
	 *            target status id
	 * @return if it allowed or not to do the update operation
	 * @throws DAOException
	 *             if any error has occured
	 */
	public static boolean stateChangeAllowed(Connection con, long fromStatus, long toStatus) throws DAOException {
		// The caller owns the connection; only the statement and result set are closed below.
		if (_logger.isLoggable(Level.FINER)) {
			Object[] _prms = { con, fromStatus, toStatus };
			_logger.entering(CLS, "stateChangeAllowed", _prms);
		}

		PreparedStatement stmt = null;
		ResultSet rs = null;
		String q = null;
		boolean result = false;

		try {
			// This is an existence check. One matching (from, to) row is enough, and the selected
			// column value is never read.
			q = "SELECT from_status_id FROM cfconfig.deployment_status_transitions WHERE from_status_id=? AND to_status_id=?";
			_logger.fine(q);

			stmt = con.prepareStatement(q);
			stmt.setLong(1, fromStatus);
			stmt.setLong(2, toStatus);
			rs = stmt.executeQuery();
			// No row means the transition is not configured, which returns false rather than
			// throwing. Ids that do not exist at all behave the same way.
			if (rs.next()) {
				result = true;
			}

		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "stateChangeAllowed", q, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(rs);
			DBManager.close(stmt);
		}

		// The exit trace is written only on the success path, after finally has already closed the
		// resources.
		_logger.exiting(CLS, "stateChangeAllowed", result);
		return result;
	}

	/**
	 * Check if it is allowed to update the status of an application from a
	 * starting status to a target one
	 * 
	 * @param fromStatus
	 *            starting status id
	 * @param toStatus
	 *            target status id
	 * @return if it allowed or not to do the update operation
	 * @throws DAOException
	 *             if any error has occured
	 */
	public static boolean stateChangeAllowed(long fromStatus, long toStatus) throws DAOException {
		Connection con = null;
		try {
			// This overload fetches its own connection and always returns it in finally, even when
			// the check fails.
			con = DBManager.getConnection();
			return stateChangeAllowed(con, fromStatus, toStatus);
		} catch (SQLException sql) {
			Utils.logException(_logger, CLS, "stateChangeAllowed", null, sql);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger, CLS, "stateChangeAllowed");
			throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[] { e.getLocalizedMessage() });
		} finally {
			DBManager.returnConnection(con);
		}
	}

	/**
	 * Check if it is allowed to update the status of an application from a
	 * starting status to a target one
	 * 
	 * @param con
	 *            connection to be used
	 * @param fromStatusStereotype
	 *            starting status stereotype
	 * @param toStatusStereotype
	 *            target status stereotype
	 * @return if it allowed or not to do the update operation
	 * @throws DAOException
	 *             if any error has occured
	 * @throws DAOInputException
	 *             if a stereotype is unknown
	 */
	public static boolean stateChangeAllowed(Connection con, String fromStatusStereotype, String toStatusStereotype)
			throws DAOException, DAOInputException {
		// get the starting status id
		GenericTypePOJO fromStatus = GenericTypeDAO.getByStereotype(con, StereotypeLookupType.DEPLOYMENT_STATUS,
				fromStatusStereotype);
		// The starting stereotype is resolved first. If it is unknown, the target is never looked
		// up and the error names only the starting stereotype.
		if (fromStatus == null) {
			CFReason.UNKNOWN_STEREOTYPE.log(new Object[] { fromStatusStereotype,
					StereotypeLookupType.DEPLOYMENT_STATUS.getTable() }, _logger, CLS, "stateChangeAllowed");
			throw new DAOInputException(CFReason.UNKNOWN_STEREOTYPE, new Object[] { fromStatusStereotype,
					StereotypeLookupType.DEPLOYMENT_STATUS.getTable() });
		}
		// The id is kept before the second lookup, which runs on the same connection.
		long fromStatusId = fromStatus.getId();
		// get the target status id
		GenericTypePOJO toStatus = GenericTypeDAO.getByStereotype(con, StereotypeLookupType.DEPLOYMENT_STATUS,
				toStatusStereotype);
		if (toStatus == null) {
			CFReason.UNKNOWN_STEREOTYPE.log(new Object[] { toStatusStereotype,
					StereotypeLookupType.DEPLOYMENT_STATUS.getTable() }, _logger, CLS, "stateChangeAllowed");
			throw new DAOInputException(CFReason.UNKNOWN_STEREOTYPE, new Object[] { toStatusStereotype,
					StereotypeLookupType.DEPLOYMENT_STATUS.getTable() });
		}

		// Both stereotypes resolved to ids, so the check runs on the caller's connection, like the
		// lookups.
		return stateChangeAllowed(con, fromStatusId, toStatus.getId());
	}

	/**
	 * Check if it is allowed to update the status of an application from a
	 * starting status to a target one
	 * 
	 * @param fromStatusStereotype
	 *            starting status stereotype
	 * @param toStatusStereotype
	 *            target status stereotype
	 * @return if it allowed or not to do the update operation
	 * @throws DAOException
	 *             if any error has occured
	 */
	public static boolean stateChangeAllowed(String fromStatusStereotype, String toStatusStereotype)
			throws DAOException {
		Connection con = null;
		try {
			// An unknown stereotype does not reach the caller as DAOInputException. This overload
			// declares only DAOException, and the catch blocks below convert whatever the inner
			// call throws.
			con = DBManager.getConnection();
			return stateChangeAllowed(con, fromStatusStereotype, toStatusStereotype);
		} catch (SQLException sql) {
			Utils.logException(_logger, CLS, "stateChangeAllowed", null, sql);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger, CLS, "stateChangeAllowed");
			throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[] { e.getLocalizedMessage() });
		} finally {
			DBManager.returnConnection(con);
		}
	}
}
