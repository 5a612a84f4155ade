/*
 * Reads and writes the single organization record that belongs to a party. The read selects the
 * organization columns for a party and system id, turns the date columns into ISO strings and
 * resolves the stored type id to its stereotype. The writes go the other way: they parse ISO
 * strings into Calendars and look up the type id from the stereotype before any SQL is prepared.
 * insertOrUpdate first asks isExist whether a row for the party id is present, then builds either
 * an INSERT or an UPDATE and binds the party id first or last to match. Connections passed in are
 * never closed or committed here; only the two-argument read borrows and returns a pooled one.
 */
package com.ibm.cf.dao.party;

import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.StringUtils;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.common.GenericTypeDAO;
import com.ibm.cf.dao.common.pojo.GenericTypePOJO;
import com.ibm.cf.dao.common.pojo.StereotypeLookupType;
import com.ibm.cf.dao.party.pojo.OrganizationPOJO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.dao.utils.DBManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.logging.Level;

/**
 * This is the DAO for the organization table
 * 
 */
public class OrganizationDAO {
	/**
	 * This is the copyright notice for the file.
	 */
	public static final String COPYRIGHT = "\n\n" + "Licensed Materials - Property of IBM\n\n" + "PID 5725-P56\n\n"
			+ "(C) Copyright IBM Corp. 2013, 2015  All Rights Reserved\n\n" + "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with\n" + "IBM Corp.\n\n";

	private static final String CLS = OrganizationDAO.class.getName();
	private static final String PKG = OrganizationDAO.class.getPackage().getName();

	private static final CFMLogger _logger = CFMLogger.getLogger(PKG);

	/**
	 * Get the Organization associated with party, as a single object.
	 * 
	 * @param connection
	 * @param partyId
	 * @param systemId
	 * @return
	 * @throws DAOException
	 */
	public static OrganizationPOJO getByPartyId(Connection connection, long partyId, long systemId) throws DAOException {
		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "getByPartyId", new Object[] { connection, partyId, systemId });
		}
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String operation = null;

		// The object is created before the query and returned even when no row matches. Callers
		// therefore get an empty object rather than null, unlike the name read.
		OrganizationPOJO orgPojo = new OrganizationPOJO();
		boolean records = false;

		try {
			operation = "SELECT tax_id, established_date, organization_type_id, dissolved_date, description, is_org_unit "
					+ "FROM cffact.organization WHERE party_id=? and party_id_sys_id=?";
			_logger.fine(operation);
			int i = 1;
			pstmt = connection.prepareStatement(operation);
			pstmt.setLong(i++, partyId);
			pstmt.setLong(i++, systemId);

			rs = pstmt.executeQuery();

			// If more than one row matches, each row overwrites the same object, and the last row
			// read wins.
			while (rs.next()) {
				records = true;

				i = 1;

				orgPojo.setTaxId(rs.getString(i++));
				// Date columns come back as ISO-format strings through StringUtils, the reverse of
				// the conversion the writes perform.
				orgPojo.setEstablishedTimestamp(StringUtils.convertToISOFormat(DBManager.getTimestamp(rs, i++)));

				// getLong returns 0 for SQL NULL, so a NULL type id is left unset instead of
				// becoming 0.
				Long currId = rs.getLong(i++);
				if (!rs.wasNull()) {
					orgPojo.setOrgTypeId(currId);
				}

				orgPojo.setDissolvedTimestamp(StringUtils.convertToISOFormat(DBManager.getTimestamp(rs, i++)));
				orgPojo.setDescription(rs.getString(i++));

				// getBoolean returns false for SQL NULL. Without the wasNull check, an unknown
				// org-unit flag would read as false.
				Boolean isOrg = rs.getBoolean(i++);
				if (!rs.wasNull()) {
					orgPojo.setIsOrgUnit(isOrg);
				}
			}

			// Resolve the organization type stereotype from its id

			if (records) {

				// The type lookup runs only when a row was found and its type id is set and not 0.
				Long orgTypeId = orgPojo.getOrgTypeId();
				if (orgTypeId != null && orgTypeId.longValue() != 0) {
					GenericTypePOJO currType = GenericTypeDAO.getByID(connection, StereotypeLookupType.ORGANIZATION_TYPE, new long[] { orgTypeId.longValue() });
					orgPojo.setOrganizationType(currType.getStereotype());
				}
			}

		} catch (SQLException s) {
			Utils.logException(_logger, CLS, "getByPartyId", operation, s);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(rs);
			DBManager.close(pstmt);
		}

		_logger.exiting(CLS, "getByPartyId", orgPojo);

		return orgPojo;
	}

	/**
	 * Get the Organization for this party
	 * 
	 * @param partyId
	 * @param systemId
	 * @return
	 * @throws DAOException
	 */
	public static OrganizationPOJO getByPartyId(long partyId, long systemId) throws DAOException {

		Connection connection = null;
		OrganizationPOJO organization = null;

		try {
			// Works like the name read's wrapper: the pooled connection is returned in finally.
			// The inner read throws no checked SQLException, so this catch only sees failures in
			// getting the connection.
			connection = DBManager.getConnection();

			organization = getByPartyId(connection, partyId, systemId);

		} catch (SQLException s) {
			Utils.logException(_logger, CLS, "getByPartyId", null, s);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.returnConnection(connection);
		}

		return organization;
	}

	/**
	 * Insert the Organization for this party
	 * 
	 * @param connection
	 * @param org
	 * @param partyId
	 * @throws DAOInputException
	 * @throws DAOException
	 */
	public static void insert(Connection connection, OrganizationPOJO org, Long partyId) throws DAOException, DAOInputException {

		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "insertOrUpdate", new Object[] { connection, org, partyId });
		}

		String operation = null;
		PreparedStatement pstmt = null;

		try {
			// Both date strings are parsed before anything else, so a malformed timestamp fails
			// before any type lookup or SQL. The first argument names the field being converted.
			// org must not be null, because it is dereferenced here without a check.
			Calendar establishedTs = StringUtils.convertFromISOFormat("establishedTimestamp", org.getEstablishedTimestamp());
			Calendar dissolvedTs = StringUtils.convertFromISOFormat("dissolvedTimestamp", org.getDissolvedTimestamp());

			// Stays null when no stereotype is given and is passed to DBManager.setLong as null.
			// An unknown stereotype is an input error that names the value and the lookup table.
			Long orgTypeId = null;
			if (org.getOrganizationType() != null) {
				GenericTypePOJO genericType = GenericTypeDAO.getByStereotype(connection, StereotypeLookupType.ORGANIZATION_TYPE,
						org.getOrganizationType());

				if (genericType == null) {
					throw new DAOInputException(CFReason.UNKNOWN_STEREOTYPE, new Object[] { org.getOrganizationType(),
							StereotypeLookupType.ORGANIZATION_TYPE.getTable() });

				} else {
					orgTypeId = genericType.getId();
				}
			}

			operation = "INSERT INTO CFFACT.T_ORGANIZATION (PARTY_ID, TAX_ID,  ESTABLISHED_DATE, DISSOLVED_DATE, "
					+ "DESCRIPTION, IS_ORG_UNIT, ORGANIZATION_TYPE_ID  ) values (?, ? ,?, ?, ?, ?, ?)";

			_logger.fine(operation);
			pstmt = connection.prepareStatement(operation);

			// The seven placeholders are bound in column order: party id, tax id, the two dates,
			// description, org-unit flag, type id.
			int i = 1;
			pstmt.setLong(i++, partyId);
			pstmt.setString(i++, org.getTaxId());
			DBManager.setTimestamp(pstmt, i++, establishedTs);
			DBManager.setTimestamp(pstmt, i++, dissolvedTs);
			DBManager.setString(pstmt, i++, org.getDescription());
			DBManager.setBoolean(pstmt, i++, org.getIsOrgUnit());
			DBManager.setLong(pstmt, i++, orgTypeId);

			pstmt.execute();

		} catch (CFException c) {
			// Any CFException raised in the try block is wrapped again as a DAOInputException that
			// keeps its reason code and arguments, so it reaches callers as an input error.
			throw new DAOInputException(c.getReasonCode(), c.getArgs());
		} catch (SQLException s) {
			Utils.logException(_logger, CLS, "insertOrUpdate", operation, s);
			throw new DAOException(CFReason.DATABASE_ERROR);

		} finally {
			DBManager.close(pstmt);
		}

		_logger.exiting(CLS, "insertOrUpdate");

		return;
	}

	/**
	 * Insert or update the Organization for this party
	 * 
	 * @param connection
	 * @param org
	 * @param partyId
	 * @throws DAOInputException
	 * @throws DAOException
	 */

	public static void insertOrUpdate(Connection connection, OrganizationPOJO org, Long partyId) throws DAOException, DAOInputException {

		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "insertOrUpdate", new Object[] { connection, org, partyId });
		}

		String operation = null;
		PreparedStatement pstmt = null;
		int index = 0;
		// Existence is checked on the caller's connection before the try block, so a failure there
		// propagates as isExist's own DAOException. partyId must not be null because it is unboxed
		// here.
		boolean isInsert = !isExist(connection, partyId.longValue());

		try {
			Calendar establishedTs = StringUtils.convertFromISOFormat("establishedTimestamp", org.getEstablishedTimestamp());
			Calendar dissolvedTs = StringUtils.convertFromISOFormat("dissolvedTimestamp", org.getDissolvedTimestamp());

			Long orgTypeId = null;
			if (org.getOrganizationType() != null) {
				GenericTypePOJO genericType = GenericTypeDAO.getByStereotype(connection, StereotypeLookupType.ORGANIZATION_TYPE,
						org.getOrganizationType());

				if (genericType == null) {
					throw new DAOInputException(CFReason.UNKNOWN_STEREOTYPE, new Object[] { org.getOrganizationType(),
							StereotypeLookupType.ORGANIZATION_TYPE.getTable() });

				} else {
					orgTypeId = genericType.getId();
				}
			}
			// The insert and the update set the same six data columns. The update matches on the
			// party id only, not on the system id.
			if (isInsert) {
				operation = "INSERT INTO CFFACT.T_ORGANIZATION (PARTY_ID, TAX_ID,  ESTABLISHED_DATE, DISSOLVED_DATE, "
						+ "DESCRIPTION, IS_ORG_UNIT, ORGANIZATION_TYPE_ID  ) values (?, ? ,?, ?, ?, ?, ?)";
			} else {
				operation = "UPDATE CFFACT.T_ORGANIZATION  SET (TAX_ID,  ESTABLISHED_DATE, DISSOLVED_DATE, "
						+ "DESCRIPTION, IS_ORG_UNIT, ORGANIZATION_TYPE_ID  ) = (? ,?, ?, ?, ?, ?) WHERE PARTY_ID = ?";

			}
			_logger.fine(operation);
			pstmt = connection.prepareStatement(operation);

			// Index walk: for an insert, partyId is bound at 1 and the type id lands at 7. For an
			// update, the tax id starts at 1, the type id is at 6, and partyId fills the WHERE
			// placeholder at 7.
			index = 1;
			if (isInsert) {
				pstmt.setLong(index++, partyId);
			}
			pstmt.setString(index++, org.getTaxId());
			DBManager.setTimestamp(pstmt, index++, establishedTs);
			DBManager.setTimestamp(pstmt, index++, dissolvedTs);
			DBManager.setString(pstmt, index++, org.getDescription());
			DBManager.setBoolean(pstmt, index++, org.getIsOrgUnit());
			DBManager.setLong(pstmt, index++, orgTypeId);
			if (!isInsert) {
				DBManager.setLong(pstmt, index++, partyId);
			}

			if (isInsert) {
				pstmt.executeUpdate();
			} else {
				// Zero updated rows, for instance when the row was removed after isExist looked,
				// is logged and reported as OBJECT_NOT_FOUND with the party id.
				int result = pstmt.executeUpdate();
				if (result == 0) {
					CFReason.OBJECT_NOT_FOUND.log(new String[] { String.valueOf(partyId) }, _logger, CLS, "insertOrUpdate");
					throw new DAOInputException(CFReason.OBJECT_NOT_FOUND, new String[] { String.valueOf(partyId) });
				}
			}

		} catch (CFException c) {
			throw new DAOInputException(c.getReasonCode(), c.getArgs());
		} catch (SQLException s) {
			Utils.logException(_logger, CLS, "insertOrUpdate", operation, s);
			throw new DAOException(CFReason.DATABASE_ERROR);

		} finally {
			DBManager.close(pstmt);
		}

		_logger.exiting(CLS, "insertOrUpdate");

		return;
	}

	/**
	 * Returns true when at least one organization row exists for the party id, whatever its system
	 * id. rs.next() only probes the first row.
	 */
	private static boolean isExist(Connection connection, long partyId) throws DAOException {

		_logger.entering(CLS, "isExist", new Object[] { connection, partyId });

		String operation = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		int index = 0;
		boolean result;

		try {

			operation = "SELECT PARTY_ID FROM CFFACT.T_ORGANIZATION  WHERE PARTY_ID = ?";

			_logger.fine(operation);

			index = 1;
			pstmt = connection.prepareStatement(operation);

			DBManager.setLong(pstmt, index++, partyId);

			rs = pstmt.executeQuery();
			result = rs.next();
		} catch (SQLException s) {
			Utils.logException(_logger, CLS, "isExist", operation, s);
			throw new DAOException(CFReason.DATABASE_ERROR);

		} finally {

			DBManager.close(rs);
			DBManager.close(pstmt);
		}

		_logger.exiting(CLS, "isExist");

		return result;
	}
}
