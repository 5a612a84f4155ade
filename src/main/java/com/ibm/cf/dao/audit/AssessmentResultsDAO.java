/*
 * Reads, inserts and updates rows of CFAUDIT.ASSESSMENT_RESULTS through static methods that use a
 * connection supplied by the caller. insert turns the result's context, focal object type and
 * optional value into generic type ids and checks that the system id exists. It then either reuses
 * a matching row or inserts a new one together with its object refs and properties. In both cases
 * it writes the row id back into the AssessmentResult. updateState later uses that id to store the
 * processed status, and getAssessmentResultsDetail reads the detail rows back by the same id.
 */
package com.ibm.cf.dao.audit;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.analysis.message.AssessmentResult;
import com.ibm.cf.analysis.message.ResultDetails;
import com.ibm.cf.analysis.message.ResultProperty;
import com.ibm.cf.common.util.StringUtils;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.common.GenericTypeDAO;
import com.ibm.cf.dao.common.pojo.GenericTypePOJO;
import com.ibm.cf.dao.common.pojo.ObjectRef;
import com.ibm.cf.dao.common.pojo.StereotypeLookupType;
import com.ibm.cf.dao.data_import.SystemRefDAO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.dao.utils.DBManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;

/**
 * DB Access Object for the Assessment Results table
 */
public class AssessmentResultsDAO
{
	public static final String COPYRIGHT = "\n\n" + //$NON-NLS-1$
			"Licensed Materials - Property of IBM\n\n" + //$NON-NLS-1$
			"PID 5725-P56\n\n" + //$NON-NLS-1$
			"(C) Copyright IBM Corp. 2013, 2015  All Rights Reserved\n\n" + //$NON-NLS-1$
			"US Government Users Restricted Rights - Use, duplication or\n" + //$NON-NLS-1$
			"disclosure restricted by GSA ADP Schedule Contract with\n" + //$NON-NLS-1$
			"IBM Corp.\n\n"; //$NON-NLS-1$

	/**
	 * Class name passed as the source class to every entering, exiting and exception log call in
	 * this DAO.
	 */
	private static final String CLS = AssessmentResultsDAO.class.getName();

	private static final CFMLogger _logger = CFMLogger.getLogger(AssessmentResultsDAO.class.getPackage().getName());

	/**
	 * Get an assessment results detail using the passed in assessment result id
	 * 
	 * @param con
	 *            A valid connection to the database
	 * @param assessmentResultsId
	 *            the passed in assessment result id
	 * 
	 * @return ResultDetails the persisted ResultDetails
	 * 
	 * @throws DAOException
	 */
	public static ResultDetails getAssessmentResultsDetail(Connection con, long assessmentResultsId) throws DAOException
	{
		if (_logger.isLoggable(Level.FINER))
		{
			_logger.entering(CLS, "getAssessmentResultsDetail", new Object[] { con, assessmentResultsId }); //$NON-NLS-1$
		}

		// The result starts empty, and each of its two lists is then filled by a separate DAO
		// query keyed by the same assessment result id.
		ResultDetails detailList = new ResultDetails();

		detailList.getResultProperties().addAll(AnalysisResultPropertyDAO.get(con, assessmentResultsId));
		detailList.getObjectRefs().addAll(AnalysisResultObjectDAO.get(con, assessmentResultsId));

		_logger.exiting(CLS, "getAssessmentResultsDetail", detailList); //$NON-NLS-1$

		return detailList;
	}

	/**
	 * Update the state of the Assessment Result
	 * 
	 * @param con
	 *            A valid connection to the database
	 * 
	 * @param analysisRunId
	 *            The analysis run id that the assessment was written for
	 * 
	 * @param result
	 *            The Assessment Result to write
	 * 
	 * @throws DAOException
	 */
	public static void updateState(Connection con, long analysisRunId, AssessmentResult result) throws DAOException
	{
		if (_logger.isLoggable(Level.FINER))
		{
			_logger.entering(CLS, "updateAssessmentResultState", new Object[] { con, analysisRunId, result }); //$NON-NLS-1$
		}

		PreparedStatement ps = null;
		ResultSet rs = null;

		// The row is chosen only by result.getId(), so the result must already carry the id that
		// insert set on it.
		String sql = "update CFAUDIT.ASSESSMENT_RESULTS SET PROCESSED = ? WHERE ASSESSMENT_RESULT_ID = ?"; //$NON-NLS-1$

		try
		{
			_logger.fine(sql);

			ps = con.prepareStatement(sql);
			int i = 1;
			DBManager.setString(ps, i++, result.getProcessedStatus().value());
			DBManager.setLong(ps, i++, result.getId());

			ps.executeUpdate();
		}
		catch (SQLException e)
		{
			Utils.logException(_logger, CLS, "updateAssessmentResultState", sql, e); //$NON-NLS-1$
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		finally
		{
			DBManager.close(rs);
			DBManager.close(ps);
		}

		_logger.exiting(CLS, "updateAssessmentResultState"); //$NON-NLS-1$
	}

	/**
	 * 
	 * @param con
	 *            A valid connection to the database
	 * @param analysisRunId
	 *            The analysis run id that the assessment was written for
	 * @param result
	 *            The Assessment Result to write
	 * @throws DAOInputException
	 * @throws DAOException
	 */
	public static void insert(Connection con, long analysisRunId, AssessmentResult result) throws DAOInputException, DAOException
	{
		if (_logger.isLoggable(Level.FINER))
		{
			_logger.entering(CLS, "insert", new Object[] { con, analysisRunId, result }); //$NON-NLS-1$
		}

		// insert can run several statements (lookup, insert, then detail inserts), and this check
		// runs before any of them so that they share one transaction owned by the caller.
		DBManager.checkAutoCommitDisabled(con);

		PreparedStatement ps = null;
		ResultSet rs = null;

		String sql = null;
		Long returnID = null;

		Long assessmentFraudAreaId = null;
		Long objectTypeId = null;
		Long valueId = null;

		// A context with no FRAUD_ASSESSMENT_CONTEXT stereotype stops the insert here, before
		// anything is written.
		GenericTypePOJO assessmentFraudArea = GenericTypeDAO.getByStereotype(con, StereotypeLookupType.FRAUD_ASSESSMENT_CONTEXT, result.getContext());
		if (assessmentFraudArea == null)
		{
			throw new DAOInputException(CFReason.INVALID_FRAUD_ASSESSMENT_CONTEXT, new Object[] { result.getContext() });
		}
		assessmentFraudAreaId = assessmentFraudArea.getId();

		GenericTypePOJO objectType = null;
		if (result.getFocalObjectRef().getObjectType() != null)
		{
			objectType = GenericTypeDAO.getByStereotype(con, StereotypeLookupType.OBJECT_TYPE, result.getFocalObjectRef().getObjectType().value());
		}
		// This also covers a focal ref whose object type is null; the message argument is then the
		// text "null" from String.valueOf.
		if (objectType == null)
		{
			throw new DAOInputException(CFReason.INVALID_OBJECT_TYPE, new Object[] { String.valueOf(result.getFocalObjectRef().getObjectType()) });
		}
		objectTypeId = objectType.getId();

		// The value is optional: when it is null, valueId stays null and FRAUD_ASSESSMENT_VALUE_ID
		// is bound as null.
		if (result.getValue() != null)
		{
			GenericTypePOJO value = GenericTypeDAO.getByStereotype(con, StereotypeLookupType.FRAUD_ASSESSMENT_VALUE, result.getValue());
			if (value == null)
			{
				throw new DAOInputException(CFReason.INVALID_FRAUD_ASSESSMENT_VALUE, new Object[] { result.getValue() });
			}
			valueId = value.getId();
		}

		Long systemId = result.getFocalObjectRef().getSystemId();
		// A missing system id and an id with no SystemRef row both raise SYSTEM_ID_DOES_NOT_EXIST.
		if (systemId == null)
		{
			throw new DAOInputException(CFReason.SYSTEM_ID_DOES_NOT_EXIST, new Object[] { systemId });
		}
		if (SystemRefDAO.getSystemRefByID(con, systemId) == null)
		{
			throw new DAOInputException(CFReason.SYSTEM_ID_DOES_NOT_EXIST, new Object[] { systemId });
		}

		long assessmentAreaId = assessmentFraudAreaId.longValue();
		long objectTypeIdL = objectTypeId.longValue();

		try
		{
			// Duplicates are checked on the same five keys the insert writes. If a row is found,
			// nothing is inserted, no detail rows are written, and the existing id is given to the
			// result.
			sql = "select ASSESSMENT_RESULT_ID from CFAUDIT.ASSESSMENT_RESULTS A WHERE A.ANALYSIS_RUN_ID = ? " + //$NON-NLS-1$
					"AND A.SYSTEM_ID = ? AND A.OBJECT_ID = ? AND A.OBJECT_TYPE_ID = ? AND A.CONTEXT_ID = ?"; //$NON-NLS-1$
			ps = con.prepareStatement(sql);
			int i = 1;
			ps.setLong(i++, analysisRunId);
			ps.setLong(i++, result.getFocalObjectRef().getSystemId());
			ps.setLong(i++, result.getFocalObjectRef().getObjectID());
			ps.setLong(i++, objectTypeIdL);
			ps.setLong(i++, assessmentAreaId);

			rs = ps.executeQuery();

			if (rs.next())
			{
				returnID = DBManager.getLong(rs, 1);
			}

			// The lookup statement is closed here because ps and rs are reassigned below, and the
			// finally block only closes the last objects they hold.
			DBManager.close(rs);
			DBManager.close(ps);

			if (returnID == null)
			{
				// NAME and DESCRIPTION are truncated to 100 and 2000 characters before binding.
				// For example, a 150-character name is stored as its first 100 characters.
				sql = "insert into CFAUDIT.ASSESSMENT_RESULTS (ANALYSIS_RUN_ID, SYSTEM_ID, OBJECT_ID, OBJECT_TYPE_ID, CONTEXT_ID, NAME, DESCRIPTION, FRAUD_ASSESSMENT_VALUE_ID, ASSESSMENT_SCORE) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)"; //$NON-NLS-1$
				ps = con.prepareStatement(sql, PreparedStatement.RETURN_GENERATED_KEYS);
				int index = 1;
				ps.setLong(index++, analysisRunId);
				ps.setLong(index++, result.getFocalObjectRef().getSystemId());
				ps.setLong(index++, result.getFocalObjectRef().getObjectID());
				ps.setLong(index++, objectTypeIdL);
				ps.setLong(index++, assessmentAreaId);
				DBManager.setString(ps, index++, StringUtils.truncate(result.getName(), 100));
				DBManager.setString(ps, index++, StringUtils.truncate(result.getDescription(), 2000));
				DBManager.setLong(ps, index++, valueId == null ? null : valueId);
				ps.setFloat(index++, result.getScore());

				ps.executeUpdate();

				rs = ps.getGeneratedKeys();

				// If the driver returns no generated key, returnID stays null, and that null is
				// passed to the detail inserts and to setId.
				if (rs.next())
				{
					returnID = DBManager.getLong(rs, 1);
				}

				// Detail rows are written only for a newly inserted result, keyed by the generated
				// id.
				if (result.getResultDetails() != null)
				{
					/**
					 * Insert all resultDetails into the database
					 */
					List<ObjectRef> objectRefs = result.getResultDetails().getObjectRefs();
					if (objectRefs != null)
					{
						for (ObjectRef objectRef : objectRefs)
						{
							// A failure here propagates out of the loop and ends insert, unlike
							// the property loop below.
							AnalysisResultObjectDAO.insert(con, returnID, objectRef);
						}
					}

					List<ResultProperty> resultProperties = result.getResultDetails().getResultProperties();
					if (resultProperties != null)
					{
						for (ResultProperty resultProperty : resultProperties)
						{
							// Each property is inserted on its own. A failure is logged with the
							// run, system, object type and object id and then skipped, so the
							// remaining properties are still attempted.
							try
							{
								AnalysisResultPropertyDAO.insert(con, returnID, resultProperty);
							}
							catch (Exception e)
							{
								CFReason.ASSESSMENT_RESULT_PROPERTY_FAILURE.log(new Object[] { resultProperty.getPropertyType(), resultProperty.getPropertyValue(),
										String.valueOf(analysisRunId), result.getFocalObjectRef().getObjectType().value(), String.valueOf(result.getFocalObjectRef().getSystemId()),
										String.valueOf(result.getFocalObjectRef().getObjectID()) }, e, _logger, CLS, "insert"); //$NON-NLS-1$
							}
						}
					}
				}
			}

			// Reached from both branches, so the result holds either the existing row's id or the
			// new one.
			result.setId(returnID);
		}
		catch (SQLException e)
		{
			// sql holds the last statement that was prepared, so the log shows the query or insert
			// that failed.
			Utils.logException(_logger, CLS, "insert", sql, e); //$NON-NLS-1$
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		finally
		{
			DBManager.close(rs);
			DBManager.close(ps);
		}

		_logger.exiting(CLS, "insert"); //$NON-NLS-1$
	}
}
