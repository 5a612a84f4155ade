/*
 * Creates, reads, updates and deletes rows of CFCONFIG.ALERT_TYPE, mapping its ALERT_TYPE_ID,
 * NAME, DESCRIPTION and STEREOTYPE columns to and from AlertTypePOJO. Each operation comes as a
 * pair of overloads. One works on a caller's Connection and leaves it open. The other borrows a
 * connection from DBManager, delegates to the first, and returns the connection in a finally
 * block. The connection-taking overloads log the SQL text and turn any SQLException into a
 * DAOException with DATABASE_ERROR. The borrowing overloads handle failures to get a connection
 * and reissue other exceptions as UNKNOWN_ERROR.
 */
package com.ibm.cf.dao.config;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.config.pojo.AlertTypePOJO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.dao.utils.DBManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.logging.Level;

public class AlertTypeDAO 
{
	private static final String CLS = AlertTypeDAO.class.getName();
	
	private static final String PKG = AlertTypeDAO.class.getPackage().getName();
	
	private static final CFMLogger _logger = CFMLogger.getLogger(PKG);

	/**
	 * Overwrites NAME, DESCRIPTION and STEREOTYPE of the row whose id matches alertTypeInfo's id.
	 * That id is concatenated into the SQL text, while the other three values are bound as
	 * parameters. The update count is ignored, so an id with no row changes nothing and raises no
	 * error; alertTypeInfo must be non-null.
	 */
	public static void update(final Connection connection, final AlertTypePOJO alertTypeInfo) 
		throws DAOException, DAOInputException
	{
		if (_logger.isLoggable(Level.FINER))
		{
			_logger.entering(CLS, "update", new Object[]{connection, alertTypeInfo});
		}
		
		String sql = "UPDATE CFCONFIG.ALERT_TYPE SET NAME=?, DESCRIPTION=?, STEREOTYPE=? where ALERT_TYPE_ID=" + alertTypeInfo.getAlert_type_id();

		PreparedStatement statement = null;
		
		try
		{
			statement = connection.prepareStatement(sql);
			
			int param = 1;
			statement.setString(param++, alertTypeInfo.getName());
			statement.setString(param++, alertTypeInfo.getDescription());
			statement.setString(param++, alertTypeInfo.getStereotype());
			
			_logger.logp(Level.FINE, CLS, "update", sql);
			
			statement.executeUpdate();
		}
		catch(SQLException se)
		{
			Utils.logException(_logger, CLS, "update", sql, se);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		finally
		{
			DBManager.close(statement);
		}
	}

	/**
	 * Here a SQLException can only come from DBManager.getConnection, because the inner overload
	 * converts its own. A DAOInputException passes through unchanged. Any other exception,
	 * including the DATABASE_ERROR DAOException thrown by the inner overload, is logged and
	 * reissued as a DAOException with UNKNOWN_ERROR and the cause's localized message.
	 */
	public static void update(final AlertTypePOJO alertTypeInfo) 
		throws DAOException, DAOInputException
	{
		Connection connection = null;

		try
		{
			connection = DBManager.getConnection();
			update(connection, alertTypeInfo);
		}
		catch(SQLException se)
		{
			Utils.logException(_logger, CLS, "update", null, se);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		catch(final DAOInputException ie)
		{
			throw ie;
		}
		catch (Exception e) 
		{
			CFReason.UNKNOWN_ERROR.log(new Object[] {e.getLocalizedMessage()}, e, _logger, CLS, "update");
			throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[] {e.getLocalizedMessage()});
		}
		finally
		{
			// Runs on every path, including the one where getConnection failed and connection is
			// still null.
			DBManager.returnConnection(connection);
		}

	}


	/**
	 * Inserts a new row and, when the driver returns a generated key, writes that key into
	 * alertTypeInfo's id. The same object is returned, so the caller's instance is changed in
	 * place. If no key comes back, the id keeps whatever value it already had.
	 */
	public static AlertTypePOJO insert(final Connection connection, final AlertTypePOJO alertTypeInfo) 
		throws DAOException, DAOInputException
	{
		if (_logger.isLoggable(Level.FINER))
		{
			_logger.entering(CLS, "insert", new Object[]{connection, alertTypeInfo});
		}
		
		String sql = "INSERT INTO CFCONFIG.ALERT_TYPE (NAME, DESCRIPTION, STEREOTYPE) VALUES ( ?,?,? )";
		
		PreparedStatement statement = null;
		
		ResultSet resultSet = null;

		try
		{
			statement = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			
			int param = 1;
			statement.setString(param++, alertTypeInfo.getName());
			statement.setString(param++, alertTypeInfo.getDescription());
			statement.setString(param++, alertTypeInfo.getStereotype());

			_logger.logp(Level.FINE, CLS, "insert", sql);
			
			statement.execute();
			
			resultSet = statement.getGeneratedKeys();
			
			if (resultSet!=null && resultSet.next()) 
			{
				alertTypeInfo.setAlert_type_id(resultSet.getLong(1));
			}
		}
		catch(SQLException se)
		{
			Utils.logException(_logger, CLS, "insert", sql, se);
			
			//log all exceptions
			SQLException se0 = se;
			while (null != (se0 = se0.getNextException()))
			{
				Utils.logException(_logger, CLS, "insert", sql, se0);
			}

			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		finally
		{
			DBManager.close(statement);
		}
		
		if (_logger.isLoggable(Level.FINER))
		{
			_logger.exiting(CLS, "insert", alertTypeInfo);
		}
		
		return alertTypeInfo;
	}
	
	/**
	 * Borrowing form of insert. It returns the argument itself, whose id the inner call has
	 * already filled in, which is the same object the inner call returns.
	 */
	public static AlertTypePOJO insert(final AlertTypePOJO alertTypeInfo) 
		throws DAOException, DAOInputException
	{
		Connection connection = null;
		
		try
		{
			connection = DBManager.getConnection();
			insert(connection, alertTypeInfo);
		}
		catch(SQLException se)
		{
			Utils.logException(_logger, CLS, "insert", null, se);
			
			SQLException se0 = se;
			while (null != (se0 = se0.getNextException()))
			{
				Utils.logException(_logger, CLS, "insert", null, se0);
			}

			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		catch(final DAOInputException ie)
		{
			throw ie;
		}
		catch (Exception e) 
		{
			CFReason.UNKNOWN_ERROR.log(new Object[] {e.getLocalizedMessage()}, e, _logger, CLS, "insert");
			throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[] {e.getLocalizedMessage()});
		}
		finally
		{
			DBManager.returnConnection(connection);
		}
		
		return alertTypeInfo;
	}

	/**
	 * Deletes the row with the given id. An id that matches no row deletes nothing and is not
	 * reported.
	 */
	public static void delete(final Connection connection, final long alertTypeId) 
		throws DAOException, DAOInputException
	{
		if (_logger.isLoggable(Level.FINER))
		{
			_logger.entering(CLS, "delete", new Object[]{connection, alertTypeId});
		}
		
		String sql = "DELETE FROM CFCONFIG.ALERT_TYPE WHERE ALERT_TYPE_ID=?";
		PreparedStatement statement = null;

		try
		{
			statement = connection.prepareStatement(sql);
			statement.setLong(1, alertTypeId);
			
			if (_logger.isLoggable(Level.FINE))
			{
				_logger.logp(Level.FINE, CLS, "delete", sql);
			}
		
			statement.execute();

		}
		catch(SQLException se)
		{
			Utils.logException(_logger, CLS, "delete", sql, se);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		finally
		{
			DBManager.close(statement);
		}
		
		if (_logger.isLoggable(Level.FINER))
		{
			_logger.exiting(CLS, "delete");
		}

	}
	
	/**
	 * Borrowing form of delete, with the same exception mapping as the update and insert wrappers.
	 */
	public static void delete(final long alertTypeId) 
		throws DAOException, DAOInputException
	{
		Connection connection = null;
		try
		{
			connection = DBManager.getConnection();
			delete(connection, alertTypeId);
		}
		catch(SQLException se)
		{
			Utils.logException(_logger, CLS, "delete", null, se);

			//log all exceptions
			SQLException se0 = se;
			while (null != (se0 = se0.getNextException()))
			{
				Utils.logException(_logger, CLS, "delete", null, se0);
			}

			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		catch(final DAOInputException ie)
		{
			throw ie;
		}
		catch (Exception e) 
		{
			CFReason.UNKNOWN_ERROR.log(new Object[] {e.getLocalizedMessage()}, e, _logger, CLS, "delete");
			throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[] {e.getLocalizedMessage()});
		}
		finally
		{
			DBManager.returnConnection(connection);
		}

	}

	/**
	 * @param alertTypeId the id of the alert type to retrieve
	 * @return the alert type
	 * @throws DAOException
	 * @throws DAOInputException
	 */
	public static AlertTypePOJO getByAlertTypeId(long alertTypeId) 
		throws DAOException, DAOInputException
	{
		// Unlike the update, insert and delete wrappers, this one has no separate
		// DAOInputException handler. Every exception other than SQLException, including those from
		// the inner call, is therefore reissued as UNKNOWN_ERROR.
		AlertTypePOJO alertTypeInfo = null;
		Connection connection = null;
		try
		{
			connection = DBManager.getConnection();
			alertTypeInfo = getByAlertTypeId(connection, alertTypeId);
		}
		catch(SQLException se)
		{
			Utils.logException(_logger, CLS, "getByAlertTypeId", null, se);

			SQLException se0 = se;
			while (null != (se0 = se0.getNextException()))
			{
				Utils.logException(_logger, CLS, "getByAlertTypeId", null, se0);
			}

			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		catch (Exception e) 
		{
			CFReason.UNKNOWN_ERROR.log(new Object[] {e.getLocalizedMessage()}, e, _logger, CLS, "getByAlertTypeId");
			throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[] {e.getLocalizedMessage()});
		}
		finally
		{
			DBManager.returnConnection(connection);
		}

		return alertTypeInfo;
	}
	
	/**
	 * @param connection the database connection
	 * @param alertTypeId the id of the alert type to retrieve
	 * @return the alert type
	 * @throws DAOException
	 * @throws DAOInputException
	 */
	public static AlertTypePOJO getByAlertTypeId(final Connection connection, final long alertTypeId) 
		throws DAOException, DAOInputException
	{
		if (_logger.isLoggable(Level.FINER))
		{
			_logger.entering(CLS, "getByAlertTypeId", alertTypeId);
		}

		// Stays null when no row has this id, so a missing alert type yields null instead of an
		// exception.
		AlertTypePOJO alertTypeInfo = null;
		String sql = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;

		try
		{
			sql = "SELECT ALERT_TYPE_ID, NAME, DESCRIPTION, STEREOTYPE " +
					"FROM CFCONFIG.ALERT_TYPE " +
					"WHERE ALERT_TYPE_ID = ?";
				
			statement = connection.prepareStatement(sql);
			statement.setLong(1, alertTypeId);
			resultSet = statement.executeQuery();
			
			// If several rows matched, each pass replaces the object and the last row is the one
			// returned.
			while (resultSet.next())
			{
				alertTypeInfo = new AlertTypePOJO();

				alertTypeInfo.setAlert_type_id(resultSet.getLong("ALERT_TYPE_ID"));
				alertTypeInfo.setName(resultSet.getString("NAME"));
				alertTypeInfo.setDescription(resultSet.getString("DESCRIPTION"));
				alertTypeInfo.setStereotype(resultSet.getString("STEREOTYPE"));
			}
		}
		catch(SQLException se)
		{
			Utils.logException(_logger, CLS, "getByAlertTypeId", sql, se);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		finally
		{
			DBManager.close(resultSet);
			DBManager.close(statement);
		}

		if (_logger.isLoggable(Level.FINER))
		{
			_logger.exiting(CLS, "getByAlertTypeId", alertTypeInfo);
		}

		return alertTypeInfo;
	}
		
	/**
	 * @return all alert types
	 * @throws DAOException
	 * @throws DAOInputException
	 */
	public static ArrayList<AlertTypePOJO> getAllAlerts() 
		throws DAOException, DAOInputException
	{
		// This empty list is replaced by the inner call's result, which that overload always
		// creates as a new list, so the value returned is never null.
		ArrayList<AlertTypePOJO> alertTypeInfo = new ArrayList<AlertTypePOJO>();

		Connection connection = null;
		try
		{
			connection = DBManager.getConnection();
			alertTypeInfo = getAllAlerts(connection);
			
		}
		catch(SQLException se)
		{
			Utils.logException(_logger, CLS, "getAllAlerts", null, se);

			SQLException se0 = se;
			while (null != (se0 = se0.getNextException()))
			{
				Utils.logException(_logger, CLS, "getAllAlerts", null, se0);
			}

			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		catch (Exception e) 
		{
			CFReason.UNKNOWN_ERROR.log(new Object[] {e.getLocalizedMessage()}, e, _logger, CLS, "getAllAlerts");
			throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[] {e.getLocalizedMessage()});
		}
		finally
		{
			DBManager.returnConnection(connection);
		}
		

		return alertTypeInfo;
	}

	/**
	 * @param connection the database connection
	 * @return all alert types
	 * @throws DAOException
	 * @throws DAOInputException
	 */
	public static ArrayList<AlertTypePOJO> getAllAlerts(final Connection connection) 
		throws DAOException, DAOInputException
	{
		if (_logger.isLoggable(Level.FINER))
		{
			_logger.entering(CLS, "getByAlertTypeId");
		}

		// An empty table yields an empty list rather than null. The query has no ORDER BY, so rows
		// arrive in whatever order the database returns them.
		ArrayList<AlertTypePOJO> alertTypeInfo = new ArrayList<AlertTypePOJO>();
		AlertTypePOJO pojo = null;
		
		String sql = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;

		try
		{
			sql = "SELECT ALERT_TYPE_ID, NAME, DESCRIPTION, STEREOTYPE " +
					"FROM CFCONFIG.ALERT_TYPE";
				
			statement = connection.prepareStatement(sql);
			resultSet = statement.executeQuery();
			
			while (resultSet.next())
			{
				pojo = new AlertTypePOJO();

				pojo.setAlert_type_id(resultSet.getLong("ALERT_TYPE_ID"));
				pojo.setName(resultSet.getString("NAME"));
				pojo.setDescription(resultSet.getString("DESCRIPTION"));
				pojo.setStereotype(resultSet.getString("STEREOTYPE"));
				
				alertTypeInfo.add(pojo);
				
			}
		}
		catch(SQLException se)
		{
			Utils.logException(_logger, CLS, "getByAlertTypeId", sql, se);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		finally
		{
			DBManager.close(resultSet);
			DBManager.close(statement);
		}

		if (_logger.isLoggable(Level.FINER))
		{
			_logger.exiting(CLS, "getByAlertTypeId", alertTypeInfo);
		}

		return alertTypeInfo;
	}

}
