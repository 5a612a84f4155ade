/*
 * Stores, validates, deletes and reads deployment lookup rows in the cfconfig schema, each tied to
 * a version whose deployment metadata must be in the "submitted" state before an insert. The
 * connection-taking insert runs its checks in order: known stereotype, value types matching what
 * the lookup type allows, version status, then no duplicate row. Only then does it write the
 * lookup row and, under its generated key, each value through DeploymentLookupValueDAO. Overloads
 * without a connection borrow one from DBManager, turn off auto-commit, delegate, and commit or
 * roll back in finally. The connection-taking forms leave the transaction to the caller.
 */
package com.ibm.cf.dao.config;

import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.common.GenericTypeDAO;
import com.ibm.cf.dao.common.pojo.StereotypeLookupType;
import com.ibm.cf.dao.config.pojo.DeploymentLookupPOJO;
import com.ibm.cf.dao.config.pojo.DeploymentLookupValuePOJO;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

public class DeploymentLookupDAO 
{
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n\nPID 5725-P56\n\n(C) Copyright Example Vendor Corp. 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor Corp.\n\n";

	/**
	 * Class name passed to the logger's entering and exiting calls and to Utils.logException, so
	 * log lines show where they came from.
	 */
	private static final String CLS = DeploymentLookupDAO.class.getName();
	private static final CFMLogger _logger = CFMLogger.getLogger( DeploymentLookupDAO.class.getPackage().getName() );
	
	/**
	 * Object name placed in the DATABASE_CONSTRAINT_VIOLATION message that insert raises.
	 */
	private static final String OBJECT_TYPE_STRING = "DeploymentLookup";

    /**
     * Works inside the caller's transaction and expects auto-commit already off, as checked
     * through DBManager. On success it sets the pojo's id to the generated key and inserts each
     * attached value under that id. Nothing is committed here, so a rollback by the caller undoes
     * both the lookup row and its values.
     */
    public static void insert( java.sql.Connection pConnection, DeploymentLookupPOJO pojo, long deploymentLookupVersion) 
    throws DAOException, DAOInputException, CFException
    {
    	if (_logger.isLoggable(Level.FINER))
    	{
			_logger.entering(CLS, "insert", new Object[] { pConnection, pojo, deploymentLookupVersion} );
    	}
		
		// check to make sure we have auto commit disabled
		DBManager.checkAutoCommitDisabled(pConnection);
		String sqlToReport = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Long deploymentLookupId = null;
		
		//make sure the stereotype is a known deployment lookup type
		if(GenericTypeDAO.getByStereotype(pConnection, StereotypeLookupType.DEPLOYMENT_LOOKUP_TYPE, pojo.getStereoType()) == null)
		{
			// Reached when GenericTypeDAO finds no deployment lookup type with this stereotype;
			// the stereotype and the type table's name go into the message.
			throw new CFException(CFReason.UNKNOWN_STEREOTYPE, new Object[]{pojo.getStereoType(), StereotypeLookupType.DEPLOYMENT_LOOKUP_TYPE.getTable()});
		}

		// All checks run before any write and throw CFException rather than returning a flag, so a
		// rejected lookup leaves no partial rows.
		verifyDeploymentLookup(pConnection, pojo);		//make sure this is a valid deploymentLookup
		
		checkStatus(pConnection, deploymentLookupVersion);	//make sure version is not locked
		//check to make sure this DeploymentLookup has not already been created for this combination of parameters
		verifyUniqueRecord(pConnection, deploymentLookupVersion, pojo);	
		
		try 
		{		
			// The type id is resolved from the stereotype in a subquery, so the caller supplies
			// only the stereotype string, which the check above has already found.
			String insertSQL = "INSERT INTO cfconfig.deployment_lookup (object_id, system_id, version, deployment_lookup_type_id) values (?,?,?, (SELECT DEPLOYMENT_LOOKUP_TYPE_ID FROM CFCONFIG.DEPLOYMENT_LOOKUP_TYPE WHERE STEREOTYPE = ?))";
			
			sqlToReport = insertSQL;
			_logger.fine(insertSQL);
			stmt = pConnection.prepareStatement(insertSQL, Statement.RETURN_GENERATED_KEYS);
		
			// ndx walks the placeholders in the order they appear in the SQL; reordering the
			// setters without the column list would store values in the wrong columns.
			int ndx = 1;
			stmt.setLong(ndx++, pojo.getObjectId() );
			stmt.setLong(ndx++, pojo.getSystemId() );
			stmt.setLong(ndx++, deploymentLookupVersion );
			stmt.setString(ndx++, pojo.getStereoType() );
			
			stmt.executeUpdate();
			rs = stmt.getGeneratedKeys();
			   
			// Only the first generated key column is read; if no key row comes back, the pojo's id
			// is left unchanged.
			if (rs.next())
			{
				deploymentLookupId = rs.getLong(1);
				pojo.setId( deploymentLookupId );
			}
			
			//get the deploymentLookupValues and save them
			List<DeploymentLookupValuePOJO> deploymentLookupValues = pojo.getDeploymentLookupValues();
			if (deploymentLookupValues != null)
			{
				for (DeploymentLookupValuePOJO deploymentLookupValuePOJO : deploymentLookupValues) 
				{
					// Values are inserted one at a time on the same connection, so they share this
					// transaction with the lookup row.
					DeploymentLookupValueDAO.insert(pConnection, deploymentLookupValuePOJO, deploymentLookupId);	
				}
			}
		}
		catch (SQLIntegrityConstraintViolationException e) 
		{
			Utils.logException(_logger, CLS, "insert", sqlToReport, e);
			// Constraint violations become an input error instead of DATABASE_ERROR, so callers
			// can tell bad data from a database fault; this catch must come before the
			// SQLException one because it is a subclass.
			throw new DAOInputException(CFReason.DATABASE_CONSTRAINT_VIOLATION, new Object[]{OBJECT_TYPE_STRING});
		}
		catch (SQLException e) 
		{
			Utils.logException(_logger, CLS, "insert", sqlToReport, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		finally
		{
			DBManager.close(rs);
			DBManager.close(stmt);

		}
		_logger.exiting(CLS, "insert" );
	}


    
	//check to make sure this does not already exist. 
	//There is nothing in the database to stop the web service caller from calling insert with a combination 
	//of objectId, systemId, stereotype and deploymentlookupversion parameters that had been used in the past.
	//We do that check here. 
	public static void verifyUniqueRecord(Connection pConnection, long deploymentLookupVersion, DeploymentLookupPOJO pojo ) 
    throws DAOException, CFException
    {
		if (_logger.isLoggable(Level.FINER))
    	{
			_logger.entering(CLS, "verifyUniqueRecord", new Object[] {pConnection, deploymentLookupVersion, pojo} );
    	}
		
		String sqlToReport = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try 
		{		
			// A row matching all four keys, for example object 7, system 3, version 12 and the
			// same stereotype, counts as a duplicate; any single difference lets the insert go
			// ahead.
			String selectSQL = "SELECT * FROM CFCONFIG.DEPLOYMENT_LOOKUP WHERE OBJECT_ID = ? and SYSTEM_ID = ? and VERSION = ? and DEPLOYMENT_LOOKUP_TYPE_ID = (SELECT DEPLOYMENT_LOOKUP_TYPE_ID FROM CFCONFIG.DEPLOYMENT_LOOKUP_TYPE WHERE STEREOTYPE = ?)";

			stmt = pConnection.prepareStatement(selectSQL);
			stmt.setLong(1, pojo.getObjectId() );
			stmt.setLong(2, pojo.getSystemId() );
			stmt.setLong(3, deploymentLookupVersion );
			stmt.setString(4, pojo.getStereoType() );
			
			rs = stmt.executeQuery();
			
			if (rs.next())
			{
				// CFException is not an SQLException, so it passes the catch below and reaches the
				// caller unchanged.
				throw new CFException( CFReason.CANNOT_INSERT_SAME_RECORD_TWICE, new String[0] );
			}
		}
		catch (SQLException e) 
		{
			Utils.logException(_logger, CLS, "verifyUniqueRecord", sqlToReport, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		finally
		{
			DBManager.close(rs);
			DBManager.close(stmt);
		}
    }    
    
    
    //This will insert a DeploymentLookup in its own database transaction
    public static void insert(DeploymentLookupPOJO pojo, long deploymentLookupVersion) throws DAOException, DAOInputException, CFException
    {
    	Connection connection = null;
		// commit stays false if anything throws, so finally rolls back every row the inner insert
		// wrote, including values already inserted.
		boolean commit = false;
		
		try
		{
			connection = DBManager.getConnection();
			connection.setAutoCommit(false);

			insert(connection, pojo, deploymentLookupVersion);

			commit = true;  // set flag to true - if we get to this point without an error, then we should commit the transaction
		}
		catch (DAOException daoe)
		{
			throw daoe;
		}
		catch(DAOInputException daoe)
		{
			throw daoe;
		}
		catch (SQLException e)
		{
			Utils.logException(_logger, CLS, "insert", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR); 
		}
		catch(CFException cfe)
		{
			throw cfe;	
		}
		catch (Exception e)
		{
			// Any other exception, such as a runtime error, is logged and wrapped as UNKNOWN_ERROR
			// carrying its message.
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger, CLS, "insert");
			throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[] { e.getLocalizedMessage() } ); 
		}	
		finally
		{
			// Runs on every exit path and commits only when commit was set after a clean insert.
			DBManager.commitOrRollback(connection, commit);
			DBManager.returnConnection(connection);
		}
    }
    
    
    /**
     * Checks the pojo's values against the value types valid for its lookup type. Each value's
     * stereotype must be allowed and may appear at most once. Numeric types need a numeric value
     * and no text; all others need text and no number. Every required type must be present. Reads
     * only.
     */
    public static void verifyDeploymentLookup(Connection connection, DeploymentLookupPOJO deploymentLookupPOJO) 
    throws DAOException, CFException
	{
    	String methodName = "verifyDeploymentLookup";
    	String sqlToReport = null;
    	
		if (_logger.isLoggable(Level.FINER)) 
		{ 
			_logger.entering( CLS, methodName, new Object[]{ deploymentLookupPOJO }); 
		}
		
		ResultSet resultSet = null;
		PreparedStatement ps = null;
		
		try 
		{
			//find the valid deploymentlookup values for this deployment lookup type so we can verify this one works
			sqlToReport = "select dlvt.stereotype, vdlvt.required, dlvt.is_numeric_value from cfconfig.deployment_lookup_value_type as dlvt, cfconfig.valid_deployment_lookup_value_types as vdlvt, cfconfig.deployment_lookup_type as dlt where dlt.stereotype = ? and dlt.deployment_lookup_type_id = vdlvt.deployment_lookup_type_id and dlvt.deployment_lookup_value_type_id = vdlvt.deployment_lookup_value_type_id";
			ps = connection.prepareStatement(sqlToReport);
			int ndx = 1;
			ps.setString(ndx++, deploymentLookupPOJO.getStereoType());
			resultSet = ps.executeQuery();
			// TreeSets keep the leftover required types sorted, which fixes their order in the
			// missing-values message.
			Set<String> requiredStereoTypes = new java.util.TreeSet<String>(); //value types that must be provided
			Set<String> optionalStereoTypes = new java.util.TreeSet<String>(); //value types that may be provided
			Map<String, Boolean> stereoTypeMap = new java.util.HashMap<String, Boolean>();
			while (resultSet.next()) 
			{
				ndx = 1;
				String stereoType = resultSet.getString(ndx++);
				Boolean isRequired = DBManager.getBoolean(resultSet, ndx++);
				Boolean isNumeric = DBManager.getBoolean(resultSet, ndx++);
				
				// Any required flag other than TRUE, including null, files the type as optional.
				if (Boolean.TRUE.equals(isRequired))
				{
					requiredStereoTypes.add(stereoType);
				}
				else
				{
					optionalStereoTypes.add(stereoType);
				}
				stereoTypeMap.put(stereoType, isNumeric);
			}
			
			//get the deploymentlookup values from the POJO and make sure they meet the requirements
			
			List<DeploymentLookupValuePOJO> deploymentLookupValuePOJOs = deploymentLookupPOJO.getDeploymentLookupValues();
			// A null value list skips the per-value checks, but still fails below if the type has
			// any required value types.
			if (deploymentLookupValuePOJOs != null)
			{
				for (DeploymentLookupValuePOJO deploymentLookupValuePOJO : deploymentLookupValuePOJOs)
				{
					String stereoTypeForThisValue = deploymentLookupValuePOJO.getStereoType();
					//check that this stereotype is on the list
					if (requiredStereoTypes.contains(stereoTypeForThisValue))
					{
						// Removing a matched type makes a second value with the same stereotype
						// fall through to the error branch; for example, required {A} with values
						// A, A throws on the second A.
						requiredStereoTypes.remove(stereoTypeForThisValue);
					}
					else if (optionalStereoTypes.contains(stereoTypeForThisValue))
					{
						optionalStereoTypes.remove(stereoTypeForThisValue);
					}
					else
					{
						throw new CFException(CFReason.INVALID_DEPLOYMENT_LOOKUP_VALUE_TYPES_STEREOTYPES, new String[]{stereoTypeForThisValue, deploymentLookupPOJO.getStereoType()});
					}
					//check that if it is numeric isNumeric is true
					Boolean isNumeric = stereoTypeMap.get(stereoTypeForThisValue);
					// A numeric flag other than TRUE, including null, treats the value as text.
					if (Boolean.TRUE.equals(isNumeric))
					{
						if (deploymentLookupValuePOJO.getNumericValue() == null || deploymentLookupValuePOJO.getTextValue() != null)
						{
							throw new CFException(CFReason.DEP_LKUP_VALUE_TYPE_ISNUMERIC, new String[]{stereoTypeForThisValue});
						}
					}
					else
					{
						//if it should be text, test that it is
						if (deploymentLookupValuePOJO.getTextValue() == null || deploymentLookupValuePOJO.getNumericValue() != null)
						{
							throw new CFException(CFReason.DEP_LKUP_VALUE_TYPE_ISTEXT, new String[]{stereoTypeForThisValue});
						}
					}
				}
			}

			// Whatever remains was required but absent; for example, required {A, B} with only A
			// supplied reports "[B]".
			if (requiredStereoTypes.size() > 0)
			{
				//some required lookup value types were not provided
				throw new CFException(CFReason.MISSING_REQUIRED_LOOKUP_VALUES, new String[]{requiredStereoTypes.toString(), deploymentLookupPOJO.getStereoType()});
			}
		}
		catch(SQLException sqlEx)
		{
			Utils.logException(_logger, CLS, methodName, sqlToReport, sqlEx);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		finally
		{
			DBManager.close(resultSet);
			DBManager.close(ps);
		}
		
		_logger.exiting( CLS, methodName); 
	}
    
    // Checks that DEPLOYMENT_METADATA exists for the given version and that its status is "submitted".
    // Otherwise it throws INVALID_ANALYSIS_ELEMENT_PROVIDED_BY_VERSION.
    public static void checkStatus(Connection pConnection, long deploymentLookupVersion) 
    		throws DAOException, CFException 
    {
        if (_logger.isLoggable(Level.FINER)) 
        { 
        	_logger.entering(CLS, "checkStatus", new Object[]{pConnection, deploymentLookupVersion} ); 
        }
        
        DeploymentMetadataPOJO deploymentMetadataPOJO = DeploymentMetadataDAO.getByVersion(pConnection, deploymentLookupVersion);
        
        if (deploymentMetadataPOJO == null) 
        {
        	throw new CFException(CFReason.INVALID_ANALYSIS_ELEMENT_PROVIDED_BY_VERSION, new String[]{Long.toString(deploymentLookupVersion)});
        }
        else
        {
        	// The status must equal "submitted" exactly, case included; any other status is
        	// rejected with the same reason as a missing version.
        	if (!deploymentMetadataPOJO.getDeploymentStatus().equals("submitted"))
        	{
        		throw new CFException(CFReason.INVALID_ANALYSIS_ELEMENT_PROVIDED_BY_VERSION, new String[]{Long.toString(deploymentLookupVersion)});
        	}
        }
    }
	
	/**
	 * Deletes the lookup row matching both id and version on the caller's transaction.
	 * verifyIdVersionExist throws for an unknown pair instead of returning false, so this returns
	 * true once the delete has run, or throws.
	 */
	public static boolean delete(Connection pConnection, long deploymentLookupVersion, long id) 
	throws DAOException, DAOInputException, CFException 
    {
    	if (_logger.isLoggable(Level.FINER)) 
    	{ 
    		_logger.entering(CLS, "delete", new Object[] {pConnection, deploymentLookupVersion, id }); 
    	}
		
		String sql = "DELETE FROM cfconfig.deployment_lookup dl WHERE dl.deployment_lookup_id = ? and dl.version = ?";
		PreparedStatement ps = null;
		boolean success = false;
		
		// check input parameter version and id for existence first
		if (DeploymentLookupDAO.verifyIdVersionExist(pConnection, deploymentLookupVersion, id))
		{
			try 
			{			
				ps = pConnection.prepareStatement(sql);
				ps.setLong(1, id);
				ps.setLong(2, deploymentLookupVersion);
				
				_logger.fine(sql);
				ps.execute();	
				success = true;
			}
			catch (SQLException e) 
			{
				Utils.logException(_logger, CLS, "delete", sql, e);
				throw new DAOException(CFReason.DATABASE_ERROR);
			}
			finally
			{
				DBManager.close(ps);
			}	
		}
		
		return success;
    }
	
	/**
	 * This overload declares no CFException, so a failed existence check is caught by the
	 * Exception clause and surfaces as a DAOException with UNKNOWN_ERROR.
	 */
	public static boolean delete(long deploymentLookupVersion, long id) 
	throws DAOException, DAOInputException 
    {
    	Connection connection = null;
		int result = 0;
		boolean flag = false;	
		boolean commit = false;
		
		try
		{
			connection = DBManager.getConnection();
			connection.setAutoCommit(false);

			flag = delete(connection, deploymentLookupVersion, id);

			commit = true;  // set flag to true - if we get to this point without an error, then we should commit the transaction
		}
		catch (DAOException daoe)
		{
			throw daoe;
		}
		catch (SQLException e)
		{
			Utils.logException(_logger, CLS, "delete", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR); 
		}
		catch (Exception e)
		{
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger, CLS, "delete");
			throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[] { e.getLocalizedMessage() } ); 
		}	
		finally
		{
			DBManager.commitOrRollback(connection, commit);
			DBManager.returnConnection(connection);
		}
		
		return flag;
    }
	
	
	// Verify the input deployment lookup version and id exist together in table DEPLOYMENT_LOOKUP.
	// Otherwise, it throws INVALID_VERSION_DEPLOYMENT_LOOKUP_ID_COMBINATION
    public static boolean verifyIdVersionExist(Connection pConnection, long deploymentLookupVersion, long id)
    throws DAOException, CFException 
	{
    	String methodName = "verifyIdVersionExist";
    	String sqlToReport = null;
    	
		if (_logger.isLoggable(Level.FINER)) 
		{ 
			_logger.entering( CLS, methodName, new Object[]{ deploymentLookupVersion, id }); 
		}
			
		boolean exist = false;
		ResultSet rs = null;
		PreparedStatement stmt = null;
		
		try 
		{
			// Both id and version must match, so an id that exists only under another version is
			// reported as an invalid combination.
			sqlToReport = "select dl.version, dl.deployment_lookup_id from cfconfig.deployment_lookup dl where dl.version = ? and dl.deployment_lookup_id = ?";
			stmt = pConnection.prepareStatement(sqlToReport);
			stmt.setLong(1, deploymentLookupVersion);
			stmt.setLong(2, id);
			
			rs = stmt.executeQuery();	
			if (rs.next())
			{
				exist = true;
			}
			
		    if (!exist)
		    {
		        throw new CFException(CFReason.INVALID_VERSION_DEPLOYMENT_LOOKUP_ID_COMBINATION, new String[]{Long.toString(deploymentLookupVersion), Long.toString(id)});
		    }
			
		}
		catch(SQLException sqlEx)
		{
			Utils.logException(_logger, CLS, methodName, sqlToReport, sqlEx);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		finally
		{
			DBManager.close(rs);
			DBManager.close(stmt);
		}
		
		// Always true when reached, since a missing pair throws above.
		return exist;
	}
    
    // retrieve all the DeploymentLookupPOJO's with the version, including their deploymentLookupValues
    public static List<DeploymentLookupPOJO> getAllByVersion(long deploymentLookupVersion) throws DAOException, DAOInputException
    {
		Connection connection = null;
		// commit starts true because this path only reads, so the read transaction is always
		// committed rather than rolled back.
		boolean commit = true;
		
		try
		{
			connection = DBManager.getConnection();
			connection.setAutoCommit(false);
			
			return getAllByVersion(connection, deploymentLookupVersion);
		}
		catch (DAOException daoe)
		{
			throw daoe;
		}
		catch (SQLException e)
		{
			Utils.logException(_logger, CLS, "getAllByVersion", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR); 
		}
		catch (Exception e)
		{
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger, CLS, "getAllByVersion");
			throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[] { e.getLocalizedMessage() } ); 
		}	
		finally
		{
			DBManager.commitOrRollback(connection, commit);
			DBManager.returnConnection(connection);
		}
    }
    
    /**
     * Returns an empty list when the version has no lookups. Each lookup row triggers a
     * DeploymentLookupValueDAO.getByLookupId query on the same connection while this result set is
     * still open, so N lookups cost N+1 queries.
     */
    public static List<DeploymentLookupPOJO> getAllByVersion(Connection pConnection, long deploymentLookupVersion) throws DAOException
	{
		_logger.entering(CLS, "getAllByVersion", deploymentLookupVersion);

		// Expects auto-commit already off, as the no-connection overload arranges before
		// delegating.
		DBManager.checkAutoCommitDisabled(pConnection);
		List<DeploymentLookupPOJO> objects = new ArrayList<DeploymentLookupPOJO>();
		
		// The inner join drops any lookup whose type id has no DEPLOYMENT_LOOKUP_TYPE row.
		String getSMBML = "SELECT A.DEPLOYMENT_LOOKUP_ID, A.OBJECT_ID, A.SYSTEM_ID, B.STEREOTYPE, B.NAME " +
						  "FROM CFCONFIG.DEPLOYMENT_LOOKUP A, CFCONFIG.DEPLOYMENT_LOOKUP_TYPE B " +
						  "WHERE A.DEPLOYMENT_LOOKUP_TYPE_ID = B.DEPLOYMENT_LOOKUP_TYPE_ID " +
						  "AND A.VERSION = ?";
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try 
		{			
			_logger.fine(getSMBML);
			ps = pConnection.prepareStatement(getSMBML);
			ps.setLong(1, deploymentLookupVersion);
			
			rs = ps.executeQuery();
			while (rs.next())
			{
				int ndx = 1;
				DeploymentLookupPOJO pojo = new DeploymentLookupPOJO();
				pojo.setId( rs.getLong(ndx++) ); 
				pojo.setObjectId( rs.getLong(ndx++) ); 
				pojo.setSystemId( rs.getLong(ndx++) ); 
				pojo.setStereoType( rs.getString(ndx++) ); 
				pojo.setName( rs.getString(ndx++) ); 
				objects.add(pojo);
				//go into the db and get the deploymentlookupvalues here
				pojo.setDeploymentLookupValues(DeploymentLookupValueDAO.getByLookupId(pConnection, pojo.getId()));
		   }	

		}
		catch (SQLException e) 
		{
			Utils.logException(_logger, CLS, "getAllByVersion", getSMBML, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		finally
		{
			DBManager.close(rs);
			DBManager.close(ps);
			
		}

		return objects;
	}

}
