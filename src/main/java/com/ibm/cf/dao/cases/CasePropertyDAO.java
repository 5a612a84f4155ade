package com.ibm.cf.dao.cases;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.cases.pojo.CaseProperty;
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
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Statement;
import java.util.logging.Level;

/**
 * Data Access Object class for table CFFACT.CASE_PROPERTY
 * 
 */
public class CasePropertyDAO {
	public static final String COPYRIGHT =
		    "\n\nLicensed Materials - Property of Example Corp\n\n" +
		    "PID 5725-P56\n\n"+
		    "(C) Copyright Example Corp. 2013, 2015  All Rights Reserved\n\n" +
		    "US Government Users Restricted Rights - Use, duplication or\n" +
		    "disclosure restricted by GSA ADP Schedule Contract with\n" +
		    "Example Corp.\n\n";
	
	private static final String CLS = CasePropertyDAO.class.getName();
	private static final String PKG = CasePropertyDAO.class.getPackage().getName();
	private static final CFMLogger _logger = CFMLogger.getLogger(PKG);

	public static final String TABLE = "cffact.case_property";

	/**
	 * This method inserts the input property into CFFACT.CASE_PROPERTY. The
	 * property form and property type are specified using the corresponding
	 * stereotypes. These stereotypes must resolve to existing generic types,
	 * otherwise no new record will be inserted.
	 * 
	 * No record is inserted either if the case id is missing or not positive,
	 * or if the property value is null or empty.
	 * 
	 * Primary key is generated after the record is inserted and is populated
	 * into the input property's propId attribute (so method's parameter might
	 * be modified by the method).
	 * 
	 * @param connection Connection objects for communicating with database.
	 * @param property Object stores data for inserting new property
	 * @throws DAOException If a database error occurs, a
	 *             {@link DAOException} will be thrown with message "Database
	 *             Error."
	 * @throws DAOInputException If the insert violates an integrity constraint
	 */
	public static void insert(Connection connection, CaseProperty property) throws
			DAOException, DAOInputException {

		// The guard skips building the argument array when FINER logging is off.
		if (_logger.isLoggable(Level.FINER))
			_logger.entering(CLS, "insert", new Object[] {connection, property});

		long propFormId = 0L;
		long propTypeId = 0L;
		// The form stereotype is resolved first, then the type. If either is unknown, the method
		// returns without inserting and without throwing, so the caller only sees that propId was
		// not set.
		GenericTypePOJO typePojo = GenericTypeDAO.getByStereotype(connection, StereotypeLookupType.PROPERTY_FORM, property.getPropForm());
		if (typePojo == null) {
			_logger.exiting(CLS, "insert", "property form stereotype: "
					+ property.getPropForm() + " does not exist, this property won't be inserted.");
			return;
		}
		
		propFormId = typePojo.getId();

		// fetch property type stereotypeType
		if (_logger.isLoggable(Level.FINEST))
			_logger.logp(Level.FINEST, CLS, "insert", "Getting property type {0} ", property.getPropType());
		// typePojo is reused for the second lookup; the form id was already copied out at the
		// previous step.
		typePojo = GenericTypeDAO.getByStereotype(connection, StereotypeLookupType.CASE_PROPERTY_TYPE, property.getPropType());
		if (typePojo == null) {
			_logger.exiting(CLS, "insert", "property type stereotype: "
					+ property.getPropType() + " does not exist, this property won't be inserted.");
			return;
		}

		propTypeId = typePojo.getId();

		//if case is null or not positive, don't insert
		if(property.getCaseId() == null || property.getCaseId() <= 0) {
			// Both stereotype lookups have already run before this check, so an invalid case id
			// still costs two queries.
			_logger.exiting(CLS, "insert", "case Id: " +
					property.getCaseId() + " does not exist, this property won't be inserted.");
			return;
		}

		//if the value is null or an empty string, don't insert
		String value = property.getPropValue();
		// A string of only whitespace has non-zero length and is inserted.
		if(value == null || value.length() == 0) {			
			_logger.exiting(CLS, "insert", "property "
					+ property.getPropType() + " value is either null or an empty string, "
					+ "this property won't be inserted.");
			return;
		}


		PreparedStatement prepStmt = null;
		String insertStmtSQL
				= "INSERT INTO cffact.case_property (case_id, property_form_id, value, case_property_type_id) "
						+ "VALUES (?, ?, ?, ?)";

		ResultSet rs = null;

		if (_logger.isLoggable(Level.FINE)) {
			_logger.logp(Level.FINE, CLS, "insert", "caseId = {0}, propFormId = {1}, value = {2}, propTypeId = {3}", 
					new String[] {String.valueOf(property.getCaseId()), String.valueOf(propFormId), property.getPropValue(), String.valueOf(propTypeId)});
		}
		try {
			// RETURN_GENERATED_KEYS is required, or getGeneratedKeys below would not return the
			// new primary key.
			prepStmt = connection.prepareStatement(insertStmtSQL, Statement.RETURN_GENERATED_KEYS);

			// Parameter positions follow the column list: case_id, property_form_id, value,
			// case_property_type_id.
			int parmPos = 1;
			DBManager.setLong(prepStmt, parmPos++, property.getCaseId());
			prepStmt.setLong(parmPos++, propFormId);
			DBManager.setString(prepStmt, parmPos++, value);
			prepStmt.setLong(parmPos++, propTypeId);

			_logger.fine(insertStmtSQL);
			prepStmt.executeUpdate();

			rs = prepStmt.getGeneratedKeys();

			// A single-row insert yields one generated key row, and the key is read from column 1
			// into propId.
			rs.next();
			property.setPropId(rs.getLong(1));
			DBManager.close(rs);
			rs = null;

		} catch (SQLIntegrityConstraintViolationException sqive) {
			// This catch must stay ahead of the SQLException one, since it is a subclass.
			// Constraint failures are reported as input errors that carry the case id.
			Utils.logException(_logger, CLS, "insert", insertStmtSQL, sqive);
			throw new DAOInputException(CFReason.CASE_REFERENCE_INVALID_DATA, 
					new Object[] {property.getCaseId(), "input property value", "value"});
		} catch (SQLException se) {
			Utils.logException(_logger, CLS, "insert", insertStmtSQL, se);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {

			DBManager.close(prepStmt);
		}

		// Exit is logged here only on a successful insert; the early returns log their own reason.
		_logger.exiting(CLS, "insert", property);
	}

	/**
	 * This method inserts the input property into CFFACT.CASE_PROPERTY using a
	 * connection obtained from {@link DBManager}. See
	 * {@link #insert(Connection, CaseProperty)} for details.
	 * 
	 * @param property Object stores data for inserting new property
	 * @throws DAOInputException If the insert violates an integrity constraint
	 * @throws DAOException If a database error occurs, a
	 *             {@link DAOException} will be thrown with message "Database
	 *             Error."
	 */
	public static void insert(CaseProperty property) throws
    DAOException, DAOInputException {		

		// new connection for this transaction
		Connection connection = null;

		try {
			// The connection is returned in finally even when getConnection failed and it is still
			// null.
			connection = DBManager.getConnection();
			insert(connection, property);
		} catch (DAOInputException de) {
			// Input errors pass through unchanged so callers can tell them apart from database
			// errors.
			throw de;
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "insert", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.returnConnection(connection);
		}
	}

	
	
}
