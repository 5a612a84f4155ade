/*
 * Maintains deployment lookup value types in cfconfig.deployment_lookup_value_type and lists the
 * types that are valid for a given lookup type. insert, update, getByID and deleteElement each
 * come as a method that works on a caller's connection and a wrapper that borrows a DBManager
 * connection, delegates to it, and returns the connection in finally. The numeric flag is stored
 * as the string "1" or "0", and the read paths treat only "1" as true. deleteElement first calls
 * canDeleteElement on the same connection and refuses the delete while any lookup value still uses
 * the type. SQL failures are logged and turned into DAOException.
 */
package com.ibm.cf.dao.config;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.config.pojo.DeploymentLookupValueTypePOJO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DBManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class DeploymentLookupValueTypeDAO {
	public static final String COPYRIGHT =
		    "\n\n" +
		    "Licensed Materials - Property of Example Corp\n\n" +
		    "PID 5725-P56\n\n" +
		    "(C) Copyright Example Corp. 2013, 2015  All Rights Reserved\n\n" +
		    "US Government Users Restricted Rights - Use, duplication or\n" +
		    "disclosure restricted by GSA ADP Schedule Contract with\n" +
		    "Example Corp.\n" +
		    "\n" ;

	private static final String CLS = DeploymentLookupValueTypeDAO.class.getName();
	private static final String PKG = DeploymentLookupValueTypeDAO.class.getPackage().getName();

	private static final CFMLogger _logger = CFMLogger.getLogger(PKG);

	/**
	 * Needs auto-commit off on the connection. After the insert, the generated key is written into
	 * the pojo's id, so the caller's object carries its new id; if the driver returns no key row,
	 * the id is left as it was.
	 */
	public static void insert(Connection connection, DeploymentLookupValueTypePOJO pojo) throws DAOException {
		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "insert", new Object[] { connection, pojo });
		}
		DBManager.checkAutoCommitDisabled(connection);
		final String query = "INSERT INTO CFCONFIG.DEPLOYMENT_LOOKUP_VALUE_TYPE (NAME, DESCRIPTION, STEREOTYPE, IS_NUMERIC_VALUE) " +
						"VALUES (?,?,?,?)";

		_logger.fine(query);

		PreparedStatement stmt = null;
		ResultSet rset = null;
		try {
			stmt = connection.prepareStatement(query, Statement.RETURN_GENERATED_KEYS);
			// true is stored as "1" and false as "0", which is what getByID and
			// getValidByLookupTypeId test for when reading.
			String isNumeric = (pojo.getNumeric()? "1" : "0");
			stmt.setString(1, pojo.getName());
			stmt.setString(2, pojo.getDescription());
			stmt.setString(3, pojo.getStereotype());
			stmt.setString(4, isNumeric);
			_logger.fine(query);
			stmt.executeUpdate();
			rset = stmt.getGeneratedKeys();
			if (rset.next()) {
				pojo.setId(rset.getLong(1));
			}
		} catch (SQLException ex) {
			Utils.logException(_logger, CLS, "insert", query, ex);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			/* clean up */
			DBManager.close(rset);
			DBManager.close(stmt);
		}
		_logger.exiting(CLS, "insert", pojo);
	}
	
	/**
	 * Opens its own transaction: auto-commit is switched off so that the inner insert's check
	 * passes, and the flag passed to commitOrRollback is set only when the insert completes.
	 */
	public static void insert(DeploymentLookupValueTypePOJO pojo) throws DAOException {
		Connection connection = null;
		boolean autoCommit = false;
		try {
			connection = DBManager.getConnection();
			connection.setAutoCommit(false);
			insert(connection, pojo);
			// This line is reached only when insert threw nothing; a DAOException from insert
			// skips it, so the flag stays false.
			autoCommit = true;
		} catch (SQLException ex) {
			Utils.logException(_logger, CLS, "insert",null,ex);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.commitOrRollback(connection,autoCommit);
			DBManager.returnConnection(connection);
		}
	}
	
	/**
	 * Overwrites all four columns of the row with this id. The update count is ignored, so an id
	 * that matches no row changes nothing and raises no error. Unlike insert, this method does not
	 * check the auto-commit setting.
	 */
	public static void update(Connection connection, DeploymentLookupValueTypePOJO pojo) throws DAOException {
		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "update", new Object[] { connection, pojo });
		}
		
		final String query =
		"UPDATE cfconfig.deployment_lookup_value_type SET name=?, description=?, stereotype=?, is_numeric_value=? " +
		"WHERE deployment_lookup_value_type_id=?";

		PreparedStatement stmt = null;
		ResultSet rset = null;
		try {
			stmt = connection.prepareStatement(query);
			stmt.setString(1, pojo.getName());
			stmt.setString(2, pojo.getDescription());
			stmt.setString(3, pojo.getStereotype());
			stmt.setString(4, (pojo.getNumeric()? "1" : "0"));
			stmt.setLong(5, pojo.getId());
			_logger.fine(query);
			stmt.execute();
		} catch (SQLException ex) {
			Utils.logException(_logger, CLS, "update", query, ex);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			/* clean up */
			DBManager.close(rset);
			DBManager.close(stmt);
		}
		_logger.exiting(CLS, "update", pojo);
	}
	
	/**
	 * Does not change auto-commit or call commitOrRollback, so whether the update is kept depends
	 * on the borrowed connection's own commit setting.
	 */
	public static void update(DeploymentLookupValueTypePOJO pojo) throws DAOException {
		Connection connection = null;
		try {
			connection = DBManager.getConnection();
			update(connection, pojo);
		} catch (SQLException ex) {
			Utils.logException(_logger, CLS, "update", null, ex);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.returnConnection(connection);
		}
	}

	/**
	 * Returns null when no row has this id; the id is copied from the argument because the query
	 * does not select it.
	 */
	public static DeploymentLookupValueTypePOJO getByID(Connection connection, long id) throws DAOException {
		DeploymentLookupValueTypePOJO pojo = null;
		
		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "getByID", new Object[] {connection, id});
		}

		PreparedStatement stmt = null;
		ResultSet rset = null;
		String query = null;

		try {
			query = "SELECT name, description, stereotype, is_numeric_value FROM cfconfig.deployment_lookup_value_type " +
					"WHERE deployment_lookup_value_type_id= ? ";
			_logger.fine(query);
			stmt = connection.prepareStatement(query);
			stmt.setLong(1, id);
			rset = stmt.executeQuery();
			
			if (rset.next()) {
				// Build the value type from the matching row
				pojo = new DeploymentLookupValueTypePOJO();
				pojo.setId(id);
				pojo.setName(rset.getString(1));
				pojo.setDescription(rset.getString(2));
				pojo.setStereotype(rset.getString(3));
				// Only "1" counts as numeric here, whereas DeploymentLookupValueDAO also accepts
				// "Y".
				pojo.setNumeric("1".equals(rset.getString(4)));
			}	
		} catch (SQLException ex) {
			Utils.logException(_logger, CLS, "getByID",query, ex);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(rset);
			DBManager.close(stmt);
		}
		_logger.exiting(CLS, "getByID", pojo);
		return pojo;
	}
	
	public static  DeploymentLookupValueTypePOJO getByID(long id) throws DAOException {
		DeploymentLookupValueTypePOJO pojo = null;
		Connection connection = null;
		try {
			connection = DBManager.getConnection();
			pojo = getByID(connection, id);
		} catch (SQLException ex) {
			Utils.logException(_logger, CLS, "getByID",null, ex);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.returnConnection(connection);
		}
		return pojo;
	}
	
	/**
	 * Delete an element value from the given id.
	 */
	public static boolean deleteElement(Long id) throws DAOException
	{
		// The success flag is set only after the inner delete returns, so commitOrRollback is told
		// whether that step finished. The result is false when the type is still in use.
		Connection connection = null;
		boolean deleted = false;
		boolean commited = false;
		
		try 
		{
			connection = DBManager.getConnection();
			connection.setAutoCommit(false);

			deleted = deleteElement(connection, id);
			commited = true;
		} 
		catch (DAOException ex)
		{
			// A DAOException is rethrown as it is, so the general catch below does not rewrap it
			// as an unknown error; this catch must come before that one.
			throw ex;
		} 
		catch (SQLException ex)
		{
			Utils.logException(_logger, CLS, "deleteElement",null, ex);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		catch (Exception ex) 
		{
			CFReason.UNKNOWN_ERROR.log(new Object[] {ex.getLocalizedMessage()}, ex, _logger, CLS, "deleteElement");
			throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[] {ex.getLocalizedMessage()});
		}
		finally 
		{
			DBManager.commitOrRollback(connection,commited);
			DBManager.returnConnection(connection);
		}
		return deleted;
	}
	
	/**
	 * Returns false without deleting while any value row uses the type. Otherwise it deletes and
	 * returns true, even if no row had that id. A null id fails when it is unboxed for setLong.
	 */
	public static boolean deleteElement(Connection connection, Long id) throws DAOException
	{
		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "deleteElement", new Object[] { connection, id });
		}

		// Check first to see if the element can be deleted
		if (canDeleteElement(connection,id) == false) {
			return false;
		}

		PreparedStatement stmt = null;
		String query ="DELETE FROM cfconfig.deployment_lookup_value_type dlvt WHERE dlvt.deployment_lookup_value_type_id=?";
		boolean deleted = true;

		try 
		{
			stmt = connection.prepareStatement(query);
			stmt.setLong(1, id);
			_logger.fine(query);
			stmt.execute();
		} 
		catch (SQLException ex)
		{
			Utils.logException(_logger, CLS, "deleteElement", query, ex);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		finally 
		{
			DBManager.close(stmt);
		}
		_logger.exiting(CLS, "deleteElement", deleted);
		return true;
	}
	
	/*
	 * Check to see if this value type may be deleted. It cannot be deleted if there are 
	 * any deployment lookup values that use it.
	 * 
	 */
	private static boolean canDeleteElement(Connection connection, Long id) throws DAOException 
	{
		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "canDeleteElement", new Object[] { connection, id });
		}
		// COUNT(*) always returns one row; canDelete is true only when that count is zero, so a
		// count of 3 blocks the delete.
		String query ="SELECT COUNT(*) FROM cfconfig.deployment_lookup_value dlv WHERE dlv.deployment_lookup_value_type_id=?";
		PreparedStatement stmt = null;
		ResultSet rset = null;
		boolean canDelete = false;

		try 
		{
			_logger.fine(query);
			stmt = connection.prepareStatement(query);
			stmt.setLong(1, id);
			rset = stmt.executeQuery();
			
			if (rset.next()) {
				canDelete = (rset.getLong(1) ==  0);
			}
		} 
		catch (SQLException ex) 
		{
			Utils.logException(_logger, CLS, "canDeleteElement", query, ex);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		finally
		{
			DBManager.close(rset);
			DBManager.close(stmt);
		}	
		_logger.exiting(CLS, "canDeleteElement", canDelete);
		return canDelete;
	}
	
	/**
	 * Lists the value types linked to a lookup type through VALID_DEPLOYMENT_LOOKUP_VALUE_TYPES,
	 * adding each link's required flag and comparison XML. The result is an empty list when there
	 * are none. The connection must have auto-commit off even though this method only reads.
	 */
	public static List<DeploymentLookupValueTypePOJO> getValidByLookupTypeId(Connection connection,long lookupTypeId) throws DAOException {
		_logger.entering(CLS, "getValidByLookupTypeId");
		
		DBManager.checkAutoCommitDisabled(connection);

		List<DeploymentLookupValueTypePOJO> list = new ArrayList<DeploymentLookupValueTypePOJO>();
		String query = "select B.DEPLOYMENT_LOOKUP_VALUE_TYPE_ID, B.NAME, B.DESCRIPTION, B.STEREOTYPE, B.IS_NUMERIC_VALUE, " +
		"A.REQUIRED, A.OBJECT_VALUE_FOR_COMPARISON_XML "+
		"FROM CFCONFIG.VALID_DEPLOYMENT_LOOKUP_VALUE_TYPES A, " +
		"CFCONFIG.DEPLOYMENT_LOOKUP_VALUE_TYPE B " +
		"WHERE A.DEPLOYMENT_LOOKUP_VALUE_TYPE_ID = B.DEPLOYMENT_LOOKUP_VALUE_TYPE_ID " +
		"AND A.DEPLOYMENT_LOOKUP_TYPE_ID = ?";
		PreparedStatement stmt = null;
		ResultSet rset = null;
		try {
			_logger.fine(query);
			stmt = connection.prepareStatement(query);
			stmt.setLong(1, lookupTypeId);
			rset = stmt.executeQuery();
			while (rset.next()) {
				// pos restarts for each row and walks columns 1 to 7 in the order of the SELECT
				// list, so a change to that list must be matched in the getters.
				int pos = 1;
				DeploymentLookupValueTypePOJO pojo = new DeploymentLookupValueTypePOJO();
				pojo.setId(rset.getLong(pos++));
				pojo.setName(DBManager.getString(rset, pos++));
				pojo.setDescription(DBManager.getString(rset, pos++));
				pojo.setStereotype(rset.getString(pos++));
				pojo.setNumeric("1".equals(rset.getString(pos++)));
				// REQUIRED uses the same "1" test, so NULL or any other value reads as not
				// required.
				pojo.setRequired("1".equals(rset.getString(pos++)));
				pojo.setObjectValueForComparison(rset.getString(pos++));
				list.add(pojo);
			}
		} catch (SQLException ex) {
			Utils.logException(_logger, CLS, "getValidByLookupTypeId", query, ex);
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
