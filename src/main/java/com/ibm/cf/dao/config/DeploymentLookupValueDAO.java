/*
 * Stores and reads the values attached to one deployment lookup, using a JDBC connection the
 * caller supplies and owns. insert writes one value row and looks up its value type by stereotype
 * inside the same statement. getByLookupId joins each value with its type and fills either the
 * text or the numeric field, depending on the type's numeric flag. Both methods log and turn any
 * SQLException into a DAOException, and close their JDBC resources in finally blocks.
 */
package com.ibm.cf.dao.config;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.config.pojo.DeploymentLookupValuePOJO;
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

public class DeploymentLookupValueDAO {
	public static final String COPYRIGHT =
		    "\n\n" +
		    "Licensed Materials - Property of Example Corp\n\n" +
		    "PID 5725-P56\n\n" +
		    "(C) Copyright Example Corp. 2013, 2015  All Rights Reserved\n\n" +
		    "US Government Users Restricted Rights - Use, duplication or\n" +
		    "disclosure restricted by GSA ADP Schedule Contract with\n" +
		    "Example Corp.\n" +
		    "\n" ;

	private static final String CLS = DeploymentLookupValueDAO.class.getName();
	private static final CFMLogger _logger = CFMLogger.getLogger(DeploymentLookupValueDAO.class.getPackage().getName());
	private static final String OBJECT_TYPE_STRING = "DeploymentLookupValue";

	public static void insert(Connection connection, DeploymentLookupValuePOJO pojo, long lookupId) throws DAOException, DAOInputException {
		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "insert", new Object[] { connection, pojo, lookupId });
		}
		
		// The caller's connection must have auto-commit off (DBManager checks this), so committing
		// or rolling back this row is the caller's job, together with its other work.
		DBManager.checkAutoCommitDisabled(connection);
		
		String query = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;

		try {
			// The type id comes from a scalar subquery on STEREOTYPE, so callers pass the
			// stereotype, not the id; if no type has that stereotype, the subquery yields NULL for
			// the type column.
			query = "INSERT INTO cfconfig.deployment_lookup_value (deployment_lookup_id, "
					+ "deployment_lookup_value_type_id, text_value, numeric_value ) values ("
					+ "?, (SELECT DEPLOYMENT_LOOKUP_VALUE_TYPE_ID FROM CFCONFIG.DEPLOYMENT_LOOKUP_VALUE_TYPE "
					+ "WHERE STEREOTYPE = ?), ?,?)";
			
			_logger.fine(query);
			stmt = connection.prepareStatement(query);
			// pos goes up after each bind, so the setter order must match the placeholders: lookup
			// id, stereotype, text value, numeric value.
			int pos = 1;
			stmt.setLong(pos++,lookupId);
			stmt.setString(pos++, pojo.getStereoType());
			// Both value columns are bound on every insert, whatever the type says; the DBManager
			// helpers are used for these two columns rather than the plain setters.
			DBManager.setString(stmt, pos++, pojo.getTextValue());
			DBManager.setBigDecimal(stmt, pos++, pojo.getNumericValue());
				
			stmt.executeUpdate();
			DBManager.close(stmt); stmt = null;

		} catch (SQLIntegrityConstraintViolationException ex) {
			Utils.logException(_logger, CLS, "insert", query, ex);
			throw new DAOException(CFReason.DATABASE_CONSTRAINT_VIOLATION, new Object[] { OBJECT_TYPE_STRING });
		} catch (SQLException ex) {
			Utils.logException(_logger, CLS, "insert", query, ex);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			/* clean up */
			DBManager.close(rset);
			DBManager.close(stmt);
		}
		_logger.exiting(CLS, "insert");
	}
	
	/**
	 * Returns every value stored for the lookup id, or an empty list (never null) when there are
	 * none.
	 */
	public static  List<DeploymentLookupValuePOJO> getByLookupId(Connection connection, long id) throws DAOException {
		_logger.entering(CLS, "getByLookupId", id);

		List<DeploymentLookupValuePOJO> list = new ArrayList<DeploymentLookupValuePOJO>();
		String query =  "SELECT B.IS_NUMERIC_VALUE, A.TEXT_VALUE, A.NUMERIC_VALUE, B.STEREOTYPE, B.NAME FROM CFCONFIG.DEPLOYMENT_LOOKUP_VALUE A, "
						+ "CFCONFIG.DEPLOYMENT_LOOKUP_VALUE_TYPE B WHERE A.DEPLOYMENT_LOOKUP_VALUE_TYPE_ID = B.DEPLOYMENT_LOOKUP_VALUE_TYPE_ID " +
						"AND A.DEPLOYMENT_LOOKUP_ID = ?";
		PreparedStatement stmt = null;
		ResultSet rset = null;
		try {
			_logger.fine(query);
			stmt = connection.prepareStatement(query);
			stmt.setLong(1, id);
			rset = stmt.executeQuery();
			while (rset.next()) {
				DeploymentLookupValuePOJO pojo = new DeploymentLookupValuePOJO();
				String isNumericValue = rset.getString(1);
				// The flag is read as a string: "Y" or "1" means numeric, and anything else,
				// including NULL, means text, so a flag of "0" leaves only the text value set.
				pojo.setIsNumeric("Y".equals(isNumericValue) || "1".equals(isNumericValue));
				if (pojo.getIsNumeric()) {
					pojo.setNumericValue(DBManager.getBigDecimal(rset,3));
				} else {
					pojo.setTextValue(DBManager.getString(rset,2));
				}
				
				pojo.setStereoType(rset.getString(4));
				pojo.setName(rset.getString(5));
				list.add(pojo);
			}
		} catch (SQLException ex) {
			Utils.logException(_logger, CLS, "getByLookupId", query, ex);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		finally {
			/* clean up */
			DBManager.close(rset);
			DBManager.close(stmt);
		}
		return list;
	}
}
