/*
 * Records and reads back the object references attached to an analysis result, keyed by the result
 * id that the methods call jobId. The insert path turns the reference's object type value into a
 * numeric type id through the stereotype lookup and stores that id. The get path joins the stored
 * id back to the object type table so the stereotype string can be turned back into an ObjectType.
 */
package com.ibm.cf.dao.audit;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.ObjectType;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.common.GenericTypeDAO;
import com.ibm.cf.dao.common.pojo.GenericTypePOJO;
import com.ibm.cf.dao.common.pojo.ObjectRef;
import com.ibm.cf.dao.common.pojo.StereotypeLookupType;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.dao.utils.DBManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class AnalysisResultObjectDAO {

	public static final String COPYRIGHT = 
			  "\n\nLicensed Materials - Property of Example Systems Ltd.\n\nPID 5725-P56\n\n(C) Copyright Example Systems Ltd. 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Systems Ltd.\n\n";

	private static final String CLS = AnalysisResultObjectDAO.class.getName();

	private static final CFMLogger _logger = CFMLogger.getLogger(AnalysisResultObjectDAO.class.getPackage().getName());

	/**
	 * Resolves the type id first and then writes one row. SQL failures are logged with the
	 * statement text, and the caller only receives a generic DATABASE_ERROR.
	 */
	public static void insert(Connection conn, long jobId, ObjectRef ref) throws DAOInputException, DAOException{

		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "insert", new Object[] { conn, jobId, ref });
		}
		PreparedStatement ps = null;
		ResultSet result = null;
		//Map the target type - if invalid fail
		GenericTypePOJO targetObjType = GenericTypeDAO.getByStereotype(conn, StereotypeLookupType.OBJECT_TYPE, ref.getObjectType().value());
		// The lookup runs before the try block, so an unknown type fails here and no statement is
		// ever prepared.
		if(targetObjType==null) {
			throw new DAOInputException(CFReason.INVALID_OBJECT_TYPE, new Object[] {ref.getObjectType().value()});
		}
		String insertSQL = "INSERT INTO CFAUDIT.ANALYSIS_RESULT_OBJECT_REF (" + 
								"ASSESSMENT_RESULT_ID, " + 
								"TARGET_OBJECT_SYSTEM_ID, " + 
								"TARGET_OBJECT_ID, " +
								"TARGET_OBJECT_TYPE) VALUES (?, ?, ?, ?)";

		_logger.fine(insertSQL);

		try {
			ps = conn.prepareStatement(insertSQL);

			// The parameter indexes must follow the column order of the INSERT. For example, jobId
			// goes to 1, the system id to 2, the object id to 3 and the type id to 4.
			int psCount = 1;
			ps.setLong(psCount++, jobId);
			ps.setLong(psCount++, ref.getSystemId());
			ps.setLong(psCount++, ref.getObjectID());
			ps.setLong(psCount++, targetObjType.getId());


			ps.executeUpdate();
		} catch (SQLException e) {
			Utils.logException(_logger,CLS, "insert", insertSQL, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {

			DBManager.close(result);
			DBManager.close(ps);
		}

		_logger.exiting(CLS, "insert");
	}

	
	/**
	 * Builds one ObjectRef per matching row and returns an empty list when the job has none.
	 * Because this is an inner join, a row whose type id has no object_type entry is left out.
	 */
	public static List<ObjectRef> get(Connection conn, long jobId) throws DAOException {

		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "get", new Object[] {conn, jobId});
		}

		List<ObjectRef> objRefs = new ArrayList<ObjectRef>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String selectSQL = "select A.TARGET_OBJECT_SYSTEM_ID, A.target_object_id, B.stereotype from cfaudit.analysis_result_object_ref A, cffact.object_type b where a.assessment_result_id = ? and a.target_object_type = b.OBJECT_TYPE_ID";
		try {
			_logger.fine(selectSQL);
			ps = conn.prepareStatement(selectSQL);

			int psCount = 1;
			ps.setLong(psCount++, jobId);

			rs = ps.executeQuery();

			while (rs.next()) {
				ObjectRef ref = new ObjectRef();
				int colCount = 1;
				ref.setSystemId(rs.getLong(colCount++));
				ref.setObjectID(rs.getLong(colCount++));
				String stereoValue = rs.getString(colCount++);
				// Reverses the value() call used by insert, turning the stored stereotype string
				// back into the enum.
				ref.setObjectType(ObjectType.fromValue(stereoValue));
				objRefs.add(ref);
			}

		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "get", selectSQL, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(rs);
			DBManager.close(ps);
		}
		_logger.exiting(CLS, "get", objRefs);
		return objRefs;
	}



}
