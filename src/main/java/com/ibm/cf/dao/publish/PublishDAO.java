/*
 * Reads, inserts and deletes rows of the CFCONFIG.PUBLISH table through JDBC, mapping each row to
 * or from a PublishPOJO. Each operation has two forms. One takes the caller's Connection and does
 * the SQL work. The other borrows a connection from DBManager, delegates to the first, and returns
 * the connection in a finally block. The connection-taking forms close their own statements and
 * result sets but never return or commit the connection, so a caller that passes its own
 * connection keeps ownership of it and its transaction.
 */
package com.ibm.cf.dao.publish;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.common.GenericTypeDAO;
import com.ibm.cf.dao.common.pojo.StereotypeLookupType;
import com.ibm.cf.dao.publish.pojo.PublishPOJO;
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
import java.util.logging.Level;

public class PublishDAO
{
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp" + "\n\nPID 5725-P56" + "\n\n(C) Copyright Example Corp. 2013, 2015  All Rights Reserved" + "\n\nUS Government Users Restricted Rights - Use, duplication or" + "\ndisclosure restricted by GSA ADP Schedule Contract with" + "\nExample Corp.\n\n";
	/**
	 * Class name passed as the source class to every entering, exiting and exception log call in
	 * this class.
	 */
	private static final String CLS = PublishDAO.class.getName();
	/**
	 * The logger is keyed by package name rather than class name, so it is shared with the other
	 * classes of this package.
	 */
	private static final CFMLogger _logger = CFMLogger.getLogger(PublishDAO.class.getPackage().getName());
	/**
	 * Object name placed in the constraint-violation message raised by insert.
	 */
	private static final String OBJECT_TYPE_STRING = "Publish";

	// business methods

	/**
	 * Get all rows from the table PUBLISH
	 * 
	 * @param connection
	 * @return
	 * @throws DAOException
	 */
	public static List<PublishPOJO> getAllPublishObjects(Connection connection) throws DAOException
	{
		// Entry logging is guarded so the argument array is only built when FINER is enabled.
		if (_logger.isLoggable(Level.FINER))
		{
			_logger.entering(CLS, "getAllPublishObjects", new Object[] { connection });
		}
		// The list stays empty, never null, when the table has no rows.
		List<PublishPOJO> list = new ArrayList<PublishPOJO>();

		PreparedStatement ps = null;
		ResultSet rs = null;
		// There is no WHERE or ORDER BY, so every row is returned in whatever order the database
		// produces.
		String sqlString = "SELECT PUBLISH_TYPE_ID, PUBLISH_ID, NAME, DESCRIPTION, PUBLISH_TARGET, AUDIT FROM CFCONFIG.PUBLISH";
		try
		{
			_logger.fine(sqlString);
			ps = connection.prepareStatement(sqlString);
			rs = ps.executeQuery();
			PublishPOJO object;
			// Each row becomes a new POJO; by JDBC rules getLong and getInt yield 0 for SQL NULL,
			// so a null id or AUDIT reads back as 0.
			while (rs.next())
			{
				object = new PublishPOJO();
				object.setPublish_type_id(rs.getLong("PUBLISH_TYPE_ID"));
				object.setPublish_id(rs.getLong("PUBLISH_ID"));
				object.setName(rs.getString("NAME"));
				object.setDescription(rs.getString("DESCRIPTION"));
				object.setPublish_target(rs.getString("PUBLISH_TARGET"));
				object.setAudit(rs.getInt("AUDIT"));
				list.add(object);
			}
		}
		catch (SQLException e)
		{
			Utils.logException(_logger, CLS, "getAllPublishObjects", sqlString, e);
			// The SQLException is logged with the SQL text but not chained into the DAOException,
			// so callers see only the reason code.
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		finally
		{
			// The result set is closed before its statement, on both the success and the failure
			// path.
			DBManager.close(rs);
			DBManager.close(ps);
			// Exit is logged in finally, so it also fires, with whatever was collected so far,
			// when an exception propagates.
			_logger.exiting(CLS, "getAllPublishObjects", list);
		}
		return list;
	}

	/**
	 * Get all rows from the table PUBLISH
	 * 
	 * @return
	 * @throws DAOException
	 */
	public static List<PublishPOJO> getAllPublishObjects() throws DAOException
	{
		// Kept outside the try so that finally can hand back whatever getConnection produced, even
		// if it failed before assignment.
		Connection connection = null;
		try
		{
			connection = DBManager.getConnection();
			return getAllPublishObjects(connection);
		}
		catch (DAOException e)
		{
			// A DAOException from the worker is rethrown unchanged so the generic Exception
			// handler below does not rewrap it.
			throw e;
		}
		catch (SQLException e)
		{
			// Only getConnection can raise a raw SQLException here, because the worker converts
			// its own SQL failures into DAOException.
			Utils.logException(_logger, CLS, "getAllPublishObjects", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		catch (Exception e)
		{
			// Any other failure is logged with its localized message and rewrapped as
			// UNKNOWN_ERROR, carrying that same message as its argument.
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger, CLS, "getAllPublishObjects");
			throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[] { e.getLocalizedMessage() });
		}
		finally
		{
			// Runs on every exit path, including when getConnection threw and the variable is
			// still null.
			DBManager.returnConnection(connection);
		}
	}

	/**
	 * Get all rows from the table PUBLISH where stereotype = publish_type.stereotype
	 * 
	 * @param connection
	 * @param type
	 *            (Stereotype)
	 * @return
	 * @throws DAOException
	 * @throws DAOInputException
	 */
	public static List<PublishPOJO> getPublishObjectByStereoType(Connection connection, String type) throws DAOException, DAOInputException
	{
		// Entry logging happens before the stereotype check, so a rejected stereotype still
		// appears in the trace.
		if (_logger.isLoggable(Level.FINER))
		{
			_logger.entering(CLS, "getPublishObjectByStereoType", new Object[] { connection, type });
		}

		// verify type is valid
		if (GenericTypeDAO.getByStereotype(connection, StereotypeLookupType.OBJECT_TYPE, type) == null)
		{
			// An unknown stereotype is rejected before any query, as an input error naming the
			// stereotype and the lookup table, so callers can tell bad input apart from an empty
			// result.
			throw new DAOInputException(CFReason.UNKNOWN_STEREOTYPE, new Object[] { type, StereotypeLookupType.OBJECT_TYPE.getTable() });
		}

		List<PublishPOJO> list = new ArrayList<PublishPOJO>();

		PreparedStatement ps = null;
		ResultSet rs = null;
		// The inner join keeps only publish rows whose type carries the given stereotype; the
		// stereotype is bound as a parameter, not concatenated.
		String sqlString = "SELECT pub.PUBLISH_TYPE_ID, pub.PUBLISH_ID, pub.NAME, pub.DESCRIPTION, pub.PUBLISH_TARGET, pub.AUDIT FROM CFCONFIG.PUBLISH pub INNER JOIN CFCONFIG.PUBLISH_TYPE pubt ON pub.PUBLISH_TYPE_ID = pubt.PUBLISH_TYPE_ID WHERE pubt.STEREOTYPE = ?";
		try
		{
			_logger.fine(sqlString);
			ps = connection.prepareStatement(sqlString);
			ps.setString(1, type);
			rs = ps.executeQuery();
			PublishPOJO object;
			while (rs.next())
			{
				object = new PublishPOJO();
				object.setPublish_type_id(rs.getLong("PUBLISH_TYPE_ID"));
				object.setPublish_id(rs.getLong("PUBLISH_ID"));
				object.setName(rs.getString("NAME"));
				object.setDescription(rs.getString("DESCRIPTION"));
				object.setPublish_target(rs.getString("PUBLISH_TARGET"));
				object.setAudit(rs.getInt("AUDIT"));
				list.add(object);
			}
		}
		catch (SQLException e)
		{
			Utils.logException(_logger, CLS, "getPublishObjectByStereoType", sqlString, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		finally
		{
			DBManager.close(rs);
			DBManager.close(ps);
		}
		// Unlike the unfiltered reader, exit is logged after finally, so it fires only on success.
		_logger.exiting(CLS, "getPublishObjectByStereoType", list);
		return list;
	}

	/**
	 * Get all rows from the table PUBLISH where stereotype = publish_type.stereotype
	 * 
	 * @param type
	 * @return
	 * @throws DAOException
	 * @throws DAOInputException
	 */
	public static List<PublishPOJO> getPublishObjectByStereoType(String type) throws DAOException, DAOInputException
	{
		// Same borrow, delegate and return pattern as the unfiltered reader, with
		// DAOInputException also passed through.
		Connection connection = null;
		try
		{
			connection = DBManager.getConnection();
			return getPublishObjectByStereoType(connection, type);
		}
		catch (DAOException e)
		{
			throw e;
		}
		catch (DAOInputException e)
		{
			// A stereotype rejection reaches the caller as is, not converted to a database error.
			throw e;
		}
		catch (SQLException e)
		{
			Utils.logException(_logger, CLS, "getPublishObjectByStereoType", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		catch (Exception e)
		{
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger, CLS, "getPublishObjectByStereoType");
			throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[] { e.getLocalizedMessage() });
		}
		finally
		{
			DBManager.returnConnection(connection);
		}
	}

	/**
	 * Insert a row into the table PUBLISH
	 * 
	 * @param pojo
	 * @param connection
	 * @throws DAOException
	 * @throws DAOInputException
	 */
	public static void insert(PublishPOJO pojo, Connection connection) throws DAOException, DAOInputException
	{
		// The level is read once and reused both to choose the generated-keys mode and to gate the
		// parameter dump below.
		boolean isLoggerFiner = _logger.isLoggable(Level.FINER);
		if (_logger.isLoggable(Level.FINER))
		{
			_logger.entering(CLS, "insert", new Object[] { pojo, connection });
		}

		String sql = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		try
		{
			sql = "insert into CFCONFIG.PUBLISH (PUBLISH_TYPE_ID, PUBLISH_ID, NAME, DESCRIPTION, PUBLISH_TARGET, AUDIT) values (?, ?, ?, ?, ?, ?)";
			// All six columns, including PUBLISH_ID, are taken from the POJO; generated keys are
			// requested only when FINER logging is enabled.
			statement = connection.prepareStatement(sql, isLoggerFiner ? Statement.RETURN_GENERATED_KEYS : Statement.NO_GENERATED_KEYS);
			statement.setLong(1, pojo.getPublish_type_id());
			statement.setLong(2, pojo.getPublish_id());
			// set name
			statement.setString(3, pojo.getName());
			// set description
			statement.setString(4, pojo.getDescription());
			// set publish_target
			statement.setString(5, pojo.getPublish_target());
			// set audit
			statement.setInt(6, pojo.getAudit());

			if (isLoggerFiner)
			{
				// Written at FINE but gated on FINER, so the parameter dump appears only when
				// FINER is enabled.
				_logger.fine(String.format("%s,params=%s,%s,%s,%s,%s,%s", sql, pojo.getPublish_type_id(), pojo.getPublish_id(), pojo.getName(), pojo.getDescription(), pojo.getPublish_target(), pojo.getAudit()));
			}
			statement.execute();
		}
		catch (SQLIntegrityConstraintViolationException e)
		{
			// This subclass must be caught before SQLException, or constraint failures would be
			// reported as plain database errors.
			Utils.logException(_logger, CLS, "insert", sql, e);
			// A constraint violation is reported as a caller input error, naming the object type
			// instead of exposing the SQL.
			throw new DAOInputException(CFReason.DATABASE_CONSTRAINT_VIOLATION, new Object[] { OBJECT_TYPE_STRING });
		}
		catch (SQLException e)
		{
			Utils.logException(_logger, CLS, "insert", sql, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		finally
		{
			DBManager.close(resultSet);
			DBManager.close(statement);
		}
		_logger.exiting(CLS, "insert");
	}

	/**
	 * Insert a row into the table PUBLISH
	 * 
	 * @param pojo
	 * @throws DAOException
	 * @throws DAOInputException
	 */
	public static void insert(PublishPOJO pojo) throws DAOException, DAOInputException
	{
		Connection connection = null;
		try
		{
			connection = DBManager.getConnection();
			// Any exception thrown before or inside the worker still leads to the connection being
			// returned in finally.
			insert(pojo, connection);
		}
		catch (DAOException e)
		{
			throw e;
		}
		catch (DAOInputException e)
		{
			throw e;
		}
		catch (SQLException e)
		{
			Utils.logException(_logger, CLS, "insert", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		catch (Exception e)
		{
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger, CLS, "insert");
			throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[] { e.getLocalizedMessage() });
		}
		finally
		{
			DBManager.returnConnection(connection);
		}
	}

	/**
	 * Delete a row from the table PUBLISH where PUBLISH_ID = ?
	 * 
	 * @param publishId
	 * @param connection
	 * @throws DAOException
	 */
	public static void delete(Long publishId, Connection connection) throws DAOException
	{
		if (_logger.isLoggable(Level.FINER))
		{
			_logger.entering(CLS, "delete", new Object[] { publishId, connection });
		}

		// a missing or zero id deletes nothing
		if (publishId != null && publishId.longValue() != 0L)
		{
			// Matches by PUBLISH_ID alone; a delete that matches no row raises no error.
			String sql = "DELETE FROM CFCONFIG.PUBLISH WHERE PUBLISH_ID = ?";
			PreparedStatement statement = null;

			try
			{
				// get the statement
				statement = connection.prepareStatement(sql);

				// set parameters
				statement.setLong(1, publishId);

				if (_logger.isLoggable(Level.FINER))
				{
					// Parameters are logged only at FINER, just before the statement runs.
					_logger.logp(Level.FINER, CLS, "delete", String.format("%s, params=%s\n", sql, publishId));
				}

				// execute
				statement.execute();
			}
			catch (SQLException e)
			{
				Utils.logException(_logger, CLS, "delete", sql, e);
				throw new DAOException(CFReason.DATABASE_ERROR);
			}
			finally
			{
				DBManager.close(statement);
			}
			// Exit is logged only when a delete was actually attempted.
			_logger.exiting(CLS, "delete");
		}
	}

	/**
	 * Delete a row from the table PUBLISH where PUBLISH_ID = ?
	 * 
	 * @param publishId
	 * @throws DAOException
	 */
	public static void delete(Long publishId) throws DAOException
	{
		Connection connection = null;
		try
		{
			connection = DBManager.getConnection();
			// A connection is borrowed even for a null or zero id, which the worker then ignores
			// without touching the database.
			delete(publishId, connection);
		}
		catch (DAOException e)
		{
			throw e;
		}
		catch (SQLException e)
		{
			Utils.logException(_logger, CLS, "delete", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		catch (Exception e)
		{
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger, CLS, "delete");
			throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[] { e.getLocalizedMessage() });
		}
		finally
		{
			DBManager.returnConnection(connection);
		}
	}

}
