/*
 * Static data access for a party's contact points: it reads them with their type id turned into a
 * stereotype string, inserts a batch with each stereotype turned back into a type id, and deletes
 * all of a party's rows. Every method except the two-argument getById works on the caller's
 * Connection and leaves commit to the caller. That overload borrows a connection from DBManager,
 * commits or rolls back, and returns the connection. Type mapping goes through GenericTypeDAO on
 * the same connection, and SQL failures are logged and rethrown as DAOException with
 * DATABASE_ERROR.
 */
package com.ibm.cf.dao.party;

import com.ibm.cf.CFConstants;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.StringUtils;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.common.GenericTypeDAO;
import com.ibm.cf.dao.common.pojo.GenericTypePOJO;
import com.ibm.cf.dao.common.pojo.StereotypeLookupType;
import com.ibm.cf.dao.party.pojo.ContactPoint;
import com.ibm.cf.dao.party.pojo.ContactPoints;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.dao.utils.DBManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.logging.Level;

public class ContactPointDAO {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Examplesoft\n\nPID 5725-P56\n\n(C) Copyright Examplesoft Ltd. 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExamplesoft Ltd.\n\n";
	
	/**
	 * Class name passed as the source class to the logger's entering, exiting and logException
	 * calls.
	 */
	private static final String CLS = ContactPointDAO.class.getName();
	private static final CFMLogger _logger = CFMLogger.getLogger(ContactPointDAO.class.getPackage().getName());

	/**
	 * Selects the rows that match both the party id and its system id, and builds one ContactPoint
	 * per row. Columns are read in select order through a running index, so reordering the select
	 * list means reordering the getters below.
	 */
	public static ContactPoints getById(Connection conn, Long partyId, Long partySystemId) throws DAOException {
		if (_logger.isLoggable(Level.FINER))
			_logger.entering(CLS, "getById", new Object[]{conn, partyId, partySystemId});
		
        DBManager.checkAutoCommitDisabled(conn); 

		ContactPoints cps = new ContactPoints();
		ContactPoints res = null;
		GenericTypePOJO gt = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String query = null;

		try {
            query = "select contact_point_id, CONTACT_POINT_ID_SYS_ID, contact_point_type_id, name, description, text from cffact.contact_point where party_id = ? and party_id_sys_id=?";
			ps = conn.prepareStatement(query);
			DBManager.setLong(ps, 1, partyId);
			DBManager.setLong(ps, 2, partySystemId);
			_logger.fine(query);
			rs = ps.executeQuery();
			while (rs.next()) {
				int index = 1;
				ContactPoint cp = new ContactPoint();
				cp.setId(DBManager.getLong(rs, index++));
				cp.setSystemId(DBManager.getLong(rs, index++));
				// The type column may be null. When it is set, a separate GenericTypeDAO query per
				// row turns the id into a stereotype. An id with no match leaves contactType unset
				// instead of failing.
				Long lookupId = DBManager.getLong(rs, index++); 
				if (lookupId != null) {
					gt = GenericTypeDAO.getByID(conn, StereotypeLookupType.CONTACT_POINT_TYPE, lookupId);
					if (gt != null) {
						cp.setContactType(gt.getStereotype());
					}
				}
				cp.setName(DBManager.getString(rs, index++));
				cp.setDescription(DBManager.getString(rs, index++));
				cp.setContactText(DBManager.getString(rs, index++));
				cps.addContact(cp);
			}
		} catch (SQLException se) {
			Utils.logException(_logger, CLS, "getById", query, se);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			// Closing in finally releases the result set and then its statement on both the normal
			// and the exception path.
			DBManager.close(rs);
			DBManager.close(ps);
		}
		// A party with no matching rows leaves cps empty, so the method returns null rather than
		// an empty collection, and callers must check for null.
		if (null != cps.getContacts() && cps.getContacts().size() > 0) {
			res = cps;
		}
		_logger.exiting(CLS, "getById", res);
		return res;
	}

	/**
	 * Borrows a pooled connection and delegates. success is set only after the delegate returns,
	 * so a thrown exception leads to a rollback, and the connection is returned in every case.
	 */
	public static ContactPoints getById(Long partyId, Long partySystemId) throws DAOException {
		Connection conn = null;
		ContactPoints res = null;
		boolean success = false;
		try {
			conn = DBManager.getConnection();
			res = getById(conn, partyId, partySystemId);
			success = true;
		} catch (SQLException se) {
			Utils.logException(_logger, CLS, "getById", null, se);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.commitOrRollback(conn, success);
			DBManager.returnConnection(conn);
		}
		return res;
	}

	/**
	 * Inserts one row for each non-null element and writes the generated key and
	 * LOCAL_FEDERATION_ID back onto that element. A null cps or a null list does nothing. An
	 * unknown stereotype stops the loop with DAOInputException, and rows already inserted stay in
	 * the caller's transaction.
	 */
	public static void insert(Connection conn, ContactPoints cps, Long partyId) throws DAOException, DAOInputException {
		if (_logger.isLoggable(Level.FINER))
			_logger.entering(CLS, "insert", new Object[]{conn, partyId, cps});

		if (cps != null) {
			List<ContactPoint> contactPoints = cps.getContacts();
			if (contactPoints != null) {
				String query = null;
				ResultSet rs = null;
				PreparedStatement ps = null;
				GenericTypePOJO gt = null;
				try {
					query = "INSERT INTO CFFACT.T_CONTACT_POINT (PARTY_ID, NAME,  DESCRIPTION, TEXT, CONTACT_POINT_TYPE_ID) values (?, ? ,?, ?, ?)";
					_logger.fine(query);
					// One prepared statement is reused for every element, and all five parameters
					// are bound again on each pass.
					ps = conn.prepareStatement(query, Statement.RETURN_GENERATED_KEYS);
					for (ContactPoint contactPoint : contactPoints) {
						if (contactPoint != null) {
							Long contactTypeId = null;
							if (contactPoint.getContactType() != null) {
								gt = GenericTypeDAO.getByStereotype(conn, StereotypeLookupType.CONTACT_POINT_TYPE, contactPoint.getContactType());
								if (gt == null) {
									throw new DAOInputException(CFReason.UNKNOWN_STEREOTYPE, contactPoint.getContactType(), StereotypeLookupType.CONTACT_POINT_TYPE.getTable());
								}
								contactTypeId = gt.getId();
							}
							// The description goes through truncate with a limit of 2000 before
							// binding, and the result is also stored back on the caller's object.
							contactPoint.setDescription(StringUtils.truncate(contactPoint.getDescription(), 2000));
							// ps.setLong takes a primitive long, so a null partyId fails here with
							// a NullPointerException from unboxing.
							ps.setLong(1, partyId);
							DBManager.setString(ps, 2, contactPoint.getName());
							DBManager.setString(ps, 3, contactPoint.getDescription());
							DBManager.setString(ps,4, contactPoint.getContactText());
							DBManager.setLong(ps, 5, contactTypeId);
							ps.executeUpdate();
							rs = ps.getGeneratedKeys();

							if (rs.next()) {
								contactPoint.setId(DBManager.getLong(rs, 1));
								contactPoint.setSystemId(CFConstants.LOCAL_FEDERATION_ID);
							}
							// Each pass closes its generated-key result set before the next
							// insert; the close in finally covers a failure partway through a
							// pass.
							DBManager.close(rs);
						}
					}
				} catch (SQLException se) {
					Utils.logException(_logger, CLS, "insert", query, se);
					throw new DAOException(CFReason.DATABASE_ERROR);
				} finally {
					DBManager.close(rs);
					DBManager.close(ps);
				}
			}
		}
		_logger.exiting(CLS, "insert", null);
	}

	/**
	 * Deletes every row with this PARTY_ID whatever its system id. Matching no rows is not an
	 * error.
	 */
	public static void deleteAllAssociatedContactPoints(Connection connection, Long partyId) throws DAOException{
		if (_logger.isLoggable(Level.FINER))
			_logger.entering(CLS, "deleteAllAssociatedContactPoints", new Object[]{connection, partyId});

		PreparedStatement stmt = null;
		String query = new String("DELETE FROM CFFACT.T_CONTACT_POINT where PARTY_ID = ?");
		_logger.fine(query);

		try {
			stmt = connection.prepareStatement(query);
			DBManager.setLong(stmt, 1, partyId);
			stmt.execute();
		} catch (SQLException se) {
			Utils.logException(_logger, CLS, "deleteAllAssociatedContactPoints", query, se);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(stmt);
		}

		_logger.exiting(CLS, "deleteAllAssociatedContactPoints", null);
	}


}
