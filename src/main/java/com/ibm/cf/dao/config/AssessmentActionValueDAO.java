package com.ibm.cf.dao.config;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.StringUtils;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.config.pojo.AssessmentActionValue;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.dao.utils.DBManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLDataException;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Static data access for rows of CFCONFIG.ASSESSMENT_ACTION_VALUE, keyed by context, fraud
 * assessment value and action type. Each operation has two overloads. One borrows a pooled
 * connection and always returns it. The other uses the caller's connection and leaves it open.
 */
public class AssessmentActionValueDAO
{
	public static final String COPYRIGHT="\n\nLicensed Materials - Property of Example Corp.\n\nPID 0000-X00\n\n(C) Copyright Example Corp.  All Rights Reserved\n\n";

	private static final String CLS=AssessmentActionValueDAO.class.getName();
	private static final CFMLogger _logger=CFMLogger.getLogger(AssessmentActionValueDAO.class.getPackage().getName());
	private static final String OBJECT_TYPE_STRING="AssessmentActionValue";

	public AssessmentActionValueDAO()
	{}


	/**
	 * Lookup all parameters that belong to an assessment action.
	 * 
	 * @param contextId ID for the context.
	 * @param fraudAssessmentValueId ID for the assessment value.
	 * @param assessmentActionTypeId ID for the assessment action.
	 * @return List of AssessmentActionValue objects.
	 * @throws DAOException
	 */
	public static List<AssessmentActionValue> lookup(long contextId, long fraudAssessmentValueId, long assessmentActionTypeId)
		throws DAOException
	{
		Connection conn=null;

		try
		{
			conn=DBManager.getConnection();

			return AssessmentActionValueDAO.lookup(conn,contextId,fraudAssessmentValueId,assessmentActionTypeId);
		}
		catch(DAOException e)
		{
			// Rethrown as is, so the generic Exception handler below cannot rewrap it as
			// UNKNOWN_ERROR.
			throw e;
		}
		catch(SQLException e)
		{
			Utils.logException(_logger,CLS,"lookup",null,e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		catch(Exception e)
		{
			CFReason.UNKNOWN_ERROR.log(new Object[] {e.getLocalizedMessage()},e,_logger,CLS,"lookup");
			throw new DAOException(CFReason.UNKNOWN_ERROR,new Object[] {e.getLocalizedMessage()});
		}
		finally
		{
			// Runs on every path, including when getConnection failed and conn is still null.
			DBManager.returnConnection(conn);
		}

	}

	/**
	 * Lookup all parameters that belong to an assessment action.
	 * 
	 * @param conn  JDBC connection to the database.
	 * @param contextId ID for the context.
	 * @param fraudAssessmentValueId ID for the assessment value.
	 * @param assessmentActionTypeId ID for the assessment action.
	 * @return List of AssessmentActionValue objects.
	 * @throws DAOException
	 */
	public static List<AssessmentActionValue> lookup(Connection conn, long contextId, long fraudAssessmentValueId, long assessmentActionTypeId)
		throws DAOException
	{
		// Stays empty, never null, when no row matches the three IDs.
		List<AssessmentActionValue> lav=new ArrayList<AssessmentActionValue>();

		PreparedStatement ps=null;
		ResultSet rs=null;
		String sql="select stereotype, value, name, description from cfconfig.assessment_action_value where context_id = ?"
			+ " and FRAUD_ASSESSMENT_VALUE_ID = ? and ASSESSMENT_ACTION_TYPE_ID = ?";

		try
		{
			ps=conn.prepareStatement(sql);

			ps.setLong(1,contextId);
			ps.setLong(2,fraudAssessmentValueId);
			ps.setLong(3,assessmentActionTypeId);

			rs=ps.executeQuery();

			int colIdx;
			while(rs.next())
			{
				AssessmentActionValue p=new AssessmentActionValue();
				// Reset for each row. The reads below must follow the select list order:
				// stereotype, value, name, description.
				colIdx=1;

				p.setType(rs.getString(colIdx++));
				p.setValue(DBManager.getString(rs,colIdx++));
				p.setName(DBManager.getString(rs,colIdx++));
				p.setDescription(DBManager.getString(rs,colIdx++));

				lav.add(p);
			}

		}
		catch(SQLException e)
		{
			Utils.logException(_logger,CLS,"lookup",sql,e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		finally
		{
			// The result set is closed before the statement that produced it.
			DBManager.close(rs);
			DBManager.close(ps);
		}

		// Only reached on success; a failed query leaves no exiting record.
		_logger.exiting(CLS,"lookup",lav);
		return lav;
	}

	/**
	 * Insert an AssessmentActionValue object into the database using a connection
	 * that will be closed and returned to the pool upon completion. 
	 * 
	 * @param param AssessmentActionValue object to insert.
	 * @param contextId ID for the context.
	 * @param fraudAssessmentValueId ID for the assessment value.
	 * @param assessmentActionTypeId ID for the assessment action.
	 * @throws DAOException
	 * @throws DAOInputException
	 */
	public static void insert(AssessmentActionValue param, long contextId, long fraudAssessmentValueId, long assessmentActionTypeId) throws DAOException, DAOInputException
	{

		Connection conn=null;

		try
		{
			conn=DBManager.getConnection();
			AssessmentActionValueDAO.insert(conn,param,contextId,fraudAssessmentValueId,assessmentActionTypeId);
		}
		catch(DAOInputException e)
		{
			// Input and DAO errors pass through unchanged so callers keep the specific reason.
			throw e;
		}
		catch(DAOException e)
		{
			throw e;
		}
		catch(SQLException e)
		{
			Utils.logException(_logger,CLS,"insert",null,e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		catch(Exception e)
		{
			CFReason.UNKNOWN_ERROR.log(new Object[] {e.getLocalizedMessage()},e,_logger,CLS,"insert");
			throw new DAOException(CFReason.UNKNOWN_ERROR,new Object[] {e.getLocalizedMessage()});
		}
		finally
		{
			DBManager.returnConnection(conn);
		}

	}

	/**
	 * Insert one AssessmentActionValue object into the database.
	 * 
	 * @param conn  JDBC connection to the database.
	 * @param param AssessmentActionValue object to insert.
	 * @param contextId ID for the context.
	 * @param fraudAssessmentValueId ID for the assessment value.
	 * @param assessmentActionTypeId ID for the assessment action.
	 * @throws DAOException
	 * @throws DAOInputException
	 */
	public static void insert(Connection conn, AssessmentActionValue param, long contextId, long fraudAssessmentValueId, long assessmentActionTypeId) throws DAOException, DAOInputException
	{
		if(_logger.isLoggable(Level.FINER))
			_logger.entering(CLS,"insert",new Object[] {conn,param,contextId,fraudAssessmentValueId});

		// Checked before any SQL runs. A null, empty or whitespace-only stereotype is rejected;
		// the value is not checked.
		String stype=param.getType();
		if(stype==null||stype.trim().length()==0)
		{
			throw new DAOInputException(CFReason.STEREOTYPE_NOT_VALID,new Object[] {stype});
		}

		String sql="INSERT INTO CFCONFIG.ASSESSMENT_ACTION_VALUE (CONTEXT_ID, FRAUD_ASSESSMENT_VALUE_ID, ASSESSMENT_ACTION_TYPE_ID,"
			+ " STEREOTYPE, VALUE, NAME, DESCRIPTION) VALUES" + " (?, ?, ?, ?, ?, ?, ?)";

		PreparedStatement ps=null;
		ResultSet rs=null;

		try
		{
			ps=conn.prepareStatement(sql);
			int colIdx=1;

			// Writes the shortened name and description back onto the caller's object, so param
			// holds the stored text after the call.
			param.setName(StringUtils.truncate(param.getName(),100));
			param.setDescription(StringUtils.truncate(param.getDescription(),2000));

			// Bind order must match the column list in the INSERT.
			ps.setLong(colIdx++,contextId);
			ps.setLong(colIdx++,fraudAssessmentValueId);
			ps.setLong(colIdx++,assessmentActionTypeId);
			ps.setString(colIdx++,param.getType());
			ps.setString(colIdx++,param.getValue());
			DBManager.setString(ps,colIdx++,param.getName());
			DBManager.setString(ps,colIdx++,param.getDescription());

			_logger.fine(sql);
			ps.executeUpdate();
		}
		catch(SQLDataException e)
		{
			// Only stereotype and value are reported, because they are bound as given, while name
			// and description were already shortened above. Any SQLDataException is reported as a
			// too-long value.
			StringBuilder sb=new StringBuilder(200);
			sb.append("STEREOTYPE(").append(param.getType()).append("),").append("VALUE(").append(param.getValue()).append(")");
			throw new DAOInputException(CFReason.COLUMN_VALUES_TOO_LONG,new Object[] {sb.toString()});
		}
		catch(SQLIntegrityConstraintViolationException e)
		{
			Utils.logException(_logger,CLS,"insert",sql,e);
			throw new DAOInputException(CFReason.DATABASE_CONSTRAINT_VIOLATION,new Object[] {OBJECT_TYPE_STRING});
		}
		catch(SQLException e)
		{
			Utils.logException(_logger,CLS,"insert",sql,e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		finally
		{
			DBManager.close(rs);
			DBManager.close(ps);
		}

		_logger.exiting(CLS,"insert");
	}

	/**
	 * Delete an AssessmentActionValue object from the database using a connection
	 * that will be closed and returned to the pool upon completion. 
	 * 
	 * @param param The object to delete.
	 * @param contextId ID for the context.
	 * @param fraudAssessmentValueId ID for the assessment value.
	 * @param assessmentActionTypeId ID for the assessment action.
	 * @throws DAOException
	 * @throws DAOInputException
	 */
	public static void delete(AssessmentActionValue param, long contextId, long fraudAssessmentValueId, long assessmentActionTypeId) throws DAOException, DAOInputException
	{

		Connection conn=null;

		try
		{
			conn=DBManager.getConnection();
			AssessmentActionValueDAO.delete(conn,param,contextId,fraudAssessmentValueId,assessmentActionTypeId);
		}
		catch(DAOInputException e)
		{
			throw e;
		}
		catch(DAOException e)
		{
			throw e;
		}
		catch(SQLException e)
		{
			Utils.logException(_logger,CLS,"delete",null,e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		catch(Exception e)
		{
			CFReason.UNKNOWN_ERROR.log(new Object[] {e.getLocalizedMessage()},e,_logger,CLS,"delete");
			throw new DAOException(CFReason.UNKNOWN_ERROR,new Object[] {e.getLocalizedMessage()});
		}
		finally
		{
			DBManager.returnConnection(conn);
		}
	}

	/**
	 * Delete an AssessmentActionValue object from the database.
	 * 
	 * @param conn JDBC connection to the database.
	 * @param param The object to delete.
	 * @param contextId ID for the context.
	 * @param fraudAssessmentValueId ID for the assessment value.
	 * @param assessmentActionTypeId ID for the assessment action.
	 * @throws DAOException
	 * @throws DAOInputException
	 */
	public static void delete(Connection conn, AssessmentActionValue param, long contextId, long fraudAssessmentValueId, long assessmentActionTypeId) throws DAOException, DAOInputException
	{
		// Removes every row matching the three IDs, not a single value.
		if(_logger.isLoggable(Level.FINER))
			_logger.entering(CLS,"delete",new Object[] {conn,param,contextId,fraudAssessmentValueId});

		String sql="DELETE FROM CFCONFIG.ASSESSMENT_ACTION_VALUE WHERE CONTEXT_ID = ?"
			+ " AND FRAUD_ASSESSMENT_VALUE_ID = ? AND ASSESSMENT_ACTION_TYPE_ID = ?";

		PreparedStatement ps=null;
		ResultSet rs=null;

		try
		{
			ps=conn.prepareStatement(sql);
			int colIdx=1;

			ps.setLong(colIdx++,contextId);
			ps.setLong(colIdx++,fraudAssessmentValueId);
			ps.setLong(colIdx++,assessmentActionTypeId);

			_logger.fine(sql);
			// The update count is ignored, so deleting zero rows is not an error.
			ps.executeUpdate();
		}
		catch(SQLIntegrityConstraintViolationException e)
		{
			Utils.logException(_logger,CLS,"delete",sql,e);
			throw new DAOInputException(CFReason.DATABASE_CONSTRAINT_VIOLATION,new Object[] {OBJECT_TYPE_STRING});
		}
		catch(SQLException e)
		{
			Utils.logException(_logger,CLS,"delete",sql,e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		finally
		{
			DBManager.close(rs);
			DBManager.close(ps);
		}

		_logger.exiting(CLS,"delete");
	}

}
