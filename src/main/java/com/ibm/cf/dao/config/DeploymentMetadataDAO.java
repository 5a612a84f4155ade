package com.ibm.cf.dao.config;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.StringUtils;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.common.GenericTypeDAO;
import com.ibm.cf.dao.common.pojo.GenericTypePOJO;
import com.ibm.cf.dao.common.pojo.StereotypeLookupType;
import com.ibm.cf.dao.config.pojo.DeploymentMetadataPOJO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.dao.utils.DBManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.logging.Level;

public class DeploymentMetadataDAO {

	public static final String COPYRIGHT = "\n" + //$NON-NLS-1$
			"\n" + //$NON-NLS-1$
			"Licensed Materials - Property of Examplesoft\n" + //$NON-NLS-1$
			"\n" + //$NON-NLS-1$
			"PID 5725-P56\n" + //$NON-NLS-1$
			"\n" + //$NON-NLS-1$
			"(C) Copyright Examplesoft Corp. 2013, 2015  All Rights Reserved\n" + //$NON-NLS-1$
			"\n" + //$NON-NLS-1$
			"US Government Users Restricted Rights - Use, duplication or\n" + //$NON-NLS-1$
			"disclosure restricted by GSA ADP Schedule Contract with\n" + //$NON-NLS-1$
			"Examplesoft Corp.\n" + //$NON-NLS-1$
			"\n"; //$NON-NLS-1$

	private static final String CLS = DeploymentMetadataDAO.class.getName();
	private static final CFMLogger _logger = CFMLogger
			.getLogger(DeploymentMetadataDAO.class.getPackage().getName());

	/**
	 * Passed with constraint violation reasons so the message names the object type.
	 */
	private static final String OBJECT_TYPE_STRING = "DeploymentMetadata"; //$NON-NLS-1$

	/** Delete column options for the tables the can be updated */
	public enum ObjectLookup {
		/**
		 * Each constant pairs a lookup table with the key column used in the deleteLookup
		 * statement.
		 */
		ACCOUNT_LOOKUP("CFCONFIG.ACCOUNT_LOOKUP", "ACCOUNT_ID"), //$NON-NLS-1$ //$NON-NLS-2$
		PARTY_LOOKUP("CFCONFIG.PARTY_LOOKUP", "PARTY_ID"), //$NON-NLS-1$ //$NON-NLS-2$
		PARTY_GROUP_LOOKUP("CFCONFIG.PARTY_GROUP_LOOKUP", "GROUP_ID"), //$NON-NLS-1$ //$NON-NLS-2$
		EVENT_LOOKUP("CFCONFIG.EVENT_TYPE_LOOKUP", "EVENT_TYPE_ID"), //$NON-NLS-1$ //$NON-NLS-2$
		TRANSACTION_LOOKUP("CFCONFIG.TRANSACTION_LOOKUP", "TRANSACTION_TYPE_ID"); //$NON-NLS-1$ //$NON-NLS-2$

		private String tableName;
		private String keyName;

		ObjectLookup(String tableName, String keyName) {
			this.tableName = tableName;
			this.keyName = keyName;
		}

		public String getTableName() {
			return this.tableName;
		}

		public String getKeyName() {
			return this.keyName;
		}
	}

	/**
	 * Set the deployment status for the version.
	 *
	 * @param connection
	 *            - the connection to use
	 * @param version
	 *            - the version id to update
	 * @param status
	 *            - the status to set (from definition)
	 * @throws DAOException
	 *             - if the database is in error or if the update did not occur
	 * @throws DAOInputException
	 *             - if the stereotype is not valid
	 */
	public static DeploymentMetadataPOJO setState(Connection connection,
			long version, String status) throws DAOException, DAOInputException {
		String METHOD = "setState"; //$NON-NLS-1$
		String sql = null;
		PreparedStatement ps = null;
		DeploymentMetadataPOJO pojo = null;

		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, METHOD, new Object[] { connection, version,
					status });
		}

		// User of this method is responsible for closing
		//	the connection
		DBManager.checkAutoCommitDisabled(connection);
		// Checks run in this order: the version exists, DeploymentStatusTransitionsDAO allows the
		// transition, then the approval rules. Each failure throws before the UPDATE, so nothing
		// is written. The returned pojo is the one read here, before the update, so its deployment
		// status still holds the old value.
		pojo = getByVersion(connection, version);
		if (pojo != null) {
			if (DeploymentStatusTransitionsDAO.stateChangeAllowed(connection,
					pojo.getDeploymentStatus(), status)) {
				if ("approved".equals(status)) { //$NON-NLS-1$
					// hasState matches on the analysis element id, not the version, so a second
					// version of the same element cannot be approved while another one already is.
					if (DeploymentMetadataDAO.hasState(connection,
							pojo.getAnalysisElementId(), status)) {
						CFReason.DEPLOYMENT_STATUS_ALREADY_APPROVED.log(
								_logger, CLS, METHOD);
						throw new DAOInputException(
								CFReason.DEPLOYMENT_STATUS_ALREADY_APPROVED);
					}
				}
				// Approval also requires this version to have at least one deployment lookup. An
				// empty lookup list is rejected before any row is changed.
				if ("approved".equals(status)) { //$NON-NLS-1$
					for (DeploymentMetadataPOJO metadataPOJO : AnalysisElementDAO
							.getElementById(connection,
									pojo.getAnalysisElementId()
											.longValue()).getDepMetadata()) {

						if (metadataPOJO.getVersion() == pojo.getVersion()
								&& metadataPOJO.getDeploymentLookup().size() == 0) {
							CFReason.NO_LOOKUP_DEFINED.log(_logger, CLS,
									METHOD);
							throw new DAOInputException(
									CFReason.NO_LOOKUP_DEFINED);
						}
					}
				}

				int count = 0;

					// Update the status record
					try {
						// The status id is resolved from the stereotype inside the same statement,
						// so the caller passes the stereotype string and never the id.
						sql = "UPDATE cfconfig.deployment_metadata dm " + //$NON-NLS-1$
								"SET dm.deployment_status_id=(SELECT deployment_status_id FROM cfconfig.deployment_status ds where ds.stereotype=?) " + //$NON-NLS-1$
								"WHERE dm.version=?"; //$NON-NLS-1$
						_logger.fine(sql);
						ps = connection.prepareStatement(sql);
						ps.setString(1, status);
						ps.setLong(2, version);
						count = ps.executeUpdate();
					} catch (SQLException e) {
						Utils.logException(_logger, CLS, METHOD, sql, e);
						throw new DAOException(CFReason.DATABASE_ERROR);
					} finally {
						DBManager.close(ps);
					}

					// If no records updated
					if (count == 0) {
						CFReason.STATE_CHANGE_DISALLOWED.log(
								new Object[] { version }, _logger, CLS,
								METHOD);
						throw new DAOException(
								CFReason.STATE_CHANGE_DISALLOWED);
					}
			} else {
				// Can not update to the specified status
				CFReason.STATE_CHANGE_DISALLOWED.log(
						new Object[] { version }, _logger, CLS, METHOD);
				throw new DAOException(CFReason.STATE_CHANGE_DISALLOWED);
			}
		} else {
			// Version does not exist
			CFReason.NO_DEPLOYMENT_METADATA.log(new Object[] { version },
					_logger, CLS, METHOD);
			throw new DAOException(CFReason.NO_DEPLOYMENT_METADATA);
		}

		_logger.exiting(CLS, METHOD, pojo);
		return pojo;
	}

	/**
	 * Set the deployment status for the version.
	 * 
	 * @param version
	 *            - the version id to update
	 * @param status
	 *            - the status to set (from definition)
	 * @throws DAOException
	 *             - if the database is in error or if the update did not occur
	 * @throws DAOInputException
	 *             - if the stereotype is not valid
	 */
	public static DeploymentMetadataPOJO setState(long version, String status)
			throws DAOInputException, DAOException {
		String METHOD = "setState"; //$NON-NLS-1$
		Connection con = null;
		DeploymentMetadataPOJO pojo = null;
		boolean commit = false;

		try {
			con = com.ibm.cf.dao.utils.DBManager.getConnection();

			// Set autocommit
			con.setAutoCommit(false);

			// Autocommit is off, so the connection-taking setState passes its check, and the read,
			// the checks and the update commit or roll back together.
			pojo = setState(con, version, status);

			// commit becomes true only after every step has succeeded. Any exception leaves it
			// false, and the finally block rolls back.
			commit = true;
		} catch (DAOInputException e) {
			// Reasons from the inner call are rethrown unchanged, so they are not turned into
			// UNKNOWN_ERROR by the catch-all below.
			throw e;
		} catch (DAOException e) {
			throw e;
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, METHOD, null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(
					new Object[] { e.getLocalizedMessage() }, e, _logger,
					CLS, METHOD);
			throw new DAOException(CFReason.UNKNOWN_ERROR,
					new Object[] { e.getLocalizedMessage() });
		} finally {
			com.ibm.cf.dao.utils.DBManager.commitOrRollback(con, commit);
			com.ibm.cf.dao.utils.DBManager.returnConnection(con);
		}

		return pojo;
	}

	/**
	 * Returns the object from the table by version id
	 *
	 * @param connection
	 *            - The connection to use
	 * @param versionId
	 *            - the version id
	 * @return - the entry if found otherwise null
	 * @throws DAOException
	 */
	public static DeploymentMetadataPOJO getByVersion(Connection connection,long versionId) throws DAOException {
		String METHOD = "getByVersion"; //$NON-NLS-1$
		DeploymentMetadataPOJO pojo = null;
		ResultSet rs = null;
		PreparedStatement ps = null;
		String sql = null;

		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, METHOD, new Object[] { connection, versionId });
		}

		try {
			// The column order here fixes the index order of the i++ reads below; the two must
			// stay in step.
			sql =   "SELECT dm.deployed_timestamp, trim(dm.version_string), trim(dm.userid), trim(dm.element_system_reference), trim(ds.stereotype), analysis_element_id "+ //$NON-NLS-1$
					"FROM cfconfig.deployment_metadata dm, cfconfig.deployment_status ds " +
					"WHERE ds.deployment_status_id=dm.deployment_status_id " +
					"AND version=?"; //$NON-NLS-1$
			_logger.fine(sql);

			ps = connection.prepareStatement(sql);

			ps.setLong(1, versionId);

			rs = ps.executeQuery();
			// If several rows match, the last one wins. With no row, or with a status id that has
			// no match in deployment_status, the result stays null. The version comes from the
			// argument, not from the row.
			while (rs.next()) {
				pojo = new DeploymentMetadataPOJO();
				int i = 1;
				
				pojo.setDeployed(StringUtils.convertToISOFormat(
				    DBManager.getGeneratedTimestamp(rs, i++)));
				pojo.setVersionString(rs.getString(i++));
				pojo.setUser(rs.getString(i++));
				pojo.setElementSystemReference(rs.getString(i++));
				pojo.setDeploymentStatus(rs.getString(i++));
				pojo.setAnalysisElementId(rs.getLong(i++));
				pojo.setVersion(versionId);
			}
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, METHOD, sql, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(rs);
			DBManager.close(ps);
		}
		
		_logger.exiting(CLS, METHOD, pojo);

		return pojo;
	}
	
    /**
     * Returns the object from the table by version id
     *
     * @param versionId - the version id
     * @return - the entry if found otherwise null
     * @throws DAOException
     */
    public static DeploymentMetadataPOJO getByVersion(long versionId) throws DAOException {
            String METHOD = "getById"; //$NON-NLS-1$
            Connection con = null;
            DeploymentMetadataPOJO pojo = null;

            try {
                    con = com.ibm.cf.dao.utils.DBManager.getConnection();
                    pojo = getByVersion(con, versionId);
            } catch (DAOException e) {
                    throw e;
            } catch(SQLException e) {
                    Utils.logException(_logger, CLS, METHOD, null, e);
                    throw new DAOException(CFReason.DATABASE_ERROR);
            } catch (Exception e) {
                    CFReason.UNKNOWN_ERROR.log(
                                    new Object[] { e.getLocalizedMessage() }, e,
                                    _logger,
                                    CLS,METHOD);
                    throw new DAOException(CFReason.UNKNOWN_ERROR,new Object[] { e.getLocalizedMessage() });
            } finally {
                    com.ibm.cf.dao.utils.DBManager.returnConnection(con);
            }

            return pojo;
    }
	
	/**
	 * Insert a deployment metadata record.  Deployment status of the record must
	 * always start with submitted.
	 *
	 * @param connection
	 *            - the connection to use
	 * @param pojo
	 *            - data to insert
	 * @throws DAOException
	 *             - if the database is in error
	 * @throws DAOInputException
	 *             - if the input is in error
	 */
	public static void insert(Connection connection, DeploymentMetadataPOJO pojo) throws DAOException, DAOInputException {
		String METHOD = "insert"; //$NON-NLS-1$
		String sql = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		ResultSet time_stamp_out = null;

		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, METHOD, new Object[]{connection, pojo});
		}

		// User of this method is responsible for closing
		//	the connection
		DBManager.checkAutoCommitDisabled(connection);

		// The status must name a known stereotype, and that stereotype must be submitted, so every
		// new record starts in submitted.
		GenericTypePOJO type = GenericTypeDAO.getByStereotype(connection,StereotypeLookupType.DEPLOYMENT_STATUS,pojo.getDeploymentStatus());
		if (type == null) {
			throw new DAOInputException(CFReason.UNKNOWN_STEREOTYPE,new Object[] {pojo.getDeploymentStatus(),StereotypeLookupType.DEPLOYMENT_STATUS.getTable()});
		} else if (!"submitted".equals(type.getStereotype())) { //$NON-NLS-1$
			throw new DAOInputException(CFReason.DEPLOYMENT_STATUS_MUST_BE_SUBMITTED,new Object[] {type.getStereotype()});
		}
		if (!AnalysisElementDAO.exists(connection, pojo.getAnalysisElementId())) {
			throw new DAOInputException(CFReason.ANALYSIS_ELEMENT_ID_NOT_VALID);

		}

		// Verify no column values are too long
		if (pojo.getUser() != null && pojo.getUser().length() > 100) {
			throw new DAOInputException(CFReason.COLUMN_VALUES_TOO_LONG, new Object[] {pojo.getUser()});
		}
		if (pojo.getVersionString() != null
				&& pojo.getVersionString().length() > 100) {
			throw new DAOInputException(CFReason.COLUMN_VALUES_TOO_LONG,new Object[] {pojo.getVersionString()});
		}
		if (pojo.getElementSystemReference() != null
				&& pojo.getElementSystemReference().length() > 100) {
			throw new DAOInputException(CFReason.COLUMN_VALUES_TOO_LONG,new Object[] {pojo .getElementSystemReference()});
		}

		long cdmValueToRet = 0;

		try {
			sql = "INSERT INTO cfconfig.deployment_metadata (deployment_status_id, version_string, userid, analysis_element_id, element_system_reference) VALUES (?,?,?,?,?)"; //$NON-NLS-1$
			_logger.fine(sql);
			ps = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			int i = 1;
			ps.setLong(i++, type.getId());
			ps.setString(i++, pojo.getVersionString());
			ps.setString(i++, pojo.getUser());
			ps.setLong(i++, pojo.getAnalysisElementId());
			ps.setString(i++, pojo.getElementSystemReference());
			ps.execute();
			// The generated key is the new version id. It is written back to the pojo so the
			// caller learns the id of the inserted row.
			rs = ps.getGeneratedKeys();
			rs.next();
			cdmValueToRet = rs.getLong(1);
			pojo.setVersion(rs.getLong(1));

			// The insert statement is closed before ps is reused, because the finally block only
			// closes whatever ps holds last.
			DBManager.close(ps);

			// deployed_timestamp is not set by the insert above, so the stored value is read back
			// and put on the pojo in ISO form. If no row comes back, the deployed field is left as
			// it was.
			sql = "SELECT deployed_timestamp from cfconfig.deployment_metadata where version= ?";
			ps = connection.prepareStatement(sql);
			ps.setLong(1,cdmValueToRet);
			time_stamp_out = ps.executeQuery();
			if(time_stamp_out.next()){

				Timestamp deploymentTime = DBManager.getGeneratedTimestamp(time_stamp_out, 1);
				String isoDeloyedVal =	StringUtils.convertToISOFormat(deploymentTime);
				pojo.setDeployed(isoDeloyedVal);

			}

		} catch (SQLIntegrityConstraintViolationException e) {
			Utils.logException(_logger, CLS, METHOD, sql, e);
			throw new DAOInputException(CFReason.DATABASE_CONSTRAINT_VIOLATION,new Object[] { OBJECT_TYPE_STRING });
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, METHOD, sql, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(rs);
			DBManager.close(time_stamp_out);
			DBManager.close(ps);

		}

		_logger.exiting(CLS, METHOD, pojo);
	}

	/**
	 * Insert a deployment metadata record.
	 * Deployment status of the record must always start with submitted
	 * @param pojo - data to insert
	 * @throws DAOException - if the database is in error
	 * @throws DAOInputException - if the input is in error
	 */
	public static void insert(DeploymentMetadataPOJO pojo) throws DAOException, DAOInputException {
		String METHOD = "insert"; //$NON-NLS-1$
		Connection con = null;
		boolean commit = false;
		try {
			con = com.ibm.cf.dao.utils.DBManager.getConnection();

			// Set autocommit
			con.setAutoCommit(false);

			// Make call to here
			insert(con, pojo);

			// Only a fully completed insert, including the timestamp read-back, is committed. Any
			// failure rolls back the inserted row.
			commit = true;
		} catch (DAOInputException e) {
			throw e;
		} catch (DAOException e) {
			throw e;
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, METHOD, null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(
					new Object[] { e.getLocalizedMessage() }, e, _logger,
					CLS,METHOD);
			throw new DAOException(CFReason.UNKNOWN_ERROR);
		} finally {
			com.ibm.cf.dao.utils.DBManager.commitOrRollback(con, commit);
			com.ibm.cf.dao.utils.DBManager.returnConnection(con);
		}
	}

	/**
	 * Update a deployment metadata record.
	 * The update is successful only if the deployment status of the record is submit.
	 *
	 * @param connection
	 *            - the connection to use
	 * @param pojo
	 *            - data to update
	 * @throws DAOException
	 *             - if the database is in error
	 * @throws DAOInputException
	 *             - if the input is in error
	 */
	public static void update(Connection connection,DeploymentMetadataPOJO pojo)throws DAOException, DAOInputException {
		String METHOD = "update"; //$NON-NLS-1$
		String sql = null;
		PreparedStatement ps = null;

		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, METHOD, new Object[] { connection, pojo });
		}

		// User of this method is responsible for closing
		//	the connection
		DBManager.checkAutoCommitDisabled(connection);
		// Only an existing record still in submitted status can be edited. Any other status is
		// refused before the length checks run.
		DeploymentMetadataPOJO depPOJO = getByVersion(connection, pojo.getVersion());
		if(depPOJO == null ) {
			throw new DAOInputException(CFReason.OBJECT_NOT_FOUND,new Object[] {String.valueOf(pojo.getVersion())});
		}
		else if(!"submitted".equals(depPOJO.getDeploymentStatus())) { //$NON-NLS-1$
			throw new DAOInputException(CFReason.NO_EXISTING_SUBMITTED_DEP_METADATA);
		}
		// verify no column values are too long
		if (pojo.getUser() != null && pojo.getUser().length() > 100) {
			throw new DAOInputException(CFReason.COLUMN_VALUES_TOO_LONG,new Object[] {pojo.getUser()});
		}
		if (pojo.getVersionString() != null
				&& pojo.getVersionString().length() > 100) {
			throw new DAOInputException(CFReason.COLUMN_VALUES_TOO_LONG,new Object[] {pojo.getVersionString()});
		}
		if (pojo.getElementSystemReference() != null
				&& pojo.getElementSystemReference().length() > 100) {
			throw new DAOInputException(CFReason.COLUMN_VALUES_TOO_LONG,new Object[] {pojo
							.getElementSystemReference()});
		}

		try {
			sql = "UPDATE cfconfig.deployment_metadata SET version_string=?, userid=?, analysis_element_id=?, element_system_reference=? WHERE version=?"; //$NON-NLS-1$
			_logger.fine(sql);
			ps = connection.prepareStatement(sql);
			int i = 1;
			ps.setString(i++, pojo.getVersionString());
			ps.setString(i++, pojo.getUser());
			// AnalysisElementId cannot be changed for an existing version.
			ps.setLong(i++, depPOJO.getAnalysisElementId());
			ps.setString(i++, pojo.getElementSystemReference());
			ps.setLong(i++, pojo.getVersion());
			ps.execute();
		} catch (SQLIntegrityConstraintViolationException e) {
			Utils.logException(_logger, CLS, METHOD, sql, e);
			throw new DAOInputException(CFReason.DATABASE_CONSTRAINT_VIOLATION,new Object[] {OBJECT_TYPE_STRING});
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, METHOD, sql, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(ps);
		}

		_logger.exiting(CLS, METHOD, pojo);
	}

	/**
	 * Update a deployment metadata record.
	 * The update is successful only if the deployment status of the record is submit.
	 *
	 * @param pojo - data to update
	 * @throws DAOException - if the database is in error
	 * @throws DAOInputException - if the input is in error
	 */
	public static void update(DeploymentMetadataPOJO pojo) throws DAOException, DAOInputException {
		String METHOD = "update"; //$NON-NLS-1$
		Connection con = null;
		boolean commit = false;
		try {
			con = com.ibm.cf.dao.utils.DBManager.getConnection();

			// Set autocommit
			con.setAutoCommit(false);

			// Make call to here
			update(con, pojo);

			// Only a completed update is committed. Validation failures and database errors roll
			// back.
			commit = true;
		} catch (DAOInputException e) {
			throw e;
		} catch (DAOException e) {
			throw e;
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, METHOD, null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(
					new Object[] { e.getLocalizedMessage() }, e, _logger,
					CLS,METHOD);
			throw new DAOException(CFReason.UNKNOWN_ERROR,new Object[] { e.getLocalizedMessage() });
		} finally {
			com.ibm.cf.dao.utils.DBManager.commitOrRollback(con, commit);
			com.ibm.cf.dao.utils.DBManager.returnConnection(con);
		}
	}
	
	/**
	 * Validate the version is eligible for delete.
	 *
	 * @param version - the version id to check
	 * @return true if the version is in submitted status
	 * @throws DAOException - if the database is in error
	 * @throws DAOInputException - if the input is in error
	 */
	public static boolean validateVersionEligibleForDelete(Long version) throws DAOException, DAOInputException {
		String METHOD = "validateVersionEligibleForDelete"; //$NON-NLS-1$
		Connection con = null;
		try {
			// This path only reads, so no commit or rollback is done here.
			con = com.ibm.cf.dao.utils.DBManager.getConnection();

			//Make call to here
			return validateVersionEligibleForDelete(con, version);
		} catch (DAOInputException e) {
			throw e;
		} catch (DAOException e) {
			throw e;
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, METHOD, null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(
					new Object[] { e.getLocalizedMessage() }, e, _logger,
					CLS,METHOD);
			throw new DAOException(CFReason.UNKNOWN_ERROR,new Object[] { e.getLocalizedMessage() });
		} finally {
			com.ibm.cf.dao.utils.DBManager.returnConnection(con);
		}
	}
	
	/**
	 * Validate the version is eligible for delete.

	 * @param connection - the connection to use
	 * @param version - the version id to check
	 * @return true if the version is in submitted status
	 * @throws DAOException - if the database is in error
	 * @throws DAOInputException - if the input is in error
	 */
	private static boolean validateVersionEligibleForDelete(Connection connection,
			Long version) throws DAOInputException, DAOException {
		String sql = null;
		PreparedStatement ps = null;
		String METHOD = "validateVersionEligibleForDelete"; //$NON-NLS-1$

		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, METHOD, new Object[] { connection, version});
		}

		try {
			sql = "SELECT trim(DS.STEREOTYPE) from CFCONFIG.DEPLOYMENT_STATUS ds, CFCONFIG.DEPLOYMENT_METADATA dm " +
                  "WHERE  dm.DEPLOYMENT_STATUS_ID=ds.DEPLOYMENT_STATUS_ID and dm.VERSION=?";		
			_logger.fine(sql);

			ps = connection.prepareStatement(sql);
			int i = 1;
			// version is unboxed here, so a null throws NullPointerException, which the public
			// wrapper reports as UNKNOWN_ERROR.
			ps.setLong(i++, version);
			ResultSet rs = ps.executeQuery();
			// Returns false both when the version does not exist and when its status is anything
			// other than submitted.
			if(rs.next() && "submitted".equals(rs.getString(1))) { //$NON-NLS-1$
				return true;
			}
		} catch (SQLIntegrityConstraintViolationException e) {
			Utils.logException(_logger, CLS, METHOD, sql, e);
			throw new DAOInputException(CFReason.DATABASE_CONSTRAINT_VIOLATION,new Object[] {OBJECT_TYPE_STRING});
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, METHOD, sql, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(ps);
		}

		_logger.exiting(CLS, METHOD);
		return false;
	}

	/**
	 * Delete the lookup for a metadata object.
	 * 
	 * @param lookup
	 * @param systemId
	 * @param keyValue
	 * @param deploymentVersion
	 * @throws DAOException
	 */
	public static void deleteLookup(ObjectLookup lookup, Long systemId,
			Long keyValue, Long deploymentVersion) throws DAOException {

		String METHOD = "deleteLookup"; //$NON-NLS-1$
		Connection con = null;

		try {
			con = com.ibm.cf.dao.utils.DBManager.getConnection();

			// Make call to here
			deleteLookup(con, lookup, systemId, keyValue, deploymentVersion);

		} catch (DAOException e) {
			throw e;
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, METHOD, null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(
					new Object[] { e.getLocalizedMessage() }, e, _logger,
					CLS, METHOD);
			throw new DAOException(CFReason.UNKNOWN_ERROR,
					new Object[] { e.getLocalizedMessage() });
		} finally {
			com.ibm.cf.dao.utils.DBManager.returnConnection(con);
		}
	}

	/**
	 * Delete the lookup for a metadata object.
	 * 
	 * @param connection
	 *            - the connection to use
	 * @param lookup
	 * @param systemId
	 * @param keyValue
	 * @param deploymentVersion
	 * @throws DAOException
	 */
	private static void deleteLookup(Connection connection, ObjectLookup lookup,
			Long systemId, Long keyValue, Long deploymentVersion) throws DAOException {
		String METHOD = "deleteLookup"; //$NON-NLS-1$
		String sql = null;
		PreparedStatement ps = null;

		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, METHOD, new Object[] { connection, lookup,
					systemId, keyValue, deploymentVersion });
		}

		try {
			StringBuilder sb = new StringBuilder(250);
			// Table and key column names are spliced into the SQL text rather than bound, so they
			// come only from the fixed ObjectLookup constants; the values themselves are bound
			// below.
			sb.append("DELETE FROM  ").append(lookup.getTableName()).append(" WHERE ") //$NON-NLS-1$ //$NON-NLS-2$
					.append(lookup.getKeyName()).append(" = ? AND VERSION = ?"); //$NON-NLS-1$
			// With systemId null the delete is not narrowed by system_id, and it removes every row
			// for that key and version across all systems.
			if (systemId != null) {
				sb.append(" AND system_id = ?"); //$NON-NLS-1$
			}

			sql = sb.toString();
			_logger.fine(sql);

			ps = connection.prepareStatement(sql);
			// Parameter positions follow the text built above: the key is 1, the version is 2, and
			// system_id is 3 only when present. keyValue and deploymentVersion are unboxed here,
			// so a null throws NullPointerException, which the public wrapper reports as
			// UNKNOWN_ERROR.
			ps.setLong(1, keyValue);
			ps.setLong(2, deploymentVersion);
			if (systemId != null) {
				ps.setLong(3, systemId);
			}
			ps.execute();

		} catch (SQLException e) {
			Utils.logException(_logger, CLS, METHOD, null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(ps);
		}
	}
	
	/**
	 * Is there a deployment metadata POJO with the specified id with that status?
	 * @param connection
	 * @param id
	 * @param status
	 * @return true there is a state with the specified status.
	 * @throws DAOException
	 */
	public static boolean hasState(Connection connection, long id, String status) throws DAOException {
		String METHOD = "hasState"; //$NON-NLS-1$
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = null;
		boolean rtn = true;
		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, METHOD, new Object[] {connection, id, status});
		}

		// The id is compared with ANALYSIS_ELEMENT_ID, so the answer covers every version of that
		// element, not a single version.
		sql = "SELECT COUNT(*) FROM CFCONFIG.DEPLOYMENT_METADATA DM, CFCONFIG.DEPLOYMENT_STATUS DS " + //$NON-NLS-1$
			"WHERE DM.ANALYSIS_ELEMENT_ID = ? AND DM.DEPLOYMENT_STATUS_ID = DS.DEPLOYMENT_STATUS_ID AND DS.STEREOTYPE = ?"; //$NON-NLS-1$
		try {
			_logger.fine(sql);
			ps = connection.prepareStatement(sql);
			ps.setLong(1, id);
			ps.setString(2, status);
			rs = ps.executeQuery();
			// COUNT(*) always returns exactly one row, so the initial true is always replaced by
			// the count test.
			if (rs.next() ) {
				rtn = (rs.getLong(1)>0);
			}
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, METHOD, sql, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(rs);
			DBManager.close(ps);
		}
		_logger.exiting(CLS, METHOD, rtn);
		return rtn;

	}
}
