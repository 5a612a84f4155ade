package com.ibm.cf.dao.audit;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.audit.pojo.AnalysisRunCaseReference;
import com.ibm.cf.dao.common.GenericTypeDAO;
import com.ibm.cf.dao.common.pojo.StereotypeLookupType;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DBManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Data Access Object class containing methods to interface with the
 * analysis_run_case_reference table in the database.
 */
public class CaseAnalysisRunReferenceDAO 
{
	public static final String COPYRIGHT = "\n\n" + //$NON-NLS-1$
			"Licensed Materials - Property of IBM\n\n" + //$NON-NLS-1$
			"PID 5725-P56\n\n" + //$NON-NLS-1$
			"(C) Copyright IBM Corp. 2013, 2015  All Rights Reserved\n\n" + //$NON-NLS-1$
			"US Government Users Restricted Rights - Use, duplication or\n" + //$NON-NLS-1$
			"disclosure restricted by GSA ADP Schedule Contract with\n" + //$NON-NLS-1$
			"IBM Corp.\n\n"; //$NON-NLS-1$

	private static final String CLS = CaseAnalysisRunReferenceDAO.class.getName();
	private static final String PKG = CaseAnalysisRunReferenceDAO.class.getPackage().getName();
	private static final CFMLogger _logger = CFMLogger.getLogger(PKG);
	
	/**
	 * Insert the passed in AnalysisRunCaseReference into the database
	 * 
	 * @param con
	 *            A valid connection to the database
	 * @param caseAnalysisRunReference
	 *            The AnalysisRunReference to insert into the database
	 * @throws DAOException
	 */
	public static void insert(Connection con, AnalysisRunCaseReference caseAnalysisRunReference, long caseAnalysisRunRefTypeID) throws DAOException
	{

		if(_logger.isLoggable(Level.FINER))
		{
			_logger.entering(CLS, "insert", new Object[] {con, caseAnalysisRunReference, caseAnalysisRunRefTypeID}); //$NON-NLS-1$
		}

		/**
		 * Do not insert duplicate case analysis mappings. If a 
		 * case analysis mapping already exists for the case id,
		 * analysis run id, and assessment result id stored in 
		 * caseAnalysisRunReference field, then do not attempt 
		 * to insert that mapping into the database again.
		 */
		if(!rowExists(con, caseAnalysisRunReference.getCaseId(), caseAnalysisRunReference.getAnalysisRunId(), caseAnalysisRunReference.getAssessmentResultId()))
		{
			String sql = "INSERT INTO cfaudit.analysis_run_case_reference (case_id, analysis_run_id, analysis_run_case_ref_type_id, assessment_result_id) VALUES (?, ?, ?, ?)"; //$NON-NLS-1$
			PreparedStatement ps = null;

			try
			{
				/**
				 * INSERT the case analysis mapping into the database
				 */
				ps = con.prepareStatement(sql);
				int i = 1;
				DBManager.setLong(ps, i++, caseAnalysisRunReference.getCaseId());
				DBManager.setLong(ps, i++, caseAnalysisRunReference.getAnalysisRunId());
				// The type id is a primitive and is bound directly, so it can never be null.
				ps.setLong(i++, caseAnalysisRunRefTypeID);
				DBManager.setLong(ps, i++, caseAnalysisRunReference.getAssessmentResultId());

				/**
				 * execute the query and insert the AnalysisRunCaseReference into the database
				 */
				_logger.fine(sql);
				ps.executeUpdate();
			}
			catch(SQLException e)
			{
				Utils.logException(_logger, CLS, "insert", sql, e); //$NON-NLS-1$
				throw new DAOException(CFReason.DATABASE_ERROR);
			}
			finally
			{
				DBManager.close(ps);
			}
		}

		_logger.exiting(CLS, "insert", caseAnalysisRunReference); //$NON-NLS-1$
	}


	/**
	 * Look through cfaudit.analysis_run_case_reference to see if the 
	 * specified caseID, analysis run id, and assessment result id is unique
	 * 
	 * @param connection
	 *            A valid connection to the database
	 * @param caseID
	 *            The case id you are to use
	 * @param analysisRunID
	 *            The analysis run id you are to use
	 * @param assessmentResultID
	 *            The assessment result id you are to use
	 * 
	 * @return boolean
	 *            If a value is returned then there is a duplicate case id, analysis run id, 
	 *            and assessment result id in the database and so you shouldn't attempt to insert it.
	 * 
	 * @throws DAOException
	 */
	private static boolean rowExists (Connection connection, long caseID, long analysisRunID, long assessmentResultID) throws DAOException
	{
		if(_logger.isLoggable(Level.FINER))
		{
			_logger.entering(CLS, "rowExists", new Object[] {connection, caseID, analysisRunID, assessmentResultID}); //$NON-NLS-1$
		}

		boolean wasFound = false;
		int index = 0;
		PreparedStatement ps = null;
		ResultSet rs = null;
		// The row-value comparison matches only when all three columns equal the bound values.
		String sql = "SELECT case_id, analysis_run_id, assessment_result_id FROM cfaudit.analysis_run_case_reference WHERE (case_id, analysis_run_id, assessment_result_id) = (?, ?, ?)"; //$NON-NLS-1$

		_logger.fine(sql);

		try
		{
			ps = connection.prepareStatement(sql);
			// index starts at 0, so the pre-increment binds parameters 1 to 3.
			ps.setLong(++index, caseID);
			ps.setLong(++index, analysisRunID);
			ps.setLong(++index, assessmentResultID);

			rs = ps.executeQuery();

			// Only whether a row exists matters; the selected columns are never read.
			if(rs.next())
			{
				wasFound = true;
			}
		}
		catch(SQLException e)
		{
			Utils.logException(_logger, CLS, "rowExists", sql, e); //$NON-NLS-1$
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		finally
		{
			DBManager.close(rs);
			DBManager.close(ps);
		}

		_logger.exiting(CLS, "rowExists", wasFound); //$NON-NLS-1$
		return wasFound;
	}


	/**
	 * Insert the passed in AnalysisRunReference into the database
	 * 
	 * @param caseAnalysisRunReference
	 *            The AnalysisRunReference to insert into the database
	 * @throws DAOException
	 */
	public static void insert(AnalysisRunCaseReference caseAnalysisRunReference, long caseAnalysisRunRefTypeID) throws DAOException
	{
		// Takes a connection from DBManager for this one call and hands it back in finally, also
		// when the insert throws.
		Connection con = null;
		try
		{
			con = DBManager.getConnection();
			insert(con, caseAnalysisRunReference, caseAnalysisRunRefTypeID);
		}
		catch(SQLException e)
		{
			Utils.logException(_logger, CLS, "insert", null, e); //$NON-NLS-1$
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		finally
		{
			DBManager.returnConnection(con);
		}
	}


	/**
	 * Look through cfaudit.analysis_run_case_reference to all cases with the
	 * specified caseID
	 * 
	 * @param con
	 *            A valid connection to the database
	 * @param caseId
	 *            The caseID of the case you are trying to find
	 * 
	 * @throws DAOException
	 * @return List<AnalysisRunCaseReference>
	 *            if a value is returned then a list of analysis_run_references
	 *            with matching caseIDs were found 
	 */
	public static List<AnalysisRunCaseReference> getByCaseID(Connection con, long caseId) throws DAOException
	{
		if(_logger.isLoggable(Level.FINER))
		{
			_logger.entering(CLS, "getByCaseID", new Object[] {con, caseId}); //$NON-NLS-1$
		}

		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = null;
		List<AnalysisRunCaseReference> caseRuns = new ArrayList<AnalysisRunCaseReference>();

		try
		{
			// assessment_result_id is not selected, so the returned references do not carry it.
			sql = "SELECT case_id, analysis_run_id, analysis_run_case_ref_type_id FROM cfaudit.analysis_run_case_reference WHERE case_id= ?"; //$NON-NLS-1$

			_logger.fine(sql);

			ps = con.prepareStatement(sql);
			ps.setLong(1, caseId);

			rs = ps.executeQuery();

			// If no rows match, the result is an empty list, never null.
			while(rs.next())
			{
				int i = 1;
				AnalysisRunCaseReference caseAnalysisRef = new AnalysisRunCaseReference();
				caseAnalysisRef.setCaseId(rs.getLong(i++));
				caseAnalysisRef.setAnalysisRunId(rs.getLong(i++));
				long caseAnalysisRefTypeID = rs.getLong(i++);
				// Each row's type id is turned into its stereotype name, with one lookup per row
				// on the same connection while the result set is still open.
				String type = GenericTypeDAO.getByID(con, StereotypeLookupType.ANALYSIS_RUN_CASE_REFERENCE_TYPE, caseAnalysisRefTypeID).getStereotype();
				caseAnalysisRef.setType(type);

				caseRuns.add(caseAnalysisRef);
			}
		}
		catch(SQLException e)
		{
			Utils.logException(_logger, CLS, "getByCaseID", sql, e); //$NON-NLS-1$
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		finally
		{
			DBManager.close(rs);
			DBManager.close(ps);
		}

		_logger.exiting(CLS, "getByCaseID", caseRuns); //$NON-NLS-1$

		return caseRuns;
	}

	/**
	 * Look through cfaudit.analysis_run_case_reference to all cases with the
	 * specified caseID
	 * 
	 * @param caseID
	 *            The caseID of the case you are trying to find
	 * 
	 * @throws DAOException
	 * @return List<AnalysisRunCaseReference>
	 *            if a value is returned then a list of analysis_run_references
	 *            with matching caseIDs were found 
	 */
	public static List<AnalysisRunCaseReference> getByCaseID(long caseID) throws DAOException
	{
		// Connection handling matches the insert overload that takes no connection: the connection
		// is handed back in finally after the list is built.
		Connection con = null;
		try {
			con = DBManager.getConnection();
			return getByCaseID(con, caseID);
		}
		catch(SQLException e)
		{
			Utils.logException(_logger, CLS, "getByCaseID", null, e); //$NON-NLS-1$
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		finally
		{
			DBManager.returnConnection(con);
		}
	}
}
