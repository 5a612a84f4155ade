/*
 * Reads every deployment lookup type with the stereotypes of its object type and originating
 * object type, then attaches the value types valid for it through DeploymentLookupValueTypeDAO.
 * The no-argument getAll borrows a DBManager connection, turns off auto-commit, delegates to the
 * connection-taking form, and always commits and returns the connection in finally, since the path
 * only reads.
 */
package com.ibm.cf.dao.config;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.config.pojo.DeploymentLookupTypePOJO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DBManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DeploymentLookupTypeDAO {
	
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n\nPID 5725-P56\n\n(C) Copyright Example Vendor Corp. 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor Corp.\n\n";
	
	private static final String CLS = DeploymentLookupTypeDAO.class.getName();
	
	private static final CFMLogger _logger = CFMLogger.getLogger( DeploymentLookupTypeDAO.class.getPackage().getName() );
	
	/**
	 * A DAOException passes through unchanged; an SQLException becomes DATABASE_ERROR, and any
	 * other exception becomes UNKNOWN_ERROR with its message.
	 */
	public static List<DeploymentLookupTypePOJO> getAll() throws DAOException 
	{
		Connection connection = null;

		try
		{
			connection = DBManager.getConnection();
			connection.setAutoCommit(false);
			
			return getAll(connection);
		}
		catch (DAOException daoe)
		{
			throw daoe;
		}
		catch (SQLException e)
		{
			Utils.logException(_logger, CLS, "getAll", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR); 
		}
		catch (Exception e)
		{
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger, CLS, "getAll");
			throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[] { e.getLocalizedMessage() } ); 
		}	
		finally
		{
			DBManager.commitOrRollback(connection, true);
			DBManager.returnConnection(connection);
		}
	}

	/**
	 * Inner joins leave out any type whose object type or originating object type has no
	 * OBJECT_TYPE row. Returns an empty list for an empty table, and issues one extra query per
	 * type for its valid value types on the same connection.
	 */
	public static List<DeploymentLookupTypePOJO> getAll(Connection pConnection) throws DAOException
	{
		_logger.entering(CLS, "getAll");
		DBManager.checkAutoCommitDisabled(pConnection);
    	List<DeploymentLookupTypePOJO> objects = new ArrayList<DeploymentLookupTypePOJO>();
		
		String sql = "SELECT A.DEPLOYMENT_LOOKUP_TYPE_ID, A.NAME, A.DESCRIPTION, A.STEREOTYPE, B.STEREOTYPE, C.STEREOTYPE, A.ORIGINATING_OBJECT_FIELD " +
					 "FROM CFCONFIG.DEPLOYMENT_LOOKUP_TYPE A, CFFACT.OBJECT_TYPE B, CFFACT.OBJECT_TYPE C " +
					 "WHERE A.OBJECT_TYPE_ID = B.OBJECT_TYPE_ID " +
						"AND A.ORIGINATING_OBJECT_TYPE_ID = C.OBJECT_TYPE_ID";
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try 
		{
			_logger.fine(sql);
			ps = pConnection.prepareStatement(sql);

			rs = ps.executeQuery();
			while (rs.next())
			{
		    	// Columns are read by position in SELECT order; the three STEREOTYPE columns from
		    	// A, B and C are told apart only by that position.
		    	int ndx = 1;
		    	DeploymentLookupTypePOJO pojo = new DeploymentLookupTypePOJO();
				pojo.setId( rs.getLong(ndx++) );
				pojo.setName( DBManager.getString(rs, ndx++) );
				pojo.setDescription( DBManager.getString(rs, ndx++) );
				pojo.setStereotype( rs.getString(ndx++) );
				pojo.setObjectTypeStereotype( rs.getString(ndx++) );
				pojo.setOriginatingObjectTypeStereotype( rs.getString(ndx++) );
				pojo.setOriginatingObjectField( rs.getString(ndx++) );
				//load the valid deploymentLookupValueTypes
				pojo.setDeploymentLookupValueTypes( DeploymentLookupValueTypeDAO.getValidByLookupTypeId(pConnection, pojo.getId()));
				
				objects.add(pojo);
		    }	
			
		}
		catch (SQLException e) 
		{
			Utils.logException(_logger, CLS, "getAll", sql, e);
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
